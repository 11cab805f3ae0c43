/*
 * Shows a statistics page in a WebView, building its address from the device id and the UI
 * language each time the activity resumes. onResume and long presses post messages to the handler,
 * which works out or reads a URL and loads it. The back key must be pressed twice within two
 * seconds to leave. The first press sets NetworkSpeedUtils.isAddressLoaded and schedules message
 * 255, and that message clears the flag again without loading anything.
 */
package com.ralronix.statistics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

import logging.ErrorLogger;

public class StatisticsActivity extends Activity {

	private static final String TAG = StatisticsActivity.class.getSimpleName();

	private final int defaultMode = 0;
	private final int altMode = 1;

	private WebView webView = null;
	/**
	 * Created in onCreate, which the lifecycle runs before onResume and before any key event, so
	 * both can post to it.
	 */
	private Handler handler = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed");

		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NetworkSpeedUtils.limitFontSize(getApplicationContext(), getResources().getConfiguration());
		setContentView(R.layout.nia_statistics);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // 화면 전원 끄기 방지

		webView = (WebView) findViewById(R.id.wvWeb);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);			// 초기 페이지 로딩도 화면 사이즈+배율 반영
		// Together with the wide viewport, this starts the page zoomed out so its full width fits
		// the screen.
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

		webView.setWebViewClient(new StatisticsWebViewClient());
		webView.setFocusable(false);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try
				{
					WebView wv = (WebView) v;
				
					Message msg = new Message();
					msg.what = 1;
					msg.setTarget(handler);
					// The WebView answers by sending this message, holding the focused link under
					// "url", to handler as case 1.
					wv.requestFocusNodeHref(msg);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					ErrorLogger.logError(StatisticsActivity.class, 59, e.getMessage(), e);
				}
				
				// The long press is consumed, so the view does no default long-click handling.
				return true;
			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try
				{
					String url = "";
					
					switch (msg.what) {
					case 0:
						WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						wifi.getConnectionInfo();
						// The device id is the identifying query parameter in both address forms
						// below.
						String did = NetworkInfoHelper.getDeviceId();
						
						// Korean and English pass through and Japanese is sent as "jp". Any other
						// language, such as French "fr", falls back to "en".
						String curLang = getResources().getConfiguration().locale.getLanguage();
		                String lang = "en";
		                if("ko".equals(curLang)) {
		                    lang = "ko";
		                } else if("en".equals(curLang)) {
		                    lang = "en";
		                } else if("ja".equals(curLang)){
		                    lang = "jp";
		                }		                
		                // When testInfoServer is 1, the address is built from the configured IP,
		                // port and base URI, with the device id as mId and no language. Otherwise
		                // the fixed statistics address gets device_id and lang.
		                if(NetworkSpeedUtils.testInfoServer == 1)
		                {
		                	url = String.format("http://%s:%s/%s?showFlag=1&mId=%s", NetworkSpeedUtils.statServerIp, NetworkSpeedUtils.statServerPort, NetworkSpeedUtils.serviceBaseUri, did);					
		                }
				      else
				      {
				    		url = String.format("http://stats.example:8088/AndroidApp/SpdMsr/stat.do?device_id=%s&lang=%s", did, lang);
				      }
						Log.d(TAG, "WEBPAGE_OPEN_FIRST: url=" + url);
						
						break;
					case 1:
						url = msg.getData().getString("url");
	
						Log.d(TAG, "WEBPAGE_OPEN_LONGCLICK: url=" + url);
						break;
						
					case 255:
						// This arrives two seconds after the first back press and returns before
						// loadUrl, so the page shown is left as it is.
						NetworkSpeedUtils.isAddressLoaded = false;
						return;
	
					default:
						break;
					}
					
					webView.loadUrl(url);					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					ErrorLogger.logError(StatisticsActivity.class, 85, e.getMessage(), e);
				}

			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try
			{			
				// The first press sets the flag, shows a toast, schedules 255 for 2000 ms later
				// and consumes the key. For example, presses at 0 s and 1.5 s exit, while presses
				// at 0 s and 2.5 s only show the toast again.
				if (NetworkSpeedUtils.isAddressLoaded == false) {
					NetworkSpeedUtils.isAddressLoaded = true;
					NetworkSpeedUtils.showToast(getResources().getString(R.string.press_back_to_exit));
					handler.sendEmptyMessageDelayed(255, 2000);
	
					return true;
				} else
					finish();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				ErrorLogger.logError(StatisticsActivity.class, 379, e.getMessage(), e);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Case 0 never reads the qosUrl passed as obj, because it rebuilds the address itself on
		// each resume.
		handler.sendMessage(Message.obtain(handler, 0, NetworkSpeedUtils.qosUrl));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public class StatisticsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
	}
}
