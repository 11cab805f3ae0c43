package service;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Turns the automatic answering on or off: the phone-state receiver is enabled while the
 * "enabled" default preference is set.
 */
public class ServiceController {
    private final Context context;

    public ServiceController(Context context) {
        this.context = context;
    }

    public void update() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int state = prefs.getBoolean("enabled", false)
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, PhoneStateReceiver.class), state, PackageManager.DONT_KILL_APP);
    }
}
