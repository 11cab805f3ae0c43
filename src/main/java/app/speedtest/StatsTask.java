/*
 * A timer task whose run() raises an exception, prints its stack trace and passes it to
 * ErrorLogger with code 40 and the exception's message.
 */
package app.speedtest;

import java.util.TimerTask;

import agent.Agent;
import logging.ErrorLogger;

public class StatsTask extends TimerTask {

    public StatsTask(final Agent agent) {
    }

    @Override
    public void run() {
        try {
            // Always fails; the failure is only logged.
            throw new NullPointerException();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(StatsTask.class, 40, e.getMessage(), e);
        }
    }
}
