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
        assertEquals(-1, Maps.mapCapacity(-1));
        assertEquals(3, Maps.mapCapacity(2));
        assertEquals(14, Maps.mapCapacity(10));
        assertEquals(Integer.MAX_VALUE, Maps.mapCapacity(1 << 30));
    }

    @Test
    public void buildsAndConvertsMaps() {
        assertTrue(Maps.emptyMap().isEmpty());
        Map fromPairs = Maps.toMap(Arrays.asList(new Pair<>("a", 1), new Pair<>("b", 2)));
        assertEquals(2, fromPairs.get("b"));
        Map source = new LinkedHashMap();
        source.put("k", "v");
        assertEquals(Collections.singletonMap("k", "v"), Maps.toMap(source));
        Map copy = Maps.toMutableMap(source);
        copy.put("x", "y");
        assertEquals(1, source.size());
        assertEquals(Collections.singletonMap("p", 1), Maps.mapOf(new Pair<>("p", 1)));
        assertEquals(Collections.singletonMap("k", "v"), Maps.toSingletonMap(source));
    }

    @Test
    public void abstractListReadsSizeAndRemoveThroughItsHooks() {
        List list = new AbstractMutableList() {
            @Override
            public int getSize() {
                return 4;
            }

            @Override
            public Object removeAt(int i) {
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
