package h3;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * The map builders that b0_2 hands on: an empty map, a map from pairs and two map conversions.
 */
abstract class e0_2 extends d0_2 {
    public static Map d() {
        return MapsKt.emptyMap();
    }

    public static Map g(Iterable iterable) {
        return MapsKt.toMap((Iterable<kotlin.Pair<Object, Object>>) iterable);
    }

    public static Map i(Map map) {
        return MapsKt.toMap(map);
    }

    public static Map j(Map map) {
        return MapsKt.toMutableMap(map);
    }
}
