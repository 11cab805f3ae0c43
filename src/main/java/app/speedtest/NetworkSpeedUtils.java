/*
 * Holds process-wide state in public static fields: server addresses, country and operator codes,
 * loading flags and location names, plus the helpers that fill them. getOperatorName maps the mcc
 * field, or a nonzero testMcc, to serviceType and opType. getNetworkInfo, getCountry and
 * checkLocation branch on those values. Each fetch method starts a thread that sends one Apache
 * HttpClient GET to the info server, splits the text reply into key=value fragments, and writes
 * the values into AppConfig or into the fields here. Completion is signalled through flags such as
 * mSpeedLoaded, mIsReady and infoLoaded, or through a message posted to MainActivity.uiHandler.
 * The rest are preference, toast, date, Base64 and rate/percentage helpers.
 */
package app.speedtest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralronix.main.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

import config.AppConfig;
import device.DeviceInfo;
import app.wifi.AppExitHelper;
import logging.ErrorLogger;
import rotation.RotationCounter;
import storage.ConfigHolder;

/**
 * Every member is static and the class is declared abstract, so it is used only through the class
 * name; threads started here write fields that other code reads directly.
 */
public abstract class NetworkSpeedUtils
{
	public static int serverMode = 2;
	
    public static ConfigHolder dbConfig;
    
    /**
     * Tag for most debug output in this class; a few calls log under "@@@" or "test" instead.
     */
    private static final String logTag = "l";
        
    /*
     * 네트워크 종류
     */
    public static String network_detail = "";
    public static final String[] network_param = { "none", "3G", "WiFi", "LTE", "LTE-A", "5G" };
        
    /*
     * 접속 서버 정보
     */
    public static int testmode = 0;
    public static String serverAddr = "";
    /**
     * Set by getOperatorName: 410 for domestic, 840, 826 or 392 for the three listed countries,
     * and 999 for any other MCC; it is -1 until that method runs.
     */
    public static int serviceType = -1;
    public static int showSetupInfo = 1;
    public static int nRefreshTime = 50;
    public static int allowTestServer = 3;
    public static int allowMetroTest = 3;
    public static int allowWifiTest = 0;
    public static int joinAllowed = 0;
    public static int allowLaunchVer1 = 1;
    public static int showMode = 1;
    public static String changeMarker = "CHANGE!";
    /**
     * Stays null until getNetworkInfo parses ReportIP and ReportPort; sendDeviceInfo builds its
     * URL from this pair, so that lookup needs to finish first.
     */
    public static String reportServerIp = null;
    public static String reportQualityIp = null;
    /**
     * Filled from StatIp and StatPort by getNetworkInfo; the three QoS URLs are rebuilt from this
     * pair.
     */
    public static String statServerIp = null;
    /**
     * Host used by the info-server requests. getNoticeMessage, getEventMessage, getDeviceMbps and
     * getNetworkInfo reset it to the default host, or to the backup address with ":20190" appended
     * when testInfoServer is 1, so the value may already carry a port.
     */
    public static String infoServerIp = "speed.example";
    public static String infoServerDefaultIp = "speed.example";
    public static String infoServerBackupIp = "203.0.113.70";
    public static String reportServerPort = null;
    public static String reportQualityPort = null;
    public static String statServerPort = null;
    /**
     * Only fetchServerDate puts this into a URL. The other requests use infoServerIp alone, so
     * with the default host they go to HTTP's default port.
     */
    public static String infoServerPort = "8088";
    /**
     * Built at class load from null host and port; getNetworkInfo rebuilds all three QoS URLs once
     * it has a reply or a non-200 status.
     */
    public static String qosUrl = qosUrlUpdate(null, null); 
    public static String qosMainUrl = qosMainUrlUpdate(statServerIp, statServerPort);
    public static String qosSubUrl = qosSubUrlUpdate(statServerIp, statServerPort);
    public static String eventUrl = "http://speed.example/mobile/event.asp";
    /**
     * Loaded from the "test_info_server" preference by readNetworkOperator; 1 selects the backup
     * server and any other value selects the default host.
     */
    public static int testInfoServer = 0;
    
    public static boolean mIsLoadedNoticeData = false;
    public static boolean mIsShowedNoticeDialog = false;
    
    public static boolean mIsInited = false;
    public static boolean mNoticeLoaded = false;
    public static boolean mNoticeData = false;
    /**
     * getNetworkInfo sets this to true after a reply, whether or not it was 200, and also after a
     * parse failure, but not when the request itself throws.
     */
    public static boolean mSpeedLoaded = true;
    public static boolean mLocalityLoaded = false;
    public static boolean mGpsResponded = false;
    /**
     * Set to true by getNoticeMessage, getDomesticNearbySpeedPara and getDeviceMbps when they
     * finish with a reply; nothing here sets it back to false.
     */
    public static boolean mIsReady = true;
    
    public static Timer checkTimer = null;
    public static long delayCheckTimer = 200;
	
    public static String strDeviceModel = "";
    public static String strISPId = "";
    
    /**
     * The one Toast that showToast and showToast2 re-text; while it is null those methods show
     * nothing, so createToast has to run first.
     */
    private static Toast toast = null;
    
    public static boolean isStartpage = false;
    
    public static String allowUserJoin = "no";
    public static int rawDataMode = 1;
    
    // betaDateCompare 기준일 (월 값은 Calendar 기준으로 0부터 시작)
    public static int nCheckDateYear = 2015;
    public static int nCheckDateMonth = 11;
    public static int nCheckDateDay = 31;
	
    public static boolean isExpired = false;
	
    /**
     * activityFinish finishes this activity only when it is non-null.
     */
    private static MainActivity tmpActivity = null;
	
    public static DeviceInfo deviceInfo = null;
	
    public static boolean bGPSEnabled = false;
	
    public static boolean isAddressLoaded = false;
    
    /**
     * getOperatorName reads this value and rewrites 9999 to 450. readNetworkOperator returns an
     * MCC but does not store it here, so the caller must assign it.
     */
    public static int mcc = 0;
    /**
     * Loaded from the "test_code_mmc" preference; any nonzero value replaces mcc in
     * getOperatorName.
     */
    public static int testMcc = 0;
    public static String opType = "8";
    /**
     * Page name chosen by getOperatorName: "lte.jsp" for domestic, "lte_jp.jsp" for 440–441, and
     * "lte_en.jsp" for every other MCC.
     */
    public static String serviceBaseUri = "lte.jsp";
    /**
     * getNetworkInfo copies opType and serviceType here when it builds a request, so this pair
     * records what the last server lookup was made for. At class load the pair starts from the
     * initial "8" and -1.
     */
    public static String opType_Old = opType;
    public static int serviceType_Old = serviceType;
    /**
     * Filled by readNetworkOperator from NetworkInfoHelper.getDeviceId; it keeps its previous
     * value, at first empty, when that call throws.
     */
    public static String IMEI = "";
    public static int gotoPageNum = 1;
    public static int themeKind = 0;
	
    public static final String[] digits_country = {
		"충청남도 연기군 소정면",
		"청청남도 연기군 전의면",
		"충청남도 연기군 전동면",
		"충청남도 연기군 조치원읍",
		"충청남도 연기군 서면",
		"충청남도 연기군 동면",
		"충청남도 연기군 남면",
		"충청남도 공주시 장기면",
		"충청북도 청원군 부용면"
    };
	
    /**
     * Filled by getCountry and checkLocation. getDomesticNearbySpeedPara always sends the country,
     * and adds locality and sublocality only when localityName is non-empty.
     */
    public static String countryName = "";
    public static String localityName = "";
    public static String subLocality = "";
	
    public static int[] testCounts = new int[20];
	
    public static ArrayList<String> historyData = new ArrayList<String>();
    
