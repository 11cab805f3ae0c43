/*
 * Runs a page-load timing test over up to three sites and shows each page's time. Three check
 * boxes (the third backed by a typed address) write site addresses into the urls array. The start
 * toggle turns that array, through buildUrlList, into a command list that startTest hands to a
 * WebTestThread together with the shared listeners map and the WebView. ResultListener callbacks
 * are forwarded as numbered messages to the static handler, so labels, status text and the toggle
 * change on the thread that created it. After each round scheduleAutoRestart may queue another,
 * and static NetworkSpeedUtils flags such as fontScaled carry the running state across these
 * paths.
 */
package com.ralronix.webtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.speedtest.InstrumentSettings;
import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;
import com.ralronix.setting.SettingHiddenActivity;
import com.ralronix.util.PopupActivity;

import app.webtest.Command;
import app.webtest.PageResult;
import app.webtest.ResultListener;
import app.webtest.TestResult;
import com.ralronix.util.DialogActivity;
import app.webtest.WebTestConfig;
import app.webtest.WebTestReporter;
import app.webtest.WebTestThread;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import logging.ErrorLogger;

/**
 * Puts itself in the static listener map in onCreate and takes itself out in onDestroy, so a
 * destroyed screen is dropped from the map given to later test threads.
 */
public class WebTestActivity extends Activity implements ResultListener {

	private static final String TAG = "WebTestActivity";
	/**
	 * Parent of the WebView; onDestroy detaches the WebView from it before destroying the WebView.
	 */
	private LinearLayout layerView = null;
	/**
	 * The per-slot view arrays are indexed 0 to 2 in slot order; iconViews has only two entries
	 * because the third slot, the typed address, has no icon.
	 */
	private LinearLayout[] layouts = null;
	private TextView[] siteLabels = null;
	private TextView[] resultLabels = null;
	private CheckBox[] checkBoxes = null;
	private ImageView[] iconViews = null;
	private EditText urlInput = null;
    /**
     * The first two arc images get their background from the service type in onCreate.
     */
    private ImageView naverImage;
    private ImageView daumImage;
    private ImageView yahooImage;
    private AnimationDrawable animation;
	private ToggleButton startToggle = null;
	private Window window = null;
	/**
	 * The test reads site addresses from this array. It points at defaultUrls, which the check
	 * boxes fill, or in notice mode at the array rotateArray builds from serviceUrls. A null or
	 * empty entry means the slot is unselected.
	 */
	private String[] urls = null;
	private String[] defaultUrls = null;
	private String[] serviceUrls = null;
	/**
	 * Set in startTest and cleared in stopTest.
	 */
	private boolean running = false;
	private WebTestReporter testManager = null;
	private InputMethodManager inputMethodManager = null;
	private ProgressDialog progressDialog = null;

	private WebView webView = null;
	private ImageView loadingImage = null;
	private TextView statusText = null;
	/**
	 * Non-null only between startTest and stopTest; startTest will not create a second thread
	 * while it is set.
	 */
	private WebTestThread testThread = null;
	/**
	 * Static map keyed by listener hashCode and passed to every WebTestThread, so all instances of
	 * this screen share it; two listeners with equal hash codes replace each other.
	 */
	private static HashMap listeners = new HashMap();
	/**
	 * Static and replaced on each onCreate. It is also handed to NetworkInfoHelper, and every
	 * ResultListener callback posts to it rather than touching views.
	 */
	private static Handler handler = null;
	/**
	 * One list reused by buildUrlList: each call clears it, refills it and returns the same
	 * instance.
	 */
	private ArrayList urlItems = null;
	private AlertDialog.Builder dialogBuilder = null;

	private final int codeFirst = 0;
	private final int codeSecond = 1;
	private final int codeThird = 2;
	private final int codeFourth = 3;
	private TextView titleView = null;

