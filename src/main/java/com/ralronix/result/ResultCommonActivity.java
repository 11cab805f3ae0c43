/*
 * Shows two lists of stored test results on one screen: speed records from the NiaSpeed table and
 * web records from the NiaWeb table. Each time the activity resumes, onResume binds each ListView
 * and builds an adapter over a static list. The matching load method then clears that list,
 * refills it from the database newest date first, and sets the adapter on the view. The lists,
 * adapters and views are all static, so the load methods work on whatever the last resumed
 * instance assigned, and they need onResume to have set the view and adapter first.
 */
package com.ralronix.result;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

import app.speedtest.SpeedDbHelper;

import com.ralronix.main.R;

import java.util.ArrayList;

import z2.ResultListAdapter;
import z2.SpeedResult;
import z2.SpeedResultAdapter;
import z2.WebRecord;

public class ResultCommonActivity extends Activity {

	private static final String TAG = ResultCommonActivity.class.getSimpleName();
	/**
	 * Backing list for speedAdapter; loadSpeedResults clears and refills it in place, so the
	 * adapter built over it sees the new rows.
	 */
	private static ArrayList speedList = new ArrayList();
	private static SpeedResultAdapter speedAdapter = null;
	private static ListView speedListView = null;
	private static ArrayList webList = new ArrayList();
	private static ResultListAdapter webAdapter = null;
	private static ListView webListView = null;

	/**
	 * Reads every NiaSpeed row into a SpeedResult, column by column in the SELECT's order, and
	 * then reattaches speedAdapter to speedListView. Any exception is caught and printed,
	 * including a null speedListView when this is called before onResume has assigned it; rows
	 * read before the failure stay in speedList.
	 */
	public static void loadSpeedResults(Context context) {
		SQLiteDatabase db = null;
		SpeedDbHelper dbh = null;
		Cursor cur = null;
		try {
			// Cleared before the query so that a reload replaces the rows rather than appending
			// duplicates.
			speedList.clear();
			dbh = new SpeedDbHelper(context);
			db = dbh.getReadableDatabase();
			cur = db.rawQuery("SELECT id, network, dl_connect, dl_complete, dl_validate, dl_byte, dl_elapse, dl_mbps, ul_connect, ul_complete, ul_validate, ul_byte, ul_elapse, ul_mbps, ping_elapse, ping_loss_per, ping_received, ping_rtt_min, ping_rtt_avg, ping_rtt_max, date FROM NiaSpeed  order by date desc", null);

			while (cur.moveToNext()) {
				int id = cur.getInt(0);
				String network = cur.getString(1);
				String dl_connect = cur.getString(2);
				String dl_complete = cur.getString(3);
				String dl_validate = cur.getString(4);
				String dl_byte = cur.getString(5);
				String dl_elapse = cur.getString(6);
				String dl_mbps = cur.getString(7);
				String ul_connect = cur.getString(8);
				String ul_complete = cur.getString(9);
				String ul_validate = cur.getString(10);
				String ul_byte = cur.getString(11);
				String ul_elapse = cur.getString(12);
				String ul_mbps = cur.getString(13);
				String ping_elapse = cur.getString(14);
				String ping_loss_per = cur.getString(15);
				String ping_received = cur.getString(16);
				String ping_rtt_min = cur.getString(17);
				String ping_rtt_avg = cur.getString(18);
				String ping_rtt_max = cur.getString(19);
				String date = cur.getString(20);

				SpeedResult result = new SpeedResult();
				result.id = id;
				result.network = network;
				result.dlConnect = dl_connect;
				result.dlComplete = dl_complete;
				result.dlValidate = dl_validate;
				result.dlByte = dl_byte;
				result.dlElapse = dl_elapse;
				result.dlMbps = dl_mbps;
				result.ulConnect = ul_connect;
				result.ulComplete = ul_complete;
				result.ulValidate = ul_validate;
				result.ulByte = ul_byte;
				result.ulElapse = ul_elapse;
				result.ulMbps = ul_mbps;
				result.pingElapse = ping_elapse;
				result.pingLossPer = ping_loss_per;
				result.pingReceived = ping_received;
				result.pingRttMin = ping_rtt_min;
				result.pingRttAvg = ping_rtt_avg;
				result.pingRttMax = ping_rtt_max;
				result.date = date;
				speedList.add(result);
			}
			// Setting the adapter again makes the list view redraw from the refilled speedList.
			speedListView.setAdapter(speedAdapter); // init listview
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the cursor, the helper and the database in every case, including when opening
			// failed and some of them are still null.
			if (cur != null)
				cur.close();
			if (dbh != null)
				dbh.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Same flow as loadSpeedResults, applied to the NiaWeb table. Each row's ten columns become a
	 * WebRecord, which keeps only the third URL's text alongside all three byte and elapse values.
	 */
	public static void loadWebResults(Context context) {
		SQLiteDatabase db = null;
		SpeedDbHelper dbh = null;
		Cursor cur = null;
		try {
			webList.clear();
			dbh = new SpeedDbHelper(context);
			db = dbh.getReadableDatabase();
			cur = db.rawQuery("SELECT id, network, url1_byte, url2_byte, url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date FROM NiaWeb  order by date desc", null);

			while (cur.moveToNext()) {
				int id = cur.getInt(0);
				String network = cur.getString(1);
				String url1_byte = cur.getString(2);
				String url2_byte = cur.getString(3);
				String url3_byte = cur.getString(4);
				String url1_elapse = cur.getString(5);
				String url2_elapse = cur.getString(6);
				String url3_elapse = cur.getString(7);
				String url3 = cur.getString(8);
				String date = cur.getString(9);

				WebRecord result = new WebRecord();
				result.id = id;
				result.network = network;
				result.date = date;
				result.url1Byte = url1_byte;
				result.url2Byte = url2_byte;
				result.url3Byte = url3_byte;
				result.url1Elapse = url1_elapse;
				result.url2Elapse = url2_elapse;
				result.url3Elapse = url3_elapse;
				result.url3 = url3;
				webList.add(result);
			}
			webListView.setAdapter(webAdapter); // init listview

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (dbh != null)
				dbh.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Only inflates the layout; the lists are bound and loaded in onResume, so they are read again
	 * whenever the screen comes back.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nia_result_common);
		Log.d(TAG, "onCreate");
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reports every key as unhandled and skips the superclass, so the Activity's own onKeyDown
	 * handling does not run for any key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		return false;
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Order matters here: each view and adapter field must be assigned before its load call,
	 * because the load method sets that adapter on that view.
	 */
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		speedListView = (ListView) findViewById(R.id.lvResultSpeed);
		speedAdapter = new SpeedResultAdapter(this, R.layout.result_speed_listview, speedList);
		// 결과 로딩
		loadSpeedResults(this);
		speedListView.setDivider(null);
		speedListView.setFocusable(false);
		
		webListView = (ListView) findViewById(R.id.lvResultWeb);
		webAdapter = new ResultListAdapter(this, R.layout.result_web_listview, webList);
		// 결과 로딩
		loadWebResults(this);
		webListView.setDivider(null);
		webListView.setFocusable(false);
		
	}

}