    public static 	ArrayList<String> resultArray = new ArrayList<String>();
    
    public static String serviceKey = "YOUR_SERVICE_KEY";
    
    /**
     * Counts getNetworkInfo calls up to 3; each of those first three calls uses
     * ispIPCall_2019.asp, whatever the service type.
     */
    public static int isp_retryCount = 0;

    // Flags and settings shared by the screens
    public static boolean infoLoaded = false;
    public static boolean fontScaled = false;
    public static boolean modeAllowed = false;
    public static boolean testRunning = false;
    public static boolean networkAllowed = false;
    public static int mode = 1;
    public static int retryCount = 3;
    public static int maxRetries = 3;
    public static long refreshIntervalMs = 200;
    public static int sampleSize = 1;
    public static int reportEnabled = 1;
    public static int reportState = 0;
    public static String lteaDevice = "";
    /** The history tab's screen: "" the result tabs, "common" the combined list, "qos" the QoS history page, "coverage" the coverage page. */
    public static String historyOption = "";
    
    /**
    * 
    * 메인 엑티비티 설정값 로딩
    * 
    * @param ctx 컨텍스트, 엑티비티
    */
    public static void initData(final Context ctx)
    {
        // The steps run in order inside one try. If one throws, the later steps are skipped and
        // mIsInited stays false; if that happens before createToast, showToast has no toast to
        // show.
        try {
            NetworkInfoHelper.fetchExternalIp();

            NetworkInfoHelper.init(ctx);

            NetworkInfoHelper.startLocationUpdates(ctx);

            // 다른 설정 값
            allowWifiTest = getIntData(ctx, "network_allow");
            // Keys that were never stored read as 0 through getIntData, so both switches are off
            // until something saves them.
            joinAllowed = getIntData(ctx, "allow_join");
        
            // 테마 설정 값
            themeKind = getIntData(ctx, "thema_kind");
			
            //default theme
            if(themeKind == 0){
                // A missing "thema_kind" key reads as 0, so a first launch gets theme 1.
                themeKind = 1;
            }
			 
            // 측정 서버 정보
            getNetworkInfo(ctx);

            // 토스트 메세지 생성
            createToast(ctx);
			
            // At this point getNetworkInfo has only started its thread, so server addresses and
            // mSpeedLoaded may still be pending when mIsInited turns true.
            mIsInited = true;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.logError(NetworkSpeedUtils.class, 656, e.getMessage(), e);
        }
    } 
	
    /**
     * 토스트 생성
     */
    public static void createToast(Context ctx)
    {
        // An empty short toast; showToast and showToast2 replace its text on each call, and
        // calling this again binds a new toast to the given context.
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
    }
    
