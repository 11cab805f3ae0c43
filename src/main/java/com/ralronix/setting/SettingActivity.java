/*
 * Settings screen that shows device and network details and holds two switches. NetworkSpeedUtils
 * keeps the switch values in static fields and in stored integers. Work is routed through
 * uiHandler: message 0 refreshes the device fields, 1 retries the external address, and 0xff
 * clears the double-back flag. onResume loads the mobile-data setting into its switch and posts
 * message 0, and onPause stores that setting back and resets the retry and tap counters. Taps open
 * the about screen, RFInfoActivity and, on every third tap of the data label, a hidden settings
 * screen.
 */
package com.ralronix.setting;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

import logging.ErrorLogger;

// 버전, 장치, 통신, 앱 기본설정 ...
public class SettingActivity extends Activity {
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Stored values for the mobile-data switch: 1 means on and 0 means off.
	 */
	private final int zeroValue = 0;
	private final int oneValue = 1;

	private Switch networkAllowSwitch = null;
	
	private TextView machineName = null;
	private TextView osVersion = null;
	private TextView cpu = null;
	private TextView appVersion = null;
	private TextView internalIp = null;
	private TextView externalIp = null;
	private TextView latitude = null;
	private TextView longitude = null;
	private TextView networkType = null;
	private TextView rfInfo = null;
	private TextView dataAllow = null;
	private TextView address = null;

	private Button aboutButton = null;
	private Button confirmButton = null;

	private LinearLayout wifiInfoLayout = null;
	private LinearLayout companyInfoLayout = null;

	private RelativeLayout aboutNiaLayout = null;
	private RelativeLayout confirmNiaLayout = null;

	/**
	 * External-address attempts made in this visit, reset in onPause.
	 */
	private int retryCount = 0;
	private int tapCount = 0;

	/**
	 * Launch extra read in onCreate. The value "POPUP" shows the confirm row, whose button closes
	 * the screen.
	 */
	private String popupKinds = "";
	
	private Handler uiHandler;
	
	private TextView tcpSessionText = null;
	private Switch tcpMultiSessionSwitch = null;

	/**
	 * Shows the cached external address. While it is still empty, the method starts another fetch
	 * and checks again 3 seconds later through message 1.
	 */
	private void refreshExternalIp() {
		// 외부주소를 읽어옴
		externalIp.setText(NetworkInfoHelper.getExternalIp());
		
		// 3회이상 fetch 시도를 하지 않도록 제어
		if (externalIp.getText().length() <= 0 && retryCount <= 3) {
			// The condition holds with retryCount 0, 1, 2 and 3. At most four fetches are started,
			// spread over about 12 seconds, and then the checks stop until onPause resets the
			// count.
			NetworkInfoHelper.fetchExternalIp();
			uiHandler.sendEmptyMessageDelayed(1, 3000);
		}

		retryCount++;
	}

