/*
 * Adds the discard flag, comment URL and allowed ports to SetCookie.
 */
package cookie;

public interface SetCookie2 extends SetCookie
{
  void setDiscard(boolean discard);

  void setCommentURL(String commentURL);

  void setPorts(int[] ports);
}
