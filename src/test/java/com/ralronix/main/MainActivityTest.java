package com.ralronix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuItem;

import com.ralronix.SplashActivity;
import com.ralronix.result.ResultTabActivity;
import com.ralronix.setting.SettingActivity;
import com.ralronix.speedtest.SpeedTestActivity;
import com.ralronix.statistics.StatisticsActivity;
import com.ralronix.util.PopupActivity;
import com.ralronix.util.PopupEventActivity;
import com.ralronix.webtest.WebTestActivity;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.host.Host;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        NetworkSpeedUtils.mIsInited = false;
    }

    @Test
    public void splashOpensTheMainWindowWithItsFiveTabsAndTheStartUpPopup() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.await(() -> false, 2700);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.putExtra("tab", 4)).setup().get();
        Host.await(() -> NetworkSpeedUtils.infoLoaded, 10000);
        Host.await(() -> false, 1500);
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
        assertEquals(4, main.getTabHost().getCurrentTab());
        Intent popup = Shadows.shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(popup.getStringExtra("com.clink.oca.EXTRA_POPUP_NOTICES").startsWith("Server maintenance"));
    }

    @Test
    public void aKoreanSimStartsTheMainWindowAndTheEventPageCarriesTheDeviceId() {
        Host.sim(RuntimeEnvironment.getApplication(), "45005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> NetworkSpeedUtils.infoLoaded, 10000);
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
        assertEquals(410, NetworkSpeedUtils.serviceType);
        assertEquals("10", NetworkSpeedUtils.opType);
        Activity event = Robolectric.buildActivity(PopupEventActivity.class,
                new Intent().putExtra("com.clink.oca.EXTRA_POPUP_TITLE", "Event")).setup().get();
        event.findViewById(R.id.button_web_event).performClick();
        Host.await(() -> false, 500);
        String url = Shadows.shadowOf((android.webkit.WebView) event.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertTrue(url, url.contains("DEVICE_ID=" + Host.androidId()));
    }

    @Test
    public void deleteAllOnTheHistoryTabClearsItsTable() {
        SQLiteDatabase db = new SpeedDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("network", "LTE");
        row.put("date", "2026-12-18 10:00:00");
        db.insert("NiaSpeed", null, row);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> false, 700);
        main.getTabHost().setCurrentTab(main.tabHistoryIndex);
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        MenuItem deleteAll = menu.getItem(0);
        assertTrue(deleteAll.isVisible());
        main.onOptionsItemSelected(deleteAll);
        assertTrue(String.valueOf(ShadowAlertDialog.getLatestAlertDialog()), ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> false, 500);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM NiaSpeed", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void joinAlarmsFollowTheJoinSetting() {
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        NetworkSpeedUtils.setIntData(RuntimeEnvironment.getApplication(), "allow_join", 1);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> NetworkSpeedUtils.mIsInited, 5000);
        NetworkSpeedUtils.joinAllowed = 1;
        controller.pause().resume();
        assertEquals(3, Shadows.shadowOf(alarms).getScheduledAlarms().size());
        NetworkSpeedUtils.joinAllowed = 0;
        controller.pause().resume();
        assertEquals(0, Shadows.shadowOf(alarms).getScheduledAlarms().size());
        NetworkSpeedUtils.joinAllowed = 1;
        controller.pause().resume();
        assertEquals(3, Shadows.shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void theStartUpStateWaitsForThePermissions() throws Exception {
        StandInServer server = StandInServer.start();
        server.clear();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkSpeedUtils.joinAllowed = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetworkSpeedUtils.joinAllowed = 0;
        Host.await(() -> false, 1500);
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("noticeMessage")));
        String[] asked = Shadows.shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(345, asked, new int[]{0, 0, 0});
        Host.await(() -> server.requests().stream().anyMatch(r -> r.contains("noticeMessage")), 5000);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("noticeMessage")));
    }

    @Test
    public void theNoticePopupHandsOnToTheNotifyPopupAndThatToTheEventPopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> NetworkSpeedUtils.infoLoaded, 10000);
        Host.await(() -> false, 1500);
        Intent notice = Shadows.shadowOf((Activity) main).getNextStartedActivity();
        assertEquals("POPUP", notice.getStringExtra("com.clink.oca.EXTRA_POPUP_KINDS"));
        Robolectric.buildActivity(PopupActivity.class, notice).setup().get().findViewById(R.id.button_confirm).performClick();
        Host.await(() -> false, 300);
        Intent notify = Shadows.shadowOf((Activity) main).getNextStartedActivity();
        assertEquals("NOTIFY", notify.getStringExtra("com.clink.oca.EXTRA_POPUP_KINDS"));
        assertTrue(notify.getStringExtra("com.clink.oca.EXTRA_POPUP_TITLE").contains("WiFi"));
        Robolectric.buildActivity(PopupActivity.class, notify).setup().get().findViewById(R.id.button_close).performClick();
        Host.await(() -> Shadows.shadowOf((Activity) main).peekNextStartedActivity() != null, 5000);
        Intent event = Shadows.shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(PopupEventActivity.class.getName(), event.getComponent().getClassName());
        assertTrue(event.getStringExtra("com.clink.oca.EXTRA_POPUP_EVENTS").startsWith("Join this month"));
    }

    @Test
    public void introsMenuOpensTheFiveScreens() {
        Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
        int[] buttons = {R.id.nia_icon_main_01speed, R.id.nia_icon_main_02coverage, R.id.nia_icon_main_03info,
            R.id.nia_icon_main_04history, R.id.nia_icon_main_06setting};
        Class<?>[] screens = {SpeedTestActivity.class, ResultTabActivity.class, WebTestActivity.class,
            StatisticsActivity.class, SettingActivity.class};
        NetworkSpeedUtils.reportServerIp = "speed.example:8088";
        for (int i = 0; i < buttons.length; i++) {
            intro.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
