package com.ralronix.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ralronix.join.JoinActivity;
import com.ralronix.join.JoinService;
import com.ralronix.main.MainActivity;
import com.ralronix.main.R;
import com.ralronix.voice.answer.AnswerIntentService;
import com.ralronix.voice.calling.VoiceTestActivity;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;
import common.SpeedTestListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import service.PhoneStateReceiver;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class VoiceJoinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    private Activity voiceTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("PortNumber", 47311)).setup().get();
        Host.await(() -> false, 700);
        main.getTabHost().setCurrentTabByTag("voice");
        Host.await(() -> false, 100);
        app.wifi.AppExitHelper.stop();
        return main.getLocalActivityManager().getActivity("voice");
    }

    @Test
    public void aCallerRunPlacesCallsAndReportsUntilStopped() {
        List<String> heard = new CopyOnWriteArrayList<>();
        VoiceTestActivity.registerListener(new SpeedTestListener() {
            public void onTestStopped(int s, int t, String m) { heard.add("stopped"); }
            public void onTestAborted(int s, int t, String m) { heard.add("aborted"); }
            public void onTestFailed(int s, int t, String m) { heard.add("failed " + m); }
            public void onTestUpdate(int s, int t, String m) { heard.add("update " + s); }
            public void onTestReport(int s, int t, int time, String d, String m, String g) { heard.add("report " + s + " " + d); }
        });
        Activity voice = voiceTab();
        ((EditText) voice.findViewById(R.id.etPhoneNumber)).setText("0101234567");
        ((EditText) voice.findViewById(R.id.etSetupTime)).setText("0");
        ((EditText) voice.findViewById(R.id.etTrafficTime)).setText("1");
        ToggleButton call = voice.findViewById(R.id.btnCall);
        call.performClick();
        Host.await(() -> heard.contains("report 2 MO"), 8000);
        call.performClick();
        Host.await(() -> heard.contains("stopped"), 4000);
        assertTrue(heard.toString(), heard.contains("report 1 MO") && heard.contains("stopped"));
        Intent placed = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:0101234567", placed.getData().toString());
    }

    @Test
    public void enableBoxTurnsTheAnsweringOnAndOff() {
        Activity voice = voiceTab();
        CheckBox enabled = voice.findViewById(R.id.cbEnabled);
        ComponentName receiver = new ComponentName(context, PhoneStateReceiver.class);
        enabled.setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
        enabled.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enabled", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void aRingingCallIsAnsweredByTheService() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("delay", "0").commit();
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        new PhoneStateReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AnswerIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(AnswerIntentService.class, started).create().handleIntent();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.toString(), sent.stream().anyMatch(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())));
    }

    @Test
    public void joinIsRefusedUntilTheAgreeBoxIsTickedAndSurvivesARestart() {
        ActivityController<JoinActivity> controller = Robolectric.buildActivity(JoinActivity.class).setup();
        Activity join = controller.get();
        ToggleButton allow = join.findViewById(R.id.buttonAllowJoin);
        ((CheckBox) join.findViewById(R.id.checkboxAgree)).setChecked(false);
        assertFalse(allow.isEnabled());
        ((CheckBox) join.findViewById(R.id.checkboxAgree)).setChecked(true);
        allow.performClick();
        controller.pause();
        assertEquals(1, NetworkSpeedUtils.getIntData(context, "allow_join"));
        Activity again = Robolectric.buildActivity(JoinActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.buttonAllowJoin)).isChecked());
    }

    @Test
    public void theJoinAlarmStartsTheServiceThatAddsTheCellsQuality() throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellSignalStrengthLte lte = CellSignalStrengthLteBuilder.newBuilder().setRssi(-61).setRsrp(-97).setRsrq(-9).setRssnr(14).build();
        Shadows.shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(lte)).build());
        Shadows.shadowOf(tm).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setPci(211).build()).setCellSignalStrength(lte).build()));
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        NetworkSpeedUtils.setIntData(context, "allow_join", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> NetworkSpeedUtils.mIsInited, 5000);
        NetworkSpeedUtils.joinAllowed = 1;
        main.pause().resume();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Shadows.shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        List cells = NetworkInfoHelper.getCellList();
        int before = cells.size();
        Location here = new Location("gps");
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        ReflectionHelpers.setStaticField(NetworkInfoHelper.class, "lastGpsLocation", here);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            Robolectric.buildService(JoinService.class, started).create().startCommand(0, 1);
        } finally {
            Locale.setDefault(locale);
            ReflectionHelpers.setStaticField(NetworkInfoHelper.class, "lastGpsLocation", null);
        }
        assertEquals(before + 1, cells.size());
        Object added = cells.get(before);
        assertEquals(211, (int) ReflectionHelpers.getField(added, "pci"));
        assertEquals(-61f, (float) ReflectionHelpers.getField(added, "rssi"), 0f);
        assertEquals(-97f, (float) ReflectionHelpers.getField(added, "rsrp"), 0f);
        assertEquals(-9f, (float) ReflectionHelpers.getField(added, "rsrq"), 0f);
        assertEquals(14f, (float) ReflectionHelpers.getField(added, "sinr"), 0f);
        assertEquals("LTE", ReflectionHelpers.getField(added, "network"));
        assertEquals(37.5665, (double) ReflectionHelpers.getField(added, "latitude"), 1e-6);
    }

    @Test
    public void theJoinServiceSkipsAPhoneWithoutTheQualityMethod() {
        int before = NetworkInfoHelper.getCellList().size();
        // a phone whose telephony service lacks the maker's quality method
        ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
                .setSystemService(Context.TELEPHONY_SERVICE, new TelephonyManager(context));
        Robolectric.buildService(JoinService.class, new Intent(context, JoinService.class)).create().startCommand(0, 1);
        assertEquals(before, NetworkInfoHelper.getCellList().size());
    }
}
