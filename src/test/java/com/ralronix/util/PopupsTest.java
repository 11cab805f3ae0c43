package com.ralronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapView;
import com.naver.maps.geometry.LatLng;
import com.ralronix.main.MainActivity;
import com.ralronix.main.R;
import com.ralronix.setting.SettingActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;
import config.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stubs.host.Host;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private final List<Integer> handed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        MainActivity.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handed.add(msg.what);
            }
        };
    }

    private static Activity popup(String kind) {
        Intent intent = new Intent().putExtra("com.clink.oca.EXTRA_POPUP_KINDS", kind)
                .putExtra("com.clink.oca.EXTRA_POPUP_TITLE", "Title").putExtra("com.clink.oca.EXTRA_POPUP_CONTENTS", "Body");
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void popupKindsShowTheirRowsAndHandOnTheNextMessage() {
        Activity notice = popup("POPUP");
        assertEquals(View.VISIBLE, notice.findViewById(R.id.rlPopup002).getVisibility());
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.rlPopup003).getVisibility());
        notice.findViewById(R.id.button_confirm).performClick();
        Activity notify = popup("NOTIFY");
        assertEquals("Body", ((TextView) notify.findViewById(R.id.popup_contents)).getText().toString());
        notify.findViewById(R.id.button_close).performClick();
        Host.await(() -> handed.size() == 2, 1000);
        assertEquals(List.of(2, 4), handed);
        assertTrue(notify.isFinishing());
        Activity network = popup("NETWORK");
        network.findViewById(R.id.button_setting).performClick();
        Intent setting = Shadows.shadowOf(network).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("POPUP", setting.getStringExtra("com.clink.oca.EXTRA_POPUP_KINDS"));
    }

    @Test
    public void eventPopupShowsTheEventPageOfTheInfoServer() throws Exception {
        StandInServer server = StandInServer.start();
        AppConfig.eventMessages[0] = "Event!";
        Activity event = Robolectric.buildActivity(PopupEventActivity.class,
                new Intent().putExtra("com.clink.oca.EXTRA_POPUP_TITLE", "Event")).setup().get();
        event.findViewById(R.id.button_web_event).performClick();
        Host.await(() -> server.requests().stream().anyMatch(r -> r.contains("/mobile/event.asp")), 5000);
        String url = Shadows.shadowOf((WebView) event.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://speed.example/mobile/event.asp?") && url.contains("DEVICE_ID"));
    }

    @Test
    public void speedDialogShowsValuesAndAveragesForTheNetwork() {
        NetworkSpeedUtils.serviceType = 410;
        AppConfig.domesticAvgSpeeds[2] = 95.5f;
        AppConfig.nearbyAvgSpeeds[2] = 0f;
        Intent intent = new Intent().putExtra("com.clink.oca.EXTRA_RESULT_TYPE", "SPEED")
                .putExtra("com.clink.oca.EXTRA_RESULT_SPEED_TYPE", "LTE")
                .putExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD", "88.10").putExtra("com.clink.oca.EXTRA_RESULT_UPLOAD", "20.00")
                .putExtra("com.clink.oca.EXTRA_RESULT_RTT", "21").putExtra("com.clink.oca.EXTRA_RESULT_LOSS", "0");
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertEquals("88.10", ((TextView) dialog.findViewById(R.id.download_value)).getText().toString());
        assertEquals("95.50", ((TextView) dialog.findViewById(R.id.download_average)).getText().toString());
        assertEquals("주변 지역의 측정결과가 없습니다.", ((TextView) dialog.findViewById(R.id.gps_notify1)).getText().toString());
        dialog.findViewById(R.id.rlSpeed106).performClick();
        Intent map = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertEquals(NaverMapDialogActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("88.10", map.getStringExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD"));
        NetworkSpeedUtils.serviceType = 392;
        Activity japan = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertTrue(((TextView) japan.findViewById(R.id.title_download_average)).getText().toString()
                .startsWith(japan.getString(R.string.text_country_name_jpn)));
    }

    @Test
    public void mapMarkersStayBesideTheCentreAsTheCameraMoves() {
        Location here = new Location("gps");
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        NetworkInfoHelper.startLocationUpdates(app);
        Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        Host.await(() -> NetworkInfoHelper.getLastLocation() != null, 2000);
        Activity map = Robolectric.buildActivity(NaverMapDialogActivity.class, new Intent()
                .putExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD", "88").putExtra("com.clink.oca.EXTRA_RESULT_UPLOAD", "20")).setup().get();
        Host.await(() -> false, 200);
        MapView view = map.findViewById(R.id.map_view);
        assertEquals(3, view.getChildCount());
        float before = view.getChildAt(1).getX();
        Object naverMap = org.robolectric.util.ReflectionHelpers.getField(view, "map");
        ((com.naver.maps.map.NaverMap) naverMap).moveCamera(CameraUpdate.scrollTo(new LatLng(37.6, 127.1)));
        PointF centre = ((com.naver.maps.map.NaverMap) naverMap).getProjection().toScreenLocation(new LatLng(37.5, 127.0));
        assertNotEquals(before, view.getChildAt(1).getX(), 0.01f);
        assertEquals(centre.y, view.getChildAt(1).getY(), 1f);
    }
}
