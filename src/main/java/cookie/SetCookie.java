/*
 * Writable side of a cookie, which parsers use to fill in comment, version, secure flag, expiry,
 * domain and path.
 */
package cookie;

import java.util.Date;

public interface SetCookie extends Cookie
{
  void setComment(String comment);

  void setVersion(int version);

  void setSecure(boolean secure);

  void setExpiryDate(Date expiryDate);

  void setDomain(String domain);

  void setPath(String path);
}
