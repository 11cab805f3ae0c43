/*
 * Runs a queue of page-load commands against one WebView and reports each measurement to
 * listeners. The worker polls commands, posts StartRunnable to the UI thread to load each page,
 * then waits in 100 ms ticks for WebTestClient to set pageLoaded, posting StopRunnable on timeout.
 * attachWebView must run before the first load command, since it creates the client the loop uses;
 * run fires a start event, the loop, then one closing event.
 */
package app.webtest;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.InstrumentSettings;
import app.speedtest.TrafficCounter;

import com.ralronix.main.R;
import com.ralronix.webtest.WebTestActivity;

import logging.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Background worker thread that handles web page measurement tasks
 *
 */
public class WebTestThread extends Thread {
    /**
     * Set only by interrupt; the loop checks it each pass, and the end-state logic turns any end
     * into 19 (stopped) when it is true.
     */
    private volatile boolean cancelled;
    /**
     * Written from UI callbacks and from interrupt, and read by the worker's wait loop, hence
     * volatile.
     */
    private volatile boolean pageLoaded;
    private volatile boolean paused;
    private WebTestActivity activity = null;
    private WebView webView = null;
    private HashMap listeners = null;
    private WebTestReporter dataStore = null;
    private WebTestClient client = null;
    private TestResult result = null;
    private StartRunnable startTask = null;
    private StopRunnable stopTask = null;
    /**
     * FIFO of Command objects; the loop removes one per pass, so commands added through
     * addCommands run after those already queued.
     */
    private Queue commandQueue = null;

    public WebTestThread(WebTestActivity activity, ArrayList commands, HashMap listeners) {
        super();
        cancelled = false;
        pageLoaded = false;
        paused = false;
        commandQueue = new LinkedList();
        addCommands(commands);
        this.activity = activity;
        this.dataStore = activity.getTestManager();
        this.listeners = listeners;
        result = new TestResult();
        startTask = new StartRunnable();
        stopTask = new StopRunnable();
    }

