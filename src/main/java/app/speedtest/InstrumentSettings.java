package app.speedtest;

/**
 * Shared mutable static state with no synchronization; values are visible to every caller in the
 * process.
 */
public abstract class Settings2 {
    public static int status;
    public static String userInfo;
    public static String kioskMode;
    public static int repeatCount;
    public static int timeout;
}
