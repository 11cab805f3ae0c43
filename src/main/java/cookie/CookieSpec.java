/*
 * One cookie policy. It parses a response header into cookies for an origin, validates and matches
 * cookies against origins, and formats cookies into request headers. It also reports its version
 * and version header.
 */
package cookie;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.CookieOrigin;

public interface CookieSpec
{
  void validate(Cookie cookie, CookieOrigin origin)
    throws MalformedCookieException;

  boolean match(Cookie cookie, CookieOrigin origin);

  List parse(Header header, CookieOrigin origin)
    throws CookieException;

  int getVersion();

  Header getVersionHeader();

  List formatCookies(List cookies);
}
