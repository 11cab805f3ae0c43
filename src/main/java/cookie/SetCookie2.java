package cookie;

/**
 * Adds discard, comment URL and port settings to SetCookie.
 */
public abstract interface SetCookie2 extends SetCookie
{
  public abstract void setDiscard(boolean paramBoolean);

  public abstract void setCommentURL(String paramString);

  public abstract void setPorts(int[] paramArrayOfInt);
}