	/**
	 * Fills the device and network fields each time message 0 arrives. The visibility of the Wi-Fi
	 * row and the location lookup both depend on the type string from NetworkInfoHelper.
	 * Coordinates appear only when a last location exists, formatted to eight decimals (37.5665
	 * becomes "37.56650000"); otherwise they keep their earlier text.
	 */
	private void refreshDeviceInfo() {
		try {
			// 현재 접속 네트웍 제어
			String wifiUpDown = "none";
			wifiUpDown = NetworkInfoHelper
			.getNetworkType(getApplicationContext());
			if (wifiUpDown == "WiFi")
				wifiInfoLayout.setVisibility(View.VISIBLE);
			else
				wifiInfoLayout.setVisibility(View.GONE);
			machineName.setText(NetworkInfoHelper.getModel());
			osVersion.setText(android.os.Build.VERSION.RELEASE);
			cpu.setText(NetworkInfoHelper.getCpuAbi());
			networkType.setText(wifiUpDown);
			internalIp.setText(NetworkInfoHelper.getIpv4Address());
			// Also advances retryCount, so each device refresh uses up one external-address
			// attempt.
			refreshExternalIp();
			// The version text is a literal here and is not read from the package.
			appVersion.setText("1.4.4.2");
			if (wifiUpDown != "none") {
				// location 읽어옴
				Location lastLocation = NetworkInfoHelper.getLastLocation();
				if (lastLocation != null) {
					latitude.setText(String.format("%.8f",
							lastLocation.getLatitude()));
					longitude.setText(String.format("%.8f",
							lastLocation.getLongitude()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed");

		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NetworkSpeedUtils.limitFontSize(getApplicationContext(),
				getResources().getConfiguration());
		setContentView(R.layout.nia_setting);
		
		Intent intent = getIntent();
		popupKinds = intent
				.getStringExtra("com.clink.oca.EXTRA_POPUP_KINDS");

		networkAllowSwitch = ((Switch) findViewById(R.id.tbNetworkAllow));
		// The listener writes the static allowWifiTest and the label. It reads dataAllow, which is
		// assigned further down in onCreate, and it first fires when onResume sets the switch. The
		// value is saved only in onPause.
		networkAllowSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (networkAllowSwitch.isChecked()) {
							dataAllow.setText(getResources().getString(R.string.mobile_allow));
							NetworkSpeedUtils.allowWifiTest = oneValue;
							NetworkSpeedUtils.showToast(getResources().getString(R.string.mobile_allow_str));
						} else {
							dataAllow.setText(getResources().getString(R.string.mobile_not_allow));
							NetworkSpeedUtils.allowWifiTest = zeroValue;
						}
					}
				});

		tcpSessionText = ((TextView) findViewById(R.id.tvTcpMultiSession));
		tcpMultiSessionSwitch = ((Switch) findViewById(R.id.tbTcpMultiSession));

		// Load setting
		NetworkSpeedUtils.reportEnabled = NetworkSpeedUtils.getDefaultIntData(
				this, "tcp_multi_session", 1);

		// The switch is set before its listener is attached below, so restoring the saved value
		// shows no toast and writes nothing back.
		if (NetworkSpeedUtils.reportEnabled == 1) {
			tcpMultiSessionSwitch.setChecked(true);
			tcpSessionText.setText(getString(R.string.tcp_multi_connetion));
		} else {
			tcpMultiSessionSwitch.setChecked(false);
			tcpSessionText.setText(getString(R.string.tcp_single_connetion));
		}

		tcpSessionText.setFocusable(true);

		tcpMultiSessionSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Unlike the mobile-data switch, this switch saves its value at
								// once under "tcp_multi_session", the key read above with a
								// default of 1.
								if (tcpMultiSessionSwitch.isChecked()) {
									tcpSessionText
											.setText(getString(R.string.tcp_multi_connetion));
									NetworkSpeedUtils.reportEnabled = 1;
									NetworkSpeedUtils.showToast2(getString(R.string.tcp_multi_connetion_str), 1);
								} else {
									tcpSessionText
											.setText(getString(R.string.tcp_single_connetion));
									NetworkSpeedUtils.reportEnabled = 0;
									NetworkSpeedUtils.showToast2(getString(R.string.tcp_single_connetion_str), 1);
								}

								NetworkSpeedUtils.setIntData(
										getApplicationContext(),
										"tcp_multi_session",
										NetworkSpeedUtils.reportEnabled);
							}
						});

		dataAllow = ((TextView) findViewById(R.id.tvDataAllow));

