/*
 * Shows a web page in a WebView and loads the address in NetworkSpeedUtils.qosSubUrl whenever the
 * activity comes to the foreground. A single Handler receives every load request: message 0 from
 * onResume with the URL as obj, and message 1 from a long press with the link under the "url" data
 * key. It then calls loadUrl. Navigation inside the page stays in this WebView, and the on-screen
 * back button exits through onBackPressed with a slide animation.
 */
package com.ralronix.statistics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

import logging.ErrorLogger;

public class HistoryActivity extends Activity {

	private static final String TAG = HistoryActivity.class.getSimpleName();

	private final int defaultMode = 0;
	private final int altMode = 1;

	private WebView webView = null;
	/**
	 * Being static, this one handler is shared by every instance of the class, and the latest
	 * onCreate decides which WebView it loads into.
	 */
	private static Handler handler = null;
	private Button backButton = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This call directly follows super.onBackPressed(), so the slide animation replaces the
		// system's default exit transition.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.statistics_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // 화면 전원 끄기 방지

		webView = (WebView) findViewById(R.id.wvWeb);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebViewClient(new HistoryWebViewClient());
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
					// The WebView writes the focused link's details into msg's data and delivers
					// it to handler as what 1.
					wv.requestFocusNodeHref(msg);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					ErrorLogger.logError(HistoryActivity.class, 59, e.getMessage(), e);
				}
				
				// The long press is reported as handled, so no default long-click behaviour
				// follows.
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
						// onResume supplies the URL string here as the message object.
						url = msg.obj.toString();
						Log.d(TAG, "WEBPAGE_OPEN_FIRST: url=" + url);

						break;
					case 1:
						// requestFocusNodeHref puts the link address under the "url" key.
						url = msg.getData().getString("url");
	
						Log.d(TAG, "WEBPAGE_OPEN_LONGCLICK: url=" + url);
						break;
	
					default:
						break;
					}
					
					webView.loadUrl(url);
				}				
				catch(Exception e)
				{
					e.printStackTrace();
					ErrorLogger.logError(HistoryActivity.class, 85, e.getMessage(), e);
				}

			}
		};
		

		backButton = (Button) findViewById(R.id.btnRfBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This is sent on each resume, so returning to the activity reloads the starting page.
		handler.sendMessage(Message.obtain(handler, 0, NetworkSpeedUtils.qosSubUrl));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public class HistoryWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The explicit load together with the true return value keeps navigation inside this
			// WebView instead of opening it elsewhere.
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
