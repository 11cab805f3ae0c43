package app.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import device.DeviceInfo;
import i2.WifiEventReceiver;
import j2.Reporter;
import logging.ErrorLogger;
import app.telemetry.DeviceInfoCollector;
import model.BaseModel;

public abstract class Notifier {
    private static String TAG = "MinaUtils";

    /**
     * Wifi 제어.
     */
    public static void toggleWifi(Context context) {
        if (context == null) return;

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiEnable = wifi.isWifiEnabled();
        if (isWifiEnable) {
            wifi.setWifiEnabled(false);
            Reporter.Session lastSession = Reporter.getInstance().getLastSession();
            if (lastSession != null) {
                BaseModel deviceInfo = (DeviceInfo) DeviceInfoCollector.collectDeviceInfo(context.getApplicationContext());
                if (deviceInfo != null) {
                    deviceInfo.setType(2);
                    deviceInfo.setCode(17);
                    deviceInfo.setToken(lastSession.getToken());
                    Reporter.getInstance().send(deviceInfo);
                }
            }
        } else {
            wifi.setWifiEnabled(true);

            try {
                wifi.startScan();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

                context.registerReceiver(new WifiEventReceiver(context.getApplicationContext()), intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(Notifier.class, 84, e.getMessage(), e);
            }
        }
    }

    /**
     * 무선 네트워크에 접속 시도한다.
     */
    public static void connectToNetwork(Context context, String ssid, String password) {
        if (context == null) return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(new WifiEventReceiver(context.getApplicationContext()), intentFilter);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        ScanResult apResult = null;
        for (final ScanResult sr : wifiManager.getScanResults()) {
            Log.d(TAG, "\tsr ssid : " + sr.SSID + ", capabilities : " + sr.capabilities);
            if (sr.SSID.equals(ssid)) {
                apResult = sr;
            }
        }

        if (apResult != null) {
            /*
             *
             * wifi 접속을 시도해본다.
             *
             */
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + ssid + "\"";

            /*
             * priority for conecting.
             */
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.priority = 40;

            final String capabilities = apResult.capabilities;

            Log.d(TAG, "****************");
            Log.d(TAG, "\t찾은 ap result ");
            Log.d(TAG, "ssid : " + apResult.SSID + ", capabilities : " + apResult.capabilities);
            Log.d(TAG, "****************");

            if (capabilities.indexOf("WEP") > -1) {
                // WEP-40, WEP-104 protocols and 40 or 104 bit ASCII password
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                wifiConfig.wepKeys[0] = "\"" + password + "\"";
                wifiConfig.wepTxKeyIndex = 0;
            } else if ((capabilities.indexOf("WPA") > -1) || (capabilities.indexOf("WPA2") > -1)) {
                // WPA/WPA2
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.preSharedKey = "\"" + password + "\"";
            } else {
                // OPEN
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                wifiConfig.allowedAuthAlgorithms.clear();

                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }

            /**
             * 접속 시도
             */
            int netId = wifiManager.addNetwork(wifiConfig);
            wifiManager.saveConfiguration();
            wifiManager.enableNetwork(netId, true);
        }
    }
}
