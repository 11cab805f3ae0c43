/*
 * Callbacks that a speed test run reports to. SpeedTestThread calls onStarted, onCompleted,
 * onCancelled, onResult and onFailed from its own worker thread, so implementations must not touch
 * views directly.
 */
package com.ralronix.speedtest;

public interface SpeedTestListener {

    public void onStarted();

    public void onStageChanged(int stage);

    public void onPhaseChanged(int phase);

    public void onProgress(int count);

    public void onRangeChanged(int max, int interval);
    
    public void onResult(SpeedTestData data);

    public void onMeasured(int type, SpeedTestData.TestResult data, int interval, boolean result);

    public void onSample(SpeedTestData.TestResult data, int interval,
            boolean result);

    public void onError(int errorCode);

    public void onFailed(SpeedTestData data, int errorCode, String msg, String url);

    public void onCompleted();

    public void onCancelled();

    public void onStopped();

    public void onAbort();

    public void onIdle();

}
