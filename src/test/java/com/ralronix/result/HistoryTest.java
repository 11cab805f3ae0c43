package com.ralronix.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.ralronix.main.R;
import com.ralronix.statistics.StatisticsActivity;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import stubs.host.Host;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private SQLiteDatabase db;

    private long speedRow(String date, String dlMbps) {
        ContentValues v = new ContentValues();
        v.put("network", "LTE");
        v.put("dl_mbps", dlMbps);
        v.put("ul_mbps", "12.5");
        v.put("ping_rtt_avg", "21");
        v.put("ping_received", "240");
        v.put("dl_validate", "2026-12-01 10:00:00");
        v.put("ul_validate", "2026-12-01 10:00:00");
        v.put("date", date);
        return db.insert("NiaSpeed", null, v);
    }

    private void webRow(String date) {
        ContentValues v = new ContentValues();
        v.put("network", "WiFi");
        v.put("url1_elapse", "1.2");
        v.put("url3", "http://m.naver.com");
        v.put("date", date);
        db.insert("NiaWeb", null, v);
    }

    private int count(String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private ResultTabActivity openHistory() {
        ResultTabActivity tab = Robolectric.buildActivity(ResultTabActivity.class).setup().get();
        Host.await(() -> false, 200);
        return tab;
    }

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        db = new SpeedDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        speedRow("2026-12-01 10:00:00", "50.1");
        speedRow("2026-12-18 09:00:00", "80.2");
        webRow("2026-12-17 08:00:00");
        webRow("2026-12-18 08:00:00");
    }

    @Test
    public void listsShowEveryRowNewestFirstAndReopenOnTheLastTest() {
        ResultTabActivity tab = openHistory();
        ListView speed = tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lvResult);
        assertEquals(2, speed.getAdapter().getCount());
        assertEquals("2026-12-18 09:00:00", ((z2.SpeedResult) speed.getAdapter().getItem(0)).date);
        tab.getTabHost().setCurrentTab(1);
        Host.await(() -> false, 100);
        ListView web = tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lvResult);
        assertEquals(2, web.getAdapter().getCount());
        assertEquals(1, app.speedtest.NetworkSpeedUtils.getIntData(tab, "what_test"));
        assertEquals(1, openHistory().getTabHost().getCurrentTab());
    }

    @Test
    public void longPressDeletesOneRowAndDeleteAllEmptiesTheTable() {
        ResultTabActivity tab = openHistory();
        ListView speed = tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lvResult);
        speed.getOnItemLongClickListener().onItemLongClick(speed, null, 0, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> false, 100);
        assertEquals(1, count("NiaSpeed"));
        assertEquals(1, speed.getAdapter().getCount());
        tab.getTabHost().setCurrentTab(1);
        ResultWebActivity.showDeleteDialog("t", "m", "DELETE FROM NiaWeb");
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> count("NiaWeb") == 0, 2000);
        assertEquals(0, count("NiaWeb"));
    }

    @Test
    public void tappingARowOpensItsDetail() {
        ResultTabActivity tab = openHistory();
        Activity list = tab.getLocalActivityManager().getCurrentActivity();
        ListView speed = list.findViewById(R.id.lvResult);
        speed.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ResultSpeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ResultSpeedDetailActivity.class, detail).setup().get();
        StringBuilder text = new StringBuilder();
        collect(shown.getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.toString().contains("80.2") && text.toString().contains("(10 / "));
    }

    private static void collect(android.view.View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void countsForTheMonthAndTheDay() {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        assertEquals(2, ResultSpeedActivity.getRecordCount(any));
        assertEquals(2, ResultSpeedActivity.countRecordsForMonth(any, "2026-12-18"));
        assertEquals(1, ResultSpeedActivity.getDayCount(any));
        assertEquals(2, ResultWebActivity.countRecords(any));
    }

    @Test
    public void statisticsTabLoadsTheStatsPageForThisDevice() throws Exception {
        StandInServer server = StandInServer.start();
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        Host.await(() -> server.requests().stream().anyMatch(r -> r.contains("stat.do")), 5000);
        String url = Shadows.shadowOf((android.webkit.WebView) stats.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://stats.example:8088/AndroidApp/SpdMsr/stat.do?device_id="));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("stats.example /AndroidApp/SpdMsr/stat.do")));
    }

    @Test
    public void theHistoryOptionPicksTheCombinedListOrTheQosOrCoveragePage() {
        String[] options = {"common", "qos", "coverage"};
        Class<?>[] screens = {ResultCommonActivity.class, com.ralronix.statistics.HistoryActivity.class,
            com.ralronix.statistics.CoverageActivity.class};
        for (int i = 0; i < options.length; i++) {
            NetworkSpeedUtils.historyOption = options[i];
            com.ralronix.main.MainActivity main = Robolectric.buildActivity(com.ralronix.main.MainActivity.class).setup().get();
            main.getTabHost().setCurrentTab(2);
            Host.await(() -> false, 300);
            android.app.Activity shown = main.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[i], shown.getClass());
            if (i == 0) {
                assertEquals(2, ((android.widget.ListView) shown.findViewById(R.id.lvResultSpeed)).getAdapter().getCount());
                assertEquals(2, ((android.widget.ListView) shown.findViewById(R.id.lvResultWeb)).getAdapter().getCount());
            } else {
                assertEquals(i == 1 ? NetworkSpeedUtils.qosSubUrl : NetworkSpeedUtils.qosMainUrl,
                        Shadows.shadowOf((android.webkit.WebView) shown.findViewById(R.id.wvWeb)).getLastLoadedUrl());
            }
        }
        NetworkSpeedUtils.historyOption = "";
    }
}
