package com.ralronix.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralronix.main.MainActivity;
import com.ralronix.main.R;
import com.ralronix.setting.SettingLogging;
import com.ralronix.util.DialogActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;
import config.AppConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.host.Host;
import stubs.server.SpeedTarget;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<MainActivity> window;
    private MainActivity main;
    private Activity speed;

    @Before
    public void setUp() throws Exception {
        server = Host.prepare();
        server.clear();
        NetworkSpeedUtils.mIsInited = false;
        NetworkSpeedUtils.fontScaled = false;
        NetworkSpeedUtils.serviceType_Old = -1;
        Host.shortSpeedRun(true);
        window = Robolectric.buildActivity(MainActivity.class).setup();
        main = window.get();
        Host.await(() -> NetworkSpeedUtils.infoLoaded && NetworkSpeedUtils.reportServerIp != null, 10000);
        Host.await(() -> false, 700);
        speed = main.getLocalActivityManager().getActivity("tab01");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        window.pause().stop().destroy();
        Host.shortSpeedRun(false);
        NetworkSpeedUtils.mode = 1;
        NetworkSpeedUtils.maxRetries = 3;
        NetworkSpeedUtils.allowWifiTest = 0;
    }

    private static int connections(int direction) {
        return SpeedTarget.CONNECTIONS.computeIfAbsent(direction, k -> new AtomicInteger()).get();
    }

    /** Presses start and answers the logging theme picker with OK, as the user does. */
    private ToggleButton start() {
        ToggleButton toggle = speed.findViewById(R.id.tbSpeedStart);
        toggle.performClick();
        Intent picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingLogging.class.getName(), picker.getComponent().getClassName());
        Host.deliverResult(main, "tab01", 10, Activity.RESULT_OK);
        return toggle;
    }

    /** Whether a session worker of a speed tester (its anonymous Runnable) still runs. */
    private static boolean sessionWorkerRunning() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(SpeedTester.class.getName() + "$1"));
    }

    private static String[] lastSpeedRow() {
        SQLiteDatabase db = new SpeedDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT network, dl_byte, dl_elapse, dl_mbps, ul_byte, ul_mbps, ping_loss_per, "
                + "ping_rtt_avg, ping_received FROM NiaSpeed ORDER BY id DESC", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            return row;
        }
    }

    @Test
    public void aWifiRunMeasuresSavesReportsAndShowsTheResultDialog() {
        int downloads = connections(2);
        start();
        Host.await(() -> !server.reports("/report/speedtest.do").isEmpty(), 60000);
        Host.await(() -> false, 300);
        assertTrue(server.requests().contains("api.ip.pe.kr /json/"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("apis.data.go.kr /B551505/whois/ip_address?query=127.0.0.1")));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/mobile/ispIPCall_2019.asp?route_id=8")));
        assertEquals(3, connections(2) - downloads);
        String[] row = lastSpeedRow();
        assertEquals("WiFi", row[0]);
        float mbps = Long.parseLong(row[1]) * 8 / Float.parseFloat(row[2]) / 1e6f;
        assertEquals(mbps, Float.parseFloat(row[3]), mbps / 100);
        assertTrue(Float.parseFloat(row[5]) > 0);
        assertEquals("0", row[6]);
        assertTrue(Float.parseFloat(row[7]) > 0);
        assertEquals(0, Integer.parseInt(row[8]) % 24);
        Map<String, String> report = server.reports("/report/speedtest.do").get(0);
        assertEquals(row[1], report.get("download_transfer"));
        assertEquals(row[3], report.get("download_bandwidth"));
        assertEquals(row[5], report.get("upload_bandwidth"));
        assertEquals("0", report.get("udp_loss"));
        assertEquals("2", report.get("network_id"));
        Intent dialog = Shadows.shadowOf(speed).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(((TextView) speed.findViewById(R.id.tvDownload)).getText(),
                dialog.getCharSequenceExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD"));
        assertEquals("0", dialog.getCharSequenceExtra("com.clink.oca.EXTRA_RESULT_LOSS").toString());
        assertFalse(dialog.getBooleanExtra("com.clink.oca.EXTRA_IS_NETWORK_CHANGE", true));
    }

    @Test
    public void theSingleSessionSwitchDownloadsOverOneConnection() {
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        NetworkSpeedUtils.allowWifiTest = 1;
        Switch multi = speed.findViewById(R.id.tbTcpMultiSession);
        multi.setChecked(false);
        assertEquals(0, NetworkSpeedUtils.getIntData(context, "tcp_multi_session"));
        int downloads = connections(2);
        int uploads = connections(1);
        start();
        Host.await(() -> lastSpeedRow() != null, 60000);
        assertEquals(1, connections(2) - downloads);
        assertEquals(1, connections(1) - uploads);
        assertEquals("LTE", lastSpeedRow()[0]);
    }

    @Test
    public void aStartOnMobileDataNotAllowedOrWithoutAReportServerIsRefused() {
        NetworkSpeedUtils.allowWifiTest = 0;
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        ToggleButton toggle = start();
        Host.await(() -> false, 300);
        assertEquals(speed.getString(R.string.speed_not_test), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertEquals(com.ralronix.util.PopupActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        NetworkSpeedUtils.reportServerIp = null;
        toggle.performClick();
        assertEquals(speed.getString(R.string.network_available_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        NetworkSpeedUtils.setIntData(context, "what_test", 1);
        window.pause();
        assertEquals(0, NetworkSpeedUtils.getIntData(context, "what_test"));
        window.resume();
    }

    @Test
    public void stopMidRunEndsItWithoutARecord() {
        int downloads = connections(2);
        ToggleButton toggle = start();
        Host.await(() -> connections(2) > downloads, 30000);
        toggle.performClick();
        Host.await(() -> false, 6000);
        assertFalse(toggle.isChecked());
        assertFalse(NetworkSpeedUtils.fontScaled);
        assertEquals(null, lastSpeedRow());
        assertTrue(server.reports("/report/speedtest.do").isEmpty());
    }

    @Test
    public void aNetworkChangeDuringTheRunEndsItWithTheNote() {
        int downloads = connections(2);
        start();
        Host.await(() -> connections(2) > downloads, 30000);
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await(() -> !NetworkSpeedUtils.fontScaled, 30000);
        assertEquals("측정 중 WiFi에서 LTE로 네트워크 변경",
                ((TextView) speed.findViewById(R.id.tvChangeNetwork)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(speed.getString(R.string.error_network_changed)));
        assertEquals(null, lastSpeedRow());
        assertTrue(server.reports("/report/speedtest.do").isEmpty());
    }

    @Test
    public void theRepeatCountRunsThatManyRounds() {
        NetworkSpeedUtils.mode = 2;
        NetworkSpeedUtils.maxRetries = 0;
        start();
        Host.await(() -> server.reports("/report/speedtest.do").size() == 2, 90000);
        NetworkSpeedUtils.mode = 1;
        Host.await(() -> !NetworkSpeedUtils.fontScaled, 5000);
        assertEquals(2, server.reports("/report/speedtest.do").size());
        assertEquals(2, com.ralronix.result.ResultSpeedActivity.getRecordCount(speed));
    }

    @Test
    public void kioskModeStartsOnResumeAndHandsOnToTheWebTest() throws Exception {
        context.getSharedPreferences("NIA", Context.MODE_PRIVATE).edit().putString("KioskMode", "on").commit();
        NetworkSpeedUtils.maxRetries = 0;
        NetworkSpeedUtils.mSpeedLoaded = true;
        window.pause().stop().destroy();
        window = Robolectric.buildActivity(MainActivity.class).setup();
        main = window.get();
        Host.await(() -> main.getTabHost().getCurrentTab() == 1, 60000);
        context.getSharedPreferences("NIA", Context.MODE_PRIVATE).edit().remove("KioskMode").commit();
        NetworkSpeedUtils.mNoticeLoaded = false;
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals("1", server.reports("/report/speedtest.do").get(0).get("kiosk_mode"));
        Host.await(() -> !server.reports("/report/webtest.do").isEmpty(), 60000);
        Host.await(() -> !NetworkSpeedUtils.fontScaled, 10000);
    }

    @Test
    public void aTargetThatRefusesTheConnectionEndsWithTheConnectFailureDialog() {
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        NetworkSpeedUtils.allowWifiTest = 1;
        String port = AppConfig.targetLtePort;
        AppConfig.targetLtePort = "5999";
        start();
        String connectFailure = speed.getString(R.string.error_network_connect);
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && connectFailure.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000);
        AppConfig.targetLtePort = port;
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(connectFailure, Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, lastSpeedRow());
        Host.await(() -> false, 1000);
        assertFalse(sessionWorkerRunning());
    }
}
