package app.speedtest;

import android.os.Handler;

public class RepeatingTask {
    private Handler handler;
    private Runnable r;
    private int interval = 1000; // Run every 1 second
    private int elapsedMs = 0;

    // Runs the task every interval until 10 seconds have passed, then resets the elapsed time.
    public RepeatingTask(final Runnable task) {
        handler = new Handler();
        r = new Runnable() {
            @Override
            public void run() {
                // After 10 ticks at 1000 ms the chain stops without rescheduling and resets, so a
                // later start() runs another 10 ticks.
                if (elapsedMs >= 10000){
                    elapsedMs = 0;
                }
                else {
                    task.run();
                    // The next run is queued before the counter advances; stop() removes it only
                    // if it is still pending.
                    handler.postDelayed(this, interval);
                    elapsedMs += interval;
                }
            }
        };
    }

    public synchronized void start() {
        r.run();
    }

    public synchronized void stop() {
        handler.removeCallbacks(r);
    }
}
