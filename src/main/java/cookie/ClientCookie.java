/*
 * Cookie that also exposes its raw attributes by name, so callers can test for an attribute and
 * read its value.
 */
package cookie;

public interface ClientCookie extends Cookie
{
  String getAttribute(String name);

  boolean containsAttribute(String name);
}
