package app.webtest;

/**
 * Overall result model of a webview measurement run
 *
 */
public class TestResult {

    /**
     * Filled from InstrumentSettings.currentCount or WebTestConfig.currentState when the start event
     * is dispatched.
     */
    public int status = 0;
    // String representing start datetime
    public String startTime = "";
    // String representing end datetime
    public String endTime = "";
    /**
     * Stays "NOK" unless something else sets it; reset() puts it back.
     */
    public String resultCode = "NOK";

    public String lastResult = "NOK";

    public String networkCode = "00";
    // selects pageResults (true) or resourceResults (false)
    public boolean mobileMode = true;

    /**
     * Sized from WebTestConfig at construction; a later change to the counts does not resize these
     * arrays, so indexes past the old length fail.
     */
    public PageResult[] pageResults;
    public PageResult[] resourceResults;

    /**
     * Every slot is filled, so callers can write into an entry without a null check.
     */
    public TestResult() {
        pageResults = new PageResult[WebTestConfig.defaultSiteCount];
        resourceResults = new PageResult[WebTestConfig.specialUrlCount];

        for (int i = 0; i < WebTestConfig.defaultSiteCount; i++) {
            pageResults[i] = new PageResult();
        }
        for (int i = 0; i < WebTestConfig.specialUrlCount; i++) {
            resourceResults[i] = new PageResult();
        }
    }

    /**
     * status, startTime, endTime and mobileMode are left as they are.
     */
    public void reset() {
        resultCode = "NOK";
        lastResult = "NOK";
        networkCode = "00";

        for (PageResult pr : pageResults) {
            pr.reset();
        }
        for (PageResult pr : resourceResults) {
            pr.reset();
        }
    }
}
