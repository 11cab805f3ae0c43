package app.speedtest;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class NetworkStatsTest {
    public static class Source {
        public Object typed(String key) {
            return "missing".equals(key) ? null : Integer.valueOf(7);
        }

        public String text(String key) {
            return "42";
        }
    }

    @Test
    public void readersFallBackToTheStringMethod() throws Exception {
        Method typed = Source.class.getMethod("typed", String.class);
        Method text = Source.class.getMethod("text", String.class);
        Source o = new Source();
        assertEquals(7, NetworkStats.readInt(typed, text, o, "k"));
        assertEquals(42, NetworkStats.readInt(typed, text, o, "missing"));
        assertEquals(42L, NetworkStats.readLong(typed, text, o, "k"));
        assertEquals(7f, NetworkStats.readFloat(typed, text, o, "k"), 0f);
    }

    @Test
    public void toFloatTakesFloatsAndIntegersOnly() {
        assertEquals(1.5f, NetworkStats.toFloat(1.5f), 0f);
        assertEquals(3f, NetworkStats.toFloat(3), 0f);
        assertEquals(0f, NetworkStats.toFloat(2.5d), 0f);
        assertEquals(1.234567E10f, NetworkStats.toFloat(1.23456789E10f), 0f);
    }

    @Test
    public void toProductIdMapsKnownCodes() {
        assertEquals(18100, NetworkStats.toProductId(100));
        assertEquals(21743, NetworkStats.toProductId(3743));
        assertEquals(0, NetworkStats.toProductId(101));
    }
}