	@Override
	public void onBackPressed() {
		// The slide transition is set after the default back handling has run.
		super.onBackPressed();
		Log.d(TAG, "onBackPressed");
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so any configuration change it makes is in place when the
		// layout inflates.
		NetworkSpeedUtils.limitFontSize(getApplicationContext(),
				getResources().getConfiguration());
		setContentView(R.layout.nia_web_test);

		window = getWindow();
		// startTest adds this flag again and stopTest clears it, so the screen may dim again once
		// a test ends.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		layerView = (LinearLayout) findViewById(R.id.wvLayer1);
		webView = (WebView) findViewById(R.id.wvWeb1);

		loadingImage = (ImageView) findViewById(R.id.ivWeb1);
        statusText = (TextView) findViewById(R.id.tvWeb1);
        statusText.setText("");

		// defaultUrls starts with three null entries; a slot gets an address only when its box is
		// checked or, for slot 3, when text is typed.
		defaultUrls = new String[3];
		serviceUrls = WebTestConfig.defaultSites;
		urls = defaultUrls;
		urlItems = new ArrayList();
		resultLabels = new TextView[3];
		checkBoxes = new CheckBox[3];
		iconViews = new ImageView[2];
		layouts = new LinearLayout[3];
		siteLabels = new TextView[3];

		// Slot 3 has no icon, so case 2 leaves iconViews alone.
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				checkBoxes[i] = (CheckBox) findViewById(R.id.cbUrl1);
				iconViews[i] = (ImageView) findViewById(R.id.ivUrl1);
				layouts[i] = (LinearLayout) findViewById(R.id.llUrl1);
				resultLabels[i] = (TextView) findViewById(R.id.tvUrl1);
				siteLabels[i] = (TextView) findViewById(R.id.tvUrlSite1);
				break;

			case 1:
				checkBoxes[i] = (CheckBox) findViewById(R.id.cbUrl2);
				iconViews[i] = (ImageView) findViewById(R.id.ivUrl2);
				layouts[i] = (LinearLayout) findViewById(R.id.llUrl2);
				resultLabels[i] = (TextView) findViewById(R.id.tvUrl2);
				siteLabels[i] = (TextView) findViewById(R.id.tvUrlSite2);
				break;

			case 2:
				checkBoxes[i] = (CheckBox) findViewById(R.id.cbUrl3);
				layouts[i] = (LinearLayout) findViewById(R.id.llUrl3);
				resultLabels[i] = (TextView) findViewById(R.id.tvUrl3);
				siteLabels[i] = (TextView) findViewById(R.id.tvUrlSite3);
				break;
			}

