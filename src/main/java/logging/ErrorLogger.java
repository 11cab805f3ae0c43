package logging;

import android.content.Context;
import android.util.Log;

/**
 * Writes error reports to the Android log with the caller's class and an opaque code. It takes a
 * null message and never throws.
 */
public abstract class ErrorLogger {
    private static final String TAG = "ErrorLogger";
    private static boolean enabled = true;
    private static String packageName = "";

    public static void init(Context context, boolean enable) {
        enabled = enable;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            packageName = "";
        }
    }

    public static void log(Class<?> caller, int code, String msg, Throwable t) {
        logTagged(caller == null ? null : caller.getSimpleName(), code, msg, t);
    }

    public static void log(Class<?> caller, int code, String msg) {
        log(caller, code, msg, null);
    }

    public static void logError(Class<?> caller, int code, String msg, Throwable t) {
        log(caller, code, msg, t);
    }

    public static void logException(Class<?> caller, int code, String msg, Throwable t) {
        log(caller, code, msg, t);
    }

    public static void error(Class<?> caller, int code, String msg, Throwable t) {
        log(caller, code, msg, t);
    }

    public static void logMessage(Class<?> caller, int code, String msg) {
        log(caller, code, msg, null);
    }

    public static void logTagged(String tag, int code, String msg, Throwable t) {
        if (!enabled) {
            return;
        }
        try {
            String text = packageName + " " + tag + "[" + code + "] " + msg;
            if (t == null) {
                Log.e(TAG, text);
            } else {
                Log.e(TAG, text, t);
            }
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }
}
