package app.webtest;

/**
 * Basic information model on each webview's recording
 *
 */
public class PageResult {

    /**
     * Byte counters come from TrafficCounter and times from System.nanoTime().
     */
    public long startBytes = 0;
    public long endBytes = 0;
    public long startNanos = 0;
    public long endNanos = 0;

    // bytes received while the page loaded
    public long bytesUsed = -1;
    /**
     * -1 marks values not yet measured; reset() restores them.
     */
    public float sizeMb = -1;

    public float elapsedSeconds = -1;
    public long elapsedMillis = -1;
    public float throughput = -1;

    public String url = "";
    // position of the url in its list
    public int index = 0;
    public boolean saved = false;
    public String errorState = "";

    /** The seconds as the saved row holds them: 0 when the page was not measured. */
    public float savedSeconds() {
        return elapsedSeconds > 0 ? elapsedSeconds : 0f;
    }

    /**
     * errorState is not cleared here.
     */
    public void reset() {
        startBytes = 0;
        endBytes = 0;
        startNanos = 0;
        endNanos = 0;

        bytesUsed = -1;
        sizeMb = -1;

        elapsedSeconds = -1;
        elapsedMillis = -1;
        throughput = -1;

        url = "";
        index = 0;
        saved = false;
    }
}
