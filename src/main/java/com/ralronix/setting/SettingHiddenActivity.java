/*
 * Provides a settings screen that edits speed-test parameters held as static fields of
 * NetworkSpeedUtils, AppConfig and WebTestConfig, and stores part of them in the NiaHiddenConfig
 * table, whose row with rowid 1 is the one updated. onCreate binds the views into mostly static
 * fields. onResume fills them from the table through loadSettingsToViews, or from the current
 * static values when no row exists yet. onPause copies the edited text back into the statics
 * through saveFieldsToConfig, while the apply and back buttons run saveSettings, which validates
 * the numbers and writes the table. loadSettings reads the same columns into the statics without
 * touching any view, so it can run before this screen exists.
 */
package com.ralronix.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralronix.main.R;

import config.AppConfig;
import app.speedtest.SpeedDbHelper;
import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import app.webtest.WebTestConfig;

import logging.ErrorLogger;

public class SettingHiddenActivity extends Activity {

	public static SettingHiddenActivity instance = new SettingHiddenActivity();
	private Button confirmButton = null;
	private Button backButton = null;
	private Button applyButton = null;
	/**
	 * Views that the static loadSettingsToViews must reach are static, so they hold the views of
	 * the last instance whose onCreate ran and stay null until one has.
	 */
	private static ToggleButton kioskAllowToggle;
	private ToggleButton modeAllowToggle = null;
	private static ToggleButton jsAllowToggle;
	private LinearLayout kioskUidLayout = null;
	private LinearLayout kioskIpLayout = null;
	private LinearLayout kioskPortLayout = null;
	private LinearLayout targetLteIpLayout = null;
	private LinearLayout targetLteIpv6Layout = null;
	private LinearLayout targetLtePortLayout = null;
	private LinearLayout targetLteaIpLayout = null;
	private LinearLayout targetLteaIpv6Layout = null;
	private LinearLayout targetLteaPortLayout = null;
	private LinearLayout target3gIpLayout = null;
	private LinearLayout target3gPortLayout = null;
	private LinearLayout target5gIpLayout = null;
	private LinearLayout target5gIpv6Layout = null;
	private LinearLayout target5gPortLayout = null;
	private LinearLayout targetWifiIpLayout = null;
	private LinearLayout targetWifiIpv6Layout = null;
	private LinearLayout targetWifiPortLayout = null;
	private LinearLayout reportIpLayout = null;
	private LinearLayout reportPortLayout = null;
	private RelativeLayout modeAllowLayout = null;
	private static RadioGroup statusGroup;
	private static RadioButton downloadRadio;
	private static RadioButton uploadRadio;
	private TextView kioskModeLabel = null;
	private static EditText userInfo1Input;
	private static EditText userInfo2Input;
	private static EditText repeatCountInput;
	private static EditText repeatTimeoutInput;
	private static EditText maxTestTimeInput;
	private static EditText webTestCountInput;
	private static EditText tcpIntervalInput;
	private static EditText slowStartTimeInput;
	private static EditText tcpTestTimeInput;
	private static EditText udpTestTimeInput;
	private LinearLayout target3gIpv6Layout = null;
	private static EditText target5gIpInput;
	private static EditText target5gIpv6Input;
	private static EditText target5gPortInput;
	private static EditText targetLteIpInput;
	private static EditText targetLteIpv6Input;
	private static EditText targetLtePortInput;
	private static EditText targetLteaIpInput;
	private static EditText targetLteaIpv6Input;
	private static EditText targetLteaPortInput;
	private static EditText target3gIpInput;
	private static EditText target3gIpv6Input;
	private static EditText target3gPortInput;
	private static EditText targetWifiIpInput;
	private static EditText targetWifiIpv6Input;
	private static EditText targetWifiPortInput;
	private static EditText reportIpInput;
	private static EditText reportPortInput;
	private static EditText testCodeMmcInput;
	private static EditText testInfoServerInput;

	/**
	 * Accepts any whole number above zero; saveSettings calls it only after ruling out empty text.
	 */
	private boolean isMaxTestTimeValid() {
		return ((Integer.parseInt(String.valueOf(maxTestTimeInput.getText())) <= 0)?false:true);
	}

	/**
	 * Accepts 3 to 60 inclusive, so 2 and 61 fail and 3 passes; the text is parsed once for each
	 * bound.
	 */
	private boolean isRepeatTimeoutValid() {
		return ((Integer.parseInt(String.valueOf(repeatTimeoutInput.getText())) < 3 || Integer.parseInt(String.valueOf(repeatTimeoutInput.getText())) > 60)?false:true);
	}

	/**
	 * Accepts 3 or more, the same value the default rows inserted by saveSettings give
	 * slowStartTime.
	 */
	private boolean isSlowStartTimeValid() {
		return ((Integer.parseInt(String.valueOf(slowStartTimeInput.getText())) < 3)?false:true);
	}

	/**
	 * Parsed as a float, so fractional intervals such as 0.15 pass; zero is accepted and only
	 * negatives fail.
	 */
	private boolean isTcpIntervalValid() {
		return ((Float.parseFloat(String.valueOf(tcpIntervalInput.getText())) >= 0.0F)?true:false);
	}

	/**
	 * Accepts any whole number above zero.
	 */
	private boolean isTcpTestTimeValid() {
		return ((Integer.parseInt(String.valueOf(tcpTestTimeInput.getText())) <= 0)?false:true);
	}

	/**
	 * Accepts any whole number above zero.
	 */
	private boolean isUdpTestTimeValid() {
		return ((Integer.parseInt(String.valueOf(udpTestTimeInput.getText())) <= 0)?false:true);
	}

