package app.speedtest;

import static org.junit.Assert.assertEquals;

import android.net.TrafficStats;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {
    @Test
    public void runsTenTicksOnceASecondThenStops() {
        AtomicInteger ticks = new AtomicInteger();
        RepeatingTask task = new RepeatingTask(ticks::incrementAndGet);
        task.start();
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(4500));
        assertEquals(5, ticks.get());
        looper.idleFor(Duration.ofSeconds(30));
        assertEquals(10, ticks.get());
    }

    @Test
    public void stopCancelsThePendingTick() {
        AtomicInteger ticks = new AtomicInteger();
        RepeatingTask task = new RepeatingTask(ticks::incrementAndGet);
        task.start();
        task.stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ticks.get());
    }

    @Test
    public void trafficCounterReadsTheUidsReceivedBytes() {
        TrafficCounter.open(10123);
        assertEquals(TrafficStats.getUidRxBytes(10123), TrafficCounter.getReceivedBytes());
        TrafficCounter.closeFiles();
    }
}
