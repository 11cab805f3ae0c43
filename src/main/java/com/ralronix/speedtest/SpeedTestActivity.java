/*
 * Runs the network speed test screen: a tap on the start toggle checks the SIM and server state,
 * opens SettingLogging for a result, and on WiFi first resolves the target server on a background
 * thread, then starts a SpeedTestThread with a list of phases and the static listener map. The
 * thread reports through the SpeedTestListener callbacks, and each callback posts a numbered
 * Message to the static main-thread handler, which is the only place views are updated.
 * NetworkSpeedUtils static fields hold the shared state: fontScaled marks a run in progress, and
 * historyData and resultArray record network types and WiFi SSIDs seen during a run. When a run
 * ends, stopTest resets the screen; a completed run may show a public-WiFi popup or the result
 * dialog, and scheduleNextRun can queue another run by posting message 18 again.
 */
package com.ralronix.speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.CellQuality;
import app.speedtest.NetworkInfoHelper;
import app.speedtest.RepeatingTask;
import app.speedtest.InstrumentSettings;
import app.speedtest.StatsTask;
import app.webtest.WebTestConfig;

import config.AppConfig;
import meter.GaugeView;

import com.ralronix.main.Intro;
import com.ralronix.main.R;
import com.ralronix.setting.SettingHiddenActivity;
import com.ralronix.setting.SettingLogging;
import com.ralronix.util.DialogActivity;
import com.ralronix.util.PopupActivity;
import com.ralronix.util.SeekArc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import logging.ErrorLogger;

import org.apache.http.message.BasicNameValuePair;

import org.apache.http.HttpResponse;

import org.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

public class SpeedTestActivity extends Activity implements SpeedTestListener, View.OnTouchListener{
    private static final String TAG = "SpeedTestActivity";
    /**
     * Listeners are keyed by their hashCode, so registering the same object twice keeps one entry;
     * the whole map is handed to each SpeedTestThread in startTest.
     */
    private static HashMap listeners = new HashMap();
    /**
     * Created in onCreate on the main thread; every callback and background thread posts here, so
     * nothing may send to it before onCreate has run.
     */
    private static Handler handler = null;

    private TextView jitterText = null;
    private TextView downloadText = null;
    private TextView uploadText = null;
    private TextView lossText = null;

    private TextView titleText = null;
    private TextView valueText = null;

    private RelativeLayout speedCheckLayout = null;
    public ToggleButton startToggle = null;
	
	/**
	 * Non-null only while a run is active: startTest creates a thread only when this is null, and
	 * stopTest interrupts it and clears it so the next run can start.
	 */
	private SpeedTestThread testThread = null;
	private GaugeView speedMeter = null;
	private SpeedReporter resultRecorder = null;
	
	/**
	 * Holds the ProgressThread most recently started by onRangeChanged; it is interrupted when
	 * replaced or when stopUdpThread runs.
	 */
	private Thread udpThread = null;
	
	private Window window = null;
	private ProgressDialog progressDialog = null;
	/**
	 * One list object reused by buildPhaseList, which clears and refills it before each message
	 * 18.
	 */
	ArrayList phaseList = null;
	
	private ImageView animationView;
	private AnimationDrawable circleAnimation;
	private SeekArc seekArc;
	private ImageView gaugeView;
	
	private TextView internetSpeedText;
	private TextView mbpsText;

	private TextView changeNetworkText;
	private Animation blinkAnimation;
	/**
	 * Read once in onCreate; the cell-quality task is started and stopped only when a SIM is
	 * present.
	 */
	private int simState;
	
	private RelativeLayout multiSessionLayout;
	private TextView multiSessionText;
	private Switch multiSessionSwitch;
	
	/**
	 * Samples cell radio quality repeatedly while an upload or download stage runs (messages 32
	 * and 33).
	 */
	private RepeatingTask qualityTask;
	
	/**
	 * Set by checkPublicWifi; onActivityResult shows the result dialog after the public-WiFi popup
	 * only when this is 20, a completed run.
	 */
	private int lastMessageWhat = -1;

    /**
     * Chooses between the result dialog and the public-WiFi popup after a completed run. A name
     * counts as public WiFi when, in upper case, it contains PUBLIC and WIFI and also FREE or
     * SECURE; for example "Public WiFi Free" becomes "PUBLIC WIFI FREE" and matches. The popup
     * returns through onActivityResult with request 11.
     */
    private void checkPublicWifi(int what) {
        lastMessageWhat = what;
        boolean is_public_wifi_change = false;
        int tmp_history_size = NetworkSpeedUtils.historyData.size();
        // Needs at least two network entries; startTest seeds the history with one and message 144
        // appends each change.
        if (tmp_history_size > 1) {
            String tmp_before_network = NetworkSpeedUtils.historyData.get(tmp_history_size - 2);
            String tmp_after_network = NetworkSpeedUtils.historyData.get(tmp_history_size - 1);
            // First trigger: the last recorded change left WiFi, and the SSID recorded when the
            // run started (index 0, added by startTest) was a public-looking one.
            if (tmp_before_network.equals("WiFi") && !tmp_after_network.equals("WiFi") && NetworkSpeedUtils.resultArray.size() > 0) {
                String wifi_ssid = NetworkSpeedUtils.resultArray.get(0).toUpperCase();
                if (wifi_ssid.contains("PUBLIC") && wifi_ssid.contains("WIFI") && (wifi_ssid.contains("FREE") || wifi_ssid.contains("SECURE"))) {
                    is_public_wifi_change = true;
                    Log.d("@@@", "is_public_wifi_change : " + is_public_wifi_change);
                }
            }
        }
        int tmp_wifiSSID_size = NetworkSpeedUtils.resultArray.size();
        // Second trigger: the last SSID change went from a public-looking name to one that fails
        // any part of the same test, while the network stayed on WiFi.
        if (tmp_wifiSSID_size > 1) {
            String tmp_before_ssid = NetworkSpeedUtils.resultArray.get(tmp_wifiSSID_size - 2).toUpperCase();
            String tmp_after_ssid = NetworkSpeedUtils.resultArray.get(tmp_wifiSSID_size - 1).toUpperCase();
            if (tmp_before_ssid.contains("PUBLIC") &&
                    tmp_before_ssid.contains("WIFI") &&
                    (tmp_before_ssid.contains("FREE") || tmp_before_ssid.contains("SECURE")) &&
                    (!tmp_after_ssid.contains("PUBLIC") ||
                            !tmp_after_ssid.contains("WIFI") ||
                            (!tmp_after_ssid.contains("FREE") && !tmp_after_ssid.contains("SECURE"))) &&
                    !is_public_wifi_change) {
                is_public_wifi_change = true;
                Log.d("@@@", "is_public_wifi_change2 : " + is_public_wifi_change);
            }
        }
        if (!is_public_wifi_change) {
            showResultDialog();
        } else {
            Intent intent_popup = new Intent(this, PublicWifiPopup.class);
            this.startActivityForResult(intent_popup, 11);
        }
    }
	
