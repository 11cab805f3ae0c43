package cookie;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.CookieOrigin;

/**
 * One cookie policy: parsing headers, validating and matching cookies against an origin, and
 * formatting them.
 */
public interface CookieSpec
{
  void validate(Cookie paramCookie, CookieOrigin paramCookieOrigin)
    throws MalformedCookieException;

  boolean match(Cookie paramCookie, CookieOrigin paramCookieOrigin);

  /**
   * One header may yield several cookies.
   */
  List parse(Header paramHeader, CookieOrigin paramCookieOrigin)
    throws CookieException;

  int getVersion();

  Header getVersionHeader();

  List formatCookies(List paramList);
}