			// The box is unchecked before its listener is attached, so this call does not run the
			// listener, which reads urlInput before it is assigned further down.
			checkBoxes[i].setChecked(false);
			checkBoxes[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking a site box writes that site's address into urls. Service
							// type 410 picks one pair of sites and every other type picks the
							// other pair. Unchecking writes an empty string, which startOrStopTest
							// treats as unselected.
							switch (buttonView.getId()) {
							case R.id.cbUrl1:
								if (isChecked) {
									if (NetworkSpeedUtils.serviceType == 410) {
										urls[0] = getResources().getString(
												R.string.url_naver);
									} else {
										urls[0] = getResources().getString(
												R.string.url_google);
									}
								} else {
									urls[0] = "";
								}
								break;

							case R.id.cbUrl2:
								if (isChecked) {
									if (NetworkSpeedUtils.serviceType == 410) {
										urls[1] = getResources().getString(
												R.string.url_daum);
									} else {
										urls[1] = getResources().getString(
												R.string.url_youtube);
									}
								} else {
									urls[1] = "";
								}
								break;

							// The third box only enables or disables the text field and empties
							// urls[2]. The typed address reaches urls[2] through the text watcher
							// and the focus listener below.
							case R.id.cbUrl3:
								if (isChecked) {
									urlInput.setEnabled(true);
									urls[2] = "";
								} else {
									urlInput.setText("");
									urlInput.setEnabled(false);
									urls[2] = "";
								}
								break;
							}
						}
					});

			// Tapping anywhere on a slot's row flips its check box, which in turn runs the
			// check-box listener above.
			layouts[i]
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.llUrl1:
								if (checkBoxes[0].isChecked()) {
									checkBoxes[0].setChecked(false);
								} else {
									checkBoxes[0].setChecked(true);
								}
								break;

							case R.id.llUrl2:
								if (checkBoxes[1].isChecked()) {
									checkBoxes[1].setChecked(false);
								} else {
									checkBoxes[1].setChecked(true);
								}
								break;

							case R.id.llUrl3:
								if (checkBoxes[2].isChecked()) {
									checkBoxes[2].setChecked(false);
								} else {
									checkBoxes[2].setChecked(true);
								}
								break;
							}
						}
					});
		}

		urlInput = (EditText) findViewById(R.id.etUrl3);
		urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done clears focus, which makes the focus listener hide the keyboard and store
				// the text; returning false keeps the default action.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					urlInput.clearFocus();
					break;
				}

				return false;
			}
		});
		urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputMethodManager.hideSoftInputFromWindow(
							urlInput.getWindowToken(), 0);
					urls[2] = urlInput.getText().toString();
				}
			}
		});
		urlInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps urls[2] in step with every edit, including the setText("") made when the
				// third box is unchecked.
				urls[2] = urlInput.getText().toString();
			}
		});

		startToggle = (ToggleButton) findViewById(R.id.tbWebStart);
		startToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A start is refused until the report server address is known, and then by a range
				// check on the country code: it must be below gotoPageNum or at least 100, and
				// also below 1000. With gotoPageNum 10, for example, 450 passes while 50 and 1000
				// do not.
				int i = Integer.valueOf(NetworkSpeedUtils.mcc);

				if (NetworkSpeedUtils.reportServerIp == null) {
					NetworkSpeedUtils.showToast(getResources().getString(R.string.network_available_wait));
				} else {
					if ((i < NetworkSpeedUtils.gotoPageNum || i >= 100) && i < 1000) {
						startToggle.setEnabled(false);
						// The toggle has already flipped when onClick runs, so isChecked tells
						// whether the user asked to start or to stop.
						startOrStopTest(startToggle.isChecked());
						// re-enable the toggle shortly to avoid double taps
						new Handler().postDelayed(new EnableButtonTask(), 500);
					} else {
						NetworkSpeedUtils.showToast(getResources().getString(
								R.string.network_unregister));
					}
				}
			}
		});

		// Adds this activity to the map that startTest passes to each WebTestThread; onDestroy
		// removes it.
		registerListener(asListener());
		testManager = new WebTestReporter(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The what codes come from the ResultListener methods below and from
				// startOrStopTest, onKeyDown, onResume and scheduleAutoRestart.
				switch (msg.what) {
				case 16: // web test started
					resetResults();
					break;

				case 17: // web test stopped
					refreshResults();
					break;

				case 48: { // url loading started
					// arg1 is the page index from onPageStart. Slots 0 and 1 are named by service
					// type, and slot 2 uses a fixed label.
					int idx = msg.arg1;
					Log.d(TAG, "StatusStartUrlLoading: " + idx);

					switch (idx) {
					case 0:
						if (NetworkSpeedUtils.serviceType == 410)
							statusText.setText(R.string.Naver);
						else
							statusText.setText(R.string.Google);
						break;
					case 1:
						if (NetworkSpeedUtils.serviceType == 410)
							statusText.setText(R.string.Daum);
						else
							statusText.setText(R.string.Youtube);
						break;
					case 2:
						statusText.setText(R.string.url03);
						break;
					}
					break;
				}

				case 50: // result of a single url
					try {
						TestResult result = (TestResult)msg.obj;
						int idx = msg.arg1;
						PageResult info = null;

						// info is read only for mobile-mode results. Any exception in this case is
						// caught and logged, and the label keeps its previous text.
						if (result.mobileMode) {
							info = result.pageResults[idx];
						}

						String text = String.format("%4.2f", info.elapsedSeconds);
						// idx % 3 keeps the label index in range: an index of 4 would land on
						// label 1.
						resultLabels[idx % 3].setTextColor(Color.rgb(0, 39, 219));

						// In notice or GPS mode the label shows 0.0 instead of the measured time.
						if (NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded) {
							resultLabels[idx % 3].setText("0.0");
						} else {
							resultLabels[idx % 3].setText(text);
						}

						Log.d(TAG, "StatusUrlResult: " + idx);
						// Marks this page as done; resetResults sets every entry back to 0 when
						// the next run starts.
						NetworkSpeedUtils.testCounts[idx] = 1;
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.log(WebTestActivity.class, 372, e.getMessage(), e);
					}
					break;

				case 20: // test completed
					// stopTest clears testThread here, before the 18 message that
					// scheduleAutoRestart posts later, so that message can start a fresh thread.
					stopTest(String.valueOf(msg.obj));
					updateStatus(false);
					if (msg.what == 20) {
						updateTitle();
					}
					break;

				case 21: // test failed
					stopTest(String.valueOf(msg.obj));
					updateStatus(false);
					break;

				case 18: // start a test with the given url list
					try {
						// msg.obj is the command list from buildUrlList; startTest ignores the
						// message while a thread is still set.
						ArrayList provider = (ArrayList)msg.obj;
						startTest(getResources().getString(R.string.web_test_start), provider);
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.log(WebTestActivity.class, 335, e.getMessage(), e);
					}
					break;

				case 19: // stop the running test
					stopTest(getResources().getString(R.string.web_test_stop));
					break;

				case 80: // loading progress
					try {
						boolean isRunning = running;
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.log(WebTestActivity.class, 387, e.getMessage(), e);
					}
					break;

				case 81:
                    // msg.obj must be non-null because toString turns it into the dialog text.
                    String msgText = msg.obj.toString();
					progressDialog = ProgressDialog.show(WebTestActivity.this, "", msgText,
									 true);
					break;

				case 82:
					// Dismisses the dialog from message 81, if one was shown.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;

				case 144: // network changed
					// fontScaled is true between startTest and stopTest, so the title is not
					// refreshed while a test runs.
					if (NetworkSpeedUtils.fontScaled) {
						return;
					}
					updateTitle();
					break;

				case 255: // back-press timeout elapsed
					// Closes the two-second window opened by the first back press in onKeyDown.
					NetworkSpeedUtils.networkAllowed = false;
					break;

				default:
					break;
				}
			}
		};

        // Selects the first two sites by default. This runs their check-box listeners, which fill
        // urls[0] and urls[1] while urls still points at defaultUrls.
        checkBoxes[0].setChecked(true);
        checkBoxes[1].setChecked(true);

        naverImage = (ImageView) findViewById(R.id.imageNaverAnimation);
        daumImage = (ImageView) findViewById(R.id.imageDaumAnimation);
        yahooImage = (ImageView) findViewById(R.id.imageYahooAnimation);

        updateTitle();

		// Service type 410 uses the first pair of site names and arc images and keeps the layout's
		// icons; any other type switches to the second pair and their icons.
		if (NetworkSpeedUtils.serviceType == 410) {
			siteLabels[0].setText(getResources().getString(R.string.url1));
			siteLabels[1].setText(getResources().getString(R.string.url2));

            naverImage.setBackgroundResource(R.drawable.nia_arc_naver_02);
            daumImage.setBackgroundResource(R.drawable.nia_arc_daum_02);
		} else {
			iconViews[0].setImageResource(R.drawable.nia_icon_popup_google);
			iconViews[1].setImageResource(R.drawable.nia_icon_popup_youtube);
			siteLabels[0].setText(getResources().getString(R.string.url11));
			siteLabels[1].setText(getResources().getString(R.string.url12));

            naverImage.setBackgroundResource(R.drawable.nia_arc_google_02);
            daumImage.setBackgroundResource(R.drawable.nia_arc_youtube_02);

            Log.d(TAG, "--- ServiceType #: " + NetworkSpeedUtils.serviceType);
		}

		// Hands the same handler to NetworkInfoHelper so it can post to this screen.
		NetworkInfoHelper.setServiceHandler(handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running test first, so the thread is interrupted before the WebView it uses is
		// torn down.
		stopTest("");

		if (layerView != null && webView != null) {
			// The WebView is detached from its parent before it is destroyed.
			layerView.removeView(webView);
		}

		if (webView != null) {
			webView.stopLoading();
			webView.loadUrl("about:blank");
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			// Deletes web storage for every origin in the app, not only for the pages this test
			// loaded.
			WebStorage.getInstance().deleteAllData();
			webView.destroy();
			System.gc();
		}

		// Removes the entry keyed by this activity's hashCode from the shared listener map.
		unregisterListener(asListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Back needs two presses within two seconds. The first sets networkAllowed, shows
				// a hint and queues message 255, which clears the flag. A second press while the
				// flag is set finishes the activity and then falls through to the default
				// handling.
				if (NetworkSpeedUtils.networkAllowed == false) {
					NetworkSpeedUtils.networkAllowed = true;
					NetworkSpeedUtils.showToast(getResources().getString(R.string.press_back_to_exit));
					handler.sendEmptyMessageDelayed(255, 2000);
					return true;
				} else {
					this.finish();
				}
			} catch(Exception e) {
				e.printStackTrace();
				ErrorLogger.log(WebTestActivity.class, 379, e.getMessage(), e);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores 1 under the key what_test through NetworkSpeedUtils each time the screen leaves
		// the foreground.
		NetworkSpeedUtils.setIntData(this, "what_test", 1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Settings are reloaded on every resume unless GPS mode is active.
			if (!NetworkSpeedUtils.mGpsResponded) {
				SettingHiddenActivity.loadSettings(this);
			}

			if (NetworkSpeedUtils.mNoticeLoaded) {
				int i = 0;
				getResources().getString(R.string.kiosk);
				getCountText();
				// In notice mode the site list becomes the array rotateArray builds from
				// serviceUrls instead of the check-box array.
				urls = NetworkSpeedUtils.rotateArray(serviceUrls);

				if (NetworkSpeedUtils.mLocalityLoaded) {
					// The flag is cleared before the round is queued, so it starts one round per
					// time it is set. Only the first defaultSiteCount addresses are sent.
					NetworkSpeedUtils.mLocalityLoaded = false;
					String[] data = new String[WebTestConfig.defaultSiteCount];

					for (i = 0; i < WebTestConfig.defaultSiteCount; i++) {
						data[i] = urls[i];
					}

					handler.sendMessage(Message.obtain(handler,
							18, buildUrlList(
									data, null)));
				}
			} else {
				if (NetworkSpeedUtils.mGpsResponded) {
					getResources().getString(R.string.measuring);
					int state = InstrumentSettings.currentCount;
				} else {
					getCountText();
					// Outside notice and GPS modes, urls points back at the check-box array,
					// undoing an earlier switch to the service list.
					urls = defaultUrls;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 478, e.getMessage(), e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Posted 500 ms after a toggle tap to turn the toggle back on.
	 */
	private class EnableButtonTask implements Runnable {
		@Override
		public void run() {
			startToggle.setEnabled(true);
		}
	}

	/**
	 * Decides from the toggle's new state whether to queue a start (message 18) or a stop (message
	 * 19); the work itself is done later on the handler.
	 */
	private void startOrStopTest(boolean toggled) {
		try {
			if (toggled) {
				// Each start resets the round counter that startTest increases and
				// scheduleAutoRestart compares with mode.
				WebTestConfig.currentState = 0;
				WebTestConfig.startTime = System.currentTimeMillis();
				String networkType = NetworkInfoHelper
						.getNetworkType(getApplicationContext());

				// In normal mode with mode 1, the start is refused until network info is loaded,
				// when no network is found (which also opens the network popup), or on a cellular
				// network while allowWifiTest is 0. Each refusal unchecks the toggle.
				if (!NetworkSpeedUtils.mNoticeLoaded
						&& NetworkSpeedUtils.mode == 1) {
					if (!NetworkSpeedUtils.infoLoaded) {
						NetworkSpeedUtils.showToast(getResources().getString(
								R.string.network_available));
						startToggle.setChecked(false);

						return;
					} else {
						if (networkType == "none") {
							NetworkSpeedUtils.showToast(getResources()
									.getString(R.string.network_not_found));
							showNetworkPopup();
							startToggle.setChecked(false);

							return;
						} else {
							if (NetworkSpeedUtils.allowWifiTest == 0
									&& (networkType == "3G" || networkType == "LTE" || networkType == "5G")) {
								NetworkSpeedUtils.showToast(getResources()
										.getString(R.string.speed_not_test));
								startToggle.setChecked(false);

								return;
							}
						}
					}
				}

				// fontScaled is still set while a test runs, so a second start is refused.
				if (NetworkSpeedUtils.fontScaled) {
					NetworkSpeedUtils
							.showToast(getResources().getString(R.string.testingIsAlready));
					startToggle.setChecked(false);
				} else {
					int i = 0;
					String[] data = urls;

					if (!NetworkSpeedUtils.mNoticeLoaded) {
						// The loop stops at the first non-empty slot, with null and empty both
						// counting as empty. If it runs off the end ({"", null, ""} gives i == 3),
						// nothing is selected and the start is dropped. Otherwise the whole array,
						// empty slots included, is sent.
						for (i = 0; i < urls.length; i++) {
							Log.d(TAG, "url #" + i + ":" + urls[i]);
							String text = urls[i];

							if (!TextUtils.isEmpty(text)) {
								break;
							}
						}

						if (i == urls.length) {
							NetworkSpeedUtils.showToast(getResources().getString(R.string.testingIsNoSelect));
							return;
						}
					} else {
						// Notice mode sends only the first defaultSiteCount addresses of the
						// rotated list.
						int cnt = WebTestConfig.defaultSiteCount;
						data = new String[cnt];
						int i2 = 0;

						for (i2 = 0; i2 < cnt; i2++) {
							data[i2] = urls[i2];
						}
					}

					handler.sendMessage(Message.obtain(handler,
							18,
							buildUrlList(data, null)));
				}
			} else {
				// A stop acts only while a test runs. In notice mode it also cancels, purges and
				// drops the shared check timer.
				if (NetworkSpeedUtils.fontScaled) {
					handler.sendMessage(Message.obtain(handler,
							19));

					if (NetworkSpeedUtils.mNoticeLoaded) {
						if (NetworkSpeedUtils.checkTimer != null) {
							NetworkSpeedUtils.checkTimer.cancel();
							NetworkSpeedUtils.checkTimer.purge();
							NetworkSpeedUtils.checkTimer = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 751, e.getMessage(), e);
		}
	}

	/**
	 * Builds "round/mode" text: currentState 2 and mode 5 give "2/5". In normal mode with mode 1
	 * the result is empty.
	 */
	private String getCountText() {
		String countText = "";

		try {
			if (NetworkSpeedUtils.mNoticeLoaded) {
				countText = String.format("%d/%d", new Object[] {
						WebTestConfig.currentState, NetworkSpeedUtils.mode });
			} else {
				if (NetworkSpeedUtils.mode != 1) {
					countText = String.format("%d/%d", new Object[] {
							WebTestConfig.currentState, NetworkSpeedUtils.mode });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 494, e.getMessage(), e);
		}

		return countText;
	}

	/**
	 * Runs on message 16 when a test starts. Labels go back to the zero text in a pale colour, the
	 * status text is cleared and every testCounts entry is set to 0.
	 */
	private void resetResults() {
		try {
			String text = getResources().getString(R.string.zero_dot_zero);

			for (int i = 0; i < 3; i++) {
				resultLabels[i].setText(text);
				resultLabels[i].setTextColor(Color.rgb(178, 190, 244));
			}

			statusText.setText("");
			refreshResults();

			for(int i = 0;i < NetworkSpeedUtils.testCounts.length;i++) {
				NetworkSpeedUtils.testCounts[i] = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 578, e.getMessage(), e);
		}
	}

	private void refreshResults() {
		try {
			updateStatus(true);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 589, e.getMessage(), e);
		}
	}

	private void updateStatus(boolean result) {
	}

	/**
	 * Opens the popup screen with the NETWORK kind and the notice texts. CLEAR_TOP with SINGLE_TOP
	 * reuses an instance already on the stack instead of adding another.
	 */
	private void showNetworkPopup() {
		Intent i = new Intent(this, PopupActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("com.clink.oca.EXTRA_POPUP_KINDS", "NETWORK");
		i.putExtra("com.clink.oca.EXTRA_POPUP_TITLE", getResources()
				.getString(R.string.text_title_notify1));
		i.putExtra("com.clink.oca.EXTRA_POPUP_CONTENTS", getResources()
				.getString(R.string.text_contents_notify1));

		startActivity(i);
	}

	/**
	 * Turns addresses into commands: one type 4 command with mobileMode true for each url entry,
	 * then one with mobileMode false for each tag entry, with indexes restarting at 0 in each
	 * group, then a type 7 command. Three urls and null tags give four commands: indexes 0 to 2,
	 * then the type 7 one. Empty entries still get a command.
	 */
	private ArrayList buildUrlList(String[] url, String[] tag) {
		urlItems.clear();

		if (url != null) {
			for (int i = 0; i < url.length; i++) {
				Command trigger = new Command();
				trigger.type = 4;
				trigger.index = i;
				trigger.url = url[i];
				trigger.mobileMode = true;
				urlItems.add(trigger);
			}
		}

		if (tag != null) {
			for (int i = 0; i < tag.length; i++) {
				Command scroll = new Command();
				scroll.type = 4;
				scroll.index = i;
				scroll.url = tag[i];
				scroll.mobileMode = false;
				urlItems.add(scroll);
			}
		}

		// terminating command
		Command finish = new Command();
		finish.type = 7;
		urlItems.add(finish);

		return urlItems;
	}


	public static void registerListener(ResultListener l) {
		if (listeners != null) {
			// Keyed by hashCode, so registering the same listener twice keeps a single entry.
			listeners.put(Integer.valueOf(l.hashCode()), l);
		}
	}

	public static void unregisterListener(ResultListener l) {
		if (listeners != null) {
			listeners.remove(Integer.valueOf(l.hashCode()));
		}
	}

	public WebTestReporter getTestManager() {
		return testManager;
	}

	@Override
	public void onStartWebTest() {
		// This callback and the ones after it only post messages, so view changes happen on the
		// handler's thread.
		Log.d(TAG, "onStartWebTest");
		handler.sendMessage(Message.obtain(handler, 16));
	}

	@Override
	public void onStopped() {
		Log.d(TAG, "onStopped");
		handler.sendMessage(Message.obtain(handler, 17));
	}

	@Override
	public void onPageStart(int pageIndex, PageResult pageInfo) {
		Log.d(TAG, "onStartUrlLoading: " + pageIndex);
		handler.sendMessage(Message.obtain(handler, 48, pageIndex, pageIndex));
	}

	@Override
	public void onProgress(PageResult url, int result, int progress) {
		// The progress value goes in both arg1 and arg2.
		handler.sendMessage(Message.obtain(handler, 80, progress, progress));
	}

	@Override
	public void onPageEnd(int pageIndex, PageResult pageInfo) {
		// Only logged; the time shown for each page comes from onPageSaved.
		Log.d(TAG, "onEndUrlLoading: " + pageIndex);
	}

	@Override
	public void onPageSaved(int pageIndex, TestResult reportInfo) {
		Log.d(TAG, "onUrlResult: " + pageIndex);
		handler.sendMessage(Message.obtain(handler, 50, pageIndex, pageIndex, reportInfo));
	}

	@Override
	public void onResultReady(TestResult reportInfo) {
		// Posts the completion message, then reports the result and may schedule another round.
		// handleResult and scheduleAutoRestart run on the caller's thread, not through the
		// handler.
		Log.d(TAG, "onCompleted: " + reportInfo);

		try {
			String complete = getResources().getString(R.string.web_test_complete);
			handler.sendMessage(Message.obtain(handler,	20, complete));
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 926, e.getMessage(), e);
		}

		handleResult(reportInfo);
		scheduleAutoRestart();
	}

	@Override
	public void onError(TestResult reportInfo, int pageIndex, String loadedUrl, String extrInfo) {
		Log.d(TAG, "onErrored: " + reportInfo);

		try {
			String stopMsg = getResources().getString(R.string.network_error) + "\n";

			if (loadedUrl == null) {
				loadedUrl = "";
			}

			if (extrInfo == null) {
				extrInfo = "";
			}

			// With loadedUrl null and extrInfo "timeout", the text is the error string, a newline,
			// then " timeout".
			stopMsg += (loadedUrl + " " + extrInfo);
			handler.sendMessage(Message.obtain(handler, 21, stopMsg));
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 942, e.getMessage(), e);
		}


		// A failed run is reported and shown only in notice or GPS mode; otherwise only the error
		// message appears.
		if (NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded) {
			handleResult(reportInfo);
		}

		scheduleAutoRestart();
	}

	// runs the next round after a pause while repetitions remain
	private void scheduleAutoRestart() {
		// Outside notice mode, mode 0 repeats without end and any other mode stops once
		// currentState reaches it: with mode 3, rounds 1 and 2 schedule another round and round 3
		// does not. The pause lasts maxRetries seconds on a new thread.
		if (!NetworkSpeedUtils.mNoticeLoaded
				&& (NetworkSpeedUtils.mode == 0 || WebTestConfig.currentState < NetworkSpeedUtils.mode)) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					System.gc();

					try {
						// An interrupted sleep is only printed, and the round is still queued
						// after it.
						Thread.sleep(NetworkSpeedUtils.maxRetries * 1000);
					} catch (Exception e) {
						try {
							throw e;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					// The restart reuses the current urls array, so any slot cleared by an
					// unchecked box is sent as an empty url. A screen destroyed during the pause
					// starts no further round.
					if (!isDestroyed()) {
						handler.sendMessage(Message.obtain(handler, 18, buildUrlList(urls, null)));
					}
				}
			}).start();
		}
	}

	private void handleResult(TestResult reportInfo) {
		// Sends the result to the reporter, then opens the result dialog with each of the three
		// pages' saved times to two decimals (1.234 becomes "1.23") and the third page's address.
		// pageResults must hold at least three entries.
		testManager.report(reportInfo);
		PageResult[] pages = reportInfo.pageResults;
		startActivity(new Intent(this, DialogActivity.class).putExtra("com.clink.oca.EXTRA_RESULT_TYPE", "WEB")
				.putExtra("com.clink.oca.EXTRA_RESULT_WEB_TYPE", NetworkInfoHelper.getNetworkType(getApplicationContext()))
				.putExtra("com.clink.oca.EXTRA_RESULT_NAVER", String.format("%.2f", pages[0].savedSeconds()))
				.putExtra("com.clink.oca.EXTRA_RESULT_DAUM", String.format("%.2f", pages[1].savedSeconds()))
				.putExtra("com.clink.oca.EXTRA_RESULT_URL", String.format("%.2f", pages[2].savedSeconds()))
				.putExtra("com.clink.oca.EXTRA_RESULT_ADDRESS", pages[2].url));
	}

	public ResultListener asListener() {
		return this;
	}

	public void showMessage(String msg) {
	}

	private void updateTitle() {
		// LTE and LTE-A share a title, and any type not listed, including none, keeps the none
		// title. The title view is looked up again on every call.
		String networkType = NetworkInfoHelper.getNetworkType(getApplicationContext());
		String titleStr = getResources().getString(R.string.title_web_test_none);

        if (networkType == "WiFi") {
			titleStr = getResources().getString(R.string.title_web_test_wifi);
		} else if (networkType == "LTE" || networkType == "LTE-A") {
			titleStr = getResources().getString(R.string.title_web_test_lte);
		} else if (networkType == "3G") {
			titleStr = getResources().getString(R.string.title_web_test_3g);
		}else if(networkType == "5G"){
			titleStr = getResources().getString(R.string.title_web_test_5g);
		}
		
        titleView = (TextView) findViewById(R.id.textView_title);
		titleView.setText(titleStr);
	}

	private void startTest(String message, ArrayList urls) {
		try {
			// Does nothing while a previous thread is still set. In normal mode with no box
			// checked it only unchecks the toggle.
			if (testThread == null) {
				if (!NetworkSpeedUtils.mNoticeLoaded && !checkBoxes[0].isChecked()
						&& !checkBoxes[1].isChecked() && !checkBoxes[2].isChecked()) {
					startToggle.setChecked(false);
				} else {
					testThread = new WebTestThread(this, urls, listeners);
					testThread.attachWebView(webView);

					// The round counter goes up before the thread starts, so scheduleAutoRestart's
					// comparison counts this round.
					WebTestConfig.currentState++;
					testThread.start();
					// fontScaled marks a running test for startOrStopTest and message 144;
					// stopTest clears it.
					NetworkSpeedUtils.fontScaled = true;
					running = true;

					if (NetworkSpeedUtils.mNoticeLoaded) {
						getResources().getString(R.string.kiosk);
						getCountText();
					} else {
						if (NetworkSpeedUtils.mGpsResponded) {
							getResources().getString(R.string.measuring);
							int state = InstrumentSettings.currentCount;
						} else {
							getCountText();
						}
					}

					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					NetworkSpeedUtils.showToast(message);
					startToggle.setChecked(true);


					// An animated drawable is restarted; otherwise Glide loads the loading image
					// into the view.
					if (loadingImage.getDrawable() instanceof Animatable) {
						((Animatable) loadingImage.getDrawable()).start();
					} else {
						Glide.with(getApplicationContext()).load(R.drawable.nia_web_time).into(loadingImage);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 806, e.getMessage(), e);
		}
	}

	private void stopTest(String message) {
		// Also called from onDestroy with an empty message. Interrupting and dropping testThread
		// lets the next startTest create a new thread, and clearing fontScaled allows a new start.
		running = false;
		
		try {	
			if (testThread != null) {
				testThread.interrupt();
				testThread = null;
			}

			startToggle.setChecked(false);
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			NetworkSpeedUtils.showToast(message);
			NetworkSpeedUtils.fontScaled = false;


            if (loadingImage.getDrawable() instanceof Animatable) {
                ((Animatable) loadingImage.getDrawable()).stop();
            }
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(WebTestActivity.class, 827, e.getMessage(), e);
		}
	}
}