	/**
	 * Accepts 1 to 15 inclusive; saveFieldsToConfig separately caps the stored count at the length
	 * of WebTestConfig.defaultSites.
	 */
	private boolean isWebTestCountValid() {
		return ((Integer.parseInt(String.valueOf(webTestCountInput.getText())) < 1 || Integer.parseInt(String.valueOf(webTestCountInput.getText())) > 15)?false:true);
	}

	/**
	 * Runs from the mode toggle's listener and from onResume; calling setChecked with the state
	 * the toggle already has does not fire the listener again, so there is no loop. modeAllowed
	 * mirrors the toggle and is never written to the table.
	 */
	private void updateModeAllowUi(final boolean checked) {
        if (checked)
        {
            modeAllowToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_mode_on));
            modeAllowToggle.setChecked(true);
            NetworkSpeedUtils.modeAllowed = true;
        }
        else
        {
            modeAllowToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_mode_off));
            modeAllowToggle.setChecked(false);
            NetworkSpeedUtils.modeAllowed = false;
        }
	}

    /**
     * Reads NiaHiddenConfig into the static settings. Every row is visited and later rows
     * overwrite earlier ones, and with no rows the statics keep their values. A null or
     * non-numeric column makes valueOf throw; the exception is logged, and the rest of that row
     * stays unassigned. The finally block closes the cursor, helper and database in every case.
     */
    public static void loadSettings(final Context mContext) {
        SpeedDbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new SpeedDbHelper(mContext);
            db = dbHelper.getReadableDatabase();
            // The column order fixes the getString indexes below, so a column added or moved must
            // be matched here, in the indexes, and in loadSettingsToViews and saveSettings.
            cursor = db.rawQuery("SELECT userInfo1, userInfo2, status, kioskMode, javaScript, repeatCount, repeatTimeout, maxTestTime, webTestCount, slowStartTime, tcpInterval, tcpTestTime, udpTestTime FROM NiaHiddenConfig ", null);
			while (cursor.moveToNext())
			{
                NetworkSpeedUtils.strDeviceModel = cursor.getString(0);
                NetworkSpeedUtils.strISPId = cursor.getString(1);
				String status = cursor.getString(2);
				String kiosk_mode = cursor.getString(3);
				String js_active = cursor.getString(4);
                // The repeatCount column feeds mode, repeatTimeout feeds retryCount, and
                // maxTestTime is parsed as a long into refreshIntervalMs.
                NetworkSpeedUtils.mode = Integer.valueOf(cursor.getString(5));
                NetworkSpeedUtils.retryCount = Integer.valueOf(cursor.getString(6));
                NetworkSpeedUtils.refreshIntervalMs = Long.valueOf(cursor.getString(7));
                WebTestConfig.defaultSiteCount = Integer.valueOf(cursor.getString(8));
                AppConfig.slowStartTime = Integer.valueOf(cursor.getString(9));
                AppConfig.tcpInterval = Float.valueOf(cursor.getString(10));
                AppConfig.tcpTestTime = Integer.valueOf(cursor.getString(11));
                AppConfig.udpTestTime = Integer.valueOf(cursor.getString(12));
                // maxRetries starts equal to the stored repeatTimeout; saveFieldsToConfig can
                // later raise it above retryCount but never lower it below.
                NetworkSpeedUtils.maxRetries = NetworkSpeedUtils.retryCount;
				// Only the exact text "on" sets the flag; any other value, such as "ON", clears
				// it.
				if (kiosk_mode.equals("on"))
				{
                    NetworkSpeedUtils.mNoticeLoaded = true;
				}
				else
				{
                    NetworkSpeedUtils.mNoticeLoaded = false;
				}
                if (js_active.equals("on"))
                {
                    NetworkSpeedUtils.testRunning = true;
                }
                else
                {
                    NetworkSpeedUtils.testRunning = false;
                }
                // Any status other than "down" maps to serverMode 1, which saveSettings writes
                // back as "up".
                if (status.equals("down"))
                {
                    NetworkSpeedUtils.serverMode = 2;
                }
                else
                {
                    NetworkSpeedUtils.serverMode = 1;
                }
            }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		ErrorLogger.log(SettingHiddenActivity.class, 992, ex.getMessage(), ex);
    	} finally {
            if (cursor != null) cursor.close();
            if (dbHelper != null) dbHelper.close();
            if (db != null) {
                db.close();
            }
        }
    }
    
	/**
	 * Copies the edit fields into the static settings, and writes nothing to the table. Each group
	 * has its own try, so one unparsable field does not block the rest, and the failing field's
	 * text is reset to the static value it would have replaced. Called from onPause, which runs on
	 * the UI thread, so runOnUiThread executes the body at once instead of queuing it.
	 */
	private void saveFieldsToConfig() {
		runOnUiThread(new Runnable() {
        	public void run() {
        		try {
        			NetworkSpeedUtils.strDeviceModel = userInfo1Input.getText().toString();
        			NetworkSpeedUtils.strISPId = userInfo2Input.getText().toString();
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			ErrorLogger.log(SettingHiddenActivity.class, 468, ex.getMessage(), ex);
        		}
        		try {
            		// An empty repeat count leaves mode unchanged instead of reaching the catch;
            		// slowStartTime and udpTestTime use the same guard. Fields without this guard
            		// are reset to their static value when empty.
            		if (!repeatCountInput.getText().toString().equals(""))
            		{
            			NetworkSpeedUtils.mode = Integer.parseInt(repeatCountInput.getText().toString());
            		}
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			repeatCountInput.setText(String.valueOf(NetworkSpeedUtils.mode));
        			ErrorLogger.log(SettingHiddenActivity.class, 477, ex.getMessage(), ex);
        		}
        		try {
        			// maxRetries takes the larger of the entry and the retryCount loaded from the
        			// table: with retryCount 3, an entry of 2 stores 3 and an entry of 10 stores
        			// 10.
        			int parseInt = Integer.parseInt(repeatTimeoutInput.getText().toString());
        			NetworkSpeedUtils.maxRetries = (parseInt > NetworkSpeedUtils.retryCount? parseInt:NetworkSpeedUtils.retryCount);
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			repeatTimeoutInput.setText(String.valueOf(NetworkSpeedUtils.maxRetries));
        			ErrorLogger.log(SettingHiddenActivity.class, 487, ex.getMessage(), ex);
        		}
        		try {
        			// The int is widened into refreshIntervalMs as typed; the positive check lives
        			// only in saveSettings.
        			NetworkSpeedUtils.refreshIntervalMs = Integer.parseInt(maxTestTimeInput.getText().toString());
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			maxTestTimeInput.setText(String.valueOf(NetworkSpeedUtils.refreshIntervalMs));
        			ErrorLogger.log(SettingHiddenActivity.class, 495, ex.getMessage(), ex);
        		}
        		try {
        			// The count is capped at the number of default sites: if defaultSites held 10
        			// entries, an entry of 15 would store 10, while an entry of 5 stores 5.
        			int parseInt = Integer.parseInt(webTestCountInput.getText().toString());
        			WebTestConfig.defaultSiteCount = (parseInt > WebTestConfig.defaultSites.length? WebTestConfig.defaultSites.length:parseInt);
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			webTestCountInput.setText(String.valueOf(WebTestConfig.defaultSiteCount));
        			ErrorLogger.log(SettingHiddenActivity.class, 505, ex.getMessage(), ex);
        		}
        		try {
        			AppConfig.tcpInterval = Float.parseFloat(tcpIntervalInput.getText().toString());
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			tcpIntervalInput.setText(String.valueOf(AppConfig.tcpInterval));
        			ErrorLogger.log(SettingHiddenActivity.class, 514, ex.getMessage(), ex);
        		}
        		try {
            		// Same empty-text guard as the repeat count, so a cleared field keeps the
            		// previous slowStartTime.
            		if (!slowStartTimeInput.getText().toString().equals(""))
            		{
            			AppConfig.slowStartTime = Integer.parseInt(slowStartTimeInput.getText().toString());
            		}
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			slowStartTimeInput.setText(String.valueOf(AppConfig.slowStartTime));
        			ErrorLogger.log(SettingHiddenActivity.class, 523, ex.getMessage(), ex);
        		}
        		try {
        			// This block must follow the slow-start block because it reads the
        			// slowStartTime just stored. tcpTestTime is raised to at least slowStartTime
        			// plus 2: with slow start 3, an entry of 4 stores 5 and an entry of 15 stores
        			// 15.
        			int parseInt = Integer.parseInt(tcpTestTimeInput.getText().toString());
        			AppConfig.tcpTestTime = (parseInt > AppConfig.slowStartTime + 2? parseInt:AppConfig.slowStartTime + 2);
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			tcpTestTimeInput.setText(String.valueOf(AppConfig.tcpTestTime));
        			ErrorLogger.log(SettingHiddenActivity.class, 536, ex.getMessage(), ex);
        		}
        		try {
            		if (!udpTestTimeInput.getText().toString().equals(""))
            		{
            			AppConfig.udpTestTime = Integer.parseInt(udpTestTimeInput.getText().toString());
            			// udpPacketCount is recomputed only when a new UDP time is parsed, as
            			// udpTestTime divided by AppConfig.udpDivisor; intValue drops any fraction
            			// of the quotient.
            			AppConfig.pingCount = Double.valueOf(AppConfig.udpTestTime / AppConfig.udpDivisor).intValue();
            		}
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			udpTestTimeInput.setText(String.valueOf(AppConfig.udpTestTime));
        			ErrorLogger.log(SettingHiddenActivity.class, 546, ex.getMessage(), ex);
        		}
        		try {
        			// The target addresses and ports are copied verbatim, empty or not, with no
        			// format check.
        			AppConfig.target5gIp = target5gIpInput.getText().toString();
        			AppConfig.target5gIpv6 = target5gIpv6Input.getText().toString();
        			AppConfig.target5gPort = target5gPortInput.getText().toString();
        			AppConfig.targetLteIp = targetLteIpInput.getText().toString();
        			AppConfig.targetLteIpv6 = targetLteIpv6Input.getText().toString();
        			AppConfig.targetLtePort = targetLtePortInput.getText().toString();
        			AppConfig.targetLteaIp = targetLteaIpInput.getText().toString();
        			AppConfig.targetLteaIpv6 = targetLteaIpv6Input.getText().toString();
        			AppConfig.targetLteaPort = targetLteaPortInput.getText().toString();
        			AppConfig.target3gIp = target3gIpInput.getText().toString();
        			AppConfig.target3gIpv6 = target3gIpv6Input.getText().toString();
        			AppConfig.target3gPort = target3gPortInput.getText().toString();
        			AppConfig.targetWifiIp = targetWifiIpInput.getText().toString();
        			AppConfig.targetWifiIpv6 = targetWifiIpv6Input.getText().toString();
        			AppConfig.targetWifiPort = targetWifiPortInput.getText().toString();
                	// The report fields edit one of two address pairs: the quality pair while
                	// noticeLoaded, which the kiosk toggle sets, is true, otherwise the server
                	// pair. This matches which pair setKioskAllowed and onResume put into these
                	// fields.
                	if (NetworkSpeedUtils.mNoticeLoaded)
                	{
        				NetworkSpeedUtils.reportQualityIp = reportIpInput.getText().toString();
        				NetworkSpeedUtils.reportQualityPort = reportPortInput.getText().toString();
                	} else {
        				NetworkSpeedUtils.reportServerIp = reportIpInput.getText().toString();
        				NetworkSpeedUtils.reportServerPort = reportPortInput.getText().toString();
            		}
                    // These parses share the try with the target copies, so a non-numeric entry
                    // here leaves the targets already stored but skips both saveIntPref calls, and
                    // its field text is not reset.
                    NetworkSpeedUtils.testMcc = Integer.parseInt(testCodeMmcInput.getText().toString());
                    NetworkSpeedUtils.testInfoServer = Integer.parseInt(testInfoServerInput.getText().toString());
    				// Unlike the other values, these two are persisted through
    				// NetworkSpeedUtils.setIntData rather than the NiaHiddenConfig table.
    				NetworkSpeedUtils.setIntData(getApplicationContext(), "test_code_mmc", NetworkSpeedUtils.testMcc);
    				NetworkSpeedUtils.setIntData(getApplicationContext(), "test_info_server", NetworkSpeedUtils.testInfoServer);
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			ErrorLogger.log(SettingHiddenActivity.class, 578, ex.getMessage(), ex);
        		}
        	}
        });
	}
	
	/**
	 * Applies the kiosk state to the toggle's look, the noticeLoaded flag, the phone-state
	 * listener registration and the "KioskMode" entry of the "NIA" preferences, then loads the
	 * matching defaults into the form. Apart from mode in the off branch, it edits only field
	 * text, which reaches the statics when saveFieldsToConfig runs on pause. Any exception is
	 * logged and the steps after it are skipped.
	 */
	private void setKioskAllowed(final boolean checked) {
        try {
        	if (checked)
        	{
        		kioskAllowToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_mode_on));
        		NetworkSpeedUtils.mNoticeLoaded = true;
        		kioskAllowToggle.setChecked(true);
                NetworkInfoHelper.registerPhoneStateListener();
                // Switching on presets the TCP test time field to 5 and the repeat count field to
                // NetworkSpeedUtils.sampleSize, replacing what was typed there.
                tcpTestTimeInput.setText(String.valueOf(5));
                repeatCountInput.setText(String.valueOf(NetworkSpeedUtils.sampleSize));
                reportIpInput.setText(NetworkSpeedUtils.reportQualityIp);
                reportPortInput.setText(NetworkSpeedUtils.reportQualityPort);
                // Mode 0 is Context.MODE_PRIVATE, and commit writes the preference synchronously
                // before the method continues.
                SharedPreferences.Editor editor = getSharedPreferences("NIA", MODE_PRIVATE).edit();
                editor.putString("KioskMode", "on");
                editor.commit();
        	} else {
        		kioskAllowToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_mode_off));
        		NetworkSpeedUtils.mNoticeLoaded = false;
        		kioskAllowToggle.setChecked(false);
        		// Switching off also clears speedLoaded and nearbyLoaded and forces mode and its
        		// field to 1, the same repeat count as the non-kiosk default row inserted by
        		// saveSettings.
        		NetworkSpeedUtils.mSpeedLoaded = false;
                NetworkSpeedUtils.mLocalityLoaded = false;
                NetworkInfoHelper.unregisterPhoneStateListener();
                NetworkSpeedUtils.mode = 1;
                repeatCountInput.setText(String.valueOf(1));
                reportIpInput.setText(NetworkSpeedUtils.reportServerIp);
                reportPortInput.setText(NetworkSpeedUtils.reportServerPort);
                SharedPreferences.Editor editor = getSharedPreferences("NIA", MODE_PRIVATE).edit();
                editor.putString("KioskMode", "off");
                editor.commit();
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.log(SettingHiddenActivity.class, 312, ex.getMessage(), ex);
        }
	}

	/**
	 * Same pattern as updateModeAllowUi, driving testRunning, which saveSettings stores as
	 * javaScript "on" or "off".
	 */
	private void setJsAllowed(final boolean checked) {
        if (checked)
        {
        	jsAllowToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_mode_on));
            jsAllowToggle.setChecked(true);
            NetworkSpeedUtils.testRunning = true;
        }
        else
        {
        	jsAllowToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_mode_off));
            jsAllowToggle.setChecked(false);
            NetworkSpeedUtils.testRunning = false;
        }
	}

	/**
	 * Runs the same query and static assignments as loadSettings, then copies each value into the
	 * form. It needs onCreate to have bound the static views first; otherwise the first setText
	 * throws and the exception is logged. The target addresses, report pair, testMmc and
	 * testInfoServer are not columns of the table, so the form shows their current static values.
	 */
	public static void loadSettingsToViews(final Context mContext) {
        SpeedDbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new SpeedDbHelper(mContext);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT userInfo1, userInfo2, status, kioskMode, javaScript, repeatCount, repeatTimeout, maxTestTime, webTestCount, slowStartTime, tcpInterval, tcpTestTime, udpTestTime FROM NiaHiddenConfig ", null);
			while (cursor.moveToNext())
			{
                NetworkSpeedUtils.strDeviceModel = cursor.getString(0);
                NetworkSpeedUtils.strISPId = cursor.getString(1);
				String status = cursor.getString(2);
				String kiosk_mode = cursor.getString(3);
				String js_active = cursor.getString(4);
                NetworkSpeedUtils.mode = Integer.valueOf(cursor.getString(5));
                NetworkSpeedUtils.retryCount = Integer.valueOf(cursor.getString(6));
                NetworkSpeedUtils.refreshIntervalMs = Long.valueOf(cursor.getString(7));
                WebTestConfig.defaultSiteCount = Integer.valueOf(cursor.getString(8));
                AppConfig.slowStartTime = Integer.valueOf(cursor.getString(9));
                AppConfig.tcpInterval = Float.valueOf(cursor.getString(10));
                AppConfig.tcpTestTime = Integer.valueOf(cursor.getString(11));
                AppConfig.udpTestTime = Integer.valueOf(cursor.getString(12));
                NetworkSpeedUtils.maxRetries = NetworkSpeedUtils.retryCount;

                // String.valueOf turns a null column into the text "null" rather than an empty
                // field.
                userInfo1Input.setText(String.valueOf(NetworkSpeedUtils.strDeviceModel));
                userInfo2Input.setText(String.valueOf(NetworkSpeedUtils.strISPId));
                repeatCountInput.setText(String.valueOf(NetworkSpeedUtils.mode));
                repeatTimeoutInput.setText(String.valueOf(NetworkSpeedUtils.maxRetries));
                maxTestTimeInput.setText(String.valueOf(NetworkSpeedUtils.refreshIntervalMs));
                webTestCountInput.setText(String.valueOf(WebTestConfig.defaultSiteCount));
                tcpIntervalInput.setText(String.valueOf(AppConfig.tcpInterval));
                tcpTestTimeInput.setText(String.valueOf(AppConfig.tcpTestTime));
                udpTestTimeInput.setText(String.valueOf(AppConfig.udpTestTime));
				slowStartTimeInput.setText(String.valueOf(AppConfig.slowStartTime));
				target5gIpInput.setText(AppConfig.target5gIp);
				target5gIpv6Input.setText(AppConfig.target5gIpv6);
				target5gPortInput.setText(AppConfig.target5gPort);
				targetLteIpInput.setText(AppConfig.targetLteIp);
				targetLteIpv6Input.setText(AppConfig.targetLteIpv6);
				targetLtePortInput.setText(AppConfig.targetLtePort);
				targetLteaIpInput.setText(AppConfig.targetLteaIp);
				targetLteaIpv6Input.setText(AppConfig.targetLteaIpv6);
				targetLteaPortInput.setText(AppConfig.targetLteaPort);
				target3gIpInput.setText(AppConfig.target3gIp);
				target3gIpv6Input.setText(AppConfig.target3gIpv6);
				target3gPortInput.setText(AppConfig.target3gPort);
				targetWifiIpInput.setText(AppConfig.targetWifiIp);
				targetWifiIpv6Input.setText(AppConfig.targetWifiIpv6);
				targetWifiPortInput.setText(AppConfig.targetWifiPort);
				// setChecked fires the kiosk listener when the state changes, so setKioskAllowed
				// then runs. It writes the preference, registers or unregisters the phone-state
				// listener, and presets the TCP time and repeat count fields, which the loaded
				// row's values then replace again.
				if (kiosk_mode.equals("on"))
				{
					kioskAllowToggle.setChecked(true);
                    NetworkSpeedUtils.mNoticeLoaded = true;
					reportIpInput.setText(NetworkSpeedUtils.reportQualityIp);
					reportPortInput.setText(NetworkSpeedUtils.reportQualityPort);
				} else {
					kioskAllowToggle.setChecked(false);
                    NetworkSpeedUtils.mNoticeLoaded = false;
					reportIpInput.setText(NetworkSpeedUtils.reportServerIp);
					reportPortInput.setText(NetworkSpeedUtils.reportServerPort);
				}
                NetworkSpeedUtils.mode = Integer.valueOf(cursor.getString(5));
                repeatCountInput.setText(String.valueOf(NetworkSpeedUtils.mode));
                tcpTestTimeInput.setText(String.valueOf(AppConfig.tcpTestTime));
                if (js_active.equals("on"))
                {
                	jsAllowToggle.setChecked(true);
                    NetworkSpeedUtils.testRunning = true;
                } else {
                	jsAllowToggle.setChecked(false);
                    NetworkSpeedUtils.testRunning = false;
                }
                // Checking a radio button inside statusGroup fires the group listener set in
                // onCreate, which assigns serverMode the same value that is set next.
                if (status.equals("down"))
                {
                        downloadRadio.setChecked(true);
                        NetworkSpeedUtils.serverMode = 2;
                }
                else
                {
                        uploadRadio.setChecked(true);
                        NetworkSpeedUtils.serverMode = 1;
                }
                // Both values come from the statics, since the table has no columns for them.
                testCodeMmcInput.setText(String.valueOf(NetworkSpeedUtils.testMcc));
                testInfoServerInput.setText(String.valueOf(NetworkSpeedUtils.testInfoServer));
            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        	ErrorLogger.log(SettingHiddenActivity.class, 902, ex.getMessage(), ex);
	        } finally {
	            if (cursor != null) cursor.close();
	            if (dbHelper != null) dbHelper.close();
	            if (db != null) db.close();
	        }
    }

    /**
     * Returns the row count of NiaHiddenConfig, or 0 when the query fails, which callers treat the
     * same as an empty table. The database is opened through the application context.
     */
    public int countConfigRows(final Context context) {
        int rowCount = 0;
        SpeedDbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
        	dbHelper = new SpeedDbHelper(getApplicationContext());
        	db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM NiaHiddenConfig ", null);
            while (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
        } catch (Exception ex) {
    		ex.printStackTrace();
        	ErrorLogger.log(SettingHiddenActivity.class, 598, ex.getMessage(), ex);
        } finally {
            if (cursor != null) cursor.close();
            if (dbHelper != null) dbHelper.close();
            if (db != null) {
                db.close();
            }
        }
        return rowCount;
    }

	/**
	 * Validates the numeric fields in a fixed order and shows only the first failing check's
	 * warning, then writes NiaHiddenConfig. When a row exists, the field text is stored as typed,
	 * not the capped values that saveFieldsToConfig derives, while status, kioskMode and
	 * javaScript come from the static flags. When the table is empty, a fixed default row is
	 * inserted instead, so the entries on screen are stored only by the next save.
	 */
	public void saveSettings() {
        SpeedDbHelper dbHelper = null;
        SQLiteDatabase db = null;
		// Empty text is screened here first, so the parse-based checks below never see an empty
		// string.
		if (repeatCountInput.getText().toString().equals("") || repeatTimeoutInput.getText().toString().equals("") || maxTestTimeInput.getText().toString().equals("") || 
			webTestCountInput.getText().toString().equals("") || slowStartTimeInput.getText().toString().equals("") || tcpIntervalInput.getText().toString().equals("") || 
			tcpTestTimeInput.getText().toString().equals("") || udpTestTimeInput.getText().toString().equals(""))
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.valiydationWarning));
		}
		else if (!isRepeatTimeoutValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.repeatTimeWarning));
		}
		else if (!isWebTestCountValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.webTestCountWarning));
		}
		else if (!isMaxTestTimeValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.maxTestTimeWarning));
		}
		else if (!isSlowStartTimeValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.slowStartTimeWarning));
		}
		else if (!isTcpIntervalValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.tcpIntervalWarning));
		}
		else if (!isTcpTestTimeValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.tcpTestTimeWarning));
		}
		else if (!isUdpTestTimeValid())
		{
            NetworkSpeedUtils.showToast(getResources().getString(R.string.udpTestTimeWarning));
		}
		else
		{
            // Counted on a separate connection, which is closed before the write connection below
            // is opened.
            int rowCount = countConfigRows(getApplicationContext());
			String js_active = "off";
            String kiosk_mode = (NetworkSpeedUtils.mNoticeLoaded? "on" : "off");
            if (NetworkSpeedUtils.testRunning)
            {
            	js_active = "on";
            }
            // serverMode 1 is stored as "up" and any other value as "down", the inverse of the
            // mapping in loadSettings.
            String status = (NetworkSpeedUtils.serverMode == 1? "up" : "down");
            try {
            	dbHelper = new SpeedDbHelper(getApplicationContext());
            	db = dbHelper.getWritableDatabase();
            	if (rowCount >= 1) {
            		// values are bound, so user text cannot alter the statement
            		db.execSQL("UPDATE NiaHiddenConfig SET userInfo1=?, userInfo2=?, status=?, kioskMode=?, javaScript=?, repeatCount=?, repeatTimeout=?, maxTestTime=?, webTestCount=?, slowStartTime=?, tcpInterval=?, tcpTestTime=?, udpTestTime=?  where rowid=1",
            			new Object[] {String.valueOf(userInfo1Input.getText()), String.valueOf(userInfo2Input.getText()),
            			status, kiosk_mode, js_active, String.valueOf(repeatCountInput.getText()), String.valueOf(repeatTimeoutInput.getText()), String.valueOf(maxTestTimeInput.getText()), 
            			String.valueOf(webTestCountInput.getText()), String.valueOf(slowStartTimeInput.getText()), String.valueOf(tcpIntervalInput.getText()), 
            			String.valueOf(tcpTestTimeInput.getText()), String.valueOf(udpTestTimeInput.getText())});
            	} else {
            		// The two default rows are identical except for repeatCount, which is 50 when
            		// noticeLoaded is true and 1 otherwise.
            		db.execSQL(NetworkSpeedUtils.mNoticeLoaded?String.format("INSERT INTO NiaHiddenConfig (userInfo1, userInfo2, status, kioskMode, javaScript, repeatCount, repeatTimeout, maxTestTime, webTestCount, slowStartTime, tcpInterval, tcpTestTime, udpTestTime) VALUES ('', '', 'down', 'off', 'off','50', '3', '200', '13', '3', '0.15', '15', '4') ")
            			:String.format("INSERT INTO NiaHiddenConfig (userInfo1, userInfo2, status, kioskMode, javaScript, repeatCount, repeatTimeout, maxTestTime, webTestCount, slowStartTime, tcpInterval, tcpTestTime, udpTestTime) VALUES ('', '', 'down', 'off', 'off','1', '3', '200', '13', '3', '0.15', '15', '4') "));
            	}
                // Only a write that went through is announced as saved.
                NetworkSpeedUtils.showToast(getResources().getString(R.string.saveSetting));
            } catch (Exception ex) {
        		ex.printStackTrace();
            	ErrorLogger.log(SettingHiddenActivity.class, 678, ex.getMessage(), ex);
        	} finally {
                if (dbHelper != null) dbHelper.close();
                if (db != null) {
                    db.close();
                }
            }
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below depend on this layout being set first; without it, findViewById
        // returns null.
        setContentView(R.layout.setting_hidden);

        // Back finishes the activity and then saves; finish only schedules the close, so
        // saveSettings still runs against the current field text.
        backButton = (Button) findViewById(R.id.btnHiddenBack);
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				try {
					saveSettings();
				} catch (NumberFormatException e) {
					NetworkSpeedUtils.showToast(getResources().getString(R.string.valiydationWarning));
				}
			}
		});
        confirmButton = (Button) findViewById(R.id.btConfirm);
        
        kioskModeLabel = (TextView) findViewById(R.id.tvKioskMode);
        // A long press on the kiosk label reveals the mode toggle row; returning false leaves the
        // event unconsumed.
        kioskModeLabel.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
				modeAllowLayout.setVisibility(View.VISIBLE);
				return false;
            }
        });
        
        kioskAllowToggle = (ToggleButton) findViewById(R.id.tbKioskAllow);
        // Every change of the kiosk toggle, whether from the user or from setChecked in code, goes
        // through setKioskAllowed.
        kioskAllowToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setKioskAllowed(isChecked);
			}
        });      

        modeAllowLayout = (RelativeLayout) findViewById(R.id.rlModeAllow);
        modeAllowToggle = (ToggleButton) findViewById(R.id.tbModeAllow);
        modeAllowToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateModeAllowUi(isChecked);
			}
        });
        
        jsAllowToggle = (ToggleButton) findViewById(R.id.tbJSAllow);
        jsAllowToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setJsAllowed(isChecked);
			}
        });
        
        statusGroup = (RadioGroup) findViewById(R.id.rgStatus);
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to serverMode: upload to 1 and download to 2. Any
                // other id, including the -1 reported when the group is cleared, leaves serverMode
                // unchanged.
                int status = (checkedId == R.id.rbUpload? 1:(checkedId == R.id.rbDownload? 2:-1));
                if (status < 0)
                {
            		return;
                }
            	NetworkSpeedUtils.serverMode = status;
            }
        });
        downloadRadio = (RadioButton) findViewById(R.id.rbDownload);
        uploadRadio = (RadioButton) findViewById(R.id.rbUpload);

        userInfo1Input = (EditText) findViewById(R.id.etUserInfo1);
        userInfo2Input = (EditText) findViewById(R.id.etUserInfo2);
        repeatCountInput = (EditText) findViewById(R.id.etRepeatCount);
        repeatTimeoutInput = (EditText) findViewById(R.id.etRepeatTimeout);
        maxTestTimeInput = (EditText) findViewById(R.id.etMaxTestTime);
        webTestCountInput = (EditText) findViewById(R.id.etWebTestCnt);
        tcpIntervalInput = (EditText) findViewById(R.id.etTcpInterval);
        slowStartTimeInput = (EditText) findViewById(R.id.etSlowStartTime);
        tcpTestTimeInput = (EditText) findViewById(R.id.etTcpTestTime);
        udpTestTimeInput = (EditText) findViewById(R.id.etUdpTestTime);

        // These row layouts are bound but not read elsewhere in this class.
        kioskUidLayout = (LinearLayout) findViewById(R.id.llKioskUid);
        kioskIpLayout = (LinearLayout) findViewById(R.id.llKioskIp);
        kioskPortLayout = (LinearLayout) findViewById(R.id.llKioskPort);
        target3gIpLayout = (LinearLayout) findViewById(R.id.llTarget3gIp);
        target3gPortLayout = (LinearLayout) findViewById(R.id.llTarget3gPort);
        targetLteIpLayout = (LinearLayout) findViewById(R.id.llTargetLteIp);
        targetLteIpv6Layout = (LinearLayout) findViewById(R.id.llTargetLteIpv6);
        targetLtePortLayout = (LinearLayout) findViewById(R.id.llTargetLtePort);
        targetLteaIpLayout = (LinearLayout) findViewById(R.id.llTargetLteaIp);
        targetLteaIpv6Layout = (LinearLayout) findViewById(R.id.llTargetLteaIpv6);
        targetLteaPortLayout = (LinearLayout) findViewById(R.id.llTargetLteaPort);
        target5gIpLayout = (LinearLayout) findViewById(R.id.llTarget5gIp);
        target5gIpv6Layout = (LinearLayout) findViewById(R.id.llTarget5gIpv6);
        target5gPortLayout = (LinearLayout) findViewById(R.id.llTarget5gPort);
        targetWifiIpLayout = (LinearLayout) findViewById(R.id.llTargetWifiIp);
        targetWifiIpv6Layout = (LinearLayout) findViewById(R.id.llTargetWifiIpv6);
        targetWifiPortLayout = (LinearLayout) findViewById(R.id.llTargetWifiPort);
        reportIpLayout = (LinearLayout) findViewById(R.id.llReportIp);
        reportPortLayout = (LinearLayout) findViewById(R.id.llReportPort);

        target5gIpInput = (EditText) findViewById(R.id.etTarget5gIp);
        target5gIpv6Input = (EditText) findViewById(R.id.etTarget5gIpv6);
        target5gPortInput = (EditText) findViewById(R.id.etTarget5gPort);
        targetLteIpInput = (EditText) findViewById(R.id.etTargetLteIp);
        targetLteIpv6Input = (EditText) findViewById(R.id.etTargetLteIpv6);
        targetLtePortInput = (EditText) findViewById(R.id.etTargetLtePort);
        targetLteaIpInput = (EditText) findViewById(R.id.etTargetLteaIp);
        targetLteaIpv6Input = (EditText) findViewById(R.id.etTargetLteaIpv6);
        targetLteaPortInput = (EditText) findViewById(R.id.etTargetLteaPort);
        target3gIpInput = (EditText) findViewById(R.id.etTarget3gIp);
        target3gIpv6Input = (EditText) findViewById(R.id.etTarget3gIpv6);
        target3gPortInput = (EditText) findViewById(R.id.etTarget3gPort);
        targetWifiIpInput = (EditText) findViewById(R.id.etTargetWifiIp);
        targetWifiIpv6Input = (EditText) findViewById(R.id.etTargetWifiIpv6);
        targetWifiPortInput = (EditText) findViewById(R.id.etTargetWifiPort);
        reportIpInput = (EditText) findViewById(R.id.etReportIp);
        reportPortInput = (EditText) findViewById(R.id.etReportPort);
        testCodeMmcInput = (EditText) findViewById(R.id.etTestCodeMMC);
        testInfoServerInput = (EditText) findViewById(R.id.etTestInfoServer);

        applyButton = (Button) findViewById(R.id.btnApply);
        // Apply saves without leaving the screen; the statics are still only refreshed from the
        // fields on pause.
        applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					saveSettings();
				} catch (NumberFormatException e) {
					NetworkSpeedUtils.showToast(getResources().getString(R.string.valiydationWarning));
				}
			}
		});
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        // The form is copied into the statics after super.onPause, so typed values take effect
        // even if apply is never pressed, though the table is not written here.
        saveFieldsToConfig();
    }

    @Override
    protected void onResume()
    {
        // Counted before super.onResume by a query on the UI thread; the result decides where the
        // form is filled from.
        final int rowCount = countConfigRows(getApplicationContext());
        super.onResume();
    	// onResume runs on the UI thread, so this body executes immediately.
    	runOnUiThread(new Runnable() {
        	public void run() {
                // With a stored row the form comes from the table; otherwise it comes from the
                // current statics.
                if (rowCount >= 1)
                {
                    loadSettingsToViews(SettingHiddenActivity.this);
                } else {
        	        try {
                        // setKioskAllowed runs first because it rewrites the repeat count, TCP
                        // time and report fields, which the setText calls below then replace with
                        // static values. Only its effects on flags, the listener and the
                        // preference remain. setKioskAllowed(false) has already set mode to 1 by
                        // the time the repeat count field is filled.
                        setKioskAllowed(NetworkSpeedUtils.mNoticeLoaded);
                        setJsAllowed(NetworkSpeedUtils.testRunning);
                        // The mode toggle row's visibility is set only on this path; after
                        // loadSettingsToViews it keeps its layout default or its long-press state.
                        if (NetworkSpeedUtils.modeAllowed)
                        {
                            modeAllowLayout.setVisibility(View.VISIBLE);
                        } else {
                            modeAllowLayout.setVisibility(View.GONE);
                        }
                        updateModeAllowUi(NetworkSpeedUtils.modeAllowed);
                        userInfo1Input.setText(String.valueOf(NetworkSpeedUtils.strDeviceModel));
                        userInfo2Input.setText(String.valueOf(NetworkSpeedUtils.strISPId));
                        repeatCountInput.setText(String.valueOf(NetworkSpeedUtils.mode));
                        repeatTimeoutInput.setText(String.valueOf(NetworkSpeedUtils.maxRetries));
                        maxTestTimeInput.setText(String.valueOf(NetworkSpeedUtils.refreshIntervalMs));
                        webTestCountInput.setText(String.valueOf(WebTestConfig.defaultSiteCount));
                        tcpIntervalInput.setText(String.valueOf(AppConfig.tcpInterval));
                        tcpTestTimeInput.setText(String.valueOf(AppConfig.tcpTestTime));
        				slowStartTimeInput.setText(String.valueOf(AppConfig.slowStartTime));
                        udpTestTimeInput.setText(String.valueOf(AppConfig.udpTestTime));
        				target5gIpInput.setText(AppConfig.target5gIp);
        				target5gIpv6Input.setText(AppConfig.target5gIpv6);
        				target5gPortInput.setText(AppConfig.target5gPort);
        				targetLteIpInput.setText(AppConfig.targetLteIp);
        				targetLteIpv6Input.setText(AppConfig.targetLteIpv6);
        				targetLtePortInput.setText(AppConfig.targetLtePort);
        				targetLteaIpInput.setText(AppConfig.targetLteaIp);
        				targetLteaIpv6Input.setText(AppConfig.targetLteaIpv6);
        				targetLteaPortInput.setText(AppConfig.targetLteaPort);
        				target3gIpInput.setText(AppConfig.target3gIp);
        				target3gIpv6Input.setText(AppConfig.target3gIpv6);
        				target3gPortInput.setText(AppConfig.target3gPort);
        				targetWifiIpInput.setText(AppConfig.targetWifiIp);
        				targetWifiIpv6Input.setText(AppConfig.targetWifiIpv6);
        				targetWifiPortInput.setText(AppConfig.targetWifiPort);
        				if (NetworkSpeedUtils.mNoticeLoaded)
        				{
        					reportIpInput.setText(NetworkSpeedUtils.reportQualityIp);
        					reportPortInput.setText(NetworkSpeedUtils.reportQualityPort);
        				} else {
        					reportIpInput.setText(NetworkSpeedUtils.reportServerIp);
        					reportPortInput.setText(NetworkSpeedUtils.reportServerPort);
        				}
        				testCodeMmcInput.setText(String.valueOf(NetworkSpeedUtils.testMcc));
        				testInfoServerInput.setText(String.valueOf(NetworkSpeedUtils.testInfoServer));
    					// A serverMode other than 1 or 2 leaves both radio buttons as they were.
    					switch(NetworkSpeedUtils.serverMode)
    					{
        					case 1:
                        		uploadRadio.setChecked(true);
        						break;
        					case 2:
        						downloadRadio.setChecked(true);
						    	break;
    					}
					} catch (Exception ex) {
		    			ex.printStackTrace();
		    			ErrorLogger.log(SettingHiddenActivity.class, 444, ex.getMessage(), ex);
		    		}
                }
        	}
        });
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    }
}
