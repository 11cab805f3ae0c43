/*
 * Stores each finished speed test in a local SQLite table and reports it to a collection server
 * over HTTP. uploadResult saves the result through saveResult first, then sendReport starts a
 * ReportTask whose background step starts a separate thread running ReportRunnable. That runnable
 * gathers device, location, address, radio and signal data from NetworkInfoHelper and from static
 * state in NetworkSpeedUtils, InstrumentSettings and AppConfig. It builds a form from that data,
 * Base64-encodes it and sends it as one GET request. setNetworkType, appendNetworkType, setSpeed
 * and checkResult edit the upload (phase 1) or download (phase 2) measurement in place, and the
 * values they write later appear in both the table row and the report.
 */
package com.ralronix.speedtest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;
import app.speedtest.InstrumentSettings;

import com.ralronix.result.ResultSpeedActivity;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import org.apache.http.client.HttpClient;

import logging.ErrorLogger;
import config.AppConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The activity serves as the Context for resources, the database helper and network queries;
 * worker and thread are replaced on every report, so they only ever refer to the most recently
 * started one.
 */
public class SpeedReporter {
    private static final String LOG_TAG = "d";
    public SpeedTestActivity activity;
    /**
     * Reassigning this field or thread does not stop an earlier report thread, which keeps running
     * to its end.
     */
    private ReportRunnable worker = null;
    private Thread thread = null;

    public SpeedReporter(SpeedTestActivity testActivity) {
        this.activity = testActivity;
    }

    /**
     * Resolves a string resource through the activity, so it needs the activity's resources to be
     * reachable.
     */
    public String getString(int resId) {
        return activity.getResources().getString(resId);
    }

    /**
     * Builds and sends one report off the UI thread. setPendingResult must be called before run,
     * because run reads pendingResult without a null check; a missing result ends in the outer
     * catch with nothing sent.
     */
    private class ReportRunnable implements Runnable {
        private SpeedTestData pendingResult = null;

