package app.telemetry;

import android.content.Context;
import android.os.Build;

import app.speedtest.NetworkInfoHelper;
import device.DeviceInfo;

/**
 * Reads the device's model, OS version and network type into a DeviceInfo message.
 */
public abstract class DeviceInfoCollector {
    public static Object collectDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.networkType = NetworkInfoHelper.getNetworkType(context);
        return info;
    }
}