	/**
	 * Finds the target server for a WiFi run on a worker thread, then always starts the test. It
	 * gets the public IP from one service ("ip" field) or, failing that, a second ("query" field),
	 * looks up the IP's owner with the service key, and asks the info server for target settings
	 * only when the detected service type or route differs from the last successful fetch. The
	 * owner reply is parsed by string search rather than as JSON.
	 */
	private void resolveServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res_testing = getResources().getString(R.string.is_speed_test_ready);
				// Message 81 shows a progress dialog with this text; message 82 at the end
				// dismisses it.
				handler.sendMessage(Message.obtain(handler, 81, res_testing));
				try {
					String json = httpGet("https://api.ip.pe.kr/json/");
					JSONObject jsonObject = new JSONObject(json);

					String callIp = "";
					if (!jsonObject.isNull("ip")) {
						callIp = jsonObject.getString("ip");
					}

					// The fallback runs only when the first reply parses but has no non-null "ip";
					// an empty reply makes the JSONObject constructor throw and jumps to the outer
					// catch.
					if (callIp.equals("")) {
						String api_url = "http://ip-api.com/json/";
						json = httpGet(api_url);
						jsonObject = new JSONObject(json);
						if (!jsonObject.isNull("query")) {
							callIp = jsonObject.getString("query");
						}
					}
					if (!callIp.equals("")) {
						String apiUrl = "http://apis.data.go.kr/B551505/whois/ip_address?query=" + callIp;
						String encodeRequestKey = NetworkSpeedUtils.serviceKey;
						String whoisApiUrl = apiUrl + "&answer=json&ServiceKey=" + encodeRequestKey;
						json = httpGet(whoisApiUrl);
						String countryCode = "", servName = "", orgName = "";
						String route_id = "";
						int service_type = 999;
						// Fields are read only when the reply carries the success code string.
						int index1 = json.indexOf("\"result_code\":\"10000\"");
						if (index1 >= 0) {
							String tmp = "countryCode\":\"";
							// The value is the text between the marker and the next quote-comma:
							// for a reply containing countryCode":"KR", this yields "KR" and
							// selects the domestic service type 410; any other country keeps 999.
							index1 = json.indexOf(tmp);
							if (index1 >= 0) {
								String tmp2 = json.substring(index1 + tmp.length());
								int index2 = tmp2.indexOf("\",");
								countryCode = tmp2.substring(0, index2);
								if (countryCode.equals("KR")) {
									service_type = 410;
								}
								tmp = "\"servName\":\"";
								index1 = json.indexOf(tmp);
								if (index1 >= 0) {
									String tmp3 = json.substring(index1 + tmp.length());
									index2 = tmp3.indexOf("\"");
									servName = tmp3.substring(0, index2);
								}
								tmp = "\"orgName\":\"";
								index1 = json.indexOf(tmp);
								if (index1 >= 0) {
									String tmp4 = json.substring(index1 + tmp.length());
									index2 = tmp4.indexOf("\"");
									orgName = tmp4.substring(0, index2);
									// The organisation name is compared with fixed lists of
									// operator names, in local and English spellings, to choose
									// route_id 10, 8 or 12; an unmatched name leaves route_id
									// empty.
									if (orgName.equals("에스케이텔레콤(주)") || orgName.equals("SK Telecom") || orgName.equals("에스케이브로드밴드주식회사")
											|| orgName.equals("SK Broadband Co Ltd")) {
										route_id = "10";
									} else if (orgName.equals("주식회사 케이티") || orgName.equals("Korea Telecom")) {
										route_id = "8";
									} else if (orgName.equals("(주)엘지유플러스") || orgName.equals("LGTELECOM") || orgName.equals("PUBNETPLUS")
											|| orgName.equals("LG DACOM Corporation") || orgName.equals("LG POWERCOMM")) {
										route_id = "12";
									}
								}
							}
						}
						// The pair stored at the end of the last successful fetch acts as a cache,
						// so an unchanged service type and route skips the request.
						if (NetworkSpeedUtils.serviceType_Old != service_type || !route_id.equals(NetworkSpeedUtils.opType_Old)) {

							String url = "";
							String service_url = "ispIPCall_2019.asp";
							ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							// Domestic lookups send the route id; every other case uses the
							// overseas page with a fixed service_type of 840, not the detected
							// 999.
							if (service_type == 410) {
								params.add(new BasicNameValuePair("route_id", route_id));
							} else {
								service_url = "ispIPCall_oversea.asp";
								params.add(new BasicNameValuePair("service_type", String.valueOf(840)));
							}

							String formString = URLEncodedUtils.format(params, "UTF-8");
							// testInfoServer 1 selects the backup host, with port 20190 folded
							// into infoServerIp; otherwise the default host is used and port
							// "8088" is stored separately, not appended.
							if (NetworkSpeedUtils.testInfoServer == 1) {
								NetworkSpeedUtils.infoServerPort = "20190";
								NetworkSpeedUtils.infoServerIp = NetworkSpeedUtils.infoServerBackupIp + ":" + NetworkSpeedUtils.infoServerPort;
							} else {
								NetworkSpeedUtils.infoServerIp = NetworkSpeedUtils.infoServerDefaultIp;
								NetworkSpeedUtils.infoServerPort = "8088";
							}
							url = "http://" + NetworkSpeedUtils.infoServerIp + "/mobile/" + service_url;
							url = url + "?" + formString;

							HttpGet get = new HttpGet(url);
							HttpClient httpclient = new DefaultHttpClient();
							httpclient.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
							// 5000 ms connection timeout.
							httpclient.getParams().setParameter("http.connection.timeout", 5000);
							HttpResponse response = httpclient.execute(get);
							InputStream is = response.getEntity().getContent();
							int reponseCode = response.getStatusLine().getStatusCode();
							if (reponseCode == 200) {
								BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
								StringBuilder sb = new StringBuilder();
								String line;
								while ((line = reader.readLine()) != null) {
									// Blank lines are dropped and each kept line ends in "\n".
									if (line.length() == 0)
										continue;
									sb.append(line + "\n");
								}
								is.close();

								String text = sb.toString();
								// The reply is a series of key=value segments separated by "<br>";
								// the three target keys are picked out by substring match.
								String[] lines = text.split("<br>");
								String targetWifiIP = "", targetWifiIP_ipv6 = "", targetWifiPort = "";
								for (int i = 0; i < lines.length; i++) {
									String parameters[] = lines[i].split("=");
									String parameter = "";
									if (parameters.length > 1) {
										parameter = lines[i].split("=")[1];
									}

									if (lines[i].contains("TargetWifiIP=")) {
										targetWifiIP = parameter;
									} else if (lines[i].contains("TargetWifiIP_ipv6=")) {
										targetWifiIP_ipv6 = parameter;
									} else if (lines[i].contains("TargetWifiPort=")) {
										targetWifiPort = parameter;
									}
								}
								// An absent or empty key leaves the earlier AppConfig value in
								// place.
								if (!targetWifiIP.equals("")) {
									AppConfig.targetWifiIp = targetWifiIP;
								}
								if (!targetWifiIP_ipv6.equals("")) {
									AppConfig.targetWifiIpv6 = targetWifiIP_ipv6;
								}
								if (!targetWifiPort.equals("")) {
									AppConfig.targetWifiPort = targetWifiPort;
								}
								Log.d(TAG, "targetWifiIP=" + targetWifiIP + " / targetWifiIP_ipv6=" + targetWifiIP_ipv6 + " / targetWifiPort="
										+ targetWifiPort);

								// Stored only after a 200 reply, so a failed fetch is retried on
								// the next WiFi run.
								NetworkSpeedUtils.serviceType_Old = service_type;
								NetworkSpeedUtils.opType_Old = route_id;
							}
						}
					}
				} catch (Exception e) {
				}

