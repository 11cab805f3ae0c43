package common;

/**
 * Hears how a voice call test goes: each count out of the total, with its message.
 */
public interface SpeedTestListener {
    void onTestStopped(int status, int total, String message);

    void onTestAborted(int status, int total, String message);

    void onTestFailed(int status, int total, String message);

    void onTestUpdate(int status, int total, String message);

    void onTestReport(int status, int total, int time, String direction, String message, String messageGraph);
}
