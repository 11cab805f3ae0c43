package y1;

import com.ralronix.main.MainActivity;
import com.ralronix.main.R;

import common.SpeedTestListener;

/**
 * Hands the voice call test's events to the instrument (type 9) and starts or stops it on
 * MainActivity's voice tab.
 */
public class VoiceTestController extends ControllerSupport implements SpeedTestListener {
    private static final VoiceTestController instance = new VoiceTestController();
    private static MainActivity activity;

    public static SpeedTestListener getInstance() {
        return instance;
    }

    public static void attach(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public static void start() {
        // the voice screen exists once its tab (the sixth) has been shown
        press(activity, 5, "voice", R.id.btnCall, true);
    }

    public static void stop() {
        press(activity, -1, "voice", R.id.btnCall, false);
    }

    @Override public void onTestStopped(int status, int total, String message) { report(9, 132, message); }
    @Override public void onTestAborted(int status, int total, String message) { report(9, 132, message); }
    @Override public void onTestFailed(int status, int total, String message) { report(9, 132, message); }
    @Override public void onTestUpdate(int status, int total, String message) { report(9, 133, status + "/" + total + " " + message); }

    @Override
    public void onTestReport(int status, int total, int time, String direction, String message, String messageGraph) {
        report(9, 131, status + "/" + total + " " + direction + " " + time + "s " + message);
    }
}
