/*
 * The host's part of a run under Robolectric: starts the stand-in server, puts the device on a
 * network as the phone would be, grants the permissions a user grants at the prompt, runs
 * the main looper while the app's background threads work, routes an activity result to
 * the tab child that asked for it, and shortens the speed test's phases for a run. The device
 * has an Android id, operator names as a phone reports them (a SIM put in with sim) and the
 * maker's telephony service (stubs.device.VendorTelephonyManager).
 */
package stubs.host;

import android.Manifest;
import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import config.AppConfig;

import stubs.device.VendorTelephonyManager;
import stubs.server.StandInServer;

public final class Host {
    /** This device's Android id, made once per run as the system makes it at first boot. */
    private static final String ANDROID_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    /** The names that the SIMs of the Korean operators the app tells apart report (MCC+MNC to name). */
    private static final Map<String, String> OPERATOR_NAMES = Map.of("45005", "SKTelecom", "45008", "olleh",
            "45006", "LG U+");

    private Host() {
    }

    /**
     * Starts the stand-in server, installs the maker's telephony service, gives the device its
     * Android id, connects Wi-Fi and grants the app's runtime permissions.
     */
    public static StandInServer prepare() throws IOException {
        StandInServer server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ShadowContextImpl system = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        system.setSystemService(Context.TELEPHONY_SERVICE, new VendorTelephonyManager(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        sim(context, "");
        connect(context, ConnectivityManager.TYPE_WIFI, 0, "");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /** The device's Android id. */
    public static String androidId() {
        return ANDROID_ID;
    }

    /**
     * Puts a SIM of the given operator (MCC+MNC) in the device, registered on its home network,
     * with the names a phone reports for it; "" leaves the device without a SIM (empty names).
     */
    public static void sim(Context context, String operator) {
        ShadowTelephonyManager telephony = Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String name = OPERATOR_NAMES.getOrDefault(operator, "");
        telephony.setSimOperator(operator);
        telephony.setNetworkOperator(operator);
        telephony.setSimOperatorName(name);
        telephony.setNetworkOperatorName(name);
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
