package cookie;

import org.apache.http.cookie.CookieOrigin;

/**
 * Handles one cookie attribute: parse it into a SetCookie, validate it against the origin, and
 * match it when choosing cookies.
 */
public interface CookieAttributeHandler
{
  void validate(Cookie paramCookie, CookieOrigin paramCookieOrigin)
    throws MalformedCookieException;

  boolean match(Cookie paramCookie, CookieOrigin paramCookieOrigin);

  void parse(SetCookie paramSetCookie, String paramString)
    throws CookieException;
}