        @Override
        public void run() {
            // This outer catch takes every exception, so a failure while collecting data only
            // prints a stack trace, and neither the request nor the location check happens.
            try {

                Context context = activity.getApplicationContext();

                String cellId = String.valueOf(NetworkInfoHelper.getCellId());
                String deviceId = NetworkInfoHelper.getDeviceId();
                String mnc = NetworkInfoHelper.getOperatorId();
                // These four stay empty strings unless a branch below sets them, and empty values
                // are still added to the form.
                String timeline = "";
                String userInfo = "";
                String kioskMode = "";
                String currentCount = "";

                // These measurements already carry the status, quality and grade written earlier
                // by setSpeed, setNetworkType or appendNetworkType, and checkResult.
                SpeedTestData.TestResult.Measurement download = pendingResult.testResult.download;
                SpeedTestData.TestResult.Measurement upload = pendingResult.testResult.upload;
                SpeedTestData.TestResult.LatencyStats latency = pendingResult.testResult.latency;

                String testId = pendingResult.testResult.testId;
                String serverHost = pendingResult.testResult.serverHost;

                int type = NetworkInfoHelper.getNetworkTypeCode(context);

                Location location = NetworkInfoHelper.getLastLocation();

                // Coordinates default to "0" when there is no last location; otherwise they get
                // eight decimals, e.g. 37.5 becomes "37.50000000".
                String longitude = "0", latitude = "0";
                if (location != null) {
                    latitude = String.format("%.8f", location.getLatitude());
                    longitude = String.format("%.8f", location.getLongitude());
                }

                // All five address fields stay empty strings when geocoding returns null.
                Address address = NetworkInfoHelper.getGeocodedAddress(context);

                String country = "";
                String locality = "";
                String sublocality = "";
                String thoroughfare = "";
                String subThoroughfare = "";
                if (address != null) {
                    country = address.getCountryName();
                    locality = address.getAdminArea();
                    // With no admin area, locality and sublocality come straight from the
                    // address's own locality fields.
                    if (locality == null) {
                        locality = address.getLocality();
                        sublocality = address.getSubLocality();
                    } else if (locality.contains("서울특별시") || locality.contains("인천광역시") ||
                            locality.contains("광주광역시") || locality.contains("대전광역시") ||
                            locality.contains("대구광역시") || locality.contains("울산광역시") ||
                            locality.contains("부산광역시")) {

                        // metropolitan cities: take district names from the first address line
                        String localArr[] = address.getAddressLine(0).split(" ");
                        // If the first address line has fewer than three space-separated tokens,
                        // the index access throws and the catch only logs it. With two tokens,
                        // locality gets the second token and sublocality stays empty.
                        String locality_ = "";
                        String sublocality_ = "";

                        try {
                            locality_ = localArr[1];
                            sublocality_ = localArr[2];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        locality = locality_;
                        sublocality = sublocality_;
                    } else {
                        // For any other admin area, locality keeps the admin area name and the
                        // address's locality moves down into sublocality.
                        sublocality = address.getLocality();
                    }
                    // Street fields are read for every non-null address, whichever branch chose
                    // the locality values.
                    thoroughfare = address.getThoroughfare();
                    subThoroughfare = address.getSubThoroughfare();
                }

                String modelName = NetworkSpeedUtils.strDeviceModel;
                String mdn = NetworkSpeedUtils.strISPId;

                // kiosk_mode is "2" when mNoticeData is set, else "1" when mNoticeLoaded is set,
                // else "0"; mNoticeData wins even when both flags are true.
                if (NetworkSpeedUtils.mNoticeData) {
                    kioskMode = "2";
                } else {
                    if (NetworkSpeedUtils.mNoticeLoaded) {
                        kioskMode = "1";
                    } else {
                        kioskMode = "0";
                    }
                }

                // userInfo and timeline come from InstrumentSettings only when mGpsResponded is
                // set. Otherwise userInfo stays empty and timeline is AppConfig.defaultTimeline as
                // text.
                if(NetworkSpeedUtils.mGpsResponded) {
                    userInfo = InstrumentSettings.userInfo;
                    timeline = InstrumentSettings.timeline;
                } else {
                    int timelineNum = AppConfig.defaultTimeline;
                    timeline = String.valueOf(timelineNum);
                }

                // current_count carries the value of testResult.networkType.
                int currentCountInt = pendingResult.testResult.networkType;
                currentCount = String.valueOf(currentCountInt);

                // The order of additions fixes the parameter order in the encoded message. The
                // Wi-Fi or mobile pairs go in the middle, before the location, grade, rsrp and OS
                // fields.
                List<BasicNameValuePair> formParamArray = new ArrayList<BasicNameValuePair>();

                formParamArray.add(new BasicNameValuePair("kiosk_mode", kioskMode));
                // start_time and end_time are filled from the result's testId and serverHost
                // fields.
                formParamArray.add(new BasicNameValuePair("start_time", testId));
                formParamArray.add(new BasicNameValuePair("end_time", serverHost));
                formParamArray.add(new BasicNameValuePair("timeline", timeline));
                formParamArray.add(new BasicNameValuePair("cell_id", cellId));
                formParamArray.add(new BasicNameValuePair("device_id", deviceId));
                currentCount = String.valueOf(currentCountInt);
                formParamArray.add(new BasicNameValuePair("current_count", currentCount));
                formParamArray.add(new BasicNameValuePair("network_id", String.valueOf(type)));
                formParamArray.add(new BasicNameValuePair("isp_id", mnc));
                formParamArray.add(new BasicNameValuePair("download_transfer", String.valueOf(download.bytes)));
                formParamArray.add(new BasicNameValuePair("download_bandwidth", String.valueOf(download.mbps)));
                formParamArray.add(new BasicNameValuePair("download_elapse", String.valueOf(download.elapsedSec)));
                formParamArray.add(new BasicNameValuePair("download_connection_success", download.status));
                formParamArray.add(new BasicNameValuePair("download_network_validation", download.quality));
                formParamArray.add(new BasicNameValuePair("upload_transfer", String.valueOf(upload.bytes)));
                formParamArray.add(new BasicNameValuePair("upload_bandwidth", String.valueOf(upload.mbps)));
                formParamArray.add(new BasicNameValuePair("upload_elapse", String.valueOf(upload.elapsedSec)));
                formParamArray.add(new BasicNameValuePair("upload_connection_success", upload.status));
                formParamArray.add(new BasicNameValuePair("upload_network_validation", upload.quality));
                // The three udp fields hold a fixed "0", the latency minMs value and the latency
                // lossPercent value.
                formParamArray.add(new BasicNameValuePair("udp_transfer", "0"));
                formParamArray.add(new BasicNameValuePair("udp_jitter", String.valueOf(latency.minMs)));
                formParamArray.add(new BasicNameValuePair("udp_loss", String.valueOf(latency.lossPercent)));
                formParamArray.add(new BasicNameValuePair("test_network_type", "1"));
                formParamArray.add(new BasicNameValuePair("mi_id", userInfo));
                formParamArray.add(new BasicNameValuePair("user_info1", modelName));
                formParamArray.add(new BasicNameValuePair("user_info2", mdn));
                formParamArray.add(new BasicNameValuePair("country", country));
                formParamArray.add(new BasicNameValuePair("locality", locality));
                formParamArray.add(new BasicNameValuePair("sublocality", sublocality));
                formParamArray.add(new BasicNameValuePair("thoroughfare", thoroughfare));
                formParamArray.add(new BasicNameValuePair("subThoroughfare", subThoroughfare));

                // Each code is written as "0x" plus at least six uppercase hex digits, e.g. 255
                // gives "0x0000FF". phase, errorCode and state fill the download, upload and udp
                // error fields in that order.
                String strHex = String.format("0x%06X", pendingResult.testResult.phase);
                formParamArray.add(new BasicNameValuePair("download_error_code", strHex));
                strHex = String.format("0x%06X", pendingResult.testResult.errorCode);
                formParamArray.add(new BasicNameValuePair("upload_error_code", strHex));
                strHex = String.format("0x%06X", pendingResult.testResult.state);
                formParamArray.add(new BasicNameValuePair("udp_error_code", strHex));

                // One branch adds only two Wi-Fi fields; the other adds seven telephony and signal
                // fields, so the form's shape depends on this comparison.
                String networkType = NetworkInfoHelper.getNetworkType(context);
                if (networkType == "WiFi") {
                    WifiInfo ninfo = NetworkInfoHelper.getWifiInfo(context);
                    String rssi = "";
                    String signal_level = "";
                    // With no WifiInfo, rssi and signal_level go out as empty strings. The other
                    // values read from WifiInfo inside this block are not added to the form.
                    if(ninfo != null) {
                        String bssid = ninfo.getBSSID();
                        String ssid = ninfo.getSSID();
                        rssi = String.valueOf(ninfo.getRssi());
                        String ipAddress = NetworkInfoHelper.intToIp(ninfo.getIpAddress());
                        String macAddress = ninfo.getMacAddress();

                        signal_level = String.valueOf(NetworkInfoHelper.rssiToLevel(ninfo.getRssi()));
                    }

                    formParamArray.add(new BasicNameValuePair("rssi", rssi));
                    formParamArray.add(new BasicNameValuePair("signal_level", signal_level));
                } else {
                    TelephonyManager telephonyManager = NetworkInfoHelper.getTelephonyManager();
                    String network_type = "";
                    String network_country_iso = "";
                    String network_operator = "";
                    String network_operator_name = "";
                    String is_gsm = "";
                    // Without a TelephonyManager, all five telephony fields are sent empty. is_gsm
                    // is "true" only when getPhoneType returns 1, the value of
                    // TelephonyManager.PHONE_TYPE_GSM.
                    if(telephonyManager != null) {
                        network_type = String.valueOf(telephonyManager.getNetworkType());
                        network_country_iso = telephonyManager.getNetworkCountryIso();
                        network_operator = telephonyManager.getNetworkOperator();
                        network_operator_name = telephonyManager.getNetworkOperatorName();
                        is_gsm = telephonyManager.getPhoneType() == 1 ? "true" : "false";
                    }

                    String signal_strength = "";
                    String signal_level = "";
                    SignalStrength signalStrength = NetworkInfoHelper.getSignalStrength();
                    // signal_strength carries the GSM signal strength, while signal_level is
                    // computed from the EVDO SNR through rssiToLevel. With no SignalStrength, both
                    // stay empty.
                    if(signalStrength != null) {
                        int rssiGsm = signalStrength.getGsmSignalStrength();
                        int snr_evdo = signalStrength.getEvdoSnr();
                        signal_strength = String.valueOf(rssiGsm);

                        signal_level = String.valueOf(NetworkInfoHelper.rssiToLevel(snr_evdo));
                    }

                    formParamArray.add(new BasicNameValuePair("network_type", network_type));
                    formParamArray.add(new BasicNameValuePair("network_country_iso", network_country_iso));
                    formParamArray.add(new BasicNameValuePair("network_operator", network_operator));
                    formParamArray.add(new BasicNameValuePair("network_operator_name", network_operator_name));
                    formParamArray.add(new BasicNameValuePair("is_gsm", is_gsm));

                    formParamArray.add(new BasicNameValuePair("signal_strength", signal_strength));
                    formParamArray.add(new BasicNameValuePair("signal_level", signal_level));
                }

                // use_item carries InstrumentSettings.repeatCount, category carries themeKind, and
                // country_Code carries NetworkSpeedUtils.serviceType.
                int category = NetworkSpeedUtils.themeKind;
                String use_item = String.valueOf(InstrumentSettings.repeatCount);

                formParamArray.add(new BasicNameValuePair("use_item", use_item));
                formParamArray.add(new BasicNameValuePair("category", String.valueOf(category)));
                formParamArray.add(new BasicNameValuePair("country_Code", String.valueOf(NetworkSpeedUtils.serviceType)));
                formParamArray.add(new BasicNameValuePair("latitude", latitude));
                formParamArray.add(new BasicNameValuePair("longitude", longitude));
                // The completion fields carry the grade that checkResult set to "OK" when
                // thresholds were met.
                formParamArray.add(new BasicNameValuePair("download_transfer_completion", download.grade));
                formParamArray.add(new BasicNameValuePair("upload_transfer_completion", upload.grade));
                if(NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded) {
                    int status_code = InstrumentSettings.currentCount;

                }


                // rsrp averages the signal samples of both phases for the technology named in
                // mobileQualityInfo. For example, LTE counts 3 and 2 with sums -300 and -210 give
                // -510/5 = -102.00. For any other name, the value stays 0. Because this block has
                // its own catch, a failure here leaves out only the rsrp field and the report goes
                // on.
                try {
                    int sum_idx = 0;
                    float sum_nrRsrp = 0;
                    float sum_lteRsrp = 0;
                    float sum_wcdmaRscp = 0;
                    float rsrpValue = 0;

                    if (NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("LTE")) {
                        sum_idx = pendingResult.testResult.downloadSignal.lteCount + pendingResult.testResult.uploadSignal.lteCount;
                        sum_lteRsrp = pendingResult.testResult.downloadSignal.lteRsrpSum + pendingResult.testResult.uploadSignal.lteRsrpSum;
                        rsrpValue = sum_lteRsrp / sum_idx;
                    } else if (NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("WCDMA")) {
                        sum_idx = pendingResult.testResult.downloadSignal.wcdmaCount + pendingResult.testResult.uploadSignal.wcdmaCount;
                        sum_wcdmaRscp = pendingResult.testResult.downloadSignal.wcdmaRscpSum + pendingResult.testResult.uploadSignal.wcdmaRscpSum;
                        rsrpValue = sum_wcdmaRscp / sum_idx;
                    } else if (NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("5G") || NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")) {
                        sum_idx = pendingResult.testResult.downloadSignal.nrCount + pendingResult.testResult.uploadSignal.nrCount;
                        sum_nrRsrp = pendingResult.testResult.downloadSignal.nrRsrpSum + pendingResult.testResult.uploadSignal.nrRsrpSum;
                        rsrpValue = sum_nrRsrp / sum_idx;
                    }


                    // When both counts and both sums are zero, 0f/0 yields NaN, which is reset so
                    // the field reads "0.00".
                    if (Float.isNaN(rsrpValue)) {
                        rsrpValue = 0;
                    }
                    String rsrpStr = String.format("%.2f", rsrpValue);
                    formParamArray.add(new BasicNameValuePair("rsrp", rsrpStr));

                }catch (Exception e) {
                    e.printStackTrace();
                }

                // OS name and device model are added last, so they close the encoded message.
                try {
                    String osVersion = Build.VERSION.RELEASE;
                    String os = "Android " + osVersion;

                    formParamArray.add(new BasicNameValuePair("smt_istr_os_nm", os));
                    String model = Build.MODEL;
                    formParamArray.add(new BasicNameValuePair("smt_istr_mdl_nm", model));

                    // The whole form is URL-encoded as UTF-8 text, then Base64-encoded, and later
                    // sent as the single query parameter nia.
                    String speedMessage = URLEncodedUtils.format(formParamArray, "utf-8");
                    String base64SpeedMsg = NetworkSpeedUtils.base64Encode(speedMessage);

                    String ipcSpeedUrl;
                    String serverIp;
                    String serverPort;

                    // mNoticeLoaded selects the quality server address and port; otherwise the
                    // report server pair is used.
                    if (NetworkSpeedUtils.mNoticeLoaded) {
                        serverIp = NetworkSpeedUtils.reportQualityIp;
                        serverPort = NetworkSpeedUtils.reportQualityPort;
                    }
                    else {
                        serverIp = NetworkSpeedUtils.reportServerIp;
                        serverPort = NetworkSpeedUtils.reportServerPort;
                    }

                    // A request is sent only when historyData holds at most one entry. With more
                    // entries, this block is skipped and only the location check below runs.
                    int historyCount = NetworkSpeedUtils.historyData.size();
                    if(historyCount <= 1) {
                        // resultCount: first entry is public Wi-Fi; pfwifiCount: every entry is public Wi-Fi
                        int resultCount;
                        int pfwifiCount;
                        // A name counts as public Wi-Fi when its upper-cased text contains PUBLIC
                        // and WIFI, plus FREE or SECURE. For example, ["Public WiFi Free", "Home"]
                        // gives resultCount 1 and pfwifiCount 0. An empty list sets both to 0.
                        if(NetworkSpeedUtils.resultArray.size() > 0) {
                            resultCount = 0;
                            pfwifiCount = 1;
                            for(int i = 0; i < NetworkSpeedUtils.resultArray.size(); i++) {
                                String ssidName = NetworkSpeedUtils.resultArray.get(i).toUpperCase();

                                if (i == 0 && ssidName.contains("PUBLIC") && ssidName.contains("WIFI") && (ssidName.contains("FREE") || ssidName.contains("SECURE"))) {
                                    resultCount = 1;
                                }
                                if (!(ssidName.contains("PUBLIC") && ssidName.contains("WIFI") && (ssidName.contains("FREE") || ssidName.contains("SECURE")))) {
                                    pfwifiCount = 0;
                                }
                            }
                        } else {
                            resultCount = 0;
                            pfwifiCount = 0;
                        }

                        // There are three outcomes. If the first and all names match, the request
                        // goes to publicwifi.do on the report server, whichever pair was chosen
                        // above. If only the first matches, serverIp is cleared and nothing is
                        // sent. Otherwise the request goes to speedtest.do on the chosen server.
                        ipcSpeedUrl = "http://" + serverIp + ":" + serverPort + "/report/speedtest.do";
                        if(resultCount != 0 && pfwifiCount != 0) {
                            serverIp = NetworkSpeedUtils.reportServerIp;
                            ipcSpeedUrl = "http://" + serverIp + ":" + NetworkSpeedUtils.reportServerPort + "/report/publicwifi.do";
                        } else if(resultCount != 0 && pfwifiCount == 0) {
                            serverIp = "";
                        }

                        // An empty server address, whether it came from configuration or was
                        // cleared above, suppresses the request.
                        if(!serverIp.equals("")) {
                            Log.d("@@@", "ipcSpeedUrl:" + ipcSpeedUrl);
                            String speedTestUrl = ipcSpeedUrl + "?nia=" + base64SpeedMsg;
                            HttpGet speedGetRequest = new HttpGet(speedTestUrl);

                            HttpClient httpClient = createHttpClient();
                            // BasicResponseHandler throws an HttpResponseException, an
                            // IOException, for a status of 300 or above, and the body is
                            // discarded. Any IOException jumps to the catch below and skips the
                            // location check.
                            httpClient.execute(speedGetRequest, new BasicResponseHandler());
                        }

                    }

                    Log.d("@@@", "@@@ speedMessage:" + speedMessage);

                    // decide whether the location has to be requested again
                    if(networkType == "WiFi") {
                        // On Wi-Fi, the location is re-requested when localityName is empty or
                        // AppConfig.J[2] is 0; otherwise run ends here. On mobile, it is
                        // re-requested when localityName is non-empty or both J[0] and J[1] are 0.
                        // Either way, localityName is cleared before checkLocation runs.
                        if (NetworkSpeedUtils.localityName.equals("") || AppConfig.J[2] == 0) {
                            NetworkSpeedUtils.localityName = "";
                        } else {
                            return;
                        }
                    } else {
                        if (!NetworkSpeedUtils.localityName.equals("") || (AppConfig.J[0] == 0 && AppConfig.J[1] == 0)) {
                            NetworkSpeedUtils.localityName = "";
                        } else {
                            return;
                        }
                    }

                    // Runs on this report thread, after the request has been sent or skipped.
                    NetworkSpeedUtils.checkLocation(context);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Must be called before the thread starts, because run reads this field as its first use
         * of the result.
         */
        public void setPendingResult(SpeedTestData pendingResult) {
            this.pendingResult = pendingResult;
        }
    }

    /**
     * Each report gets a new client with a 5000 ms connection timeout; only the connection timeout
     * is set here.
     */
    private HttpClient createHttpClient(){
        HttpClient retval = new DefaultHttpClient();
        retval.getParams().setIntParameter("http.connection.timeout", 5000);
        return retval;
    }

    /**
     * A raw AsyncTask whose background step only starts another thread. The task therefore
     * finishes at once, and the report itself runs on that thread.
     */
    class ReportTask extends AsyncTask {
        protected String runReport(SpeedTestData... results) {
            // Only the first element is used; sendReport always passes a one-element array.
            SpeedTestData result = results[0];

            worker = new ReportRunnable();
            worker.setPendingResult(result);
            thread = new Thread(worker);
            thread.start();
            return "Executed";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because sendReport passes a SpeedTestData[] as the whole parameter
            // array.
            return runReport((SpeedTestData[]) params);
        }
    }

    /**
     * Both branches start the same task; a non-empty cell list only adds logging of its size and
     * first cell. An exception here is logged through ErrorLogger, and no report is started.
     */
    private void sendReport(SpeedTestData result) {
        try {
            if (NetworkInfoHelper.getCellList().size() > 0) {
                Log.d(LOG_TAG, "Send MQI report: " + NetworkInfoHelper.getCellList().size());
                Log.d(LOG_TAG, "#0: " + NetworkInfoHelper.getCellList().get(0));
                new ReportTask().execute(new SpeedTestData[]{result});
            } else {
                new ReportTask().execute(new SpeedTestData[]{result});
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorLogger.log(SpeedReporter.class, 848, ex.getMessage(), ex);
        }
    }

    /**
     * Once the table holds 310 or more rows, each new result overwrites the row whose date text
     * sorts first instead of inserting one, so rows stop being added.
     */
    private void saveResult(SpeedTestData result, String testId, String serverHost) {

        // The count is read before this method opens its own helper and database.
        int recordCount = ResultSpeedActivity.getRecordCount(activity);
        SpeedDbHelper mDbHelper = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            mDbHelper = new SpeedDbHelper(activity);
            db = mDbHelper.getWritableDatabase();
            SpeedTestData.TestResult.Measurement download = result.testResult.download;
            SpeedTestData.TestResult.Measurement upload = result.testResult.upload;
            SpeedTestData.TestResult.LatencyStats latency = result.testResult.latency;

            String networkType = NetworkInfoHelper.getNetworkType(activity.getApplicationContext());

            String query = "";
            // For example, at 310 rows the first row ordered by date is updated in place, while at
            // 309 rows a new row is inserted.
            if(recordCount >= 310) {
                // overwrite the oldest record
                String readQuery = "SELECT id, network, dl_connect, dl_complete, dl_validate, dl_byte, dl_elapse, dl_mbps, ul_connect, ul_complete, ul_validate, ul_byte, ul_elapse, ul_mbps, ping_elapse, ping_loss_per, ping_received, ping_rtt_min, ping_rtt_avg, ping_rtt_max, date FROM NiaSpeed  order by date limit 1" ;
                // Only column 0 (id) is read from this query. On an empty result the loop never
                // runs and resultId stays 0.
                c = db.rawQuery(readQuery, null);
                int resultId = 0;
                while(c.moveToNext()) {
                    resultId = c.getInt(0);
                }
                query = "UPDATE NiaSpeed SET "
                        + "network='%s', dl_connect='%s', dl_complete='%s', dl_validate='%s', dl_byte='%s', dl_elapse='%s', dl_mbps='%s', "
                        + "ul_connect='%s', ul_complete='%s', ul_validate='%s', ul_byte='%s', ul_elapse='%s', ul_mbps='%s', "
                        + "ping_elapse='%s', ping_loss_per='%s', ping_received='%s', ping_rtt_min='%s', ping_rtt_avg='%s', ping_rtt_max='%s', "
                        + "date='%s'  "
                        + "where id="+resultId;
                // Values are placed into quoted text by String.format, and negative bytes, elapsed
                // time and mbps become 0, e.g. bytes -1 is stored as "0". The date column gets
                // testId and serverHost joined by a space, which uploadResult fills with the
                // current date and time.
                query = String.format(query,
                        new Object[] { networkType,      //network
                                String.valueOf(download.status),       //dl_connect
                                String.valueOf(download.grade),      //dl_complete
                                String.valueOf(download.quality),      //dl_validate
                                String.valueOf((download.bytes > 0) ? download.bytes : 0),     //dl_byte
                                String.valueOf((download.elapsedSec > 0) ? download.elapsedSec : 0),              //dl_elapse
                                String.valueOf((download.mbps > 0) ? download.mbps : 0.0F),               //dl_mbps

                                String.valueOf(upload.status),
                                String.valueOf(upload.grade),
                                String.valueOf(upload.quality),
                                String.valueOf((upload.bytes > 0) ? upload.bytes : 0),
                                String.valueOf((upload.elapsedSec > 0 ) ? upload.elapsedSec : 0),
                                String.valueOf((upload.mbps > 0 ) ? upload.mbps : 0.0F),

                                String.valueOf(latency.elapsedMs),   //ping_elapse
                                String.valueOf(latency.lossPercent),       //ping_loss_per
                                String.valueOf(latency.packetCount),       //ping_received
                                String.valueOf(latency.averageMs),  //ping_rtt_min
                                String.valueOf(latency.minMs),      //ping_rtt_avg
                                String.valueOf(latency.maxMs),      //ping_rtt_max
                                testId + " " + serverHost
                        });
            } else {
                query = "INSERT INTO NiaSpeed "
                        + "(network, dl_connect, dl_complete, dl_validate, dl_byte, dl_elapse, dl_mbps, "
                        + "ul_connect, ul_complete, ul_validate, ul_byte, ul_elapse, ul_mbps, "
                        + "ping_elapse, ping_loss_per, ping_received, ping_rtt_min, ping_rtt_avg, ping_rtt_max, "
                        + "date) VALUES "
                        + "(" +
                        "'%s', '%s', '%s', '%s', '%s', '%s', '%s'," +
                        " '%s', '%s', '%s', '%s', '%s', '%s'," +
                        " '%s', '%s', '%s', '%s', '%s', '%s'," +
                        " '%s'" +
                        " ) ";
                query = String.format(query,
                        new Object[] { networkType,      //network
                                String.valueOf(download.status),     //dl_connect
                                String.valueOf(download.grade),      //dl_complete
                                String.valueOf(download.quality),      //dl_validate
                                String.valueOf((download.bytes > 0) ? download.bytes : 0),     //dl_byte
                                String.valueOf((download.elapsedSec > 0) ? download.elapsedSec : 0),              //dl_elapse
                                String.valueOf((download.mbps > 0) ? download.mbps : 0.0F),              //dl_mbps

                                String.valueOf(upload.status),
                                String.valueOf(upload.grade),
                                String.valueOf(upload.quality),
                                String.valueOf((upload.bytes > 0) ? upload.bytes : 0),
                                String.valueOf((upload.elapsedSec > 0) ? upload.elapsedSec : 0),
                                String.valueOf((upload.mbps > 0) ? upload.mbps : 0.0F),

                                String.valueOf(latency.elapsedMs),   //ping_elapse
                                String.valueOf(latency.lossPercent),       //ping_loss_per
                                String.valueOf(latency.packetCount),       //ping_received
                                String.valueOf(latency.averageMs),  //ping_rtt_min
                                String.valueOf(latency.minMs),      //ping_rtt_avg
                                String.valueOf(latency.maxMs),      //ping_rtt_max
                                testId + " " + serverHost           //date
                        });
            }

            // Both branches end in one statement executed here; a failure is logged and the
            // resources are closed in finally.
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(SpeedReporter.class, 262, e.getMessage(), e);
        } finally {
            // Closes the cursor, then the helper, then the database, each only if it was opened
            // before any failure.
            if(c != null) c.close();
            if(mDbHelper != null) mDbHelper.close();
            if(db != null) db.close();
        }
    }

    /**
     * Saves locally first, then reports. saveResult handles its own errors, so a failed save does
     * not stop the report. startTime and endTime reach only the table; the report uses the
     * result's own testId and serverHost.
     */
    public void uploadResult(SpeedTestData result) {
        try {

            String startTime = NetworkSpeedUtils.currentDate();
            String endTime = NetworkSpeedUtils.currentTime();

            saveResult(result, startTime, endTime);

            boolean registered = NetworkSpeedUtils.mNoticeLoaded;
            // Both branches call sendReport the same way, so mNoticeLoaded does not change this
            // step.
            if (registered) {
                sendReport(result);
            } else {
                sendReport(result);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            String localizedMessage = ex.getMessage();
            ErrorLogger.log(SpeedReporter.class, 186, "[수집서버] "+localizedMessage, ex);
        }
    }

    /**
     * Phase 1 writes upload.status and phase 2 writes download.status; any other phase changes
     * nothing. For example, 12.5f is stored as "12.5", which later fills the connect column and
     * the connection_success field.
     */
    public void setSpeed(SpeedTestData result, int phase, float speed) {
        try {
            switch (phase) {
                case 1:
                    result.testResult.upload.status = String.valueOf(speed);
                    break;
                case 2:
                    result.testResult.download.status = String.valueOf(speed);
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            String localizedMessage = ex.getMessage();
            ErrorLogger.log(SpeedReporter.class, 77, "[타겟서버] "+localizedMessage, ex);
        }
    }

    /**
     * Returns true when the phase or quality code is outside the handled set, otherwise false. For
     * a handled code, it sets grade to "OK" only when both the rate and byte thresholds are met
     * and leaves grade unchanged when they are not. "00" has no threshold. Byte limits are binary
     * sizes, e.g. 2621440 = 2.5 × 1048576.
     */
    public boolean checkResult(SpeedTestData result, int phase) {
        SpeedTestData.TestResult.Measurement measurement = null;
        switch (phase) {
            case 1:
                measurement = result.testResult.upload;
                // Upload example: with quality "22", 0.6 Mbps and 1,400,000 bytes clear 0.5 and
                // 1310720, so grade becomes "OK"; with 1,000,000 bytes, grade is left as it was.
                if (measurement.quality.equals("33")) {
                    if (measurement.mbps >= 1.0F && measurement.bytes >= 2621440) measurement.grade = "OK";    //2.5mb
                } else if (measurement.quality.equals("44")) {
                    if (measurement.mbps >= 1.0F && measurement.bytes >= 2621440) measurement.grade = "OK";    //2.5mb
                } else if (measurement.quality.equals("22")) {
                    if (measurement.mbps >= 0.5F && measurement.bytes >= 1310720) measurement.grade = "OK";    //1.25mb
                } else if (measurement.quality.equals("11")) {
                    if (measurement.mbps >= 0.12F && measurement.bytes >= 314572) measurement.grade = "OK";     //300kb
                } else if (measurement.quality.equals("55")) {
                    if (measurement.mbps >= 1.0F && measurement.bytes >= 2621440) measurement.grade = "OK";     //2.5mb
                } else if (measurement.quality.equals("00")) {
                    // no completion threshold
                } else {
                    return true;
                }
                break;

            case 2:
                measurement = result.testResult.download;

                // Each download threshold is about twice the matching upload one, e.g. "11" needs
                // 0.25 Mbps and 629145 bytes here against 0.12 and 314572 for upload.
                if (measurement.quality.equals("33")) {
                    if (measurement.mbps >= 2.0F && measurement.bytes >= 5242880) measurement.grade = "OK";   //5mb
                } else if (measurement.quality.equals("44")) {
                    if (measurement.mbps >= 2.0F && measurement.bytes >= 5242880) measurement.grade = "OK";  //5mb
                } else if (measurement.quality.equals("22")) {
                    if (measurement.mbps >= 1.0F && measurement.bytes >= 2621440) measurement.grade = "OK";  //2.5mb
                } else if (measurement.quality.equals("11")) {
                    if (measurement.mbps >= 0.25F && measurement.bytes >= 629145) measurement.grade = "OK";  //600kb
                } else if (measurement.quality.equals("55")) {
                    if (measurement.mbps >= 2.0F && measurement.bytes >= 5242880) measurement.grade = "OK";  //5mb
                } else if (measurement.quality.equals("00")) {
                    // no completion threshold
                } else {
                    return true;
                }
                break;

            default:
                return true;
        }

        return false;
    }

    /**
     * Overwrites quality with the current network type code as text, for upload on phase 1 and
     * download on phase 2; other phases do nothing.
     */
    public void setNetworkType(final SpeedTestData result, int phase) {
        String networkType = String.valueOf(NetworkInfoHelper.getNetworkTypeCode(activity));
        switch (phase) {
            case 1:
                result.testResult.upload.quality = networkType;
                break;
            case 2:
                result.testResult.download.quality = networkType;
                break;
        }
    }

    /**
     * Appends the current code to the existing quality, e.g. "3" plus code 3 gives "33", one of
     * the codes checkResult tests. A null quality becomes "null" followed by the code, through
     * string concatenation.
     */
    public void appendNetworkType(final SpeedTestData result, int phase) {
        String networkType = String.valueOf(NetworkInfoHelper.getNetworkTypeCode(activity));
        switch (phase) {
            case 1:
                result.testResult.upload.quality = result.testResult.upload.quality + networkType;
                break;
            case 2:
                result.testResult.download.quality = result.testResult.download.quality + networkType;
                break;
        }
    }
}
