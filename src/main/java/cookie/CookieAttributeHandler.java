/*
 * Handles one cookie attribute. parse writes its value into a SetCookie, validate rejects a cookie
 * for a request origin, and match tests whether it applies.
 */
package cookie;

import org.apache.http.cookie.CookieOrigin;

public interface CookieAttributeHandler
{
  void validate(Cookie cookie, CookieOrigin origin)
    throws MalformedCookieException;

  boolean match(Cookie cookie, CookieOrigin origin);

  void parse(SetCookie cookie, String value)
    throws CookieException;
}
