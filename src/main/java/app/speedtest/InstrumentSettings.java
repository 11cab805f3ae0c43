package app.speedtest;

/**
 * What the measuring instrument last sent (current_count, mi_id, timeline, total_count). Shared
 * mutable static state with no synchronization; values are visible to every caller in the process.
 */
public abstract class InstrumentSettings {
    public static int currentCount;
    public static String userInfo;
    public static String timeline;
    public static int repeatCount;
    public static int timeout;
}
