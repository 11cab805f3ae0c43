/*
 * The host's part of a run under Robolectric: starts the stand-in server, puts the device on a
 * network as the phone would be, grants the permissions a user grants at the prompt, runs
 * the main looper while the app's background threads work, routes an activity result to
 * the tab child that asked for it, and shortens the speed test's phases for a run.
 */
package stubs.host;

import android.Manifest;
import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import config.AppConfig;

import stubs.server.StandInServer;

public final class Host {
    private Host() {
    }

    /** Starts the stand-in server, connects Wi-Fi and grants the app's runtime permissions. */
    public static StandInServer prepare() throws IOException {
        StandInServer server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        connect(context, ConnectivityManager.TYPE_WIFI, 0, "");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /** Makes the given network the active one; subtypeName names a mobile subtype such as "LTE". */
    public static void connect(Context context, int type, int subtype, String subtypeName) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        Shadows.shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Runs the main looper until done holds, for at most the given milliseconds; the looper's
     * clock moves on with the time spent.
     */
    public static void await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands an activity's result to the tab child that asked for it (childId, its embedded id), the
     * way the system routes a result through the hosting activity.
     */
    public static void deliverResult(Activity parent, String childId, int requestCode, int resultCode) {
        ReflectionHelpers.callInstanceMethod(Activity.class, parent, "dispatchActivityResult",
                ClassParameter.from(String.class, childId), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
    }

    /**
     * The hidden settings' short speed run when on (no warm-up, 2 s per TCP phase, 1 s of UDP
     * probes); AppConfig's own times (3, 15, 4) when off.
     */
    public static void shortSpeedRun(boolean on) {
        AppConfig.slowStartTime = on ? 0 : 3;
        AppConfig.tcpTestTime = on ? 2 : 15;
        AppConfig.udpTestTime = on ? 1 : 4;
    }
}
