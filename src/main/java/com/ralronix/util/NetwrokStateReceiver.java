package com.ralronix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

/**
 * Registered by MainActivity for connectivity changes: keeps the current network type in
 * NetworkSpeedUtils.network_detail.
 */
public class NetwrokStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkSpeedUtils.network_detail = NetworkInfoHelper.getNetworkType(context);
    }
}
