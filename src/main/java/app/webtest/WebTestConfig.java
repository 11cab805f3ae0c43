/*
 * Static settings and shared state for the web test. defaultSites feeds the 20 pageResults slots
 * and specialUrls the 3 resourceResults slots, both sized from the array lengths. timeoutSeconds
 * bounds the worker's wait per page in 100 ms ticks, so 15 gives 150 checks.
 */
package app.webtest;

public abstract class WebTestConfig {
    public static final String[] defaultSites = new String[]{"http://m.naver.com",
            "http://m.daum.net", "http://m.nate.com", "http://m.dreamwiz.com", "http://m.korea.com",
            "http://m.chosun.com", "http://m.mk.co.kr", "http://m.hankyung.com", "http://m.hankooki.com",
            "http://m.mt.co.kr", "http://m.tistory.com", "http://m.dcinside.com", "http://m.afreeca.com",
            "http://m.ppomppu.co.kr", "http://m.egloos.com", "http://m.gmarket.co.kr", "http://m.auction.co.kr",
            "http://m.11st.co.kr", "http://m.interpark.com", "http://m.coupang.com"};

    public static final String[] specialUrls = new String[]{"http://m.blog.naver.com/TopicList.nhn",
            "http://m.media.daum.net/media/", "http://m.cyworld.nate.com/people/people.php"};

    public static int defaultSiteCount = defaultSites.length;
    public static int specialUrlCount = specialUrls.length;

    public static int timeoutSeconds = 15;
    public static long startTime = 0;

    /**
     * Becomes the run's status when NetworkSpeedUtils.mGpsResponded is false; the last* fields
     * below are what onError receives.
     */
    public static int currentState = 0;
    public static String lastError = "";
    public static String lastErrorDetail = "";
    public static int lastErrorType = 0;
}