		dataAllow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 세 번째 탭마다 숨김 설정 화면을 연다
				if (tapCount++ >= 2) {
					// Because of the post-increment, taps one and two only raise the count to 1
					// and 2. The third tap sees 2, resets the count and opens the screen. onPause
					// also resets the count, so the three taps must fall within one visit.
					tapCount = 0;
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, SettingHiddenActivity.class);
					startActivity(intent);
				}
			}
		});

		machineName = ((TextView) findViewById(R.id.tvMachineName));
		osVersion = ((TextView) findViewById(R.id.tvOsVer));
		cpu = ((TextView) findViewById(R.id.tvCpu));
		networkType = ((TextView) findViewById(R.id.tvNetworkType));
		internalIp = ((TextView) findViewById(R.id.tvInternalIP));
		externalIp = ((TextView) findViewById(R.id.tvExternalIP));
		latitude = ((TextView) findViewById(R.id.tvLatitude));
		longitude = ((TextView) findViewById(R.id.tvLongitude));
		appVersion = ((TextView) findViewById(R.id.tvAppVersion));
		address = ((TextView) findViewById(R.id.tvAdress));
		rfInfo = ((TextView) findViewById(R.id.tvRfInfo));

		aboutNiaLayout = ((RelativeLayout) findViewById(R.id.rlAboutNIA));
		confirmNiaLayout = ((RelativeLayout) findViewById(R.id.rlConfirmNIA));

		// popup처리인 경우 확인버튼 그리는 영역을 보여준다
		if (popupKinds != null && popupKinds.equals("POPUP")) {
			confirmNiaLayout.setVisibility(View.VISIBLE);
		} else {
			confirmNiaLayout.setVisibility(View.GONE);
		}

		aboutButton = ((Button) findViewById(R.id.bAboutLIA));
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);

				startActivity(intent);
			}
		});

		companyInfoLayout = ((LinearLayout) findViewById(R.id.llCompanyInfo));
		companyInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);

				startActivity(intent);

			}
		});

		// refreshDeviceInfo shows or hides this row according to the network type.
		wifiInfoLayout = ((LinearLayout) findViewById(R.id.llRfInfo));

		wifiInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, RFInfoActivity.class);
                startActivity(intent);
			}
		});

		confirmButton = ((Button) findViewById(R.id.button_confirm));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
        // Created at the end of onCreate; nothing posts to it before onResume.
        uiHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
	                case 0:
	                    refreshDeviceInfo();
	                    break;
	                case 1:
	                    refreshExternalIp();
	                    break;
	                case 0xff:
	                    // Ends the two-second window opened by the first back press in onKeyDown.
	                    NetworkSpeedUtils.isAddressLoaded = false;
	                    break;
                }
            }
        };
	}

	protected void onDestroy() {
		super.onDestroy();
		// The external address re-check would refresh the views of the closed screen.
		uiHandler.removeMessages(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (!NetworkSpeedUtils.isAddressLoaded) {
					NetworkSpeedUtils.isAddressLoaded = true;
					NetworkSpeedUtils.showToast(getResources().getString(R.string.press_back_to_exit));
					uiHandler.sendEmptyMessageDelayed(0xff, 2000);
					return true;
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				// 프로그램 에러
				ErrorLogger.logError(SettingActivity.class, 379, e.getMessage(), e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// Both counters restart on each visit, so the external address gets fresh attempts and
		// partial tap sequences are dropped.
		retryCount = 0;
		tapCount = 0;

		// Saved here and read back in onResume under the same "network_allow" key.
		NetworkSpeedUtils.setIntData(this, "network_allow", NetworkSpeedUtils.allowWifiTest);
	}

	protected void onResume() {
		super.onResume();

		try {
			// Restores the value stored by onPause before the switch is set. Setting the switch
			// runs its listener only when the checked state actually changes.
			NetworkSpeedUtils.allowWifiTest = NetworkSpeedUtils
					.getIntData(this, "network_allow");

			if (NetworkSpeedUtils.allowWifiTest == oneValue) {
				networkAllowSwitch.setChecked(true);
			} else {
				networkAllowSwitch.setChecked(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Refreshes the device fields through the handler on every resume.
		uiHandler.sendEmptyMessage(0);
	}

	protected void onStop() {
		super.onStop();
	}
}
