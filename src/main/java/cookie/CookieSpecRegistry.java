/*
 * Maps case-insensitive policy names to factories and creates a new CookieSpec from the named
 * factory on each lookup. Names are lower-cased with Locale.ENGLISH on both register and get, so
 * "Best" and "BEST" reach the same entry. ConcurrentHashMap lets registration and lookup run from
 * different threads.
 */
package cookie;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.params.HttpParams;

public final class CookieSpecRegistry
{
  private final ConcurrentHashMap specs = new ConcurrentHashMap();

  public CookieSpec getCookieSpec(String name, HttpParams params)
  {
    if (name == null) {
      throw new IllegalArgumentException("Name may not be null");
    }
    CookieSpecFactory factory = (CookieSpecFactory)this.specs.get(name.toLowerCase(Locale.ENGLISH));
    if (factory != null) {
      return factory.create(params);
    }
    // An unknown name throws IllegalStateException instead of returning null.
    throw new IllegalStateException("Unsupported cookie spec: " + name);
  }

  public void register(String name, CookieSpecFactory factory)
  {
    if (name == null) {
      throw new IllegalArgumentException("Name may not be null");
    }
    if (factory == null) {
      throw new IllegalArgumentException("Cookie spec factory may not be null");
    }
    // Registering a name again replaces its earlier factory.
    this.specs.put(name.toLowerCase(Locale.ENGLISH), factory);
  }
}
