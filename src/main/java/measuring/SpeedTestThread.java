package measuring;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.ralronix.voice.calling.VoiceTestActivity;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.InstrumentSettings;
import common.SpeedTestListener;
import logging.ErrorLogger;

/**
 * The voice call test: as caller (mode 1) it places a call to the number, as callee (mode 2) it
 * waits for a call; then it allows the setup time, holds the call for the traffic time, hangs up
 * and goes on with the next call until it is interrupted. Each step is reported to the listeners
 * registered with VoiceTestActivity.
 */
public class SpeedTestThread extends Thread {
    private static final int CALLER = 1;

    private final Context context;
    private final int callMode;
    private final String phoneNumber;
    private final int setupTime;
    private final int trafficTime;

    public SpeedTestThread(Context context, int callMode, String phoneNumber, int setupTime, int trafficTime) {
        this.context = context.getApplicationContext();
        this.callMode = callMode;
        this.phoneNumber = phoneNumber;
        this.setupTime = setupTime;
        this.trafficTime = trafficTime;
    }

    private static List<SpeedTestListener> listeners() {
        List<SpeedTestListener> list = new ArrayList<>();
        for (Object listener : VoiceTestActivity.listeners.values()) {
            list.add((SpeedTestListener) listener);
        }
        return list;
    }

    @Override
    public void run() {
        int count = 0;
        int total = InstrumentSettings.repeatCount;
        String direction = callMode == CALLER ? "MO" : "MT";
        try {
            while (!isInterrupted()) {
                count++;
                if (callMode == CALLER) {
                    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(call);
                    for (SpeedTestListener l : listeners()) l.onTestUpdate(count, total, "calling " + phoneNumber);
                } else {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    while (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        sleep(200);
                    }
                    for (SpeedTestListener l : listeners()) l.onTestUpdate(count, total, "incoming call");
                }
                sleep(setupTime * 1000L);
                for (SpeedTestListener l : listeners()) l.onTestUpdate(count, total, "connected");
                sleep(trafficTime * 1000L);
                hangUp();
                for (SpeedTestListener l : listeners()) {
                    l.onTestReport(count, total, setupTime + trafficTime, direction, "call " + count + " ended", "");
                }
            }
            for (SpeedTestListener l : listeners()) l.onTestStopped(count, total, "stopped");
        } catch (InterruptedException e) {
            hangUp();
            for (SpeedTestListener l : listeners()) l.onTestStopped(count, total, "stopped");
        } catch (Exception e) {
            ErrorLogger.log(SpeedTestThread.class, 90, e.getMessage(), e);
            for (SpeedTestListener l : listeners()) l.onTestFailed(count, total, String.valueOf(e.getMessage()));
        }
    }

    private void hangUp() {
        try {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (Exception e) {
            ErrorLogger.log(SpeedTestThread.class, 99, e.getMessage(), e);
        }
    }
}