	/**
	 * 단말 정보 전송
	 */
	public static void sendDeviceInfo(final Context ctx)
	{
		// Fire-and-forget: the response is not read, and any failure is only printed, not logged
		// through ErrorLogger.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String sID = NetworkInfoHelper.getDeviceId();
					String sModel = NetworkInfoHelper.getModel();
					String sOS = NetworkInfoHelper.getOsVersion();
					String sDate = currentDate() + " " + currentTime();
					
					ArrayList subs = new ArrayList();
					
					subs.add(new BasicNameValuePair("device_id", sID));
					subs.add(new BasicNameValuePair("device_os", sOS));
					subs.add(new BasicNameValuePair("device_kind", sModel));
					subs.add(new BasicNameValuePair("timestamp", sDate));
					Log.d("@@@", "subs:"+subs);
					
					// The form-encoded string, e.g.
					// device_id=…&device_os=…&device_kind=…&timestamp=…, is then Base64-encoded
					// URL-safe without line breaks, so it travels as the single nia query value.
					String params = URLEncodedUtils.format(subs, "utf-8");
					params = base64Encode(params);
					
					// Uses reportServerIp and reportServerPort as they stand when the thread runs;
					// they come from getNetworkInfo.
					String subsUrl = "http://" + reportServerIp + ":" + reportServerPort + "/report/deviceinfo.do";
 	                Log.d("@@@", "subsUrl:"+subsUrl);
                
					HttpGet httpGet = new HttpGet(subsUrl + "?nia=" + params);
					HttpClient httpClient = new DefaultHttpClient();
					// Every request in this class sets the same two parameters: no Expect:
					// 100-continue handshake, and a 5000 ms limit on opening the connection.
					// Reading the reply has no limit set here.
					httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
						
					httpClient.execute(httpGet);
					// Releases the client's connections; it is skipped when execute throws,
					// because control jumps to the catch.
					httpClient.getConnectionManager().shutdown();
					Log.d("@@@", "Request:"+subsUrl + "?nia=" + params);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    
	/**
	 * 공지 데이터 로딩
	 */
    public static void getNoticeMessage(Context ctx)
	{
        new Thread(new Runnable()
        {
            @Override
            public void run()
			{
                try
				{
					ArrayList params = new ArrayList();
					
					// Picks the info server before each request. Mode 1 folds the backup port into
					// infoServerIp, while the default host carries no port.
					if (testInfoServer == 1)
					{
						infoServerPort = "20190";
						infoServerIp = infoServerBackupIp + ":" + infoServerPort;
					}
					else
					{
						infoServerIp = infoServerDefaultIp;
						infoServerPort = "8088";
					}
					
                    // Only infoServerIp goes into the URI; the infoServerPort value set just above
                    // is not used here.
                    String uri = "http://" + infoServerIp + "/mobile/noticeMessage.asp";
			        Log.d(logTag, "notice uri=" + uri);
					
                    HttpGet request = new HttpGet(uri);
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					
                    HttpResponse response = httpClient.execute(request);
			        InputStream is = response.getEntity().getContent();
			        Log.d(logTag, "speed response=" + response.getStatusLine().getStatusCode());
					
			        // On a non-200 status the notice slots are left untouched and mIsReady is
			        // still raised, so a waiting caller moves on.
			        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
					{
						is.close();
						mIsReady = true;
						return;
					}
					
			        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			        StringBuilder str = new StringBuilder();
			        String line = null;
			        
			        // Lines of two characters or fewer are dropped before parsing, which also
			        // removes blank lines.
			        while ((line = in.readLine()) != null)
					{
						if (line.length() <= 2) continue;
			            str.append(line + "\n");
			        }
			        is.close();
					
                    String result = str.toString();
			        Log.d(logTag, "result={\n" + result + "\n}");
					
					try
					{
						String datas[] = result.split("\n");
						// The Korean slot is cleared first, so the notice message is posted only
						// when this reply sets it again. The other two slots keep any earlier text
						// when their keys are missing.
						AppConfig.noticeMessages[0] = "";
						for (int i=0; i<datas.length; i++)
						{
							// Lines without '=' are skipped. The key test uses indexOf on the part
							// before the first '=', so a key may carry extra text around it.
							if (datas[i].indexOf("=")==-1) continue;
							String[] subs = datas[i].split("=");
							if (subs[0].indexOf("MessageKOR")!=-1)
							{
								// The value is everything after the first '=' minus the line's
								// last four characters; for example, a line
								// "MessageKOR=Notice1234" yields "Notice". A value shorter than
								// four characters throws StringIndexOutOfBoundsException, which
								// the inner catch logs, and the remaining lines are not read.
								String sub = datas[i].substring(datas[i].indexOf("=")+1, datas[i].length()-4);
								// Turns each literal backslash-n pair in the server text into a
								// real line break.
								AppConfig.noticeMessages[0] = sub.replace("\\n", "\n");
							}
							else if (subs[0].indexOf("MessageUSA")!=-1)
							{
								String sub = datas[i].substring(datas[i].indexOf("=")+1, datas[i].length()-4);
								AppConfig.noticeMessages[1] = sub.replace("\\n", "\n");
							}
							else if (subs[0].indexOf("MessageJPN")!=-1)
							{
								String sub = datas[i].substring(datas[i].indexOf("=")+1, datas[i].length()-4);
								AppConfig.noticeMessages[2] = sub.replace("\\n", "\n");
							}
						}
						
						// Message what=3 asks the UI handler to show the notice; nothing is posted
						// when the Korean text is empty.
						if (!AppConfig.noticeMessages[0].equals(""))
							MainActivity.uiHandler.sendMessage(Message.obtain(MainActivity.uiHandler, 3, 0, 0));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ErrorLogger.logError(NetworkSpeedUtils.class, 604, e.getMessage(), e);
					}
                }
				catch (ClientProtocolException ce)
                {
		            ce.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 625, ce.getMessage(), ce);
					// A network failure returns before mIsReady is set, unlike the non-200 path.
					return;
		        }
				catch (IOException ioe)
				{
		            ioe.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 628, ioe.getMessage(), ioe);
					return;
			    }
				
                // Reached after parsing, even when the inner catch swallowed a parse error.
                mIsReady = true;
            }
        }).start();
    }
    
    /**
     * Same request and parsing pattern as getNoticeMessage, with three differences: the whole text
     * after the first '=' is kept, what=4 is posted, and mIsReady is never touched.
     */
    public static void getEventMessage(Context ctx)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String result = "";
                ArrayList params = new ArrayList();
                try
				{
					if (testInfoServer == 1)
					{
						infoServerPort = "20190";
						infoServerIp = infoServerBackupIp + ":" + infoServerPort;
					}
					else
					{
						infoServerIp = infoServerDefaultIp;
						infoServerPort = "8088";
					}
					
                    String uri = "http://" + infoServerIp + "/mobile/noticeEvent.asp";
			        Log.d(logTag, "event uri=" + uri);
					
                    HttpGet request = new HttpGet(uri);
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					
                    HttpResponse response = httpClient.execute(request);
			        InputStream is = response.getEntity().getContent();
			        Log.d(logTag, "event response=" + response.getStatusLine().getStatusCode());
					
			        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
					{
						is.close();
						return;
					}
					
			        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			        StringBuilder str = new StringBuilder();
			        String line = null;
			        while ((line = in.readLine()) != null)
					{
						if (line.length()<=2) continue;
			            str.append(line + "\n");
			        }
			        is.close();
					
                    result = str.toString();
			        Log.d(logTag, "result={\n" + result + "\n}");

					try
					{
						String datas[] = result.split("\n");
						AppConfig.eventMessages[0] = "";
						for (int i=0; i<datas.length; i++)
						{
							if (datas[i].indexOf("=")==-1)
							{
								continue;
							}
	
							String[] subs = datas[i].split("=");
							if (subs[0].indexOf("EventKOR")!=-1)
							{
								String dataStr = datas[i];
								int startFrom = dataStr.indexOf("=");
								// Unlike the notice parser, nothing is trimmed from the end, so
								// "EventKOR=abc" gives "abc".
								String sub = datas[i].substring(startFrom + 1, datas[i].length());
								AppConfig.eventMessages[0] = sub.replace("\\n", "\n");
							}
							else if (subs[0].indexOf("EventUSA")!=-1)
							{
								int startFrom = datas[i].indexOf("=");
								String sub = datas[i].substring(startFrom + 1, datas[i].length());
								AppConfig.eventMessages[1] = sub.replace("\\n", "\n");
							}
							else if (subs[0].indexOf("EventJPN")!=-1)
							{
								int startFrom = datas[i].indexOf("=");
								String sub = datas[i].substring(startFrom + 1, datas[i].length());
								AppConfig.eventMessages[2] = sub.replace("\\n", "\n");
							}
						}
						
						if (!AppConfig.eventMessages[0].equals(""))
							MainActivity.uiHandler.sendMessage(Message.obtain(MainActivity.uiHandler, 4, 0, 0));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ErrorLogger.logError(NetworkSpeedUtils.class, 604, e.getMessage(), e);
					}
                }
				catch (ClientProtocolException ce)
				{
		            ce.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 625, ce.getMessage(), ce);
		        }
				catch (IOException ioe)
				{
		            ioe.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 628, ioe.getMessage(), ioe);
			    }
            }
        }).start();
    }
    
    
    /**
     * Does not reselect the info server; it uses infoServerIp as the last request left it.
     */
    public static void getDomesticNearbySpeedPara(Context ctx)
	{
		new Thread(new Runnable()
        {
            @Override
            public void run()
            {
				String result = "";
                ArrayList params = new ArrayList();
				 
                try
				{
					// The country is always sent. Locality and sublocality are added together only
					// when a locality is known, so the server gets either one key or three.
					params.add(new BasicNameValuePair("country", countryName));
					if (!localityName.equals(""))
					{						
						params.add(new BasicNameValuePair("locality", localityName));
						params.add(new BasicNameValuePair("sublocality", subLocality));
					}
						
					String query = URLEncodedUtils.format(params, "UTF-8");
                    String uri = "http://" + infoServerIp + "/mobile/speedCall_2020.asp";
			        Log.d(logTag, "nearby speed uri=" + uri + "?" + query);
					
                    HttpGet request = new HttpGet(uri + "?" + query);
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					
                    HttpResponse response = httpClient.execute(request);
			        InputStream is = response.getEntity().getContent();
			        Log.d(logTag, "nearby speed response=" + response.getStatusLine().getStatusCode());
					
					if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
					{
						is.close();
						mIsReady = true;
						return;
					}
					
			        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			        StringBuilder str = new StringBuilder();
			        String line = null;
			        while ((line = in.readLine()) != null)
					{
						// Only empty lines are dropped here, not the short lines that the notice
						// and event parsers skip.
						if (line.length()==0) continue;
			            str.append(line + "\n");
			        }
			        is.close();
					
                    result = str.toString();
			        Log.d(logTag, "result={\n" + result + "\n}");
					
					try
					{
                        // The reply is split on "<br>" rather than on line breaks, so a fragment
                        // can hold text from more than one line.
                        String datas[] = result.split("<br>");
                        String value="";
                        for(int i=0; i<datas.length; i++)
                        {
                            // Only the text between the first and second '=' is kept; "K=1.5=2"
                            // gives "1.5". A fragment with no value gives "", and
                            // Float.parseFloat("") throws NumberFormatException. The inner catch
                            // then ends the loop, and later keys keep their previous values.
                            if(datas[i].split("=").length > 1)
                                value = datas[i].split("=")[1];
                            else
                                value = "";
                            
							// Index layout, shared by domesticAvgSpeeds and nearbyAvgSpeeds: 0/1
							// are 5G down/up, 2/3 LTE, 4/5 WiFi, and 6/7 3G.
							if(datas[i].contains("DomasticAvgSpeed5GDn")){
								// Float.parseFloat trims surrounding whitespace, so a newline
								// added while reading the reply does not break the parse.
								AppConfig.domesticAvgSpeeds[0] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeed5GUp")){
								AppConfig.domesticAvgSpeeds[1] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeedLteDn")){
								AppConfig.domesticAvgSpeeds[2] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeedLteUp")){
								AppConfig.domesticAvgSpeeds[3] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeedWifiDn")){
								AppConfig.domesticAvgSpeeds[4] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeedWifiUp")){
								AppConfig.domesticAvgSpeeds[5] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeed3gDn")){
								AppConfig.domesticAvgSpeeds[6] = Float.parseFloat(value);
							}
							else if(datas[i].contains("DomasticAvgSpeed3gUp")){
								AppConfig.domesticAvgSpeeds[7] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeed5GDn") ||
								datas[i].contains("NearbyAvgSpeed5gDn"))
							{
								AppConfig.nearbyAvgSpeeds[0] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeed5GUp") ||
								datas[i].contains("NearbyAvgSpeed5gUp"))
							{
								AppConfig.nearbyAvgSpeeds[1] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeedLteDn")){
								AppConfig.nearbyAvgSpeeds[2] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeedLteUp")){
								AppConfig.nearbyAvgSpeeds[3] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeedWifiDn")){
								AppConfig.nearbyAvgSpeeds[4] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeedWifiUp")){
								AppConfig.nearbyAvgSpeeds[5] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeed3gDn")){
								AppConfig.nearbyAvgSpeeds[6] = Float.parseFloat(value);
							}
							else if(datas[i].contains("NearbyAvgSpeed3gUp")){
								AppConfig.nearbyAvgSpeeds[7] = Float.parseFloat(value);
							}
                        }
                        
                        Log.d(logTag, 
							"5G Domastic AvgSpeed " + 
							"Speed[0]:" + AppConfig.domesticAvgSpeeds[0] + 
							" Speed[1]:" + AppConfig.domesticAvgSpeeds[1] +
							" NearbyAvg " +
							"Speed[0]:" + AppConfig.nearbyAvgSpeeds[0] +
							" NearbyAvg Speed[1]:" + AppConfig.nearbyAvgSpeeds[1]
						);
                        Log.d(logTag, 
							"LTE Domastic AvgSpeed " + 
							"Speed[2]:" + AppConfig.domesticAvgSpeeds[2] + 
							" Speed[3]:" + AppConfig.domesticAvgSpeeds[3] +
							" NearbyAvg " +
							"Speed[2]:" + AppConfig.nearbyAvgSpeeds[2] +
							" NearbyAvg Speed[3]:" + AppConfig.nearbyAvgSpeeds[3]
						);
                        Log.d(logTag, 
							"WIFI Domastic AvgSpeed " + 
							"Speed[4]:" + AppConfig.domesticAvgSpeeds[4] + 
							" Speed[5]:" + AppConfig.domesticAvgSpeeds[5] +
							" NearbyAvg " +
							"Speed[4]:" + AppConfig.nearbyAvgSpeeds[4] +
							" NearbyAvg Speed[5]:" + AppConfig.nearbyAvgSpeeds[5]
						);
                        Log.d(logTag, 
							"3G Domastic AvgSpeed " + 
							"Speed[0]:" + AppConfig.domesticAvgSpeeds[6] + 
							" Speed[7]:" + AppConfig.domesticAvgSpeeds[7] +
							" NearbyAvg " +
							"Speed[6]:" + AppConfig.nearbyAvgSpeeds[6] +
							" NearbyAvg Speed[6]:" + AppConfig.nearbyAvgSpeeds[7]
						);
                    }
					catch (Exception e)
					{	              
                        e.printStackTrace();
                        ErrorLogger.logError(NetworkSpeedUtils.class, 604, e.getMessage(), e);
                    }
                }
				catch (ClientProtocolException ce)
				{
		            ce.printStackTrace();
		            ErrorLogger.logError(NetworkSpeedUtils.class, 625, ce.getMessage(), ce);
		            return;
		        }
				catch (IOException ioe)
				{
		            ioe.printStackTrace();
		            ErrorLogger.logError(NetworkSpeedUtils.class, 628, ioe.getMessage(), ioe);
		            return;
			    }
				
				// Reached after a 200 reply, whether or not parsing succeeded; a network exception
				// returns before this.
				mIsReady = true;
			}
		}).start();
	}
    
    /**
     * Sends the device model and stores the server's model, ISP id and speed strings in AppConfig.
     */
    public static void getDeviceMbps(Context ctx)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String result = "";
                ArrayList params = new ArrayList();
                try
				{
					String devModel = NetworkInfoHelper.getModel();
					params.add(new BasicNameValuePair("Device_Model", devModel));
						
					String query = URLEncodedUtils.format(params, "UTF-8");
					// The server is chosen after the query is built; the query does not depend on
					// the choice.
					if (testInfoServer == 1)
					{
						infoServerPort = "20190";
						infoServerIp = infoServerBackupIp + ":" + infoServerPort;
					}
					else
					{
						infoServerIp = infoServerDefaultIp;
						infoServerPort = "8088";
					}
					
					Log.d("@@@","InfoServer: " + infoServerIp);
                    String uri = "http://" + infoServerIp + "/mobile/deviceMbpsCall.asp";
			        Log.d(logTag, "speed uri=" + uri + "?" + query);
					
                    HttpGet request = new HttpGet(uri + "?" + query);
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					
                    HttpResponse response = httpClient.execute(request);
			        InputStream is = response.getEntity().getContent();
			        Log.d(logTag, "speed response=" + response.getStatusLine().getStatusCode());
					
			        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
					{
						is.close();
						mIsReady = true;
						return;
					}
					
			        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			        StringBuilder str = new StringBuilder();
			        String line = null;
			        // Unlike the other fetchers, this one keeps every line, blank ones included.
			        while ((line = in.readLine()) != null)
					{
			            str.append(line + "\n");
			        }
			        is.close();
					
                    result = str.toString();
			        Log.d(logTag, "result={\n" + result + "\n}");
					
					try
					{
                        String datas[] = result.split("<br>");
                        
                        for (int i=0; i<datas.length; i++)
                        {
                            // A fragment is used only when at least one character follows its
                            // first '='; "Mbps=" is skipped. A fragment with no '=' has indexOf of
                            // -1 and passes the test whenever it is non-empty.
                            if ((datas[i].indexOf("=")+1)<datas[i].length())
                            {
                                String[] subs = datas[i].split("=");
								if (subs[0].indexOf("Device_Model")!=-1)
								{
									// subs[1] is only the text up to a second '=', if there is
									// one.
									AppConfig.deviceModel = subs[1];
								}
								else if (subs[0].indexOf("ISP_ID")!=-1)
								{
									AppConfig.ispId = subs[1];
								}
								else if (subs[0].indexOf("Mbps")!=-1)
								{
									// Kept as the raw string; nothing here parses it into a
									// number.
									AppConfig.lteSpeed = subs[1];
								}
                            }
                        }
                        Log.d(logTag, 
					   	"Device_Model:" + AppConfig.deviceModel + 
						" ISP_ID:" + AppConfig.ispId +
						" LTESpeed:" + AppConfig.lteSpeed);
                    }
					catch (Exception e)
					{
                        e.printStackTrace();
                        ErrorLogger.logError(NetworkSpeedUtils.class, 604, e.getMessage(), e);
                    }
			   }
			   catch (ClientProtocolException ce)
			   {
		            ce.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 625, ce.getMessage(), ce);
					return;
				}
				catch (IOException ioe)
				{
		            ioe.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 628, ioe.getMessage(), ioe);
					return;
			   }
				
				mIsReady = true;
            }
        }).start();
    }
    
    /**
     * Runs on the caller's thread. The domestic branch uses the geocoder, and every other service
     * type maps to a fixed three-letter code.
     */
    public static void getCountry(Context ctx)
    {
        if(serviceType == 410)
        {
			// GPS ON
			Location location = NetworkInfoHelper.getLastLocation();
			if(location != null)
			{
				// The coordinates are only formatted for the log; they do not feed the address
				// lookup below.
				String lat  = String.format("%.8f", location.getLatitude());
				String lon = String.format("%.8f", location.getLongitude());
			
				Log.d(logTag, "--- GPS ON" + " latitude:" + lat + " longitude:" + lon);
				
			}
			// GPS OFF
			else
			{
				// With no last fix the country defaults to "KOR"; a geocoded address below
				// overwrites it.
				countryName = "KOR";
			}
				
			// 주소 가져오기
			Address addr = NetworkInfoHelper.getGeocodedAddress(ctx);
			// When no address comes back, the locality fields keep whatever they held before.
			if(addr != null)
			{
				countryName = addr.getCountryName();
				String adminArea = addr.getAdminArea();
										
				// With no admin area, the locality and sublocality come straight from the address
				// fields and may be null.
				if(adminArea == null)
				{
					localityName = addr.getLocality();
					subLocality = addr.getSubLocality();
				}
				// 특별시/광역시는 주소 문자열에서 구, 동을 가져옴
				else if(adminArea.contains("서울특별시")
					|| adminArea.contains("인천광역시")
					|| adminArea.contains("광주광역시")
					|| adminArea.contains("대전광역시")
					|| adminArea.contains("대구광역시")
					|| adminArea.contains("울산광역시")
					|| adminArea.contains("부산광역시"))
				{
					// Takes the second and third space-separated tokens of the first address line;
					// "A B C D" gives locality "B" and sublocality "C". A shorter line throws and
					// is only printed, and a token already assigned stays.
					String[] digitsSEL = addr.getAddressLine(0).split(" ");
					try
					{
						localityName = digitsSEL[1];
						subLocality = digitsSEL[2];
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// In every other region the admin area becomes the locality, and the address
					// locality becomes the sublocality.
					localityName = adminArea;
					subLocality = addr.getLocality();
				}
				
				Log.d(logTag, "--- Address" + 
					" country:" + countryName + 
					" locality:" + localityName +
					" sublocality:" + subLocality
				);
			}
        }
        else
        {
			// 999, and any other unlisted service type, including -1 before getOperatorName has
			// run, becomes "ETC".
			countryName = (serviceType == 840) ?
			"USA" :
			(serviceType == 826) ?
			"GBR" :
			(serviceType == 392) ?
			"JPN" :
			"ETC";
		}
	}
	
	/**
	 * All preference helpers share the same private preferences file. commit() writes
	 * synchronously, and failures are logged, not thrown.
	 */
	public static void setIntData(Context context, String key, int val)
	{
		try {
			SharedPreferences settings = context.getSharedPreferences("com.ralronix.pref.activity", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt(key, val);
		    editor.commit();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 428, e.getMessage(), e);
		}
	}

    /**
     * String counterpart of setIntData, using the same file and the same synchronous commit.
     */
    public static void setStringData(Context context, String key, String val)
    {
		try {
			SharedPreferences settings = context.getSharedPreferences("com.ralronix.pref.activity", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, val);
			editor.commit();
		} 
		catch (Exception e){
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 452, e.getMessage(), e);
		}
    }
    

    /**
     * Example: testMcc 0 and mcc 440 fall in the 440–441 range, so opType becomes "204",
     * serviceType 392 and serviceBaseUri "lte_jp.jsp". The result is only logged; callers read the
     * fields.
     */
    public static void getOperatorName()
    {
		// A nonzero testMcc from preferences takes precedence over the real MCC.
		int iTempMcc = Integer.valueOf(mcc);
		if(testMcc!=0) iTempMcc = testMcc;
		// Set first as the fallback; only the domestic and 440–441 branches replace it.
		serviceBaseUri = "lte_en.jsp";
		// 9999 is treated as 450, and mcc is stored as 450 so later reads see the domestic code.
		if((iTempMcc == 450) || (iTempMcc == 9999))
		{
			// 국내 mcc로 초기화
			mcc = 450;
			// Only the domestic branch asks NetworkInfoHelper for the operator type; the other
			// branches use fixed codes.
			opType = NetworkInfoHelper.getOperatorType();

			serviceType = 410;
			serviceBaseUri = "lte.jsp";
		}
		else if((iTempMcc >= 310) && (iTempMcc <= 316))
		{
			opType = "201";
			serviceType = 840;	// USA
		}
		else if((iTempMcc >= 234) && (iTempMcc <= 235))
		{
			opType ="203";
			serviceType = 826; // UK
		}
		else if((iTempMcc >= 440) && (iTempMcc <= 441))
		{
			opType = "204";
			serviceType = 392; // JPN
			serviceBaseUri = "lte_jp.jsp";
		}
		else
		{
			// Any MCC outside the listed ranges lands here, including 0 when no operator was read.
			opType = "999";
			serviceType = 999;
		}
        Log.d(logTag, "MCC:" + iTempMcc + " opType:" + opType + " serviceType:" + serviceType);
    }


    /**
     * Fetches the test, report and statistics server addresses for the current service type, then
     * rebuilds the QoS URLs and raises mSpeedLoaded.
     */
    public static void getNetworkInfo(Context ctx)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String result = "";
                ArrayList params = new ArrayList();

                try
				{
					Log.d("test", "getNetworkInfo");
					String codeFile = "ispIPCall.asp";
					// opType and serviceType are read when the thread runs, so getOperatorName
					// needs to have set them before this is called.
					String op_type = opType;
					
					// Domestic requests send route_id=opType. Others send service_type, with 999
					// sent as 840, and use the overseas page unless the retry rule below replaces
					// it.
					if(serviceType == 410)
					{
						params.add(new BasicNameValuePair("route_id", op_type));
					}
					else
					{
						params.add(serviceType == 999 ? new BasicNameValuePair("service_type", String.valueOf(840)) : new BasicNameValuePair("service_type", String.valueOf(serviceType)));
						codeFile = "ispIPCall_oversea.asp";
					}
					// Recorded before the request is sent, so the snapshot updates even when the
					// request later fails.
					serviceType_Old = serviceType;
					opType_Old = opType;
					
					String query = URLEncodedUtils.format(params, "UTF-8");
					if (testInfoServer == 1)
					{
						infoServerPort = "20190";
						infoServerIp = infoServerBackupIp + ":" + infoServerPort;
					}
					else
					{
						infoServerIp = infoServerDefaultIp;
						infoServerPort = "8088";
					}
					// Each of the first three calls, counted across the app's lifetime, switches
					// to the ispIPCall_2019.asp page and bumps the counter. From the fourth call
					// on, the page chosen above is used.
					if(isp_retryCount < 3)
					{
						codeFile = "ispIPCall_2019.asp";
						isp_retryCount += 1;
					}
                    String uri = "http://" + infoServerIp + "/mobile/" + codeFile;
			        Log.d(logTag, "uri=" + uri + "?" + query);
					
                    HttpGet request = new HttpGet(uri + "?" + query);
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					
                    HttpResponse response = httpClient.execute(request);
			        InputStream is = response.getEntity().getContent();
			        Log.d(logTag, "response=" + response.getStatusLine().getStatusCode());
					
			        // On a non-200 status the QoS URLs are rebuilt from the stat server values
			        // already held, and mSpeedLoaded is raised. The test server addresses and
			        // infoLoaded stay as they were.
			        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
					{
						is.close();
						qosUrl = qosUrlUpdate(statServerIp, statServerPort);
						qosMainUrlUpdate(statServerIp, statServerPort);
						qosSubUrlUpdate(statServerIp, statServerPort);
						mSpeedLoaded = true;
						return;
					}
					
					BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
					StringBuilder str = new StringBuilder();
					String line = null;
					while ((line = in.readLine()) != null)
					{
						if (line.length()==0) continue;
						str.append(line + "\n");
					}
					is.close();
					
					result = str.toString();
					Log.d(logTag, "result={\n" + result + "\n}");
					
					try
					{
						String datas[] = result.split("<br>");
                        
						String targetIp = "", targetIpv6 = "", targetPort = "";
						String targetLteIp = "", targetLteIpv6 = "", targetLtePort = "";
						String targetWifiIp = "", targetWifiIpv6 = "", targetWifiPort = "";
						String report1Ip = "", report1Port = "";
						String statIp = "", statPort = "";
						 
						// Keys are matched with contains, in this order, and any key missing from
						// the reply leaves its local as "". "TargetIP_ipv6=" does not contain
						// "TargetIP=" because "_" follows "IP", so the two tests cannot collide.
						// Each port test accepts both spellings of its key.
						for(int i=0; i<datas.length; i++)
						{
							String value = "";
							// Only the text between the first and second '=' is kept, as in the
							// nearby-speed parser.
							if(datas[i].split("=").length > 1)
							{
								value = datas[i].split("=")[1];
							}
							if(datas[i].contains("TargetIP="))  
								targetIp = value;
							else if(datas[i].contains("TargetIP_ipv6="))
								targetIpv6 = value;
							else if(datas[i].contains("TargetPort=") ||
								datas[i].contains("TargerPort="))
							{
								targetPort = value;
							}
							else if(datas[i].contains("TargetWifiIP="))  
								targetWifiIp = value;
							else if(datas[i].contains("TargetWifiIP_ipv6="))
								targetWifiIpv6 = value;
							else if(datas[i].contains("TargetWifiPort=") ||
								datas[i].contains("TargerWifiPort="))
							{
								targetWifiPort = value;
							} 
							else if(datas[i].contains("Target5GIP="))  
								targetLteIp = value;
							else if(datas[i].contains("Target5GIP_ipv6="))
								targetLteIpv6 = value;
							else if(datas[i].contains("Target5GPort="))
								targetLtePort = value;
							else if(datas[i].contains("ReportIP="))
								report1Ip = value;
							else if(datas[i].contains("ReportPort="))
								report1Port = value;
							else if(datas[i].contains("StatIp="))
								statIp = value;
							else if(datas[i].contains("StatPort="))
								statPort = value;
						}
						 
						//3G
						AppConfig.target3gIp = targetIp;
						// 3G, LTE and LTE-A all receive the same generic Target* address and port;
						// only 5G and WiFi have keys of their own.
						AppConfig.target3gIpv6 = targetIpv6;
						AppConfig.target3gPort = targetPort;
						
						//LTE
						AppConfig.targetLteIp = targetIp;
						AppConfig.targetLteIpv6 = targetIpv6;
						AppConfig.targetLtePort = targetPort;
							
						//LTE-A
						AppConfig.targetLteaIp = targetIp;
						AppConfig.targetLteaIpv6= targetIpv6;
						AppConfig.targetLteaPort = targetPort;
						
						// 5G
						AppConfig.target5gIp = targetLteIp;
						// The 5G slots take the values parsed from the Target5G* keys, which were
						// held in the targetLte* locals.
						AppConfig.target5gIpv6 = targetLteIpv6;
						AppConfig.target5gPort = targetLtePort;
						
						//WiFi
						AppConfig.targetWifiIp = targetWifiIp;
						AppConfig.targetWifiIpv6 = targetWifiIpv6;
						AppConfig.targetWifiPort = targetWifiPort;
						
						Log.d(logTag, "Target3gIp=" + AppConfig.target3gIp + " / " + AppConfig.target3gIpv6 + " / " + AppConfig.target3gPort);
						Log.d(logTag, "TargetLteIp=" + AppConfig.targetLteIp + " / " + AppConfig.targetLteIpv6 + " / " + AppConfig.targetLtePort);
						Log.d(logTag, "TargetLteaIp=" + AppConfig.targetLteaIp + " / " + AppConfig.targetLteaIpv6 + " / " + AppConfig.targetLteaPort);
						Log.d(logTag, "Target5gIp=" + AppConfig.target5gIp + " / " + AppConfig.target5gIpv6 + " / " + AppConfig.target5gPort);
						Log.d(logTag, "TargetWifiIp=" + AppConfig.targetWifiIp + " / " + AppConfig.targetWifiIpv6 + " / " + AppConfig.targetWifiPort);
						
						// Report Server
						reportServerIp = report1Ip;
						// Keys absent from the reply overwrite these fields with "".
						reportServerPort = report1Port;
						Log.d(logTag, "ReportServerIp=" + reportServerIp + ":" + reportServerPort);
						
						// Quality reports use the same server as the device-info report.
						reportQualityIp = reportServerIp;
						reportQualityPort = reportServerPort;
						Log.d(logTag, "ReportServerQualityIp=" + reportQualityIp + ":" + reportQualityPort);
						
						// Statics Server
						statServerIp = statIp;
						statServerPort = statPort;
						Log.d(logTag, "StatServerIp=" + statServerIp + ":" + statServerPort);
						infoLoaded = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ErrorLogger.logError(NetworkSpeedUtils.class, 604, e.getMessage(), e);
					}
				}
				catch (ClientProtocolException ce)
				{
		            ce.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 625, ce.getMessage(), ce);
					// A network failure returns before the QoS rebuild and before mSpeedLoaded is
					// set, so anything waiting on that flag keeps waiting.
					return;
		        }
				catch (IOException ioe)
				{
		            ioe.printStackTrace();
					ErrorLogger.logError(NetworkSpeedUtils.class, 628, ioe.getMessage(), ioe);
					return;
			    }
				
				// Runs after a 200 reply, whether parsing succeeded or was caught, so the URLs
				// always reflect the latest stat server pair.
				qosUrl = qosUrlUpdate(statServerIp, statServerPort);
				qosMainUrlUpdate(statServerIp, statServerPort);
				qosSubUrlUpdate(statServerIp, statServerPort);
				
				mSpeedLoaded = true;
            }
        }).start();
    }

    /**
     * Returns 0 both when the key is absent and when reading fails, so a stored 0 cannot be told
     * apart from a missing value.
     */
    public static int getIntData(Context ctx, String keyval)
    {
		int result = 0;
		try {
			SharedPreferences settings = ctx.getSharedPreferences("com.ralronix.pref.activity", Context.MODE_PRIVATE);
			result = settings.getInt(keyval, 0);
		} 
		catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 439, e.getMessage(), e);
		}
		
		return result;
    }

    /**
     * The default applies only when the key is absent; if reading throws, the result is 0, not
     * intDefault.
     */
    public static int getDefaultIntData(Context ctx, String keyval, int intDefault)
    {
		int result = 0;
		try {
		    SharedPreferences settings = ctx.getSharedPreferences("com.ralronix.pref.activity", Context.MODE_PRIVATE);
		    result = settings.getInt(keyval, intDefault);
		}
		catch(Exception e){
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 439, e.getMessage(), e);
		} 
	
		return result;
    }

    /**
     * Returns "" when the key is absent or reading fails.
     */
    public static String getStringData(Context ctx, String keyval)
    {
		String result = "";
		try {
			SharedPreferences settings = ctx.getSharedPreferences("com.ralronix.pref.activity", Context.MODE_PRIVATE);
			result = settings.getString(keyval, "");
		}
		catch(Exception e){
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 463, e.getMessage(), e);
		} 
		
		return result;
    }

    /**
     * Ignores a null or empty message. The shared toast is re-texted, its message view is centred
     * when one is found, and it is shown for the short duration. Any exception from the view
     * lookup is logged.
     */
    public static void showToast(final String message)
    {
		try {
	        if (toast != null && message != null && message.length() > 0)
			{			
	            toast.setText(message);	
				View view = toast.getView();
				TextView text = (TextView) view.findViewById(android.R.id.message);
				if (text != null)
				{
					text.setGravity(Gravity.CENTER);
				}
	            toast.setDuration(Toast.LENGTH_SHORT);
	            toast.show();
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 882, e.getMessage(), e);
        }
    }

    /**
     * Same as showToast, except the caller's duration is passed to setDuration, where Toast uses
     * LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast2(final String message, final int duration)
    {
		try {
	        if (toast != null && message != null && message.length() > 0)
			{			
	            toast.setText(message);	
				View view = toast.getView();
				TextView text = (TextView) view.findViewById(android.R.id.message);
				if (text != null)
				{
					text.setGravity(Gravity.CENTER);
				}
	            toast.setDuration(duration);
	            toast.show();
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 882, e.getMessage(), e);
        }
    }
	
	/**
	 * Returns a copy of the array, rotated right by a shared counter that advances on each call.
	 * Example: ["a","b","c"] with everyCount 4 rotates by 4 % 3 = 1 and gives ["c","a","b"].
	 */
	public static String[] rotateArray(String[] objs)
    {		
		String[] longnames = new String[objs.length];
		List<String> longnameList = new ArrayList();
		try {
			for(int i=0;i<objs.length;i++) longnameList.add(objs[i]);
			
			// An empty array makes the modulo divide by zero. The ArithmeticException is caught,
			// the empty result is returned, and the counter does not advance.
			Collections.rotate(longnameList, RotationCounter.everyCount%longnameList.size());
			RotationCounter.everyCount++;
			
			for(int i=0;i<longnameList.size();i++){
				 longnames[i] = longnameList.get(i);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 1029, e.getMessage(), e);
		} 
		
		return longnames;
    }
	
    /**
     * Opens a writable database through SpeedDbHelper and runs one SQL statement. Errors are
     * logged and swallowed, so the caller cannot tell whether the statement ran.
     */
    public static void performSQL(Activity act, String query)
    {
		SQLiteClosable that_conn = null;
		SpeedDbHelper helper = null;
		try {
			helper = new SpeedDbHelper(act);
		 	SQLiteDatabase db = helper.getWritableDatabase();
            
			that_conn = db;
		 	String sql = query;
		 	db.execSQL(sql);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 365, e.getMessage(), e);
		}
		finally {
			// Both handles are closed in finally, even when execSQL throws; each close is skipped
			// only if its handle was never obtained.
			if (helper != null) helper.close();
			if (that_conn != null) that_conn.close();
		}
    }
    
    public static String qosMainUrlUpdate(String ip, String port)
    {
        qosMainUrl = "http://" + ip + ":" + port + "/qos/lte.jsp?nia=" +
            base64Encode("showFlag=1" + "&" + "mId=" + NetworkInfoHelper.getDeviceId());
        
        return qosMainUrl;
    }
    
    public static String qosSubUrlUpdate(String ip, String port)
    {
        qosSubUrl = "http://" + ip + ":" + port + "/qos/lte.jsp?nia=" +
            base64Encode("showFlag=1" + "&" + "mId=" + NetworkInfoHelper.getDeviceId());
        
        return qosSubUrl;
    }
    
    public static String qosUrlUpdate(String ip, String port)
    {
        qosUrl = "http://" + ip + ":" + port + "/qos/lte.jsp?nia=" +
            base64Encode("showFlag=1" + "&" + "mId=" + NetworkInfoHelper.getDeviceId());
        
        return qosUrl;
    }

	public static void exit()
	{
		// Ends the process at once with status 0; activity lifecycle callbacks do not run.
		System.exit(0);
	}

	public static void activityFinish()
	{
		try {
			// The exit helper is stopped before the activity is finished; an exception from either
			// step is only logged.
			AppExitHelper.stop();
		    if (tmpActivity != null)
		    {
		    	tmpActivity.finish();
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 885, e.getMessage(), e);
		}
	}
	
	public static void sleepOut()
	{
		try
		{
			// A 10 ms pause. An interrupt is printed and not re-raised, so the thread's interrupt
			// status is left cleared.
			Thread.sleep(10);
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
	}
    
    /**
     * Caps the configuration's font scale at 1; scales of 1 or less are left alone. Example: 1.3
     * becomes 1.0, and with density 3.0 scaledDensity becomes 3.0, so sp units match dp.
     */
    public static void limitFontSize(Context base, Configuration config)
    {
		if (config.fontScale>1)
		{
			Log.d(logTag, "font too big. scale down... fontScale: " + config.fontScale);
			config.fontScale = (float) 1;
			DisplayMetrics metrics = base.getResources().getDisplayMetrics();
			WindowManager wm = (WindowManager)base.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			// scaledDensity has to be recomputed by hand, because updateConfiguration takes both
			// the config and the metrics.
			metrics.scaledDensity = config.fontScale * metrics.density;
			base.getResources().updateConfiguration(config, metrics);
		}
    }
    
    /**
     * Integer math comes before rounding: input 3 with valueMax 8 gives 300 / 8 = 37. Input of 0
     * or less returns 0, and valueMax 0 throws ArithmeticException, which is logged, giving 0. The
     * result is not capped at 100, and input * 100 overflows int above about 21.4 million.
     */
    public static int percentOfInt(int input, int valueMax)
	{
        int result = 0;
        
        try
        {
            if (input>0)
                result = (int)roundTwoDecimals(input * 100 / valueMax);
        }
        catch(Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 1024, e.getMessage(), e);
        }
        
        return result;
    }
    
    public static float mbpsFromBytes(long bytes, float diff)
	{
        float mega = 1000 * 1000;
        // bits over diff, then divided by 10^6. Example: 2,500,000 bytes with diff 2 give
        // 20,000,000 / 2 / 1,000,000 = 10.00. A diff of 0 yields Infinity, which roundTwoDecimals
        // turns into 0.
        float result = ((bytes * 8) / diff / mega);
        return roundTwoDecimals(result);
    }
    
    /**
     * Example: input 45.5 with valueMax 50 gives 4550 / 50 = 91. The result is clamped at 100, and
     * input of 0 or less returns 0. A valueMax of 0 makes a float Infinity, which the int cast
     * turns into Integer.MAX_VALUE, so the clamp returns 100.
     */
    public static int percentOf(float input, int valueMax) {
        int result = 0;
        
        if (input>0)
		{
            result = (int)((float)input * 100 / valueMax);
            if(result>100) result = 100;
        }
        
        return result;
    }
    
    public static float roundTwoDecimals(float d)
	{
        float result = 0;
     
        try
        {
            // Infinite and NaN inputs return 0 instead of reaching String.format.
            if (Float.isInfinite(d) || Float.isNaN(d)) return result;

            String pattern = "%5.2f";

            // Locale.US keeps '.' as the decimal mark so parseFloat can read it back. "%5.2f" pads
            // on the left, which parseFloat trims; 3.14159 becomes " 3.14", then 3.14.
            float f = Float.parseFloat(String.format(Locale.US, pattern, d));
            result = f;
        }
        catch(Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 398, e.getMessage(), e);
        }
        
        return result;
    }
	
	/**
	 * Rewrites the "+82" prefix as "0", then splits the number into 3 digits, the middle part, and
	 * the last 4. Example: "+821011112222" becomes "01011112222", then "010-1111-2222". Input
	 * shorter than seven characters after the rewrite throws StringIndexOutOfBoundsException, and
	 * null throws NullPointerException; neither is caught.
	 */
	public static String phoneFormating(String phone)
	{
        
        phone = phone.replace("+82", "0");
        
        String re = phone.substring(0, 3) + "-" + phone.substring(3, phone.length() - 4) + "-"
                + phone.substring(phone.length() - 4, phone.length());
        
        return re;
    }
    
	public static void checkLocation(Context context)
	{
		new Thread(new Runnable()
		{
            @Override
            public void run()
			{
				// Skips the work when a locality is already known or the service type is not
				// domestic.
				if(!localityName.equals("")) 
					return;
				
				if(serviceType != 410)
				{
					return; 
				}
				
				boolean state = false;
				// Up to 20 attempts, each waiting 1 s, 2 s, … 20 s before it, so about 210 s in
				// all when no address ever arrives. An interrupted sleep still goes on to the
				// lookup.
				for(int count = 0; count < 20; count++)
				{
					try 
					{
						Thread.sleep(1000 * (count + 1));
						// Location updates are started once, after the first wait, not on every
						// attempt.
						if(!state) 
						{
							NetworkInfoHelper.startLocationUpdates(context);
							state = true;
						}
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					Address adrCountry = NetworkInfoHelper.getGeocodedAddress(context);
					// No address yet: move on to the next, longer wait.
					if(adrCountry == null) continue;
					countryName = adrCountry.getCountryName();
					String adminArea = adrCountry.getAdminArea();
	
					if(adminArea == null)
					{
						localityName = adrCountry.getLocality();
						subLocality = adrCountry.getSubLocality();
					}
					// 특별시/광역시는 주소 문자열에서 구, 동을 가져옴
					else if(adminArea.contains("서울특별시")
						|| adminArea.contains("인천광역시")
						|| adminArea.contains("광주광역시")
						|| adminArea.contains("대전광역시")
						|| adminArea.contains("대구광역시")
						|| adminArea.contains("울산광역시")
						|| adminArea.contains("부산광역시"))
					{
						String[] digits = adrCountry.getAddressLine(0).split(" ");
						try 
						{
							localityName = digits[1];
							subLocality = digits[2];
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						localityName = adminArea;
						subLocality = adrCountry.getLocality();
					}
						
					// The nearby-speed fetch starts only after an address was found, even if the
					// token split above failed, and then the loop stops.
					getDomesticNearbySpeedPara(context);
					break;
				}
			}
		}).start();
	}
	
	/**
	 * Sets isExpired to true when the server date is on or before the check date, and to false
	 * when it is later or when the server does not report success.
	 */
	public static void betaDateCompare()
	{
		try
		{
			Calendar cal = Calendar.getInstance();
			// Calendar.set keeps the current time of day, so checkDate is not midnight.
			cal.set(nCheckDateYear, nCheckDateMonth, nCheckDateDay);
		
			Date checkDate = null;
		
			// Each call to fetchServerDate is a separate network request, so this check sends two.
			// When a request fails or is not 200, the device's own date is returned instead.
			if (fetchServerDate()!=null)
			{
				Calendar serverDate = fetchServerDate();
				checkDate = cal.getTime();
				Date currDate = serverDate.getTime();
				// Strictly earlier by full timestamp means true.
				if(currDate.before(checkDate))
				{
					isExpired = true;
				}
				else
				{
					SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat myDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
					
					String strCheckDate = myDateFormat.format(checkDate);
					String strDate = myDateFormat2.format(currDate);  

					// Both Calendars keep the time of day at which they were created, so on the
					// check date itself "before" can be false. Comparing yyyy-MM-dd strings
					// catches that same-day case.
					if(strDate.equals(strCheckDate))
					{
						isExpired = true;
					}
					else
					{
						isExpired = false;
					}
				}
			}
			else
			{
				// null comes back only when the server's result field is not "success".
				isExpired = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 761, e.getMessage(), e);
		}
	}
	
	
	/*****************************************************************************************
	 * Base64 encoding
	 *****************************************************************************************/
	public static String base64Encode(String input)
	{
		String result = "";
		try {
			// URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP leaves out line breaks,
			// while padding is kept, so "a" encodes to "YQ==". Null input throws, is logged, and
			// returns "".
			result = Base64.encodeToString(input.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		}
		catch(Exception e){
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 893, e.getMessage(), e);
		}
		
		return result;
	}
	
	 /*****************************************************************************************
	  * TelephonyInfo
	 *****************************************************************************************/
	public static int readNetworkOperator(Context ctx)
	{
		// Loads the two test overrides from preferences on each call, before the operator is read.
		testMcc = getIntData(ctx, "test_code_mmc");
		testInfoServer = getIntData(ctx, "test_info_server");
		
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	String networkOperator = telephonyManager.getNetworkOperator();
    	
    	int iMcc = 0;
    	int iMnc = 0;
    	
    	// The operator string is MCC followed by MNC; "12345" gives MCC 123 and MNC 45. Null or
    	// fewer than three characters leave both at 0.
    	if( networkOperator != null && networkOperator.length() >= 3 )
		{
            iMcc = Integer.parseInt(networkOperator.substring(0, 3));
            iMnc = Integer.parseInt(networkOperator.substring(3));
        }
		
    	try
		{
          	// A SecurityException or any other failure is printed, and IMEI keeps its previous
          	// value.
          	IMEI = NetworkInfoHelper.getDeviceId(); 
        }
		catch(SecurityException se){
          	se.printStackTrace();
        }
		catch(Exception e){
          	e.printStackTrace();
        }
		
        Log.d("@@@", String.format("--- networkOperator: %s, MCC : %d, NMC : %d, IMEI : %s", networkOperator, iMcc, iMnc, IMEI ) );
        
    	// Only the MCC is returned; the mcc field is left for the caller to set.
    	return iMcc;
	}
	
	/**
	 * Today's device date as yyyy-MM-dd; "" if formatting fails.
	 */
	public static String currentDate()
	{
		String result = "";
		try{
			Date today = new Date();
			SimpleDateFormat cal = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
			result = cal.format(today);
		}
		catch(Exception e){
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 688, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Device time with milliseconds, yyyy-MM-dd HH:mm:ss.SSS; "" if formatting fails.
	 */
	public static String currentDateTime()
	{
		String result = "";
		try{
			Date today = new Date();
			SimpleDateFormat cal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
			result = cal.format(today);
		}
		catch(Exception e){
			e.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 714, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Device time as HH:mm:ss. Unlike its siblings, a failure here is only printed, not logged,
	 * and returns "".
	 */
	public static String currentTime()
	{
		String result = "";
		try{
			Date today = new Date();
			
			SimpleDateFormat cal = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
			result = cal.format(today);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the device's current date-time when the request fails, when the status is not 200,
	 * or when parsing fails. It returns null only when the JSON result field is not "success". On
	 * success only year, month and day are replaced, and the time of day stays.
	 */
	private static Calendar fetchServerDate()
	{
		Calendar calendar = Calendar.getInstance();
		
		try
		{
	        // Joins infoServerIp and infoServerPort with ':'; the JSON at this path must carry
	        // result and timestamp fields.
	        String uri = "http://" + NetworkSpeedUtils.infoServerIp + ":" + infoServerPort + "/qos/report/internet.do";
	        HttpGet request = new HttpGet(uri);
	        HttpClient httpClient = new DefaultHttpClient();
	        httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
	        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
	        HttpResponse response = httpClient.execute(request);
	        InputStream is = response.getEntity().getContent();
	        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				is.close();
				return calendar;
			}
			 
	        BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
	        StringBuilder str = new StringBuilder();
	        String line = null;
	        while ((line = in.readLine()) != null) {
	            str.append(line + "\n");
	        }
	        is.close();
			
	        String result = str.toString();
			try
			{			
				JSONObject jsonObj = new JSONObject(result);
				String servertime = "";

				// A reply without a result or timestamp field throws JSONException, is logged, and
				// the device date is returned.
				if(jsonObj.getString("result").equals("success"))
					servertime = jsonObj.getString("timestamp").toString(); 
		    	else
		    		return null;
				
				// Only the part before the first space is used. A date part Y-M-D sets year Y,
				// month M-1 because Calendar months count from 0, and day D.
				String[] date = servertime.split(" ");
				
				String[] ymd = date[0].split("-");
			
				calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])-1, Integer.parseInt(ymd[2]));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				ErrorLogger.logError(NetworkSpeedUtils.class, 787, e.getMessage(), e);
			}
		}
		catch (ClientProtocolException ce) {
            ce.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 793, ce.getMessage(), ce);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
			ErrorLogger.logError(NetworkSpeedUtils.class, 797, ioe.getMessage(), ioe);
        }

	    return calendar;
	}
	
	
}
