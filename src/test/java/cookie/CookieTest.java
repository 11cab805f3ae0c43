package cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.apache.http.params.BasicHttpParams;
import org.junit.Test;

public class CookieTest {
    private static Cookie cookie(String name, String domain, String path) {
        return (Cookie) Proxy.newProxyInstance(Cookie.class.getClassLoader(), new Class[]{Cookie.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getName": return name;
                        case "getDomain": return domain;
                        case "getPath": return path;
                        default: return null;
                    }
                });
    }

    @Test
    public void registryLooksUpNamesIgnoringCaseAndRefusesUnknownOrNull() {
        CookieSpecRegistry registry = new CookieSpecRegistry();
        CookieSpec spec = (CookieSpec) Proxy.newProxyInstance(CookieSpec.class.getClassLoader(),
                new Class[]{CookieSpec.class}, (p, m, a) -> null);
        registry.register("Best-Match", params -> spec);
        assertSame(spec, registry.getCookieSpec("BEST-match", new BasicHttpParams()));
        assertThrows(IllegalStateException.class, () -> registry.getCookieSpec("rfc2965", null));
        assertThrows(IllegalArgumentException.class, () -> registry.getCookieSpec(null, null));
        assertThrows(IllegalArgumentException.class, () -> registry.register(null, params -> spec));
        assertThrows(IllegalArgumentException.class, () -> registry.register("x", null));
    }

    @Test
    public void identityOrderComparesNameThenDomainThenPath() {
        CookieComparator c = new CookieComparator();
        assertEquals(0, c.compare(cookie("a", "host", null), cookie("a", "HOST.local", "/")));
        assertTrue(c.compare(cookie("a", "x.com", "/"), cookie("b", "x.com", "/")) < 0);
        assertTrue(c.compare(cookie("a", "x.com", "/a"), cookie("a", "x.com", "/a/")) != 0);
    }

    @Test
    public void pathOrderPutsDeeperPathsFirst() {
        CookiePathComparator c = new CookiePathComparator();
        assertEquals(-1, c.compare(cookie("a", null, "/a/b"), cookie("a", null, "/a")));
        assertEquals(1, c.compare(cookie("a", null, "/a"), cookie("a", null, "/a/b")));
        assertEquals(0, c.compare(cookie("a", null, "/ab"), cookie("a", null, "/a")));
        assertEquals(0, c.compare(cookie("a", null, null), cookie("a", null, "/")));
    }
}
