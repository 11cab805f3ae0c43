/*
 * Orders cookies by name, then by domain ignoring case, then by path. Cookies with equal name,
 * domain and path compare as 0.
 */
package cookie;

import java.io.Serializable;
import java.util.Comparator;

public class CookieComparator
  implements Serializable, Comparator
{
  public int compareCookies(Cookie cookie1, Cookie cookie2)
  {
    int result = cookie1.getName().compareTo(cookie2.getName());
    String domain1;
    if (result == 0)
    {
      // Host-only domains without a dot are compared as "<domain>.local"
      domain1 = cookie1.getDomain();
      // A null domain becomes the empty string, which sorts before any non-empty domain.
      if (domain1 == null) {
        domain1 = "";
      } else if (domain1.indexOf('.') == -1) {
        domain1 = domain1 + ".local";
      }
      String domain2 = cookie2.getDomain();
      if (domain2 == null) {
        domain2 = "";
      } else if (domain2.indexOf('.') == -1) {
        domain2 = domain2 + ".local";
      }
      result = domain1.compareToIgnoreCase(domain2);
    }
    String path1;
    if (result == 0)
    {
      path1 = cookie1.getPath();
      // A null path counts as "/", so a cookie without a path equals one with path "/".
      if (path1 == null) {
        path1 = "/";
      }
      String path2 = cookie2.getPath();
      if (path2 == null) {
        path2 = "/";
      }
      result = path1.compareTo(path2);
    }
    return result;
  }

  public int compare(Object o1, Object o2)
  {
    return compareCookies((Cookie)o1, (Cookie)o2);
  }
}
