/*
 * Saves each finished web test result to the local NiaWeb table and sends it to a remote report
 * server as an HTTP GET. report() is the entry point: it writes the database row on the caller's
 * thread, then uses static flags in NetworkSpeedUtils to start the page report, the content
 * report, or both. Each report runs on its own thread. It gathers cell, device, location and
 * address data, adds per-URL measurements, URL-encodes the list, Base64-encodes that into one nia
 * query parameter and fires the request. The static activity set by the constructor supplies the
 * Context for every lookup, including those done later on the background threads.
 */
package app.webtest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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
import app.speedtest.InstrumentSettings;
import app.speedtest.SpeedDbHelper;

import com.ralronix.result.ResultWebActivity;
import com.ralronix.webtest.WebTestActivity;

import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebTestReporter {
    /**
     * Static, so every reporter shares it and each new constructor call replaces it; background
     * threads read it when they run, not when they are started, so a later construction changes
     * the Context an already started report uses.
     */
    public static WebTestActivity activity;

    /**
     * Holds the most recently created page report runnable; each startReport call through
     * StartTask replaces it.
     */
    private WebTestReportTask reportTask = null;
    private Thread reportThread = null;


    /**
     * Holds the most recently created content report runnable and its thread, replaced on every
     * startContentReport call.
     */
    private ContentReportTask contentTask = null;
    private Thread contentThread = null;

    public WebTestReporter(final WebTestActivity webTestActivity) {
        activity = webTestActivity;
    }

    /**
     * Builds a fresh client for each report; only the 5000 ms connection timeout is set, so
     * reading the response has no limit set here.
     */
    private HttpClient createHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
        return httpClient;
    }

    /**
     * Runs ContentReportTask on a new plain thread; an exception while creating or starting the
     * thread is logged, and nothing is retried.
     */
    private void startContentReport(TestResult result) {
        contentTask = new ContentReportTask();

        try {
            contentTask.setRequest(result);
            contentThread = new Thread(contentTask);
            contentThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestReporter.class, 1265, e.getMessage(), e);
        }
    }

    /**
     * Goes through StartTask, whose background work only spawns the WebTestReportTask thread, so
     * the network work never runs on the AsyncTask executor itself.
     */
    private void startReport(TestResult result) {
        try {
            StartTask startTask = new StartTask();
            // The raw AsyncTask takes Object varargs, and a TestResult[] passed directly is used
            // as that array, which is why the cast in doInBackground succeeds.
            startTask.execute(new TestResult[]{result});
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestReporter.class, 1246, e.getMessage(), e);
        }
    }

    class StartTask extends AsyncTask {

        /**
         * Assigns the outer reportTask and reportThread fields from the AsyncTask's worker thread
         * and returns at once; "Executed" means only that the thread was started.
         */
        protected String runTest(TestResult... result) {

            TestResult request = result[0];

            reportTask = new WebTestReportTask();
            reportTask.setRequest(request);

            reportThread = new Thread(reportTask);
            reportThread.start();

            return "Executed";
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runTest((TestResult[])objects);
        }
    }

    /**
     * Stores the three page results of a test as one NiaWeb row. Below 310 rows it inserts; at 310
     * or more it overwrites the row with the smallest date value, so the table stays near that
     * size. pageResults needs at least three entries: with fewer, the index error is caught and
     * logged and nothing is written.
     */
    private void saveRecord(TestResult result, String day, String time) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;

        // The row count is taken before this method opens its own database, and it decides insert
        // versus overwrite for the rest of the method.
        int data_count = ResultWebActivity.countRecords(activity);

        try {
            helper = new SpeedDbHelper(activity);
            db = helper.getWritableDatabase();
            String network_name = NetworkInfoHelper.getNetworkType(activity.getApplicationContext());

            long tmpUrl1Bytes = result.pageResults[0].bytesUsed;
            long tmpUrl2Bytes = result.pageResults[1].bytesUsed;
            long tmpUrl3Bytes = result.pageResults[2].bytesUsed;
            float tmpUrl1Time = result.pageResults[0].elapsedSeconds;
            float tmpUrl2Time = result.pageResults[1].elapsedSeconds;
            float tmpUrl3Time = result.pageResults[2].elapsedSeconds;
            String tmpUrl3 = result.pageResults[2].url;

            // Negative byte counts are stored as 0, e.g. -1 becomes 0.
            if (tmpUrl1Bytes <= 0) tmpUrl1Bytes = 0;
            if (tmpUrl2Bytes <= 0) tmpUrl2Bytes = 0;
            if (tmpUrl3Bytes <= 0) tmpUrl3Bytes = 0;
            // Written as !(t > 0) so NaN is also replaced: NaN or -1.5f both become 0.0f.
            if (!(tmpUrl1Time > 0.0f)) tmpUrl1Time = 0.0f;
            if (!(tmpUrl2Time > 0.0f)) tmpUrl2Time = 0.0f;
            if (!(tmpUrl3Time > 0.0f)) tmpUrl3Time = 0.0f;

            // When mGpsResponded is set, only results with mobileMode are saved, and the method
            // returns without reaching the general path below; results without mobileMode are
            // dropped.
            if(NetworkSpeedUtils.mGpsResponded) {
                if(result.mobileMode) {
                    if (data_count < 310) {
                        db.execSQL("INSERT INTO NiaWeb (network, url1_byte, url2_byte, url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ", new Object[]{network_name, String.valueOf(tmpUrl1Bytes), String.valueOf(tmpUrl2Bytes), String.valueOf(tmpUrl3Bytes), String.valueOf(tmpUrl1Time), String.valueOf(tmpUrl2Time), String.valueOf(tmpUrl3Time), tmpUrl3, day + " " + time});
                    } else {
                        // Ascending order by date with limit 1 picks the row with the smallest
                        // date string. If no row comes back, _id stays 0 and the UPDATE targets id
                        // 0.
                        cursor = db.rawQuery("SELECT id, network, url1_byte, url2_byte, url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date FROM NiaWeb  order by date limit 1", null);
                        int _id = 0;
                        while(cursor.moveToNext()) {
                            _id = cursor.getInt(0);
                        }
                        // The new row takes over the oldest row's id, so the count stays put
                        // instead of growing past the cap.
                        db.execSQL("UPDATE NiaWeb SET network=?, url1_byte=?, url2_byte=?, url3_byte=?, url1_elapse=?, url2_elapse=?, url3_elapse=?, url3=?, date=?  where id=" + _id, new Object[]{network_name, String.valueOf(tmpUrl1Bytes), String.valueOf(tmpUrl2Bytes), String.valueOf(tmpUrl3Bytes), String.valueOf(tmpUrl1Time), String.valueOf(tmpUrl2Time), String.valueOf(tmpUrl3Time), tmpUrl3, day + " " + time});
                    }
                }
                return;
            }

            // Same insert-or-overwrite rule as the branch above, used when mGpsResponded is not
            // set, with no mobileMode check.
            if(data_count >= 310) {
                cursor = db.rawQuery("SELECT id, network, url1_byte, url2_byte, url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date FROM NiaWeb  order by date limit 1", null);
                int _id = 0;
                while(cursor.moveToNext()) {
                    _id = cursor.getInt(0);
                }
                db.execSQL("UPDATE NiaWeb SET network=?, url1_byte=?, url2_byte=?, url3_byte=?, url1_elapse=?, url2_elapse=?, url3_elapse=?, url3=?, date=?  where id=" + _id, new Object[]{network_name, String.valueOf(tmpUrl1Bytes), String.valueOf(tmpUrl2Bytes), String.valueOf(tmpUrl3Bytes), String.valueOf(tmpUrl1Time), String.valueOf(tmpUrl2Time), String.valueOf(tmpUrl3Time), tmpUrl3, day + " " + time});
            } else {
                db.execSQL("INSERT INTO NiaWeb (network, url1_byte, url2_byte, url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ", new Object[]{network_name, String.valueOf(tmpUrl1Bytes), String.valueOf(tmpUrl2Bytes), String.valueOf(tmpUrl3Bytes), String.valueOf(tmpUrl1Time), String.valueOf(tmpUrl2Time), String.valueOf(tmpUrl3Time), tmpUrl3, day + " " + time});
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestReporter.class, 192, e.getMessage(), e);
        } finally {
            // Only the last cursor assigned is closed; closing helper and db here means each call
            // opens and releases its own connection.
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Saves first, then picks the reports. mNoticeLoaded starts the page report and also falls
     * through to the content report. Otherwise, with mGpsResponded, mobileMode results get only
     * the page report and the rest only the content report. Without mGpsResponded, only the page
     * report starts.
     */
    public void report(TestResult result) {
        try {
            String day = NetworkSpeedUtils.currentDate();
            String time = NetworkSpeedUtils.currentTime();
            // Runs synchronously on the caller's thread, so the row is written before either
            // report thread starts; an error inside saveRecord is logged there and does not stop
            // the reports.
            saveRecord(result, day, time);

            if (NetworkSpeedUtils.mNoticeLoaded) {
                startReport(result);
            } else {
                if(NetworkSpeedUtils.mGpsResponded) {
                    if(result.mobileMode) {
                        startReport(result);
                        return;
                    }
                } else {
                    startReport(result);
                    return;
                }
            }

            // Reached only when mNoticeLoaded is set, or when mGpsResponded is set and mobileMode
            // is false.
            startContentReport(result);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(WebTestReporter.class, 122, e.getMessage(), e);
        }
    }

    /**
     * Marks the result as successful; this code is sent as connection_success in both reports.
     */
    public void setResultOk(TestResult result) {
        result.resultCode = "OK";
    }

    // 성공 코드면 lastResult를 OK로 두고, 00도 성공 코드도 아니면 true
    public boolean checkNetworkValidation(TestResult result) {
        // Default false covers both the success codes and "00".
        boolean ret = false;

        // Example: "22" sets lastResult to "OK" and returns false; "00" returns false and leaves
        // lastResult as it was; "7" returns true. A null networkCode throws here to the caller,
        // because nothing in this method catches it.
        if (result.networkCode.equals("33") || result.networkCode.equals("44") || result.networkCode.equals("22") || result.networkCode.equals("11") || result.networkCode.equals("55")) {
            result.lastResult = "OK";
        } else {
            if(!result.networkCode.equals("00")) ret = true;
        }

        return ret;
    }

    /**
     * Overwrites any earlier code with the current network type code as a decimal string.
     */
    public void setNetworkCode(TestResult result) {
        result.networkCode = String.valueOf(NetworkInfoHelper.getNetworkTypeCode(activity));
    }

    public void appendNetworkCode(TestResult result) {
        String code = String.valueOf(NetworkInfoHelper.getNetworkTypeCode(activity));
        // Appends by string concatenation, not arithmetic: a networkCode of "1" plus a current
        // code of 2 gives "12".
        result.networkCode = result.networkCode + code;
    }

    /**
     * Builds and sends the page report for pageResults to /report/webtest.do. Every exception is
     * caught and printed, so a failure ends the thread quietly and is not retried.
     */
    private class WebTestReportTask implements Runnable {
        private TestResult request = null;

        public WebTestReportTask() {
        }

        public void setRequest(TestResult request) {
            this.request = request;
        }

        @Override
        public void run() {

            try {
                Context context = activity.getApplicationContext();

                String cell_id = String.valueOf(NetworkInfoHelper.getCellId());
                String device_id = NetworkInfoHelper.getDeviceId();
                String isp_id = NetworkInfoHelper.getOperatorId();
                int network_id = NetworkInfoHelper.getNetworkTypeCode(context);
                // Coordinates default to "0" and stay that way when no last location is known.
                String latitude = "0";
                String longitude = "0";

                // 좌표구하기
                Location location = NetworkInfoHelper.getLastLocation();
                if (location != null) {
                    // Eight decimal places, e.g. 37.5 becomes "37.50000000".
                    latitude = String.format("%.8f", location.getLatitude());
                    longitude = String.format("%.8f", location.getLongitude());
                }

                // 지역 주소 구하기
                String country = "";
                String locality = "";
                String sublocality = "";
                String thoroughfare = "";
                String subThoroughfare = "";
                // With no address, all five address fields are sent as empty strings; with an
                // address, individual getters may still return null.
                Address address = NetworkInfoHelper.getGeocodedAddress(context);
                if (address == null) {
                } else {

                    country = address.getCountryName();
                    locality = address.getAdminArea();

                    // When no admin area is reported, the plain locality and sublocality are used
                    // directly.
                    if (locality == null) {
                        locality = address.getLocality();
                        sublocality = address.getSubLocality();
                    } else {
                        // 특별시, 광역시는 주소 줄을 공백으로 나눠 사용
                        if (locality.contains("서울특별시") || locality.contains("인천광역시") || locality.contains("광주광역시") || locality.contains("대전광역시") || locality.contains("대구광역시") || locality.contains("울산광역시") || locality.contains("부산광역시")) {

                            // The first address line is split on single spaces and tokens 1 and 2
                            // become locality and sublocality. For "A B C D" that gives "B" and
                            // "C". For "A B", index 2 throws, so sublocality is "" and locality is
                            // "B". For "A", locality ends up "".
                            String[] splitedStr = address.getAddressLine(0).split(" ");
                            String tmpLocality = "";
                            try {
                                tmpLocality = splitedStr[1];
                                sublocality = splitedStr[2];
                            } catch (Exception e) {
                                sublocality = "";
                                e.printStackTrace();
                            }
                            locality = tmpLocality;
                        } else {
                            // For other admin areas the admin area stays as locality and the
                            // city-level locality moves into sublocality.
                            sublocality = address.getLocality();
                        }
                    }

                    thoroughfare = address.getThoroughfare();
                    subThoroughfare = address.getSubThoroughfare();
                }

                String registration_id = NetworkSpeedUtils.strDeviceModel;
                String user_info = NetworkSpeedUtils.strISPId;
                String mi_id = "";
                String kiosk_mode = "0";
                // mNoticeData is checked first, so it wins: "2" when it is set, else "1" when
                // mNoticeLoaded is set, else "0".
                if(NetworkSpeedUtils.mNoticeData) kiosk_mode = "2";
                else if(NetworkSpeedUtils.mNoticeLoaded) kiosk_mode = "1";
                String timeline = String.valueOf( WebTestConfig.startTime );

                // With mGpsResponded, mi_id and timeline come from InstrumentSettings instead of
                // the empty default and WebTestConfig.startTime.
                if(NetworkSpeedUtils.mGpsResponded) {
                    mi_id = InstrumentSettings.userInfo;
                    timeline = InstrumentSettings.timeline;
                }

                // The page report reads pageResults; ContentReportTask reads resourceResults from
                // the same TestResult.
                PageResult[] results = request.pageResults;
                int current_count = request.status;

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("kiosk_mode", kiosk_mode));
                params.add(new BasicNameValuePair("start_time", request.startTime));
                params.add(new BasicNameValuePair("end_time", request.endTime));
                params.add(new BasicNameValuePair("timeline", timeline));
                params.add(new BasicNameValuePair("connection_success", request.resultCode));
                params.add(new BasicNameValuePair("network_validation", request.networkCode));
                params.add(new BasicNameValuePair("cell_id", cell_id));
                params.add(new BasicNameValuePair("device_id", device_id));
                params.add(new BasicNameValuePair("current_count", String.valueOf(current_count)));
                params.add(new BasicNameValuePair("network_id", String.valueOf(network_id)));
                params.add(new BasicNameValuePair("isp_id", isp_id));
                params.add(new BasicNameValuePair("country", country));
                params.add(new BasicNameValuePair("locality", locality));
                params.add(new BasicNameValuePair("sublocality", sublocality));
                params.add(new BasicNameValuePair("thoroughfare", thoroughfare));
                params.add(new BasicNameValuePair("subThoroughfare", subThoroughfare));

                // 마지막으로 보낸 url의 번호
                int counter = 0;
                // Entries with an empty url are skipped, but each parameter keeps its array
                // position: for urls "a", "", "c" it sends url_1 and url_3, and counter ends at 3.
                // A null url throws and the outer catch drops the whole report.
                for (int i = 0; i < results.length; i++) {
                    PageResult res = results[i];
                    if (res.url.length() > 0) {
                        Log.d("@@@", "@ReportWeb #" + i + " mUrl:" + res.url + ", mElapse:" + res.elapsedSeconds);

                        long bytes = res.bytesUsed;
                        float elapsed = res.elapsedSeconds;
                        // A result flagged saved is sent with -1 for both bytes and elapsed,
                        // whatever was measured.
                        if (res.saved) {
                            bytes = -1;
                            elapsed = -1;
                        }
                        params.add(new BasicNameValuePair("url_" + (i + 1), res.url));
                        params.add(new BasicNameValuePair("transfer_" + (i + 1), String.valueOf(bytes)));
                        params.add(new BasicNameValuePair("interval_" + (i + 1), String.valueOf(elapsed)));
                        // counter is the position of the last non-empty entry, not the number of
                        // entries sent, so it becomes webtest_array_size.
                        counter = i + 1;
                    }
                }

                // Fixed value 2 for every page report; the content report sends the same.
                int test_network_type = 2;
                params.add(new BasicNameValuePair("webtest_array_size", String.valueOf(counter)));
                params.add(new BasicNameValuePair("test_network_type", String.valueOf(test_network_type)));
                params.add(new BasicNameValuePair("mi_id", mi_id));
                params.add(new BasicNameValuePair("user_info1", registration_id));
                params.add(new BasicNameValuePair("user_info2", user_info));

                // The network type decides which radio block is added: WiFi sends only rssi and
                // signal_level, and any other type sends the telephony fields.
                String networkType = NetworkInfoHelper.getNetworkType(context);
                if (networkType == "WiFi") {
                    WifiInfo wifiInfo = NetworkInfoHelper.getWifiInfo(context);
                    String wifiName = "";
                    String wifiSsid = "";
                    String rssi = "";
                    String localAddr = "";
                    String macAddr = "";
                    String signalLevel = "";

                    // With no WifiInfo, rssi and signal_level go out as empty strings.
                    if (wifiInfo != null) {
                        wifiName = wifiInfo.getBSSID();
                        wifiSsid = wifiInfo.getSSID();
                        rssi = String.valueOf(wifiInfo.getRssi());
                        localAddr = NetworkInfoHelper.intToIp(wifiInfo.getIpAddress());
                        macAddr = wifiInfo.getMacAddress();
                        signalLevel = String.valueOf(NetworkInfoHelper.rssiToLevel(wifiInfo.getRssi()));
                    }
                    params.add(new BasicNameValuePair("rssi", rssi));
                    params.add(new BasicNameValuePair("signal_level", signalLevel));
                } else {
                    String network_type = "";
                    String network_country_iso = "";
                    String network_operator = "";
                    String network_operator_name = "";
                    String is_gsm = "";
                    String signal_strength = "";
                    String signal_level = "";

                    // Each telephony field stays empty when no TelephonyManager is available;
                    // is_gsm is the text "true" or "false".
                    TelephonyManager tm = NetworkInfoHelper.getTelephonyManager();
                    if (tm != null) {
                        network_type = String.valueOf(tm.getNetworkType());
                        network_country_iso = tm.getNetworkCountryIso();
                        network_operator = tm.getNetworkOperator();
                        network_operator_name = tm.getNetworkOperatorName();
                        is_gsm = (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? "true" : "false");
                    }

                    // signal_strength comes from the GSM reading and signal_level from the CDMA
                    // dBm passed through rssiToLevel.
                    SignalStrength ss = NetworkInfoHelper.getSignalStrength();
                    if (ss != null) {
                        signal_strength = String.valueOf(ss.getGsmSignalStrength());
                        signal_level = String.valueOf(NetworkInfoHelper.rssiToLevel(ss.getCdmaDbm()));
                    }

                    params.add(new BasicNameValuePair("network_type", network_type));
                    params.add(new BasicNameValuePair("network_country_iso", network_country_iso));
                    params.add(new BasicNameValuePair("network_operator", network_operator));
                    params.add(new BasicNameValuePair("network_operator_name", network_operator_name));
                    params.add(new BasicNameValuePair("is_gsm", is_gsm));
                    params.add(new BasicNameValuePair("signal_strength", signal_strength));
                    params.add(new BasicNameValuePair("signal_level", signal_level));
                }

                // use_item carries InstrumentSettings.repeatCount and country_Code carries
                // NetworkSpeedUtils.serviceType, both as decimal strings.
                String useItem = String.valueOf(InstrumentSettings.repeatCount);
                String country_Code = String.valueOf(NetworkSpeedUtils.serviceType);

                params.add(new BasicNameValuePair("use_item", useItem));
                params.add(new BasicNameValuePair("country_Code", country_Code));
                params.add(new BasicNameValuePair("latitude", latitude));
                params.add(new BasicNameValuePair("longitude", longitude));
                // lastResult is "OK" only if checkNetworkValidation saw a success code on this
                // result.
                params.add(new BasicNameValuePair("transfer_completion", request.lastResult));

                if (NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded) {
                    int kioskMode = InstrumentSettings.currentCount;
                }

                // The signal value depends on the network name. LTE uses the first speedStats rsrp
                // if there is one, WCDMA uses pingStats.activesetRscp, and 5G or ENDC use the
                // first webStats rsrp. Any other name sends 0.
                float rsrpVaule = 0;
                try {
                    if (NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("LTE") && NetworkInfoHelper.mobileQualityInfo.speedStats.rsrps.length > 0) {
                        rsrpVaule = NetworkInfoHelper.mobileQualityInfo.speedStats.rsrps[0];
                    } else if (NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("WCDMA")) {
                        rsrpVaule = NetworkInfoHelper.mobileQualityInfo.pingStats.activesetRscp;
                    } else if (NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("5G") || NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")) {
                        if (NetworkInfoHelper.mobileQualityInfo.webStats.rsrps.length > 0) {
                            rsrpVaule = NetworkInfoHelper.mobileQualityInfo.webStats.rsrps[0];
                        }
                    }
                    // Formatted to two decimals, e.g. -95.5 becomes "-95.50". The add sits inside
                    // the try, so if mobileQualityInfo or one of its fields is null the exception
                    // skips the rsrp parameter entirely while the report still goes out.
                    params.add(new BasicNameValuePair("rsrp", String.format("%.2f", rsrpVaule)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // OS name is sent as e.g. "Android (13)", and the device model goes out unchanged.
                params.add(new BasicNameValuePair("smt_istr_os_nm", "Android (" + Build.VERSION.RELEASE + ")"));
                params.add(new BasicNameValuePair("smt_istr_mdl_nm", Build.MODEL));

                // Produces one name=value&name=value string with UTF-8 percent-encoding; the whole
                // string is then Base64-encoded into the single nia parameter.
                String webMessage = URLEncodedUtils.format(params, "utf-8");
                String base64 = NetworkSpeedUtils.base64Encode(webMessage);

                String serverIp = NetworkSpeedUtils.reportServerIp;
                String serverPort = NetworkSpeedUtils.reportServerPort;
                // mNoticeLoaded sends to the quality server's address and port instead of the
                // default report server, and the content report uses the same rule.
                if (NetworkSpeedUtils.mNoticeLoaded) {
                    serverIp = NetworkSpeedUtils.reportQualityIp;
                    serverPort = NetworkSpeedUtils.reportQualityPort;
                }

                String ipcWebUrl = "http://" + serverIp + ":" + serverPort + "/report/webtest.do";
                Log.d("@@@", "ipcWebUrl:" + ipcWebUrl);

                HttpGet getRequest = new HttpGet(ipcWebUrl + "?nia=" + base64);
                HttpClient client = createHttpClient();
                // The response is not read or checked; the report counts as sent once execute
                // returns.
                client.execute(getRequest);

                Log.d("@@@", "@@@ webMessage:" + webMessage);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends the content report for resourceResults to /report/contentweb.do. Unlike the
     * page report it leaves out kiosk_mode, the radio fields, rsrp and the OS and model names, and
     * adds a speed value per URL. Only IOException is caught here, so a runtime exception such as
     * a null url propagates out of run().
     */
    private class ContentReportTask implements Runnable {
        private TestResult request = null;

        public ContentReportTask() {
        }

        public void setRequest(TestResult request) {
            this.request = request;
        }

        @Override
        public void run() {

            try {
                Context context = activity.getApplicationContext();

                String cell_id = String.valueOf(NetworkInfoHelper.getCellId());
                String device_id = NetworkInfoHelper.getDeviceId();
                String isp_id = NetworkInfoHelper.getOperatorId();
                int network_id = NetworkInfoHelper.getNetworkTypeCode(context);
                String latitude = "0";
                String longitude = "0";

                // 좌표구하기
                Location location = NetworkInfoHelper.getLastLocation();
                if (location != null) {
                    latitude = String.format("%.8f", location.getLatitude());
                    longitude = String.format("%.8f", location.getLongitude());
                }

                // 지역 주소 구하기
                String country = "";
                String locality = "";
                String sublocality = "";
                String thoroughfare = "";
                String subThoroughfare = "";
                Address address = NetworkInfoHelper.getGeocodedAddress(context);
                if (address == null) {
                } else {

                    country = address.getCountryName();
                    locality = address.getAdminArea();

                    if (locality == null) {
                        locality = address.getLocality();
                        sublocality = address.getSubLocality();
                    } else {
                        // 특별시, 광역시는 주소 줄을 공백으로 나눠 사용
                        if (locality.contains("서울특별시") || locality.contains("인천광역시") || locality.contains("광주광역시") || locality.contains("대전광역시") || locality.contains("대구광역시") || locality.contains("울산광역시") || locality.contains("부산광역시")) {

                            String[] splitedStr = address.getAddressLine(0).split(" ");
                            String tmpLocality = "";
                            try {
                                tmpLocality = splitedStr[1];
                                sublocality = splitedStr[2];
                            } catch (Exception e) {
                                sublocality = "";
                                e.printStackTrace();
                            }
                            locality = tmpLocality;
                        } else {
                            sublocality = address.getLocality();
                        }
                    }

                    thoroughfare = address.getThoroughfare();
                    subThoroughfare = address.getSubThoroughfare();
                }

                String registration_id = NetworkSpeedUtils.strDeviceModel;
                String user_info = NetworkSpeedUtils.strISPId;
                String mi_id = "";
                // Same timeline and mi_id rule as the page report: WebTestConfig.startTime by
                // default, InstrumentSettings values when mGpsResponded is set.
                String timeline = String.valueOf( WebTestConfig.startTime );

                if(NetworkSpeedUtils.mGpsResponded) {
                    mi_id = InstrumentSettings.userInfo;
                    timeline  = InstrumentSettings.timeline;
                }

                PageResult[] results = request.resourceResults;
                int current_count = request.status;

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("start_time", request.startTime));
                params.add(new BasicNameValuePair("end_time", request.endTime));
                params.add(new BasicNameValuePair("timeline", timeline));
                params.add(new BasicNameValuePair("connection_success", request.resultCode));
                params.add(new BasicNameValuePair("network_validation", request.networkCode));
                params.add(new BasicNameValuePair("cell_id", cell_id));
                params.add(new BasicNameValuePair("device_id", device_id));
                params.add(new BasicNameValuePair("current_count", String.valueOf(current_count)));
                params.add(new BasicNameValuePair("network_id", String.valueOf(network_id)));
                params.add(new BasicNameValuePair("isp_id", isp_id));
                params.add(new BasicNameValuePair("country", country));
                params.add(new BasicNameValuePair("locality", locality));
                params.add(new BasicNameValuePair("sublocality", sublocality));
                params.add(new BasicNameValuePair("thoroughfare", thoroughfare));
                params.add(new BasicNameValuePair("subThoroughfare", subThoroughfare));

                // Numbering here is consecutive over the non-empty entries: for urls "a", "", "c"
                // it sends url_1 and url_2, and webtest_array_size is 2.
                int counter = 0;
                for (int i = 0; i < results.length; i++) {
                    PageResult res = results[i];
                    if (res.url.length() > 0) {
                        counter++;

                        long bytes = res.bytesUsed;
                        float elapsed = res.elapsedSeconds;
                        float throughput = res.throughput;
                        // saved entries send -1 for bytes, elapsed and throughput alike.
                        if (res.saved) {
                            bytes = -1;
                            elapsed = -1;
                            throughput = -1;
                        }
                        params.add(new BasicNameValuePair("url_" + (counter), res.url));
                        params.add(new BasicNameValuePair("transfer_" + (counter), String.valueOf(bytes)));
                        params.add(new BasicNameValuePair("interval_" + (counter), String.valueOf(elapsed)));
                        params.add(new BasicNameValuePair("speed_" + (counter), String.valueOf(throughput)));
                    }
                }

                int test_network_type = 2;
                params.add(new BasicNameValuePair("webtest_array_size", String.valueOf(counter)));
                params.add(new BasicNameValuePair("test_network_type", String.valueOf(test_network_type)));
                params.add(new BasicNameValuePair("mi_id", mi_id));
                params.add(new BasicNameValuePair("user_info1", registration_id));
                params.add(new BasicNameValuePair("user_info2", user_info));

                String useItem = String.valueOf(InstrumentSettings.repeatCount);
                params.add(new BasicNameValuePair("use_item", useItem));

                // Coordinates and transfer_completion are sent only when mNoticeLoaded or
                // mGpsResponded is set; otherwise these keys are absent from the content report.
                if (NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded) {
                    params.add(new BasicNameValuePair("latitude", latitude));
                    params.add(new BasicNameValuePair("longitude", longitude));
                    params.add(new BasicNameValuePair("transfer_completion", request.lastResult));
                    int kioskMode = InstrumentSettings.currentCount;
                }

                String webMessage = URLEncodedUtils.format(params, "utf-8");
                String base64 = NetworkSpeedUtils.base64Encode(webMessage);

                String serverIp = NetworkSpeedUtils.reportServerIp;
                String serverPort = NetworkSpeedUtils.reportServerPort;
                if (NetworkSpeedUtils.mNoticeLoaded) {
                    serverIp = NetworkSpeedUtils.reportQualityIp;
                    serverPort = NetworkSpeedUtils.reportQualityPort;
                }

                // Same host and port choice as the page report; only the path differs.
                String ipcWebUrl = "http://" + serverIp + ":" + serverPort + "/report/contentweb.do";

                HttpGet getRequest = new HttpGet(ipcWebUrl + "?nia=" + base64);
                HttpClient client = createHttpClient();
                // Fire and forget as in the page report: the response is ignored and a failure is
                // only printed.
                client.execute(getRequest);

                Log.d("@@@", "@@@ webDownMessage:" + webMessage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