				// Reached on every path, including a swallowed exception: 82 closes the dialog and
				// 8 calls startSpeedTest on the main thread.
				handler.sendMessage(Message.obtain(handler, 82));
				handler.sendMessage(Message.obtain(handler, 8));
			}
		}).start();
	}
	
	/**
	 * Handles both directions of the start toggle. Turning it on resets the run counter and start
	 * time, applies the network checks, then posts message 18 with a fresh phase list; turning it
	 * off posts message 19 to stop the run and, in notice mode, cancels the stats timer.
	 */
	private void toggleTest(boolean isChecked) {
		try {
			if (isChecked) {
				AppConfig.testCount = 0;
				AppConfig.startTime = System.currentTimeMillis();

				if (NetworkSpeedUtils.mNoticeLoaded) {
					WebTestConfig.currentState = 0;
					WebTestConfig.startTime = AppConfig.startTime;
				}
				
				String	network = NetworkInfoHelper.getNetworkType(getApplicationContext());
				// These checks apply only outside notice mode with mode 1; with allowWifiTest 0,
				// the cellular types 3G, LTE and 5G are refused.
				if (!NetworkSpeedUtils.mNoticeLoaded && NetworkSpeedUtils.mode == 1) {
					if (!NetworkSpeedUtils.infoLoaded) {
						NetworkSpeedUtils.showToast(getResources().getString(R.string.network_available));
						// The click has already flipped the toggle, so each refusal turns it back
						// off.
						startToggle.setChecked(false);
						return;
					}
					
					if(network == "none"){
						NetworkSpeedUtils.showToast(getResources().getString(R.string.network_not_found));
						showNetworkPopup();
						
						startToggle.setChecked(false);
						return;
					}
					
					if (NetworkSpeedUtils.allowWifiTest == 0) {
						if (network == "3G" || network == "LTE" || network == "5G") {
							NetworkSpeedUtils.showToast(getResources().getString(R.string.speed_not_test));
							showNetworkPopup();
							
						    startToggle.setChecked(false);
							return;
						}
					}
				    
				}
				// fontScaled is set by startTest and cleared by stopTest, so this refuses a second
				// start while a run is active.
				if (NetworkSpeedUtils.fontScaled) {
					NetworkSpeedUtils.showToast(getResources().getString(R.string.testingIsAlready));
					startToggle.setChecked(false);
					return;
				}
				
				handler.sendMessage(Message.obtain(handler, 18, buildPhaseList()));
				
			} else {
				// Message 19 calls stopTest with the stop text.
				handler.sendMessage(Message.obtain(handler, 19));
				
				if (NetworkSpeedUtils.mNoticeLoaded) {
                    if (NetworkSpeedUtils.checkTimer != null) {
                        NetworkSpeedUtils.checkTimer.cancel();
                        NetworkSpeedUtils.checkTimer.purge();
                        NetworkSpeedUtils.checkTimer = null;
                    }
                }
			}
		} catch(Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			ErrorLogger.error(SpeedTestActivity.class, 495, "[타겟서버] " + errMsg, e);
		}
	}
	
	/**
	 * Blocking GET that returns the body with blank lines removed and each line ending in "\n", or
	 * "" on a non-200 status or any exception; it is called only from resolveServer's worker
	 * thread.
	 */
	private String httpGet(String address) {
		String rtnJson = "";
		try {
			HttpGet get = new HttpGet(address);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
			httpclient.getParams().setParameter("http.connection.timeout", 5000);
			HttpResponse response = httpclient.execute(get);
			InputStream is = response.getEntity().getContent();
			int reponseCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "response=" + reponseCode);
			if (reponseCode == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0)
						continue;
					sb.append(line + "\n");
				}
				is.close();
				rtnJson = sb.toString();
			} else {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnJson;
	}
	
	/**
	 * Builds "count/mode", for example "2/5" after the second of five runs, in notice mode or when
	 * mode is not 1; otherwise returns "".
	 */
	private String updateCountText() {
		String countText = "";
		
		try {
			if(NetworkSpeedUtils.mNoticeLoaded) {
				countText = String.format("%d/%d", AppConfig.testCount, NetworkSpeedUtils.mode);
			} else if (NetworkSpeedUtils.mode != 1) {
				countText = String.format("%d/%d", AppConfig.testCount, NetworkSpeedUtils.mode);
			}
		} catch(Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			ErrorLogger.error(SpeedTestActivity.class, 373, "[COUNT] " + errMsg, e);
		}
		
		return countText;
	}
	
	/**
	 * Loads the persisted "tcp_multi_session" flag (default 1) into reportEnabled and shows it on
	 * the switch. Every switch change updates the label, the static flag and the stored value
	 * together. onCreate calls this 500 ms after layout.
	 */
	private void initMultiSession() {
		multiSessionLayout = (RelativeLayout) findViewById(R.id.rlTcpMultiSession);
		multiSessionText = (TextView) findViewById(R.id.tvTcpMultiSession);
		multiSessionSwitch = (Switch) findViewById(R.id.tbTcpMultiSession);

		NetworkSpeedUtils.reportEnabled = NetworkSpeedUtils.getDefaultIntData(SpeedTestActivity.this, "tcp_multi_session", 1);
		if (NetworkSpeedUtils.reportEnabled == 1) {
			multiSessionSwitch.setChecked(true);
			multiSessionText.setText(getString(R.string.tcp_multi_connetion));
		} else {
			multiSessionSwitch.setChecked(false);
			multiSessionText.setText(getString(R.string.tcp_single_connetion));
		}
		multiSessionText.setFocusable(true);

		multiSessionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (multiSessionSwitch.isChecked()) {
					multiSessionText.setText(getString(R.string.tcp_multi_connetion));
					NetworkSpeedUtils.reportEnabled = 1;
					NetworkSpeedUtils.showToast2(getString(R.string.tcp_multi_connetion_str), 1);
				} else {
					multiSessionText.setText(getString(R.string.tcp_single_connetion));
					NetworkSpeedUtils.reportEnabled = 0;
					NetworkSpeedUtils.showToast2(getString(R.string.tcp_single_connetion_str), 1);
				}
				
				NetworkSpeedUtils.setIntData(getApplicationContext(), "tcp_multi_session", NetworkSpeedUtils.reportEnabled);
			}
		});
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a popup that is already on top instead of stacking a second
	 * one.
	 */
	private void showNetworkPopup() {
        Intent intent = new Intent(this, PopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.clink.oca.EXTRA_POPUP_KINDS", "NETWORK");
        intent.putExtra("com.clink.oca.EXTRA_POPUP_TITLE", getResources().getString(R.string.text_title_notify1));
        intent.putExtra("com.clink.oca.EXTRA_POPUP_CONTENTS", getResources().getString(R.string.text_contents_notify1));
        startActivity(intent);
    }
	
	
	/**
	 * Passes the four result texts, the current network type and whether the network changed
	 * during the run (more than one history entry) to DialogActivity.
	 */
	private void showResultDialog() {
        String network = NetworkInfoHelper.getNetworkType(getApplicationContext());

        Log.d(TAG, "Network:" + network + ", RTT:" + jitterText.getText() + ", Loss:" + lossText.getText() + ", Download:" + downloadText.getText() + ", Upload:" + uploadText.getText());

        Intent intent = new Intent(SpeedTestActivity.this, DialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        boolean isNetworkChange = (NetworkSpeedUtils.historyData.size() > 1);

        intent.putExtra("com.clink.oca.EXTRA_RESULT_TYPE", "SPEED");
        intent.putExtra("com.clink.oca.EXTRA_RESULT_SPEED_TYPE", network);
        intent.putExtra("com.clink.oca.EXTRA_IS_NETWORK_CHANGE", isNetworkChange);
        intent.putExtra("com.clink.oca.EXTRA_RESULT_RTT", jitterText.getText());
        intent.putExtra("com.clink.oca.EXTRA_RESULT_LOSS", lossText.getText());
        intent.putExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD", downloadText.getText());
        intent.putExtra("com.clink.oca.EXTRA_RESULT_UPLOAD", uploadText.getText());

        startActivity(intent);
    }

	/**
	 * Fills the shared list with four phases: 3, serverMode, serverMode XOR 3, and 7. XOR with 3
	 * swaps 1 and 2, so serverMode 1 gives [3, 1, 2, 7] and 2 gives [3, 2, 1, 7]; in sendProgress
	 * and onPhaseChanged, 3 is ping, 1 upload and 2 download.
	 */
	private ArrayList buildPhaseList()
	{
		phaseList.clear();
		phaseList.add(3);
		int opMode = NetworkSpeedUtils.serverMode;
		phaseList.add(opMode);
		phaseList.add(opMode ^ 0x3);
		phaseList.add(7);
		return phaseList;
	}
	
	/**
	 * The toggle stays disabled for 500 ms after each tap, so a quick double tap cannot start and
	 * stop a run at once.
	 */
	private void startSpeedTest() {
		startToggle.setEnabled(false);
		
		// ToggleButton flips its state before onClick runs, so the state read here is the one the
		// user just chose.
		toggleTest(startToggle.isChecked());
		
		new Handler().postDelayed(new ToggleEnabler(), 500);
	}
	
	/**
	 * Resizes the gauge circle and its top margin for the screen density and for a table of device
	 * models. dpi_rate is 480 divided by the density: 600 dpi gives 0.8, so the circle shrinks to
	 * 80% and the texts to 0.36 of their size. Devices at 560, 640 or 720 dpi change only at 720,
	 * which gets fixed sp sizes. At or below 480 dpi only 360 dpi changes. Models outside the
	 * table return before setLayoutParams is called.
	 */
	private void adjustLayoutForDisplay() {
    	String model = NetworkInfoHelper.getModel();

		RelativeLayout circleBackgroud = (RelativeLayout) findViewById(R.id.rlCircleBackgroud);
		// This local shadows the field of the same name, which onCreate assigns later.
		RelativeLayout speedCheckLayout = (RelativeLayout) findViewById(R.id.rlSpeedCheck);

		ViewGroup.LayoutParams params01 = circleBackgroud.getLayoutParams();
		LinearLayout.LayoutParams params02 = (LinearLayout.LayoutParams) speedCheckLayout.getLayoutParams();
		// onCreate calls this before it looks up these two views, so they are found here when
		// still null.
		if (internetSpeedText == null) {
			internetSpeedText = (TextView) findViewById(R.id.textViewInternetSpeed);
		}
		if (valueText == null) {
			valueText = (TextView) findViewById(R.id.textViewValue);
		}
		if (mbpsText == null) {
			mbpsText = (TextView) findViewById(R.id.textViewMbps);
		}

		Log.d("dpi_test", "params01 : " + params01.width + " / " + params01.height + " / " + params02.topMargin);
		Log.d("dpi_test", "getTextSize : " + internetSpeedText.getTextSize() + " / " + valueText.getTextSize() + " / " + mbpsText.getTextSize());

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		Log.d("dpi_test", "metrics : " + metrics.densityDpi);

		float baseDpi = 480;
		float dpi_rate = baseDpi / (float) metrics.densityDpi;

		Log.d("dpi_test", "dpi_rate : " + dpi_rate);

		int densityDpi = metrics.densityDpi;

		if(dpi_rate < 1f){
			if(densityDpi == 560 || densityDpi == 640 || densityDpi == 720){
				if(densityDpi == 720){
					params02.topMargin = (int) (params01.height * 0.15);

					internetSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.4f);
					valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.4f);
					mbpsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.4f);

					Log.d("dpi_test2", "getTextSize : " + internetSpeedText.getTextSize() + " / " + valueText.getTextSize() + " / " + mbpsText.getTextSize());
				}
			}else{
				params01.width = (int) (params01.width * dpi_rate);
				params01.height = (int) (params01.height * dpi_rate);
				params02.topMargin = (int) (params01.height * 0.15);

				// For dpi_rate 0.8, v = 1 - 0.64 = 0.36.
				float v = 1f - (dpi_rate * dpi_rate);

				internetSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, internetSpeedText.getTextSize() * v);
				valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueText.getTextSize() * v);
				mbpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mbpsText.getTextSize() * v);

				Log.d("dpi_test2", "params01 : " + params01.width + " / " + params01.height + " / " + params02.topMargin);
			}
		}else{
			if(densityDpi == 360){
				// The factor is 2 - dpi_rate; at 360 dpi that is 2 - 1.333 = 0.667, so a 68 px
				// margin becomes 45.
				params02.topMargin = (int) (params02.topMargin * (1f - dpi_rate + 1f));

				internetSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.4f);
				valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.4f);
				mbpsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.4f);

				Log.d("dpi_test3", "getTextSize : " + internetSpeedText.getTextSize() + " / " + valueText.getTextSize() + " / " + mbpsText.getTextSize());
			}
		}

    	if (model.indexOf("LG-F400") != -1 || model.indexOf("LG-F500") != -1 || model.indexOf("LG-F700") != -1 || model.indexOf("LGM-V300") != -1 || model.indexOf("LGM-G600") != -1 || model.indexOf("LM-G710") != -1 || model.indexOf("Nexus 5") != -1) {
    		// Integer arithmetic multiplies before dividing, so 310 px becomes 280 px, truncated.
    		params01.width = params01.width * 280 / 310;
    		// V300 and G600 take 240/320 of the height, G710 takes 160/320, and the other models
    		// in this group take 340/320.
    		params01.height = model.indexOf("LGM-V300") != - 1 || model.indexOf("LGM-G600") != -1 ? params01.height * 240/320 : model.indexOf("LM-G710") != -1 ? params01.height * 160/320 : params01.height * 340/320;
    		params02.topMargin = params02.topMargin * 58/68;
    	} else if (model.indexOf("SM-G950") != -1 || model.indexOf("SM-G960") != -1 || model.indexOf("SM-N920") != -1 || model.indexOf("SM-N935") != -1) {
    		params01.width = params01.width * 310/310;
    		params01.height = model.indexOf("SM-G960") != -1 ? params01.height * 255/320 : params01.height * 240/320;
    		params02.topMargin = params02.topMargin * 72/68;
    	} else if (model.indexOf("SM-G955") != -1 || model.indexOf("SM-N950") != -1 || model.indexOf("SM-G965") != -1 || model.indexOf("SM-N960") != -1) {
    		params01.width = params01.width * 280/310;
    		params01.height = params01.height * 220/320;
    		params02.topMargin = params02.topMargin * 58/68;
		} else if (model.indexOf("SM-G977") != -1) {
			params01.width = params01.width * 310/310;
			params01.height = params01.height * 240/320;
			params02.topMargin = params02.topMargin * 72/68;

			Log.d("dpi_test3", "params01 : " + params01.width + " / " + params01.height + " / " + params02.topMargin);
		} else {
    		// other models keep the layout as it is
    		return;
    	}
    	
    	circleBackgroud.setLayoutParams(params01);

    	params02.setMargins(params02.leftMargin, params02.topMargin, params02.rightMargin, params02.bottomMargin);
    	speedCheckLayout.setLayoutParams(params02);
    }
	
	/**
	 * Removal in unregisterListener uses the same hashCode key.
	 */
	public static void registerListener(SpeedTestListener listener) {
		if (listeners != null) {
			listeners.put(listener.hashCode(), listener);
		}
	}
	
	private class ToggleEnabler implements Runnable {
        @Override
        public void run() {
                startToggle.setEnabled(true);
        }
	}

	/**
	 * Runs on the callback thread after onFailed or onResult and sleeps maxRetries seconds there
	 * first. Outside notice mode it queues another run when mode is 0, meaning no limit, or when
	 * fewer than mode runs are done: with mode 3, runs one and two each queue a run and run three
	 * does not. In notice mode it instead switches the parent tab host to tab 1, which requires
	 * the parent to be a TabActivity.
	 */
	private void scheduleNextRun() {
        if(!NetworkSpeedUtils.mNoticeLoaded){
			if (NetworkSpeedUtils.mode == 0 || AppConfig.testCount < NetworkSpeedUtils.mode) {
				try {
					Thread.sleep(NetworkSpeedUtils.maxRetries * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				handler.sendMessage(Message.obtain(handler, 18, buildPhaseList()));
			}
			return;
		}
        try {
            Thread.sleep(NetworkSpeedUtils.maxRetries * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        NetworkSpeedUtils.mLocalityLoaded = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((android.app.TabActivity) getParent()).getTabHost().setCurrentTab(1);
            }
        });
	}
	
	/**
	 * Asks the thread to cancel but keeps the reference; only stopTest clears it.
	 */
	private void stopTestThread() {
		if (testThread != null) {
			testThread.cancelTester();
		}
	}
	
	private void recordResult(SpeedTestData result) {
		resultRecorder.uploadResult(result);
	}
	
	/**
	 * Turns the gauge by 1.7 degrees per unit, capped at 255 degrees; arcProgress 100 gives 170
	 * degrees and 150 reaches the cap. It rotates around the view's centre.
	 */
	private void rotateGauge(float value) {
        float progress = (float)(value * 1.7);
        
        if(progress > 255){
        	progress = 255;
        }
        
        Log.d(TAG, "progress : " + progress);
        
        gaugeView.setPivotX(gaugeView.getWidth() / 2);
        gaugeView.setPivotY(gaugeView.getHeight() / 2);
        gaugeView.setRotation(progress);
	}
	
	public SpeedTestListener asListener() {
		return this;
	}

	private void onStopCleanup() {
	}

    public static void unregisterListener(SpeedTestListener listener) {
        if (listeners != null) {
            listeners.remove(listener.hashCode());
        }
    }
	
    /**
     * Sets the title from the network type and, during a run with at least two history entries,
     * shows which network the run moved from and to. The text blinks over four one-second passes:
     * three repeats in reverse mode. With fewer than two entries the text is set to empty but
     * still animated.
     */
    private void updateTitle() {
		String network = NetworkInfoHelper.getNetworkType(getApplicationContext());

		String stateText = getResources().getString(R.string.title_speed_test_none);

		if (network == "WiFi") {
			stateText = getResources().getString(R.string.title_speed_test_wifi);
		} else if (network == "LTE" || network == "LTE-A") {
			stateText = getResources().getString(R.string.title_speed_test_lte);
		} else if (network == "3G") {
			stateText = getResources().getString(R.string.title_speed_test_3g);
		} else if (network == "5G") {
			stateText = getResources().getString(R.string.title_speed_test_5g);
		}
		
		NetworkInfoHelper.getNrStatus(getApplicationContext());

		titleText = (TextView) findViewById(R.id.textView_title);
		titleText.setText(stateText);
		
		if(changeNetworkText == null){
			changeNetworkText = (TextView) findViewById(R.id.tvChangeNetwork);
			changeNetworkText.setText("");
		}
		
		String resultText = "";
		
		if(NetworkSpeedUtils.fontScaled){
			int tmp_history_size = NetworkSpeedUtils.historyData.size();
			if(tmp_history_size > 1){
				String tmp_before_network = NetworkSpeedUtils.historyData.get(tmp_history_size - 2);
				String tmp_after_network = NetworkSpeedUtils.historyData.get(tmp_history_size - 1);
				
				resultText = "측정 중 " + tmp_before_network + "에서 " + tmp_after_network + "로 네트워크 변경";
				Log.d("@@@", "begin_network : " + tmp_before_network + "/" + tmp_after_network);
			}
			
			if(blinkAnimation == null){
				blinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
				blinkAnimation.setDuration(1000); // duration - one second
				blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
				blinkAnimation.setRepeatCount(3); // Repeat animation three times
				blinkAnimation.setRepeatMode(Animation.REVERSE);
			}
			
			changeNetworkText.clearAnimation();
			changeNetworkText.startAnimation(blinkAnimation);
			
			changeNetworkText.setText(resultText);
		}
	}
    
    public SpeedReporter getRecorder() {
        return resultRecorder;
    }
    
    /**
     * Starts a run only when no thread is active. It marks the run, counts it and resets the
     * network history to the current type, and the SSID list to the current SSID when on WiFi;
     * later checks in checkPublicWifi and updateTitle compare against this baseline. In notice
     * mode it replaces the stats timer with a one-shot StatsTask delayed by refreshIntervalMs
     * times 1000 ms.
     */
    private void startTest(String resultText, ArrayList phasesCopy) {
    	try {
			if (testThread == null) {
				// The thread receives the shared listener map, not a copy.
				testThread = new SpeedTestThread(this, phasesCopy, listeners);
				testThread.start();
				
				NetworkSpeedUtils.fontScaled = true;
				AppConfig.testCount++;
				
				String network = NetworkInfoHelper.getNetworkType(getApplicationContext());
				
				// Clearing here makes history index 0 the network the run started on.
				NetworkSpeedUtils.historyData.clear();
				NetworkSpeedUtils.historyData.add(network);
				
				NetworkSpeedUtils.resultArray.clear();
				Log.d("@@@", "startTest - network : " + network + " / " + NetworkInfoHelper.getWifiSsid(getApplicationContext()));
				
				if(network.equals("WiFi")){
					NetworkSpeedUtils.resultArray.add(NetworkInfoHelper.getWifiSsid(getApplicationContext()));
					Log.d("@@@", "startTest - add wifiSSID : " + NetworkInfoHelper.getWifiSsid(getApplicationContext()));
				}
				
				changeNetworkText.setText(""); 
				
				if (NetworkSpeedUtils.mNoticeLoaded) {
				    getResources().getString(R.string.kiosk);
				    updateCountText();
				} else {
                    if (NetworkSpeedUtils.mGpsResponded) {
                        getResources().getString(R.string.measuring);
                        int status = InstrumentSettings.currentCount;
                    } else {
                        updateCountText();
                    }
                }
				
				
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				NetworkSpeedUtils.showToast(resultText);
				startToggle.setChecked(true);
				
				circleAnimation.start();
				
				if (NetworkSpeedUtils.mNoticeLoaded) {
                    if (NetworkSpeedUtils.checkTimer != null) {
                        NetworkSpeedUtils.checkTimer.cancel();
                        NetworkSpeedUtils.checkTimer.purge();
                        NetworkSpeedUtils.checkTimer = null;
                    }

                    NetworkSpeedUtils.checkTimer = new Timer();
                    StatsTask statsTask = new StatsTask(null);
                    NetworkSpeedUtils.checkTimer.schedule(statsTask, NetworkSpeedUtils.refreshIntervalMs * 1000L);
                }
			}
		} catch(Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			ErrorLogger.error(SpeedTestActivity.class, 550, "[타겟서버] " + errMsg, e);
		}
	}
    
    /**
     * Interrupting sets the ProgressThread's stopped flag, so its last report is 0%.
     */
    private void stopUdpThread() {
		if (udpThread != null) {
			udpThread.interrupt();
			udpThread = null;
		}
	}

	/**
	 * Resets the screen after any stop. The thread reference is dropped so startTest can create a
	 * new one, and clearing fontScaled lets toggleTest accept the next start. An empty resultText,
	 * as onDestroy passes, skips the toast.
	 */
	private void stopTest(String resultText) {
		try {
		if (testThread != null) {
			testThread.interrupt();
			testThread = null;
		}
		stopUdpThread();
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (resultText.length() > 0) {
			NetworkSpeedUtils.showToast(resultText);
		}
		startToggle.setChecked(false);
		circleAnimation.stop();
		circleAnimation.selectDrawable(0);
		
		NetworkSpeedUtils.fontScaled = false;
		
		valueText.setText("0");
		} catch(Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			ErrorLogger.error(SpeedTestActivity.class, 576, "[타겟서버] " + errMsg, e);
		}
	}

	/**
	 * Simulates progress for one stage: f grows by 0.1 every 100 ms up to target, so target 10
	 * reports for about 10 seconds. It sends message 80 with the percent. An interrupted run
	 * reports 0; a finished upload stage (mode 1) reports 100, waits one second and cancels the
	 * test thread.
	 */
	private class ProgressThread extends Thread{
		private boolean stopped = false;
		private int mode;
		private int target;

		public ProgressThread(int mode, int phase)
		{
			this.mode = mode;
			this.target = phase;
		}

		@Override
		public void interrupt() {
			super.interrupt();
			// Sleep interruptions are caught inside the loop, so this flag is what ends it.
			stopped = true;
		}

		private void sendProgress(int mode, int pecent)
		{
			String title = "";
			// Stages other than 1, 2 and 3 send an empty title.
			switch(mode) {
				case 1:
					title=getResources().getString(R.string.upload);
					break;
				case 2:
					title=getResources().getString(R.string.download);
					break;
				case 3:
					title=getResources().getString(R.string.ping);
					break;
			}
			handler.sendMessage(Message.obtain(handler, 80, pecent, pecent, title));
		}
		
		@Override
		public void run()
		{
			super.run();
			float f = 0;
			while(f <= target && ! stopped)
			{
				sendProgress(mode, NetworkSpeedUtils.percentOf(f, target));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				f+=0.1f;
			}

			if(stopped)
			{
				sendProgress(mode, 0);
			}else
			{
				sendProgress(mode, 100);
				if(mode==1)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					if(testThread!=null) {
						stopTestThread();
					}
				}
			}
		}
	}
	
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Request 10 is SettingLogging confirming a start: on WiFi the server is resolved first and
     * the run starts through message 8, otherwise it starts directly. Request 11 is the
     * public-WiFi popup, after which the result dialog follows only for a completed run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

        if ((requestCode == 10) && (resultCode == Activity.RESULT_OK)) {
            String network = NetworkInfoHelper.getNetworkType(getApplicationContext());
            if (network.equals("WiFi")) {
                resolveServer();
            }else{
                startSpeedTest();
            }
        } else if(requestCode == 11 && lastMessageWhat == 20) {
            showResultDialog();
        }
    }
    
	/**
	 * Builds the screen and wires callbacks. The result views must be found before
	 * adjustLayoutForDisplay, which reads valueText. The handler must exist before any run can
	 * start, and network-change delivery is registered only at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    NetworkSpeedUtils.limitFontSize(getApplicationContext(), getResources().getConfiguration());
	    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
		setContentView(R.layout.nia_speed_test);
        window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		jitterText = (TextView) findViewById(R.id.tvJitter);
		downloadText = (TextView) findViewById(R.id.tvDownload);
		uploadText = (TextView) findViewById(R.id.tvUpload);
		lossText = (TextView) findViewById(R.id.tvLoss);

		valueText = (TextView) findViewById(R.id.textViewValue);
		changeNetworkText = (TextView) findViewById(R.id.tvChangeNetwork);

		adjustLayoutForDisplay();
		
		registerListener(asListener());
		resultRecorder = new SpeedReporter(this);

		speedMeter = new GaugeView(this);
		speedMeter.setOnTouchListener(this);
		
		speedCheckLayout = (RelativeLayout) findViewById(R.id.rlSpeedCheck);
		speedCheckLayout.addView(speedMeter);

		startToggle = (ToggleButton) findViewById(R.id.tbSpeedStart);
		startToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View toggle){
			    // mcc must hold a decimal integer string for this parse.
			    int errorCode = Integer.valueOf(NetworkSpeedUtils.mcc);

			    if(NetworkSpeedUtils.reportServerIp==null) {
					NetworkSpeedUtils.showToast(getResources().getString(R.string.network_available_wait));
				} else if (errorCode>=NetworkSpeedUtils.gotoPageNum && errorCode<100 || errorCode>=1000) {
                    NetworkSpeedUtils.showToast(getResources().getString(R.string.network_unregister));
                } else {
					// When idle, the tap (which turned the toggle on) asks SettingLogging first;
					// during a run, the tap turned the toggle off, so startSpeedTest stops the
					// run.
					if(!NetworkSpeedUtils.fontScaled ) {
						Intent intent = new Intent(SpeedTestActivity.this, SettingLogging.class);
						startActivityForResult(intent, 10);
					} else {
						if(NetworkSpeedUtils.fontScaled) {
							startSpeedTest();
						}
					}
				}
			}
		});

		phaseList = new ArrayList();

		// The LTE-A check result is kept in the "NIA" preferences, so the lookup runs only when
		// nothing has been stored yet.
		if (NetworkSpeedUtils.lteaDevice.equals("")) {
			SharedPreferences prefs = getSharedPreferences("NIA",
					Context.MODE_PRIVATE);
			String isLTEA = prefs.getString("isLTEA", "");
			if (isLTEA.equals("")) {
				// the lookup runs on its own thread, as the main thread may not use the network
				new Thread(new Runnable() {
					@Override
					public void run() {
						String isLTEA = Intro.checkLteaDevice();
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putString("isLTEA", isLTEA);
						prefsEditor.commit();
						NetworkSpeedUtils.lteaDevice = isLTEA;
					}
				}).start();
			} else {
				NetworkSpeedUtils.lteaDevice = isLTEA;
			}
		}

		// Main-thread dispatcher for every message code that the callbacks, worker threads and
		// network receiver post; any exception in a case is logged rather than thrown.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				try {
					int value = msg.arg1;
		            String progress = String.format("%d %%", value);
					switch (msg.what) {
						case 1: // upload speed
						case 2: // download speed
						{
							// Round-trips through "%5.2f", and values of 10000 or more are
							// ignored. 300 Mbps maps to arc 150: 120 Mbps gives 60, which the
							// gauge turns to 102 degrees.
							String speedText = String.format("%5.2f", msg.obj);
							float speed = Float.parseFloat(speedText);
							if (speed < 10000) {
								valueText.setText(speedText);
								int arcProgress = (int) (speed / 300.0 * 150.0);
								seekArc.setProgress(arcProgress);
								rotateGauge(arcProgress);
							}
							break;
						}
						case 3: // ping sample: arg1 is the loss, obj the RTT
							try {
								String rttText = String.format("%4.1f", msg.obj);
								float rtt = Float.parseFloat(rttText);
								// RTT below 1000 ms is shown; 50 ms maps to arc 150, so 20 ms
								// gives 60.
								if (rtt < 1000) {
									lossText.setText(String.valueOf(msg.arg1));
									lossText.setTextColor(Color.rgb(0, 39, 219));
									Log.d(TAG, "RTT #1:" + rttText);
									valueText.setText(rttText.replace(" ", ""));
									int arcProgress = (int) (rtt / 50.0 * 150.0);
									seekArc.setProgress(arcProgress);
									rotateGauge(arcProgress);
								}
							} catch(Exception e) {
								e.printStackTrace();
								String errMsg = e.getMessage();
								ErrorLogger.error(SpeedTestActivity.class, 229, "[타겟서버] " + errMsg, e);
							}
							break;
						// Sent by resolveServer once the server lookup is done.
						case 8:
							startSpeedTest();
							break;
						case 18:
							try {
								ArrayList phasesCopy = (ArrayList) msg.obj;
								startTest(getResources().getString(R.string.speed_test_start), phasesCopy);

								valueText.setTextColor(Color.rgb(0, 39, 219));
								mbpsText.setTextColor(Color.rgb(0, 39, 219));

							} catch(Exception e) {
								e.printStackTrace();
								String errMsg = e.getMessage();
								ErrorLogger.error(SpeedTestActivity.class, 244, "[타겟서버] " + errMsg, e);
							}
							break;
						// Posted by onStarted: clears all four results to the zero text, then
						// falls through with value 0 to reset the meter.
						case 16:
							try {
								String strMobileOper = getResources().getString(R.string.zero_dot_zero);
								jitterText.setText(strMobileOper);
								downloadText.setText(strMobileOper);
								uploadText.setText(strMobileOper);
								lossText.setText(strMobileOper);

								jitterText.setTextColor(Color.rgb(178, 190, 244));
								downloadText.setTextColor(Color.rgb(178, 190, 244));
								uploadText.setTextColor(Color.rgb(178, 190, 244));
								lossText.setTextColor(Color.rgb(178, 190, 244));

								valueText.setText("0");
							} catch(Exception e) {
								e.printStackTrace();
								String errMsg = e.getMessage();
								ErrorLogger.error(SpeedTestActivity.class, 268, "[타겟서버] " + errMsg, e);
							}
							value = 0;
							// falls through to reset the gauge
						case 34:
							try {
								speedMeter.setDigit(0);
							    speedMeter.setStatus(value);
							} catch(Exception e) {
								e.printStackTrace();
								String errMsg = e.getMessage();
								ErrorLogger.error(SpeedTestActivity.class, 283, "[타겟서버] " + errMsg, e);
							}
							break;
						case 19:
							stopTest(getResources().getString(R.string.speed_test_stop));
							onStopCleanup();
							break;
						// 20 is sent by onResult, 21 by onFailed and 22 by onCompleted; only a
						// completed run (20) goes on to the public-WiFi check and result dialog.
						case 0:
						case 20:
						case 21:
						case 22:
							stopTest(String.valueOf(msg.obj));
							if (msg.what == 20) {
                                checkPublicWifi(msg.what);
                            }
                            Log.d("Status", "Status : " + String.format("%02x", msg.what));
        					updateTitle();
							onStopCleanup();
							break;
						case 32:
						{
							int startMode = msg.arg1;
							Log.d(TAG, "start_mode:" + startMode);
							// Stage 0 labels the gauge for RTT in ms; the cell list is cleared
							// only when the download stage starts, so upload samples stay when
							// upload runs first.
							if (startMode == 0) {
								internetSpeedText.setText(R.string.RTT);
								mbpsText.setText("ms");
							} else if (startMode == 1) {
								internetSpeedText.setText(R.string.Upload);
								if (simState != TelephonyManager.SIM_STATE_ABSENT) {
									qualityTask.start();
								}
							} else if (startMode == 2) {
								internetSpeedText.setText(R.string.Download);
								mbpsText.setText("Mbps");
								NetworkInfoHelper.getCellList().clear();
								if (simState != TelephonyManager.SIM_STATE_ABSENT) {
									qualityTask.start();
								}
							}
							break;
						}
						case 33:
						{
							int endMode = msg.arg1;
							Log.d(TAG, "end_mode:" + endMode);
							// At the end of upload or download the gauge's last shown value
							// becomes that stage's result.
							if (endMode == 0) {
								internetSpeedText.setText(R.string.Download);
								mbpsText.setText("Mbps");
							} else if (endMode == 1) {
								uploadText.setText(valueText.getText());
								uploadText.setTextColor(Color.rgb(0, 39, 219));
								if (simState != TelephonyManager.SIM_STATE_ABSENT) {
									qualityTask.stop();
								}
							} else if (endMode == 2) {
								downloadText.setText(valueText.getText());
								downloadText.setTextColor(Color.rgb(0, 39, 219));
								if (simState != TelephonyManager.SIM_STATE_ABSENT) {
									qualityTask.stop();
								}
							}
							break;
						}
						case 38:
						{
							Log.d(TAG, "RTT #2:" + valueText.getText());
							String rttText = (String) valueText.getText();
							// A gauge left at "00.00" is shown as "0.0".
							if (rttText.equals("00.00")) {
								jitterText.setText("0.0");
							} else {
								jitterText.setText(rttText);
							}
							jitterText.setTextColor(Color.rgb(0, 39, 219));
							break;
						}
						case 81:
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// Any previous dialog is dismissed first, so at most one is showing.
							progressDialog = ProgressDialog.show(SpeedTestActivity.this, "", msg.obj.toString(), true);
							break;
						case 82:
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							break;
						case 144: // network changed
							// Changes are recorded only during a run. A new network type is
							// appended only when it differs from the last entry, and an SSID only
							// when the run began on WiFi, the SSID starts with a double quote and
							// it differs from the last one.
							if (NetworkSpeedUtils.fontScaled) {
								String network = NetworkInfoHelper.getNetworkType(getApplicationContext());
								if (!network.equals("none")) {
									int historySize = NetworkSpeedUtils.historyData.size();
									if (historySize > 0 && !network.equals(NetworkSpeedUtils.historyData.get(historySize - 1))) {
										NetworkSpeedUtils.historyData.add(network);
									}
									if (NetworkSpeedUtils.resultArray.size() > 0) {
										String wifiSsid = NetworkInfoHelper.getWifiSsid(getApplicationContext());
										if (wifiSsid.startsWith("\"")) {
											int ssidSize = NetworkSpeedUtils.resultArray.size();
											if (ssidSize > 0 && !wifiSsid.equals(NetworkSpeedUtils.resultArray.get(ssidSize - 1))) {
												NetworkSpeedUtils.resultArray.add(wifiSsid);
												Log.d("@@@", "SettingData.wifiSSID.add() : " + wifiSsid);
											}
										}
									}
								}
							}
							updateTitle();
							break;
						// Ends the two-second window for a second back press, started in
						// onKeyDown.
						case 255: // back key timeout
							NetworkSpeedUtils.isAddressLoaded = false;
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					String errMsg = e.getMessage();
					ErrorLogger.error(SpeedTestActivity.class, 305, "[타겟서버] " + errMsg, e);
				}
			}
		};
		
		animationView = (ImageView) findViewById(R.id.imageAnimation);
		animationView.setBackgroundResource(R.drawable.animation_list_nia_circle_main);
		circleAnimation = (AnimationDrawable) animationView.getBackground();
		
		seekArc = (SeekArc) findViewById(R.id.seekArcAnimation);
		seekArc.setProgress(0);
		
		gaugeView = (ImageView) findViewById(R.id.iv_speed_gauge);
		rotateGauge(0f);
		
		internetSpeedText = (TextView) findViewById(R.id.textViewInternetSpeed);
		
		mbpsText = (TextView) findViewById(R.id.textViewMbps);
		
		// Reads radio quality through TelephonyManager's non-public getMobileQualityInformation by
		// reflection. When that method is absent, or its map or any of the five values is missing,
		// the sample is skipped. Coordinates use Locale.US with eight decimals so Double.valueOf
		// can read them back; a missing location, or either coordinate exactly 0, is stored as -1.
		qualityTask = new RepeatingTask(new Runnable()
		{
			@Override
			public void run() {
				Log.d(TAG, "===== MQI task on test =====");
				TelephonyManager telephonyManager = null;
				Method method = null;
				try {
					telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// Looks up the manager's own runtime class, so a method declared on a
					// device-specific subclass is found.
					Class<?> serviceManagerClass = Class.forName(telephonyManager.getClass().getName());
					method = serviceManagerClass.getDeclaredMethod("getMobileQualityInformation");
					method.setAccessible(true);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				HashMap<String, String> mqi = new HashMap<String, String>();
				try {
					Location location = NetworkInfoHelper.getLastLocation();
					String latitude = "-1", longitude = "-1";
					if (location != null) {
						double lat = location.getLatitude();
						double lng = location.getLongitude();
						if (lat == 0 || lng == 0) {
							latitude = "-1";
							longitude = "-1";
						} else {
							latitude = String.format(Locale.US, "%.8f", lat);
							longitude = String.format(Locale.US, "%.8f", lng);
						}
					}
					Log.d(TAG, "latitude: " + latitude + "");
					Log.d(TAG, "longitude: " + longitude + "");
					String network = NetworkInfoHelper.getNetworkType(getApplicationContext());
					Log.d(TAG, "network: " + network + "");

					mqi = method == null ? null : (HashMap<String, String>) method.invoke(telephonyManager);
					if (mqi == null) {
						return;
					}
					Log.d(TAG, "map: " + mqi.toString());
					String pci1 = null;
					String rssi1 = null;
					String rsrp1 = null;
					String rsrq1 = null;
					String sinr1 = null;

					try {
						// Lower-case keys are tried first; if any is missing, toString throws and
						// all five are read again under upper-case keys.
						pci1 = mqi.get("pci").toString();
						rssi1 = mqi.get("rssi").toString();
						rsrp1 = mqi.get("rsrp").toString();
						rsrq1 = mqi.get("rsrq").toString();
						sinr1 = mqi.get("sinr").toString();
					} catch (Exception e) {
						pci1 = Objects.toString(mqi.get("PCI"), null);
						rssi1 = Objects.toString(mqi.get("RSSI"), null);
						rsrp1 = Objects.toString(mqi.get("RSRP"), null);
						rsrq1 = Objects.toString(mqi.get("RSRQ"), null);
						sinr1 = Objects.toString(mqi.get("SINR"), null);
					}

					if (pci1 == null || rssi1 == null || rsrp1 == null || rsrq1 == null || sinr1 == null) {
						return;
					}

					Log.d(TAG, "pci: " + pci1);
					Log.d(TAG, "rssi: " + rssi1);
					Log.d(TAG, "rsrp: " + rsrp1);
					Log.d(TAG, "rsrq: " + rsrq1);
					Log.d(TAG, "sinr: " + sinr1);

					CellQuality mqiData = new CellQuality();
					mqiData.setLatitude(java.lang.Double.valueOf(latitude));
					mqiData.setLongitude(java.lang.Double.valueOf(longitude));
					mqiData.setNetwork(network);
					mqiData.setPci(java.lang.Integer.valueOf(pci1));
					mqiData.setRssi(java.lang.Float.valueOf(rssi1));
					mqiData.setRsrp(java.lang.Float.valueOf(rsrp1));
					mqiData.setRsrq(java.lang.Float.valueOf(rsrq1));
					mqiData.setSinr(java.lang.Float.valueOf(sinr1));
					
					NetworkInfoHelper.getCellList().add(mqiData);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});

		// Only the stored state matters later; the switch just logs it.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		simState = telephonyManager.getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				Log.d(TAG, "@@@@@ SIM_STATE_ABSENT");
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				Log.d(TAG, "@@@@@ SIM_STATE_NETWORK_LOCKED");
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				Log.d(TAG, "@@@@@ SIM_STATE_PIN_REQUIRED");
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				Log.d(TAG, "@@@@@ SIM_STATE_PUK_REQUIRED");
				break;
			case TelephonyManager.SIM_STATE_READY:
				Log.d(TAG, "@@@@@ SIM_STATE_READY");
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				Log.d(TAG, "@@@@@ SIM_STATE_UNKNOWN");
				break;
		}
		
		// Device info is sent only once the report server address is known.
		if (NetworkSpeedUtils.reportServerIp != null) {
			NetworkSpeedUtils.sendDeviceInfo(getApplicationContext());
		} else {
			NetworkSpeedUtils.showToast(getResources().getString(R.string.network_available_wait));
		}

		// Title and multi-session switch are set 500 ms after creation, not during onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateTitle();
				initMultiSession();
			}
		}, 500);
		
		NetworkInfoHelper.registerNetworkReceiver(getApplicationContext());
		// Gives the network receiver this handler so connectivity changes arrive as message 144.
		NetworkInfoHelper.setConnectionHandler(handler);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String model = NetworkInfoHelper.getModel();
		Log.d("TEST", "dpi : " + metrics.densityDpi + " / " + model);
	}

	/**
	 * Stops any run with no toast and removes this screen from the listener map.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTest("");
		unregisterListener(asListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// The first back press arms a two-second window, and message 255 disarms it; a second
		// press inside the window finishes the activity and then also passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
			if (NetworkSpeedUtils.isAddressLoaded == false) {
				NetworkSpeedUtils.isAddressLoaded = true;
				NetworkSpeedUtils.showToast(getResources().getString(R.string.press_back_to_exit));
				handler.sendEmptyMessageDelayed(255, 2000);
				return true;
			} else {
				finish();
			}
			
			} catch(Exception e) {
				e.printStackTrace();
				ErrorLogger.error(SpeedTestActivity.class, 379, e.getMessage(), e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the stored "what_test" value to 0 whenever the screen leaves the foreground.
        NetworkSpeedUtils.setIntData(SpeedTestActivity.this, "what_test", 0);
    }
    
	@Override
	protected void onResume() {
        super.onResume();
        try {
            if (!NetworkSpeedUtils.mGpsResponded) {
                SettingHiddenActivity.loadSettings(this);
            }
            if (NetworkSpeedUtils.mNoticeLoaded) {
                getResources().getString(R.string.kiosk);
                updateCountText();
                
                // In notice mode, mSpeedLoaded requests one run on resume; it is cleared first, so
                // the request is used once.
                if(NetworkSpeedUtils.mSpeedLoaded){
                    NetworkSpeedUtils.mSpeedLoaded = false;
                    
                    handler.sendMessage(Message.obtain(handler, 18, buildPhaseList()));
                }
            } else {
                if (NetworkSpeedUtils.mGpsResponded) {
                    getResources().getString(R.string.measuring);
                    int status = InstrumentSettings.currentCount;
                } else {
                    updateCountText();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            ErrorLogger.error(SpeedTestActivity.class, 355, "[타겟서버] " + errMsg, e);
        }
	}

	@Override
	public void onAbort() {
		// Only dismisses the progress dialog.
		handler.sendMessage(Message.obtain(handler, 82));
	}

	/**
	 * Shared first step of onCompleted, onFailed and onResult: onProgress(0) posts stage end 0,
	 * which resets the gauge labels, and the progress thread is stopped.
	 */
	@Override
	public void onCancelled() {
		Log.d(TAG, "onStopped");
		onProgress(0);
		stopUdpThread();
	}

	/**
	 * A system error: the run stops with no toast (empty text), then a non-cancellable dialog on
	 * the parent activity offers only to finish.
	 */
	@Override
	public void onCompleted() {
		Log.d(TAG, "onSystemError");
		onCancelled();
		handler.sendMessage(Message.obtain(handler, 22, ""));
		
		runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    			        builder.setTitle(R.string.system_error);
    			        builder.setMessage(R.string.system_error_msg);
    			        builder.setCancelable(false);
    			        builder.setPositiveButton(R.string.yes,
    			            new DialogInterface.OnClickListener() {
    			                @Override
    			                public void onClick(DialogInterface dialog, int id) {
    			                	finish();
    			                	NetworkSpeedUtils.activityFinish();
    			                }
    			        });

    			        builder.show();
    		}
    	});		
	}

	@Override
	public void onError(int errorType) {
		// The error type becomes the meter status in message 34.
		handler.sendMessage(Message.obtain(handler, 34, errorType, errorType));
	}

	@Override
	public void onFailed(SpeedTestData testResult, final int errorCode, String uri, String description) {
		Log.d(TAG, "onErrored");
		onCancelled();
		try {
		    // Null uri or description become empty text, giving the error string, a newline, then
		    // "uri description".
		    String retMsg = getResources().getString(R.string.network_error) + "\n" + (uri==null?"":uri) + " " + (description==null?"":description);
			handler.sendMessage(Message.obtain(handler, 21, retMsg));
			ErrorLogger.log(SpeedTestActivity.class, 662, "[타겟서버 - 네트워크 장애 발생]");
			// The blocking dialog appears only outside notice and GPS-response modes and only when
			// the last error code is 16; "no" leaves the screen open.
			if(!NetworkSpeedUtils.mNoticeLoaded && !NetworkSpeedUtils.mGpsResponded) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(AppConfig.lastErrorCode == 16) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
									builder.setTitle(R.string.system_error);
									builder.setMessage(R.string.error_network_connect);
									builder.setCancelable(false);
									builder.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													finish();
													NetworkSpeedUtils.activityFinish();
												}
											});
									builder.setNegativeButton(R.string.no,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
												}
											});

									builder.show();
								}
					}
				});
			}
		} catch(Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			ErrorLogger.error(SpeedTestActivity.class, 690, "[타겟서버 - 네트워크 장애 발생] " + errMsg, e);
		}
        // A failed run still counts toward repeated runs and can queue the next one.
        scheduleNextRun();
	}

	@Override
	public void onIdle() {
		Log.d(TAG, "onStartUdpTest");
		// Stage 0 through message 32 switches the gauge to RTT.
		handler.sendMessage(Message.obtain(handler, 32, 0, 0));
	}

	@Override
	public void onMeasured(int stage, SpeedTestData.TestResult sample, int index, boolean replace) {
		// stage must be 1 (upload) or 2 (download); the message code equals the stage, so it
		// reaches handler cases 1 and 2, and readings of zero or below are not shown.
		SpeedTestData.TestResult.Measurement stats = stage == 1 ? sample.upload : stage == 2 ? sample.download : null;

		float value = stats.mbps;
		
		if(value > 0)
		{
			handler.sendMessage(Message.obtain(handler, stage, Float.valueOf(value)));
		}
	}

	@Override
	public void onPhaseChanged(int stage) {
		String value = "";
		switch(stage)
		{
		case 1:
			value = getResources().getString(R.string.upload) + " " + getResources().getString(R.string.is_ready);
			break;
		case 2:
			value = getResources().getString(R.string.download) + " " + getResources().getString(R.string.is_ready);
			break;
		case 3:
			value = getResources().getString(R.string.ping) + " " + getResources().getString(R.string.is_ready);
			break;
		case 5:
			value = getResources().getString(R.string.saveResult);
			break;
		case 6:
			value = getResources().getString(R.string.stop);
			break;
		}
		// Any stage not listed shows a dialog with empty text.
		handler.sendMessage(Message.obtain(handler, 81, value));
	}

	@Override
	public void onProgress(int stage) {
		Log.d(TAG, "onEndTcpTest:" + stage);

		// Message 33 copies the gauge value into the stage's result; the meter status is reset
		// here directly.
		handler.sendMessage(Message.obtain(handler, 33, stage, stage));

		speedMeter.setStatus(0);
	}

	@Override
	public void onRangeChanged(int stage, int range) {
		// The old progress thread is interrupted, so it reports 0% before the new one starts.
		if(udpThread != null)
		{
			udpThread.interrupt();
		}
		
		udpThread = new ProgressThread(stage, range);
		udpThread.start();
		
	}

	@Override
	public void onResult(SpeedTestData result) {
		Log.d(TAG, "onCompleted");
		onCancelled();
		try {
		    String retMsg = getResources().getString(R.string.speed_test_complete);
			// Message 20 stops the run and then runs the public-WiFi check.
			handler.sendMessage(Message.obtain(handler, 20, retMsg));
			
		} catch(Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			ErrorLogger.error(SpeedTestActivity.class, 624, "[타겟서버] " + errMsg, e);
		}
		
		// The result is uploaded before scheduleNextRun sleeps and maybe queues another run.
		recordResult(result);
		
		scheduleNextRun();
	}

	@Override
	public void onSample(SpeedTestData.TestResult sample, int index, boolean cancelled) {
		Handler handler = SpeedTestActivity.handler;
		SpeedTestData.TestResult.LatencyStats s = sample.latency;
		
		// Loss percent goes in both arguments and the average RTT in obj, matching handler case 3.
		handler.sendMessage(Message.obtain(handler, 3, s.lossPercent, s.lossPercent, Float.valueOf(s.averageMs)));
	}

	@Override
	public void onStageChanged(int stage) {
		Log.d(TAG, "onStartTcpTest:" + stage);
		handler.sendMessage(Message.obtain(handler, 32, stage, stage));
	}

	@Override
	public void onStarted() {
		Log.d(TAG, "onStartSpeedTest");
		handler.sendMessage(Message.obtain(handler, 16));
	}

	@Override
	public void onStopped() {
		Log.d(TAG, "onEndUdpTest");
		handler.sendMessage(Message.obtain(handler, 38));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves gauge touches unhandled here.
		return false;
	}
}
