/*
 * Read-only view of a cookie's name, value, scope (domain, path, ports), secure flag, version and
 * expiry test.
 */
package cookie;

import java.util.Date;

public interface Cookie
{
  boolean isSecure();

  String getName();

  int getVersion();

  String getDomain();

  String getValue();

  int[] getPorts();

  boolean isExpired(Date date);

  String getPath();
}
