package y1;

import com.ralronix.main.MainActivity;
import com.ralronix.main.R;
import com.ralronix.speedtest.SpeedTestData;
import com.ralronix.speedtest.SpeedTestListener;

/**
 * Hands the speed test's events to the instrument (type 6) and starts or stops the test on
 * MainActivity's speed tab.
 */
public class SpeedTestController extends ControllerSupport implements SpeedTestListener {
    private static final SpeedTestController instance = new SpeedTestController();
    private static MainActivity activity;

    public static SpeedTestListener getInstance() {
        return instance;
    }

    public static void attach(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public static void start() {
        press(activity, 0, "tab01", R.id.tbSpeedStart, true);
    }

    public static void stop() {
        press(activity, -1, "tab01", R.id.tbSpeedStart, false);
    }

    @Override public void onStarted() { report(6, 32, "started"); }
    @Override public void onStageChanged(int stage) { report(6, 32, "stage " + stage); }
    @Override public void onPhaseChanged(int phase) { }
    @Override public void onProgress(int count) { }
    @Override public void onRangeChanged(int max, int interval) { }

    @Override
    public void onResult(SpeedTestData data) {
        SpeedTestData.TestResult r = data.testResult;
        report(6, 51, "download=" + r.download.mbps + " upload=" + r.upload.mbps
                + " rtt=" + r.latency.averageMs + " loss=" + r.latency.lossPercent);
    }

    @Override
    public void onMeasured(int type, SpeedTestData.TestResult data, int interval, boolean result) {
        report(6, type == 1 ? 35 : 36, String.valueOf(type == 1 ? data.upload.mbps : data.download.mbps));
    }

    @Override
    public void onSample(SpeedTestData.TestResult data, int interval, boolean result) {
        report(6, 49, "rtt=" + data.latency.averageMs);
    }

    // As the speed screen reads them: onError(phase) resets the gauge between phases, onAbort closes
    // the progress dialog, onStopped ends the UDP phase, onCompleted is the system error and
    // onCancelled the stop.
    @Override public void onError(int phase) { }
    @Override public void onFailed(SpeedTestData data, int errorCode, String msg, String url) { report(6, 80, "failed " + errorCode + " " + msg); }
    @Override public void onCompleted() { report(6, 80, "system error"); }
    @Override public void onCancelled() { report(6, 80, "stopped"); }
    @Override public void onStopped() { report(6, 50, "udp end"); }
    @Override public void onAbort() { }
    @Override public void onIdle() { }
}
