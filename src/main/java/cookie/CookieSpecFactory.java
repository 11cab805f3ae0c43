/*
 * Builds a CookieSpec configured from HTTP parameters. CookieSpecRegistry stores these factories
 * by name.
 */
package cookie;

import org.apache.http.params.HttpParams;

public interface CookieSpecFactory
{
  CookieSpec create(HttpParams params);
}
