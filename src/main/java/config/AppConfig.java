package config;

/**
 * Values shared by the speed test, the hidden settings and the info-server feeds. A fresh install
 * has no NiaHiddenConfig row, so these defaults hold until the hidden settings or the info server
 * set them.
 */
public abstract class AppConfig {
    // Speed-test targets per network type (NetworkInfoHelper code 1 3G, 2 WiFi, 3 LTE, 4 LTE-A, 5 5G)
    public static String target3gIp = "", target3gIpv6 = "", target3gPort = "";
    public static String targetWifiIp = "", targetWifiIpv6 = "", targetWifiPort = "";
    public static String targetLteIp = "", targetLteIpv6 = "", targetLtePort = "";
    public static String targetLteaIp = "", targetLteaIpv6 = "", targetLteaPort = "";
    public static String target5gIp = "", target5gIpv6 = "", target5gPort = "";

    // UDP echo hosts
    public static String defaultUdpHost = "";
    public static String wifiIpv6UdpHost = "";
    public static String ipv6UdpHostType1 = "", ipv6UdpHostType3 = "", ipv6UdpHostType4 = "", ipv6UdpHostType5 = "";

    // Test timing (seconds unless named otherwise): the hidden settings' default row
    public static int slowStartTime = 3;
    public static int tcpTestTime = 15;
    public static float tcpInterval = 0.15f;
    public static int udpTestTime = 4;
    public static double udpDivisor = 0.2;
    public static int pingCount = 20;
    public static int udpTimeout = 1000;
    public static int connectTimeout = 5000;
    public static int socketTimeout = 5000;

    // Feeds from the info server
    public static String[] noticeMessages = {"", "", ""};
    public static String[] eventMessages = new String[3];
    // download/upload pairs: 5G at 0/1, LTE at 2/3, WiFi at 4/5, 3G at 6/7
    public static float[] domesticAvgSpeeds = new float[8];
    public static float[] nearbyAvgSpeeds = new float[8];
    public static String deviceModel = "";
    public static String ispId = "";
    public static String lteSpeed = "";

    // State of the current run
    public static int testCount = 0;
    public static long startTime = 0;
    public static int defaultNetworkType = 0;
    public static String lastError = null;
    public static int lastErrorCode = 0;
    public static String failUrl = "";
    public static int defaultTimeline = 0;
    public static float[] J = new float[3];
}
