package i2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import j2.Reporter;
import model.BaseModel;

/**
 * Reports to the instrument what comes of a Wi-Fi scan or connection (type 2, Wi-Fi state or
 * connection result), then unregisters itself.
 */
public class WifiEventReceiver extends BroadcastReceiver {
    private final Context context;

    public WifiEventReceiver(Context context) {
        this.context = context;
    }

    /** The Wi-Fi event sent to the instrument. */
    static class WifiEvent extends BaseModel {
        String action;
        String ssid;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        WifiEvent event = new WifiEvent();
        event.setType(2);
        event.setCode(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) ? 17 : 19);
        event.action = intent.getAction();
        event.ssid = info == null ? "" : info.getSSID();
        Reporter.Session session = Reporter.getInstance().getLastSession();
        if (session != null) {
            event.setToken(session.getToken());
        }
        Reporter.getInstance().send(event);
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // registered on another context
        }
    }
}
