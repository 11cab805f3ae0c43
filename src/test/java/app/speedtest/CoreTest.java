package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.AccessNetworkConstants;
import android.telephony.DataSpecificRegistrationInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ralronix.main.MainActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.host.Host;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> handed = new CopyOnWriteArrayList<>();
    private StandInServer server;

    static void await(BooleanSupplier done) {
        Host.await(done, 15000);
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.clear();
        MainActivity.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handed.add(msg.what);
            }
        };
        NetworkSpeedUtils.reportServerIp = null;
        NetworkSpeedUtils.infoLoaded = false;
        NetworkSpeedUtils.isp_retryCount = 0;
    }

    @Test
    public void startUpLoadTakesServersAndTargetsFromTheInfoServer() {
        NetworkSpeedUtils.initData(context);
        await(() -> NetworkSpeedUtils.infoLoaded);
        assertEquals("speed.example", NetworkSpeedUtils.reportServerIp);
        assertEquals("8088", NetworkSpeedUtils.reportServerPort);
        assertEquals("stats.example", NetworkSpeedUtils.statServerIp);
        assertEquals("speed.example", AppConfig.targetLteIp);
        assertEquals("5001", AppConfig.targetWifiPort);
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("/mobile/ispIPCall_2019.asp")));
    }

    @Test
    public void feedsFillAppConfigAndHandTheirMessages() {
        NetworkSpeedUtils.getNoticeMessage(context);
        await(() -> handed.contains(3));
        assertTrue(AppConfig.noticeMessages[1].startsWith("Server maintenance"));
        AppConfig.noticeMessages[0] = "";
        NetworkSpeedUtils.getEventMessage(context);
        await(() -> handed.contains(4));
        assertTrue(AppConfig.eventMessages[1].startsWith("Join this month"));
        AppConfig.lteSpeed = "";
        NetworkSpeedUtils.getDeviceMbps(context);
        await(() -> !AppConfig.lteSpeed.equals(""));
        assertEquals("450", AppConfig.lteSpeed);
        assertEquals("yes", com.ralronix.main.MainActivity.checkLteaDevice());
        org.robolectric.shadows.ShadowBuild.setModel("SM-A105N");
        assertEquals("no", com.ralronix.main.MainActivity.checkLteaDevice());
    }

    @Test
    public void averagesComeFromTheHeldSpeedReports() {
        java.util.Map<String, String> report = new java.util.HashMap<>();
        report.put("network_id", "3");
        report.put("download_bandwidth", "80.5");
        report.put("upload_bandwidth", "20");
        server.reports("/report/speedtest.do").add(report);
        AppConfig.domesticAvgSpeeds[2] = 0;
        NetworkSpeedUtils.getDomesticNearbySpeedPara(context);
        await(() -> AppConfig.domesticAvgSpeeds[2] != 0);
        assertEquals(80.5f, AppConfig.domesticAvgSpeeds[2], 0.001f);
        assertEquals(20f, AppConfig.domesticAvgSpeeds[3], 0.001f);
    }

    @Test
    public void aRefusedFeedChangesNothing() {
        server.refuse("/mobile/noticeMessage.asp", 500);
        AppConfig.noticeMessages[0] = "before";
        NetworkSpeedUtils.getNoticeMessage(context);
        await(() -> server.requests().stream().anyMatch(r -> r.contains("noticeMessage")));
        long until = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > until);
        assertEquals("before", AppConfig.noticeMessages[0]);
        assertTrue(handed.isEmpty());
    }

    @Test
    public void operatorNameSetsTheServiceTypeByCountryCode() {
        NetworkSpeedUtils.testMcc = 0;
        NetworkSpeedUtils.mcc = 310;
        NetworkSpeedUtils.getOperatorName();
        assertEquals(840, NetworkSpeedUtils.serviceType);
        NetworkSpeedUtils.mcc = 440;
        NetworkSpeedUtils.getOperatorName();
        assertEquals(392, NetworkSpeedUtils.serviceType);
        assertEquals("lte_jp.jsp", NetworkSpeedUtils.serviceBaseUri);
        NetworkSpeedUtils.mcc = 123;
        NetworkSpeedUtils.getOperatorName();
        assertEquals(999, NetworkSpeedUtils.serviceType);
    }

    @Test
    public void ratesKeepTheirDecimalsUnderACommaLocale() {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("pt", "BR"));
        try {
            assertEquals(12.35f, NetworkSpeedUtils.mbpsFromBytes(1543750, 1f), 0.001f);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        Host.connect(context, ConnectivityManager.TYPE_WIFI, 0, "");
        assertEquals("WiFi", NetworkInfoHelper.getNetworkType(context));
        assertEquals(2, NetworkInfoHelper.getNetworkTypeCode(context));
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        assertEquals("LTE", NetworkInfoHelper.getNetworkType(context));
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkInfoHelper.mobileQualityInfo.networkName = "5G";
        assertEquals("none", NetworkInfoHelper.getNetworkType(context));
        NetworkInfoHelper.mobileQualityInfo.networkName = "";
    }

    @Test
    public void stoppingLocationUpdatesRemovesTheNetworkAndGpsListeners() {
        NetworkInfoHelper.startLocationUpdates(context);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(2, Shadows.shadowOf(locations).getLocationUpdateListeners().size());
        NetworkInfoHelper.stopLocationUpdates();
        assertTrue(Shadows.shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void anLteLinkWithNrConnectedIsFiveGOnTheHostsDevice() throws Exception {
        Host.prepare();
        NetworkRegistrationInfo data = new NetworkRegistrationInfo.Builder()
                .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE)
                .setDataSpecificInfo(new DataSpecificRegistrationInfo(4, false, true, true, null))
                .build();
        data.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
        ServiceState state = new ServiceState();
        state.addNetworkRegistrationInfo(data);
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
        Host.connect(context, ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        assertEquals("5G", NetworkInfoHelper.getNetworkType(context));
        assertEquals(5, NetworkInfoHelper.getNetworkTypeCode(context));
    }

    @Test
    public void externalIpIsTheAddressTheServerSaw() {
        NetworkInfoHelper.fetchExternalIp();
        await(() -> "127.0.0.1".equals(NetworkInfoHelper.getExternalIp()));
        assertEquals("127.0.0.1", NetworkInfoHelper.getExternalIp());
    }
}
