package com.ralronix.webtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralronix.main.R;
import com.ralronix.util.DialogActivity;

import java.util.Map;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;
import app.webtest.WebTestConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebTestTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.prepare();
        server.clear();
        NetworkSpeedUtils.fontScaled = false;
        NetworkSpeedUtils.serviceType = -1;
        NetworkSpeedUtils.mode = 1;
        NetworkSpeedUtils.maxRetries = 3;
        WebTestConfig.timeoutSeconds = 15;
        NetworkSpeedUtils.initData(RuntimeEnvironment.getApplication());
        Host.await(() -> NetworkSpeedUtils.infoLoaded, 10000);
    }

    private static String[] lastWebRow() {
        SQLiteDatabase db = new SpeedDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT url1_byte, url3_byte, url3_elapse, url3, network FROM NiaWeb ORDER BY id DESC", null)) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)} : null;
        }
    }

    private Activity chooseAll(String thirdUrl) {
        Activity web = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        ((CheckBox) web.findViewById(R.id.cbUrl1)).setChecked(true);
        ((CheckBox) web.findViewById(R.id.cbUrl2)).setChecked(true);
        ((CheckBox) web.findViewById(R.id.cbUrl3)).setChecked(true);
        ((EditText) web.findViewById(R.id.etUrl3)).setText(thirdUrl);
        return web;
    }

    @Test
    public void aRunTimesThePagesSavesReportsAndShowsItsDialog() {
        Activity web = chooseAll("http://m.naver.com/news/today?size=50000");
        web.findViewById(R.id.tbWebStart).performClick();
        Host.await(() -> !server.reports("/report/webtest.do").isEmpty(), 60000);
        Host.await(() -> false, 300);
        String[] row = lastWebRow();
        assertEquals("50004", row[1]);
        assertEquals("http://m.naver.com/news/today?size=50000", row[3]);
        assertEquals("WiFi", row[4]);
        Map<String, String> report = server.reports("/report/webtest.do").get(0);
        assertEquals("http://www.google.com", report.get("url_1"));
        assertEquals(report.get("transfer_1"), row[0]);
        assertEquals("50004", report.get("transfer_3"));
        assertEquals("OK", report.get("transfer_completion"));
        assertEquals("Web test complete", ShadowToast.getTextOfLatestToast());
        Intent dialog = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        assertEquals(report.get("interval_3"), ((TextView) shown.findViewById(R.id.url_value)).getText().toString());
        assertEquals(row[3], ((TextView) shown.findViewById(R.id.url_address)).getText().toString());
    }

    @Test
    public void aPageThatNeverAnswersIsMarkedAfterTheTimeout() {
        WebTestConfig.timeoutSeconds = 2;
        Activity web = chooseAll("http://m.daum.net/slow?delay=8000");
        ((CheckBox) web.findViewById(R.id.cbUrl1)).setChecked(false);
        ((CheckBox) web.findViewById(R.id.cbUrl2)).setChecked(false);
        web.findViewById(R.id.tbWebStart).performClick();
        Host.await(() -> !server.reports("/report/webtest.do").isEmpty(), 30000);
        Map<String, String> report = server.reports("/report/webtest.do").get(0);
        assertEquals("-1", report.get("transfer_3"));
        assertEquals("-1.0", report.get("interval_3"));
    }

    @Test
    public void anUncheckedThirdRowIsLeftOutOfTheRunAndItsDialog() {
        Activity web = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        assertFalse(web.findViewById(R.id.etUrl3).isEnabled());
        ((CheckBox) web.findViewById(R.id.cbUrl1)).setChecked(true);
        ((CheckBox) web.findViewById(R.id.cbUrl2)).setChecked(true);
        web.findViewById(R.id.tbWebStart).performClick();
        Host.await(() -> !server.reports("/report/webtest.do").isEmpty(), 60000);
        Map<String, String> report = server.reports("/report/webtest.do").get(0);
        assertNull(report.get("url_3"));
        assertEquals("1", report.get("current_count"));
        Intent dialog = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals("0.00", dialog.getStringExtra("com.clink.oca.EXTRA_RESULT_URL"));
    }

    @Test
    public void stopMidRunCancelsIt() {
        NetworkSpeedUtils.mode = 2;
        NetworkSpeedUtils.maxRetries = 1;
        Activity web = chooseAll("http://m.daum.net/slow?delay=5000");
        ToggleButton toggle = web.findViewById(R.id.tbWebStart);
        toggle.performClick();
        Host.await(() -> NetworkSpeedUtils.fontScaled
                && server.requests().stream().anyMatch(r -> r.startsWith("www.google.com")), 10000);
        toggle.performClick();
        Host.await(() -> false, 7000);
        assertFalse(toggle.isChecked());
        assertEquals(web.getString(R.string.web_test_stop), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("www.google.com")).count());
        assertTrue(server.reports("/report/webtest.do").stream()
                .noneMatch(r -> "http://m.daum.net/slow?delay=5000".equals(r.get("url_3"))));
    }

    @Test
    public void leavingTheScreenBetweenRoundsStartsNoFurtherRound() {
        NetworkSpeedUtils.mode = 2;
        NetworkSpeedUtils.maxRetries = 2;
        // the screens of earlier tests are still open and listening
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(WebTestActivity.class, "listeners").clear();
        ActivityController<WebTestActivity> screen = Robolectric.buildActivity(WebTestActivity.class).setup();
        ((CheckBox) screen.get().findViewById(R.id.cbUrl1)).setChecked(true);
        screen.get().findViewById(R.id.tbWebStart).performClick();
        Host.await(() -> !server.reports("/report/webtest.do").isEmpty(), 60000);
        screen.pause().stop().destroy();
        Host.await(() -> false, 4000);
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("www.google.com")).count());
    }

    @Test
    public void nothingChosenIsRefused() {
        Activity web = chooseAll("");
        ((CheckBox) web.findViewById(R.id.cbUrl1)).setChecked(false);
        ((CheckBox) web.findViewById(R.id.cbUrl2)).setChecked(false);
        ((CheckBox) web.findViewById(R.id.cbUrl3)).setChecked(false);
        web.findViewById(R.id.tbWebStart).performClick();
        Host.await(() -> false, 300);
        assertEquals(web.getString(R.string.testingIsNoSelect), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("www.google.com")));
    }
}
