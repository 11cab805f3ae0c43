package j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.ralronix.main.MainActivity;

import java.net.ConnectException;
import java.util.Map;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.InstrumentSettings;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import stubs.host.Host;
import stubs.instrument.Instrument;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InstrumentTest {
    private static final int PORT = 47321;
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<MainActivity> window;

    @Before
    public void setUp() throws Exception {
        server = Host.prepare();
        server.clear();
        NetworkSpeedUtils.mIsInited = false;
        NetworkSpeedUtils.fontScaled = false;
        Host.shortSpeedRun(true);
        window = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("PortNumber", PORT)).setup();
        Host.await(() -> NetworkSpeedUtils.reportServerIp != null, 10000);
        Host.await(() -> false, 700);
    }

    @After
    public void tearDown() {
        NetworkSpeedUtils.activityFinish();
        window.pause().stop().destroy();
        NetworkSpeedUtils.mGpsResponded = false;
        Host.shortSpeedRun(false);
    }

    private static JSONObject line(Instrument instrument, String has) {
        Host.await(() -> instrument.received().stream().anyMatch(l -> l.contains(has)), 40000);
        return instrument.received().stream().filter(l -> l.contains(has)).findFirst().map(l -> {
            try {
                return new JSONObject(l);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }).orElseThrow(() -> new AssertionError("no line with " + has + " in " + instrument.received()));
    }

    @Test
    public void aSpeedCommandRunsTheTestAndItsResultComesBackWithTheSessionToken() throws Exception {
        try (Instrument instrument = new Instrument(PORT)) {
            String token = line(instrument, "\"token\"").getString("token");
            instrument.send("{\"type\":6,\"id\":33,\"current_count\":1,\"total_count\":1,\"mi_id\":\"MI-7\"}");
            Host.await(() -> false, 500);
            // the logging theme picker that the speed tab opens is answered at the phone
            Host.deliverResult(window.get(), "tab01", 10, Activity.RESULT_OK);
            JSONObject result = line(instrument, "\"code\":51");
            assertEquals(6, result.getInt("type"));
            assertEquals(token, result.getString("token"));
            assertTrue(result.getString("message").startsWith("download="));
            assertTrue(instrument.received().toString(), instrument.received().stream()
                    .takeWhile(l -> !l.contains("\"code\":51")).noneMatch(l -> l.contains("\"code\":80")));
            assertEquals("MI-7", InstrumentSettings.userInfo);
            Host.await(() -> !server.reports("/report/speedtest.do").isEmpty(), 10000);
            Map<String, String> report = server.reports("/report/speedtest.do").get(0);
            assertEquals("MI-7", report.get("mi_id"));
        }
    }

    @Test
    public void aWebCommandAnswersEachPagesUrlAndSeconds() throws Exception {
        try (Instrument instrument = new Instrument(PORT)) {
            line(instrument, "\"token\"");
            instrument.send("{\"type\":6,\"id\":64,\"current_count\":1,\"total_count\":1}");
            String message = line(instrument, "\"code\":68").getString("message");
            assertTrue(message, message.matches("http://www\\.google\\.com=\\d+\\.\\d+ http://m\\.youtube\\.com=\\d+\\.\\d+"));
        }
    }

    @Test
    public void aVoiceStartAsTheFirstCommandPlacesTheCall() throws Exception {
        try (Instrument instrument = new Instrument(PORT)) {
            line(instrument, "\"token\"");
            instrument.send("{\"type\":9,\"id\":129}");
            assertTrue(line(instrument, "\"code\":133").getString("message").contains("calling"));
            instrument.send("{\"type\":9,\"id\":130}");
        }
    }

    @Test
    public void wifiOffSendsTheDeviceInfoWithTheLastSessionsToken() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        try (Instrument instrument = new Instrument(PORT)) {
            String token = line(instrument, "\"token\"").getString("token");
            instrument.send("{\"type\":2,\"id\":16}");
            JSONObject info = line(instrument, "\"code\":17");
            assertEquals(2, info.getInt("type"));
            assertEquals(token, info.getString("token"));
            assertFalse(wifi.isWifiEnabled());
        }
    }

    @Test
    public void theListenerStopsWhenTheAppExits() {
        NetworkSpeedUtils.activityFinish();
        Host.await(() -> false, 500);
        try (Instrument instrument = new Instrument(PORT)) {
            throw new AssertionError("still listening");
        } catch (ConnectException expected) {
            // nothing listens any more
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSpeedAppBroadcastComparesNowWithTheStoredTestTime() {
        NetworkSpeedUtils.setStringData(context, "measuring_test_time", "1000");
        ShadowLog.clear();
        context.sendBroadcast(new Intent("com.ralronix.receiver.SpeedApp").setPackage(context.getPackageName()));
        Host.await(() -> false, 200);
        long diff = ShadowLog.getLogsForTag("@@@").stream().filter(l -> l.msg.startsWith("@@@ diffTime:"))
                .mapToLong(l -> Long.parseLong(l.msg.substring(13))).findFirst().orElse(-1);
        assertEquals(System.currentTimeMillis() - 1000, diff, 5000);
    }
}
