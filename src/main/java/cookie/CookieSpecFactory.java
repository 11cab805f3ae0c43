package cookie;

import n5.HttpParams;

/**
 * Builds a cookie spec configured from the given params.
 */
public interface CookieSpecFactory
{
  CookieSpec create(HttpParams paramHttpParams);
}
