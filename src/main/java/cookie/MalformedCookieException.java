/*
 * CookieException subtype that the validate methods declare for a cookie breaking its spec's
 * rules.
 */
package cookie;

public class MalformedCookieException
  extends CookieException
{
  public MalformedCookieException(String message)
  {
    super(message);
  }
}
