package h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import org.junit.Test;

public class MapsTest {
    @Test
    public void capacityGrowsByTheLoadFactor() {
        assertEquals(-1, b0_2.a(-1));
        assertEquals(3, b0_2.a(2));
        assertEquals(14, b0_2.a(10));
        assertEquals(Integer.MAX_VALUE, b0_2.a(1 << 30));
    }

    @Test
    public void buildsAndConvertsMaps() {
        assertTrue(b0_2.d().isEmpty());
        Map fromPairs = b0_2.g(Arrays.asList(new Pair<>("a", 1), new Pair<>("b", 2)));
        assertEquals(2, fromPairs.get("b"));
        Map source = new LinkedHashMap();
        source.put("k", "v");
        assertEquals(Collections.singletonMap("k", "v"), b0_2.i(source));
        Map copy = b0_2.j(source);
        copy.put("x", "y");
        assertEquals(1, source.size());
        assertEquals(Collections.singletonMap("p", 1), d0_2.b(new Pair<>("p", 1)));
        assertEquals(Collections.singletonMap("k", "v"), d0_2.c(source));
    }

    @Test
    public void abstractListReadsSizeAndRemoveThroughItsHooks() {
        List list = new c_2() {
            @Override
            public int a() {
                return 4;
            }

            @Override
            public Object b(int i) {
                return "removed " + i;
            }

            @Override
            public Object get(int i) {
                return i;
            }
        };
        assertEquals(4, list.size());
        assertEquals("removed 2", list.remove(2));
    }
}
