/*
 * Checked HttpException for cookie handling errors that carries only a message.
 */
package cookie;

import org.apache.http.HttpException;

public class CookieException
  extends HttpException
{
  public CookieException(String message)
  {
    super(message);
  }
}