    /**
     * Deletes every file under dir, recursing into subdirectories but leaving the directories
     * themselves; null means the app's cache directory. A failure at one level is logged and ends
     * only that level.
     */
    private void clearCacheDir(File dir) {
        if (dir == null) {
            dir = activity.getApplicationContext().getCacheDir();
        }
        if (dir == null) {
            return;
        }

        try {
            File aFile;
            for (File subFile : dir.listFiles()) {
                aFile = subFile;
                if (aFile.isDirectory()) {
                    clearCacheDir(aFile);
                } else {
                    aFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestThread.class, 355, e.getMessage(), e);
        }
    }

    /**
     * Sends 48 to onPageStart and 49 to onPageEnd; other codes do nothing. The try wraps the whole
     * loop, so a listener that throws stops delivery to the rest.
     */
    private void dispatchPageEvent(int event, int step, PageResult pageResult) {
        if (listeners == null) {
            return;
        }

        try {
            Iterator iter = listeners.values().iterator();
            ResultListener listener = null;
            while (iter.hasNext()) {
                listener = (ResultListener) iter.next();
                switch (event) {
                    case 48:
                        listener.onPageStart(step, pageResult);
                        break;
                    case 49:
                        listener.onPageEnd(step, pageResult);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestThread.class, 512, e.getMessage(), e);
        }
    }

    private void dispatchPageRecorded(int event, int step, TestResult complete) {
        if (listeners == null) {
            return;
        }

        try {
            Iterator iter = listeners.values().iterator();
            ResultListener listener = null;
            while (iter.hasNext()) {
                listener = (ResultListener) iter.next();
                switch (event) {
                    case 50:
                        listener.onPageSaved(step, complete);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestThread.class, 553, e.getMessage(), e);
        }
    }

    /**
     * Reports progress with a combined position: resource pages follow the 20 default sites, so
     * resource slot 1 is reported as 21, while mobile pages keep their index.
     */
    private void dispatchProgress(int event, PageResult pageResult, int progress) {

        Iterator iter = listeners.values().iterator();
        try {
            ResultListener listener = null;
            while (iter.hasNext()) {
                int index;
                if (result.mobileMode == true) {
                    index = pageResult.index;
                } else {
                    index = pageResult.index + WebTestConfig.defaultSiteCount;
                }
                listener = (ResultListener) iter.next();
                listener.onProgress(pageResult, index, progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestThread.class, 453, e.getMessage(), e);
        }
    }


    /**
     * Maps 18 to start, 19 to stopped, 20 to result ready and 21 to error, writing status and
     * times into the shared result before each listener call.
     */
    private void dispatchTestEvent(int event) {
        if (listeners == null) {
            return;
        }

        try {
            Iterator iter = listeners.values().iterator();
            ResultListener listener = null;
            while (iter.hasNext()) {
                String date_time = NetworkSpeedUtils.currentDate() +
                        " " + NetworkSpeedUtils.currentTime();
                listener = (ResultListener) iter.next();

                switch (event) {
                    case 18:
                        if (NetworkSpeedUtils.mGpsResponded) {
                            result.status = InstrumentSettings.currentCount;
                        } else {
                            result.status = WebTestConfig.currentState;
                        }
                        result.startTime = date_time;
                        listener.onStartWebTest();
                        break;
                    case 19:
                        listener.onStopped();
                        break;
                    case 20:
                        result.endTime = date_time;
                        listener.onResultReady(result);
                        break;
                    case 21:
                        result.endTime = date_time;
                        listener.onError(result, WebTestConfig.lastErrorType,
                                WebTestConfig.lastError, WebTestConfig.lastErrorDetail);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestThread.class, 484, e.getMessage(), e);
        }
    }

    /**
     * Drives the commands and returns 19, 20 or 21 for run: it starts at 20, becomes 19 on cancel,
     * 21 on an exception when mGpsResponded is false, and is rechecked after the loop.
     */
    private int runTestLoop() {
        String url;
        boolean running = true;

        // Opened before any page reads startBytes from it, and closed after the loop.
        TrafficCounter.open(activity.getApplicationInfo().uid);
        dataStore.setNetworkCode(result);
        dataStore.setResultOk(result);
        int endState = 20;
        clearCacheDir(null);

        while (running) {
            try {
                if (cancelled) {
                    running = false;
                    endState = 19;
                    break;
                }
                if (paused == false) {
                    // An empty queue makes the loop sleep 100 ms and wait, so only command 7, a
                    // cancel, a pause or an exception ends it; types other than 4 and 7 are
                    // dropped.
                    Command command = (Command) commandQueue.poll();

                    if (command != null) {
                        switch (command.type) {
                            case 4:
                                final int step = command.index;
                                url = command.url;
                                if (url != null && url.length() > 0) {
                                    setPageLoaded(false);

                                    client.setRestartPending(false);
                                    if (url.startsWith("http://") == false && url.startsWith("https://") == false) {
                                        url = "http://" + url;
                                    }

                                    // The mode picks which result array the client writes and how
                                    // progress and the on-screen count are numbered, so it is set
                                    // before the load is posted.
                                    result.mobileMode = command.mobileMode;
                                    final PageResult pageResult = new PageResult();
                                    pageResult.url = url;
                                    pageResult.index = step;
                                    // Taken on the worker, so the measured time also covers
                                    // posting to the UI thread and the view reset in
                                    // StartRunnable.
                                    pageResult.startNanos = System.nanoTime();
                                    pageResult.startBytes = TrafficCounter.getReceivedBytes();
                                    dispatchPageEvent(48, step,
                                            pageResult);
                                    startTask.setPage(pageResult);
                                    activity.runOnUiThread(startTask);

                                    // Waits up to timeoutSeconds in 100 ms ticks; pageLoaded is
                                    // set by the client or by interrupt.
                                    int timeout = WebTestConfig.timeoutSeconds;

                                    timeout *= 10;
                                    for (int tick = 0; tick < timeout; tick++) {
                                        if (pageLoaded) {
                                            break;
                                        }
                                        Thread.sleep(100);
                                    }

                                    // The client's error and restart flag are set so a later
                                    // finish for this page records FORCE_STOPPED and saved true;
                                    // loading is then stopped on the UI thread.
                                    if (pageLoaded == false) {
                                        client.lastError = "FORCE_STOPPED";
                                        client.setRestartPending(true);
                                        activity.runOnUiThread(stopTask);
                                    }

                                    Thread.sleep(500);

                                    // onPageSaved gets the whole shared TestResult, which holds
                                    // this page only if the client saved it.
                                    dispatchPageRecorded(50,
                                            step, result);

                                    if (cancelled == false && NetworkSpeedUtils.mGpsResponded == false) {
                                        if (NetworkSpeedUtils.mNoticeLoaded) {
                                            Thread.sleep(2000);
                                        } else {
                                            Thread.sleep(1000);
                                        }
                                    }
                                }
                                break;
                            case 7:
                                running = false;
                                break;
                        }
                    } else {
                        Thread.sleep(100);
                    }
                } else {
                    running = false;
                }
            } catch (Exception e) {
                // Interrupting during a sleep lands here; since interrupt sets cancelled first,
                // the check after the loop turns the 21 set here into 19.
                e.printStackTrace();
                ErrorLogger.logError(WebTestThread.class, 383, e.getMessage(), e);

                if (NetworkSpeedUtils.mGpsResponded == false) {
                    endState = 21;
                }
                running = false;
            }
        }

        try {
            TrafficCounter.closeFiles();
            dataStore.appendNetworkCode(result);

            // A run ending with 20 becomes an error carrying the network-changed message when this
            // check is true and mNoticeLoaded and mGpsResponded are both false.
            if (dataStore.checkNetworkValidation(result)) {
                if (endState == 20 && NetworkSpeedUtils.mNoticeLoaded == false) {
                    if (NetworkSpeedUtils.mGpsResponded == false) {
                        endState = 21;
                        WebTestConfig.lastError = activity.getResources().getString(
                                R.string.error_network_changed);
                    }
                }
            }
            // Checked last so a cancel overrides both earlier changes to 21.
            if (cancelled == true) {
                endState = 19;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestReporter.class, 409, e.getMessage(), e);
        }
        return endState;
    }

    public void addCommands(ArrayList cmdList) {
        if (cmdList != null) {
            commandQueue.addAll(cmdList);
        }
    }

    /**
     * Stops the run from any thread: cancelled ends the loop, super.interrupt wakes a sleep,
     * pageLoaded ends a page wait early, and an attached view is cleared on the UI thread.
     */
    public void interrupt() {
        cancelled = true;
        super.interrupt();

        setPageLoaded(true);

        if (webView != null) {
            activity.runOnUiThread(stopTask);
        }
    }

    public void setPageLoaded(boolean isLoaded) {
        pageLoaded = isLoaded;
    }

    /**
     * Must run before a load command is processed, since runTestLoop calls the client it creates;
     * without it that call throws and the loop ends with 21 unless mGpsResponded is true.
     */
    public void attachWebView(WebView wv) {
        webView = wv;
        client = new WebTestClient(this, listeners, result);

        if ((NetworkSpeedUtils.mNoticeLoaded != true && NetworkSpeedUtils.mGpsResponded == false) || NetworkSpeedUtils.testRunning == true) {
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Returning true consumes every touch, so the page cannot be scrolled or clicked during a
        // measurement.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            // Prompts are confirmed at once without input, so a prompt cannot stall a load.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }

            // Progress reads the PageResult tag StartRunnable set; failures, including a missing
            // tag, are logged or printed and ignored.
            public void onProgressChanged(WebView view, int progress) {
                try {
                    PageResult pr = (PageResult) view.getTag();
                    dispatchProgress(80, pr, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the shared result, fires the start event, runs the loop, then fires one closing
     * event; any state other than 19 or 21 is reported as result ready.
     */
    public void run() {
        super.run();

        result.reset();
        dispatchTestEvent(18);

        int resultState = runTestLoop();
        switch (resultState) {
            case 21:
                dispatchTestEvent(21);
                break;
            case 19:
                dispatchTestEvent(19);
                break;
            default:
                dispatchTestEvent(20);
                break;
        }
    }

    /**
     * Runs on the UI thread: resets the view, shows the count, tags the view with the page and
     * loads it. The count is 1 + index for default sites and 21 + index for resource pages, so
     * resource index 2 shows COUNT : 23.
     */
    private class StartRunnable implements Runnable {

        private PageResult page = null;

        public void setPage(PageResult p) {
            page = p;
        }

        public void run() {
            try {
                if (webView != null && page != null) {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.loadUrl("about:blank");
                        webView.clearAnimation();
                        webView.destroyDrawingCache();
                        webView.removeAllViews();
                        webView.clearHistory();
                        webView.clearCache(true);
                        WebStorage.getInstance().deleteAllData();
                    }

                    int repeat = 1;
                    if (result.mobileMode == true) {
                        repeat = repeat + page.index;
                        NetworkSpeedUtils.reportState = 1;
                    } else {
                        repeat = repeat + WebTestConfig.defaultSiteCount + page.index;
                        NetworkSpeedUtils.reportState = 2;
                    }
                    activity.showMessage("COUNT : " + repeat + "  URL : " + page.url);

                    // Set before loadUrl because the client's finish and the progress callbacks
                    // read the page from it.
                    webView.setTag(page);
                    webView.loadUrl(page.url);
                }
            } catch (Exception e) {
                ErrorLogger.logTagged("WebTestStartUiThread", 86, e.getMessage(), e);
            }
        }
    }

    /**
     * Clears the current load without starting another; posted on timeout and by interrupt.
     */
    private class StopRunnable implements Runnable {

        StopRunnable() {
        }

        public void run() {
            try {
                if (webView != null) {
                    webView.stopLoading();
                    webView.clearView();
                    webView.clearAnimation();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    webView.clearHistory();
                    webView.clearCache(true);
                    WebStorage.getInstance().deleteAllData();
                }
            } catch (Exception e) {
                ErrorLogger.logTagged("WebTestStopUiThread", 108, e.getMessage(), e);
            }
        }
    }
}
