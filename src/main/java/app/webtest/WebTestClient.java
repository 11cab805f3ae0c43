/*
 * Measures each page load in the WebView and signals the worker thread. onPageStarted and
 * shouldOverrideUrlLoading clear the worker's loaded flag, and onReceivedError stores a failure
 * name in lastError. onPageFinished reads the PageResult the worker set as the view's tag,
 * computes time, size and throughput, copies it into the shared TestResult and sets the loaded
 * flag the worker polls.
 */
package app.webtest;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.TrafficCounter;

import logging.ErrorLogger;

import java.util.HashMap;

/**
 * Custom WebViewClient for the webview measurement task
 *
 */
public class WebTestClient extends WebViewClient {
    /**
     * Set when shouldOverrideUrlLoading loads a redirect and cleared by the next onPageStarted;
     * only logging reads it.
     */
    private boolean redirected;
    private WebTestThread webTest;
    private static HashMap listeners = null;
    private TestResult result = null;

    /**
     * Written by the worker: false before each load and true after a timeout; it becomes the saved
     * flag of the copied result.
     */
    private boolean restartPending = false;
    /**
     * Name of the latest failure; onPageFinished copies it into errorState and resets it, so an
     * error attaches to the page that finishes next.
     */
    public String lastError = "NO_ERROR";

    public WebTestClient(WebTestThread wtt, HashMap listeners, TestResult result) {
        super();
        redirected = false;
        webTest = wtt;
        this.listeners = listeners;
        this.result = result;
    }

    /**
     * Copies pr's measured fields into the TestResult slot at pr.index, in resourceResults when
     * mobileMode is false and pageResults otherwise; start and end counters are not copied. An
     * index past the chosen array throws, is logged and rethrown, and onPageFinished swallows it
     * before setting the loaded flag.
     */
    private void saveWebResult(PageResult pr, boolean restated) {
        try {
            PageResult tempResult;
            if (result.mobileMode == false) {
                tempResult = result.resourceResults[pr.index];
            } else {
                tempResult = result.pageResults[pr.index];
            }

            Log.d("@@@", "@saveWebResult #" + pr.index + " mUrl:" + pr.url + ", mElapse:" + pr.elapsedSeconds);

            tempResult.bytesUsed = pr.bytesUsed;
            tempResult.sizeMb = pr.sizeMb;

            tempResult.elapsedSeconds = pr.elapsedSeconds;
            tempResult.elapsedMillis = pr.elapsedMillis;
            tempResult.throughput = pr.throughput;

            tempResult.url = pr.url;
            tempResult.saved = restated;
            tempResult.errorState = pr.errorState;

            lastError = "NO_ERROR";
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestClient.class, 181, e.getMessage(), e);
            throw e;
        }
    }


    public void setRestartPending(boolean restartPending) {
        this.restartPending = restartPending;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        try {
            if (redirected == false) {
                Log.d("@@@", "@onPageFinished NOT redirected");
            } else {
                Log.d("@@@", "@onPageFinished redirected");
            }

            // StartRunnable set this tag before loadUrl; if it is missing, the failure is caught
            // below and the worker keeps waiting until its timeout.
            PageResult pr = (PageResult) view.getTag();
            pr.endNanos = System.nanoTime();
            pr.endBytes = TrafficCounter.getReceivedBytes();

            // Both come from the nano clock difference: 2,345,000,000 ns gives elapsedMillis 2345
            // and elapsedSeconds 2.345 before roundTwoDecimals.
            pr.elapsedMillis = (long) ((pr.endNanos - pr.startNanos) / 1000000.0f);
            pr.elapsedSeconds = NetworkSpeedUtils.roundTwoDecimals((pr.endNanos - pr.startNanos) / 1000000000.0f);
            pr.bytesUsed = pr.endBytes - pr.startBytes;
            long bytes = pr.bytesUsed;
            // Integer division drops partial kilobytes first: 3,145,728 bytes give kb 3072 and
            // sizeMb 3.0, while under 1024 bytes gives kb 0.
            long kb = bytes / (1024);

            pr.sizeMb = NetworkSpeedUtils.roundTwoDecimals(kb / 1024.0f);
            pr.throughput = NetworkSpeedUtils.mbpsFromBytes(pr.bytesUsed,
                    pr.elapsedSeconds);

            // Moves the error recorded since the last finish onto this page and clears it for the
            // next one.
            pr.errorState = lastError;
            lastError = "NO_ERROR";

            // Saved only when testCounts holds zero at this page index; that array must be at least
            // as long as the page lists.
            if (NetworkSpeedUtils.testCounts[pr.index] == 0) {
                saveWebResult(pr, restartPending);
            }

            Log.d("@@@", "@@@ onPageFinished " + url);
            webTest.setPageLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Clearing the polled flag means a new navigation, including a redirect target, must
        // finish again before the worker moves on.
        webTest.setPageLoaded(false);

        if (redirected == false) {
            Log.d("@@@", "@@@ onPageStarted " + url + " redirect is false");
        }
        redirected = false;
    }

    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        String error = "";

        // Maps WebViewClient's error constants to their names; any other code becomes UNKOWN
        // ERROR.
        switch (errorCode) {
            case ERROR_AUTHENTICATION:
                error = "ERROR_AUTHENTICATION";
                break;
            case ERROR_BAD_URL:
                error = "ERROR_BAD_URL";
                break;
            case ERROR_CONNECT:
                error = "ERROR_CONNECT";
                break;
            case ERROR_FAILED_SSL_HANDSHAKE:
                error = "ERROR_FAILED_SSL_HANDSHAKE";
                break;
            case ERROR_FILE:
                error = "ERROR_FILE";
                break;
            case ERROR_FILE_NOT_FOUND:
                error = "ERROR_FILE_NOT_FOUND";
                break;
            case ERROR_HOST_LOOKUP:
                error = "ERROR_HOST_LOOKUP";
                break;
            case ERROR_IO:
                error = "ERROR_IO";
                break;
            case ERROR_PROXY_AUTHENTICATION:
                error = "ERROR_PROXY_AUTHENTICATION";
                break;
            case ERROR_REDIRECT_LOOP:
                error = "ERROR_REDIRECT_LOOP";
                break;
            case ERROR_TIMEOUT:
                error = "ERROR_TIMEOUT";
                break;
            case ERROR_TOO_MANY_REQUESTS:
                error = "ERROR_TOO_MANY_REQUESTS";
                break;
            case ERROR_UNKNOWN:
                error = "ERROR_UNKNOW";
                break;
            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                error = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                break;
            case ERROR_UNSUPPORTED_SCHEME:
                error = "ERROR_UNSUPPORTED_SCHEME";
                break;

            default:
                error = "UNKOWN ERROR";
        }

        lastError = error;
    }

    /**
     * Loads redirected urls in the same view and marks the page as not yet loaded
     */
    public boolean shouldOverrideUrlLoading(WebView wv, String errorCode) {

        webTest.setPageLoaded(false);

        if (wv != null) {
            wv.loadUrl(errorCode);
            redirected = true;
            Log.d("@@@", "@@@ shouldOverrideUrlLoading " + errorCode + " redirect is true");
        }
        return true;
    }
}
