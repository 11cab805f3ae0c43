package h3;

import java.util.Map;

public abstract class b0_2 extends g0_2 {
    public static int a(int i) {
        return d0_2.a(i);
    }

    public static Map d() {
        return e0_2.d();
    }

    public static Map g(Iterable iterable) {
        return e0_2.g(iterable);
    }

    public static Map i(Map map) {
        return e0_2.i(map);
    }

    public static Map j(Map map) {
        return e0_2.j(map);
    }
}
