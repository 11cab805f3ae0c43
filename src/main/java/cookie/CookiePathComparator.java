/*
 * Orders cookies so that a path extending another sorts first, putting more specific paths ahead.
 * Paths are normalised to end with "/", so "/a" and "/a/" compare equal.
 */
package cookie;

import java.io.Serializable;
import java.util.Comparator;

public class CookiePathComparator
  implements Serializable, Comparator
{
  private String normalizePath(Cookie cookie)
  {
    String path = cookie.getPath();
    if (path == null) {
      path = "/";
    }
    // The trailing slash stops "/ab" from looking like an extension of "/a", because "/ab/" does
    // not start with "/a/".
    if (!path.endsWith("/")) {
      path = path + '/';
    }
    return path;
  }

  public int comparePaths(Cookie cookie1, Cookie cookie2)
  {
    String path1 = normalizePath(cookie1);
    String path2 = normalizePath(cookie2);
    int result;
    if (path1.equals(path2)) {
      result = 0;
    } else if (path1.startsWith(path2)) {
      result = -1;
    } else if (path2.startsWith(path1)) {
      result = 1;
    } else {
      // Unrelated paths such as "/x/" and "/y/" also return 0.
      result = 0;
    }
    return result;
  }

  public int compare(Object o1, Object o2)
  {
    return comparePaths((Cookie)o1, (Cookie)o2);
  }
}
