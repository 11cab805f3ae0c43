package y1;

import com.ralronix.main.MainActivity;
import com.ralronix.main.R;

import app.webtest.PageResult;
import app.webtest.ResultListener;
import app.webtest.TestResult;

/**
 * Hands the web test's events to the instrument (type 6) and starts or stops the test on
 * MainActivity's web tab.
 */
public class WebTestController extends ControllerSupport implements ResultListener {
    private static final WebTestController instance = new WebTestController();
    private static MainActivity activity;

    public static ResultListener getInstance() {
        return instance;
    }

    public static void attach(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public static void start() {
        press(activity, 1, "tab02", R.id.tbWebStart, true);
    }

    public static void stop() {
        press(activity, -1, "tab02", R.id.tbWebStart, false);
    }

    @Override public void onStartWebTest() { report(6, 64, "started"); }
    @Override public void onStopped() { report(6, 80, "stopped"); }
    @Override public void onPageStart(int index, PageResult result) { report(6, 66, "page " + index); }
    @Override public void onPageEnd(int index, PageResult result) { report(6, 67, "page " + index + " " + result.url); }

    /** Each chosen page's URL and seconds, as the saved row has them. */
    @Override
    public void onResultReady(TestResult result) {
        StringBuilder text = new StringBuilder();
        for (PageResult page : result.pageResults) {
            if (page.url.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(page.url).append('=')
                        .append(page.savedSeconds());
            }
        }
        report(6, 68, text.toString());
    }
    @Override public void onProgress(PageResult result, int index, int segment) { }
    @Override public void onPageSaved(int index, TestResult result) { report(6, 70, "saved " + index); }
    @Override public void onError(TestResult result, int errorType, String error, String errorDetail) { report(6, 80, error); }
}
