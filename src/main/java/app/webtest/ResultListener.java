/*
 * Callbacks for a web test run: onStartWebTest, then per page onPageStart, onProgress and
 * onPageSaved, and finally one of onStopped, onResultReady or onError.
 */
package app.webtest;

/**
 * Result event listener interface for webview measurement task
 *
 */
public interface ResultListener {

    public void onStopped();

    public void onPageStart(int index, PageResult result);

    public void onPageEnd(int index, PageResult result);

    public void onResultReady(TestResult result);

    public void onProgress(PageResult result, int index, int segment);

    public void onStartWebTest();

    public void onPageSaved(int index, TestResult result);

    public void onError(TestResult result, int errorType, String error, String errorDetail);
}
