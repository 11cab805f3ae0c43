/*
 * Stand-in for what Robolectric lacks: a device's HTTP library is one whole, but here android-all
 * brings its own org.apache.http.conn.ssl.SSLSocketFactory next to HttpClient 4.5, and the 4.5
 * scheme registry cannot use it for https. This shadow registers the same two schemes, https
 * through the constructor that takes the platform's socket factory, as the device's library does.
 */
package stubs.host;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SchemeRegistryFactory.class)
public class HostSchemeRegistry {
    @Implementation
    @SuppressWarnings("deprecation")
    protected static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
