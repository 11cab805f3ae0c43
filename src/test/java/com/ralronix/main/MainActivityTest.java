package com.ralronix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuItem;

import com.ralronix.SplashActivity;
import com.ralronix.result.ResultTabActivity;
import com.ralronix.util.PopupActivity;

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
        NetworkSpeedUtils.allowExitApp = 1;
        controller.pause().resume();
        assertEquals(3, Shadows.shadowOf(alarms).getScheduledAlarms().size());
        NetworkSpeedUtils.allowExitApp = 0;
        controller.pause().resume();
        assertEquals(0, Shadows.shadowOf(alarms).getScheduledAlarms().size());
    }
}
