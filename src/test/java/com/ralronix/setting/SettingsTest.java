package com.ralronix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralronix.main.R;


import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;
import config.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        NetworkSpeedUtils.createToast(context);
    }

    @Test
    public void switchesStoreTheirPrefsAndARestartReadsThemBack() {
        org.robolectric.android.controller.ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class).setup();
        Activity settings = controller.get();
        Switch data = settings.findViewById(R.id.tbNetworkAllow);
        Switch tcp = settings.findViewById(R.id.tbTcpMultiSession);
        boolean dataBefore = data.isChecked();
        data.performClick();
        tcp.setChecked(false);
        controller.pause();
        assertEquals(dataBefore ? 0 : 1, NetworkSpeedUtils.getIntData(context, "network_allow"));
        assertEquals(0, NetworkSpeedUtils.getDefaultIntData(context, "tcp_multi_session", 1));
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!dataBefore, ((Switch) again.findViewById(R.id.tbNetworkAllow)).isChecked());
        assertEquals(false, ((Switch) again.findViewById(R.id.tbTcpMultiSession)).isChecked());
    }

    @Test
    public void externalIpShowsWhatTheStandInAnsweredAndAboutOpens() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView ip = settings.findViewById(R.id.tvExternalIP);
        Host.await(() -> ip.getText().toString().contains("127.0.0.1"), 10000);
        assertTrue(ip.getText().toString(), ip.getText().toString().contains("127.0.0.1"));
        settings.findViewById(R.id.bAboutLIA).performClick();
        Intent about = Shadows.shadowOf(settings).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.4.4.2", ((TextView) shown.findViewById(R.id.tvAboutVersion)).getText().toString());
    }

    @Test
    public void threeTapsOpenTheHiddenSettings() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.tvDataAllow).performClick();
        }
        assertEquals(SettingHiddenActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void hiddenSettingsSaveLoadBackAndRefuseValuesOutOfRange() {
        Activity hidden = Robolectric.buildActivity(SettingHiddenActivity.class).setup().get();
        type(hidden, R.id.etRepeatCount, "1");
        type(hidden, R.id.etRepeatTimeout, "3");
        type(hidden, R.id.etMaxTestTime, "200");
        type(hidden, R.id.etWebTestCnt, "3");
        type(hidden, R.id.etTcpInterval, "0.15");
        hidden.findViewById(R.id.rbDownload).performClick();
        hidden.findViewById(R.id.rbUpload).performClick();
        assertFalse(((android.widget.RadioButton) hidden.findViewById(R.id.rbDownload)).isChecked());
        hidden.findViewById(R.id.btnApply).performClick();
        type(hidden, R.id.etSlowStartTime, "4");
        type(hidden, R.id.etTcpTestTime, "12");
        type(hidden, R.id.etUdpTestTime, "6");
        NetworkSpeedUtils.mNoticeLoaded = true;
        hidden.findViewById(R.id.btnApply).performClick();
        SQLiteDatabase db = new SpeedDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT slowStartTime, tcpTestTime, udpTestTime, status FROM NiaHiddenConfig", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("12", c.getString(1));
            assertEquals("up", c.getString(3));
        }
        AppConfig.tcpTestTime = 0;
        SettingHiddenActivity.loadSettings(context);
        assertEquals(4, AppConfig.slowStartTime);
        assertEquals(12, AppConfig.tcpTestTime);
        assertEquals(6, AppConfig.udpTestTime);
        Activity again = Robolectric.buildActivity(SettingHiddenActivity.class).setup().get();
        assertEquals("12", ((EditText) again.findViewById(R.id.etTcpTestTime)).getText().toString());
        NetworkSpeedUtils.mNoticeLoaded = false;
        type(again, R.id.etRepeatTimeout, "2");
        again.findViewById(R.id.btnApply).performClick();
        assertEquals(again.getString(R.string.repeatTimeWarning), ShadowToast.getTextOfLatestToast());
        type(again, R.id.etRepeatTimeout, "3");
        type(again, R.id.etTcpTestTime, "99999999999");
        again.findViewById(R.id.btnApply).performClick();
        assertEquals(again.getString(R.string.valiydationWarning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themePickerSavesTheThemeAndReturnsOk() {
        Activity picker = Robolectric.buildActivity(SettingLogging.class).setup().get();
        picker.findViewById(R.id.buttonThemaKind03).performClick();
        picker.findViewById(R.id.button_confirm).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        assertEquals(3, NetworkSpeedUtils.getIntData(context, "thema_kind"));
        Robolectric.buildActivity(SettingLogging.class).setup().get().findViewById(R.id.button_confirm).performClick();
        assertEquals(3, NetworkSpeedUtils.getIntData(context, "thema_kind"));
    }

    @Test
    public void rfGraphSpansTheChannelsAnAccessPointCovers() throws Exception {
        Activity rf = Robolectric.buildActivity(RFInfoActivity.class).setup().get();
        Class<?> info = Class.forName(RFInfoActivity.class.getName() + "$AccessPointInfo");
        java.lang.reflect.Constructor<?> make = info.getDeclaredConstructor(RFInfoActivity.class);
        make.setAccessible(true);
        int[] frequencies = {2405, 2447, 2412};
        int[] spans = {0, 4, 2};
        for (int i = 0; i < frequencies.length; i++) {
            Object ap = make.newInstance(rf);
            ReflectionHelpers.setField(ap, "frequency", frequencies[i]);
            assertEquals(spans[i], (int) ReflectionHelpers.callInstanceMethod(ap, "channelSpan"));
        }
    }
}
