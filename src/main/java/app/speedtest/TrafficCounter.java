/*
 * Keeps per-uid traffic state in static fields shared by all callers. open() first closes any
 * earlier pair of files, stores the uid, and opens that uid's tcp_snd and tcp_rcv proc entries for
 * reading into slots 0 and 1. getReceivedBytes() queries TrafficStats for the stored uid, so
 * open() must run first; before that, uid is 0.
 */
package app.speedtest;

import android.net.TrafficStats;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import logging.ErrorLogger;

public abstract class TrafficCounter {
    private static final String tag = "k";
    private static int uid;
    private static RandomAccessFile[] files = new RandomAccessFile[]{null, null};

    public static void open(int uid) {
        try {
            closeFiles();
            TrafficCounter.uid = uid;
            String fullName = String.format("/proc/uid_stat/%d/tcp_snd", uid);
            Log.d(tag, "open: fullName:" + fullName);
            // If this open throws, the catch skips the tcp_rcv open and slot 1 stays null.
            files[0] = new RandomAccessFile(new File(fullName), "r");

            fullName = String.format("/proc/uid_stat/%d/tcp_rcv", TrafficCounter.uid);
            files[1] = new RandomAccessFile(new File(fullName), "r");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TrafficCounter.class, 88, e.getMessage(), e);
        }
    }

    public static void closeFiles() {
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    try {
                        files[i].close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ErrorLogger.log(TrafficCounter.class, 44, e.getMessage(), e);
                    }
                    // The slot is set to null even after a failed close, so the next closeFiles
                    // call skips it.
                    files[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TrafficCounter.class, 51, e.getMessage(), e);
        }
    }

    public static long getReceivedBytes() {
        // -1 is returned only if the TrafficStats call throws.
        long result = -1;

        try {
            result = TrafficStats.getUidRxBytes(uid);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TrafficCounter.class, 102, e.getMessage(), e);
        }
        return result;
    }
}
