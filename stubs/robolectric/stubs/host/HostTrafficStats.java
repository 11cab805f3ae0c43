/*
 * Stand-in for what Robolectric lacks: its TrafficStats counts nothing. This shadow keeps the
 * bytes the WebView stand-in received for each uid, as the device's counters would.
 */
package stubs.host;

import android.net.TrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TrafficStats.class)
public class HostTrafficStats {
    private static final Map<Integer, Long> received = new ConcurrentHashMap<>();

    static void addReceived(int uid, long bytes) {
        received.merge(uid, bytes, Long::sum);
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return received.getOrDefault(uid, 0L);
    }
}
