/*
 * Lists stored speed-test records from the NiaSpeed table inside a parent tab activity and offers
 * static counting helpers over the same table. Long-pressing a record offers to delete it, and
 * tapping it opens its detail screen. onCreate binds the view, the adapter over the static
 * speedList and the parent tab; onResume reloads the list and installs the click listeners. A long
 * press builds a DELETE statement for that row's id and hands it to showDeleteDialog, whose
 * confirm button runs it, reloads the list and posts a message to the tab. Back works as
 * press-twice: the first press sets a shared flag, and a delayed handler message clears it after
 * two seconds.
 */
package com.ralronix.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;

import com.ralronix.main.R;

import logging.ErrorLogger;

import java.util.ArrayList;

import z2.SpeedResult;
import z2.SpeedResultAdapter;

public class ResultSpeedActivity extends Activity {

	private static final String TAG = ResultSpeedActivity.class.getSimpleName();
	/**
	 * Shared with speedAdapter and read by list position in the click listeners, so positions
	 * follow the newest-first order of the last load.
	 */
	private static ArrayList speedList = new ArrayList();
	private static SpeedResultAdapter speedAdapter = null;
	private static ListView listView = null;
	/**
	 * Parent tab activity, set in onCreate; showDeleteDialog uses it as the dialog's context and
	 * returns without showing anything while it is null.
	 */
	private static ResultTabActivity tabActivity = null;
	private static Handler handler = null;
	/**
	 * Side result of countRecordsForMonth: the number of records whose date begins with the exact
	 * day string last passed in.
	 */
	private static int dayCount = 0;

	/**
	 * Returns the value left by the last countRecordsForMonth call; the activity argument is not
	 * used.
	 */
	public static int getDayCount(Activity activity) {
		return dayCount;
	}

	/**
	 * COUNT(*) yields a single row, so the loop reads it once. If opening or querying fails, the
	 * exception is printed and 0 is returned.
	 */
	public static int getRecordCount(Activity activity) {
		SQLiteDatabase db = null;
		SpeedDbHelper dbh = null;
		Cursor cur = null;
		int count = 0;
		try {
			dbh = new SpeedDbHelper(activity);
			db = dbh.getWritableDatabase();
			cur = db.rawQuery("SELECT COUNT(*) FROM NiaSpeed ", null);
			while (cur.moveToNext()) {
				count = cur.getInt(0);
			}
			return count;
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
		return count;
	}

	/**
	 * Scans every record's date string instead of filtering in SQL. The first seven characters of
	 * date are the month key and the whole string is the day key. A stored date counts for the
	 * month when its first seven characters match, and for the day when its first ten characters
	 * equal date exactly, so a date argument that is not ten characters long never counts a day. A
	 * date argument under seven characters throws to the caller, because it is cut before the try.
	 * A stored date under ten characters throws inside the loop, where the exception is caught and
	 * the counts reached so far are returned.
	 */
	public static int countRecordsForMonth(Activity activity, String date) {
		int count = 0;
		String currentMonth = date.substring(0, 7);
		// Reset here so that getDayCount reflects only this scan.
		dayCount = 0;
		SQLiteDatabase db = null;
		SpeedDbHelper dbh = null;
		Cursor cur = null;
		try {
			dbh = new SpeedDbHelper(activity);
			db = dbh.getWritableDatabase();
			cur = db.rawQuery("SELECT id, network, dl_connect, dl_complete, dl_validate, dl_byte, dl_elapse, dl_mbps, ul_connect, ul_complete, ul_validate, ul_byte, ul_elapse, ul_mbps, ping_elapse, ping_loss_per, ping_received, ping_rtt_min, ping_rtt_avg, ping_rtt_max, date FROM NiaSpeed  order by date desc", null);
			while (cur.moveToNext()) {
				String log_date = cur.getString(20);
				if (log_date.substring(0, 7).equals(currentMonth))
					++count;
				if (log_date.substring(0, 10).equals(date))
					++dayCount;
			}
			return count;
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
		return count;
	}

	/**
	 * Same loader as in ResultCommonActivity, but it fills this class's own speedList and sets the
	 * adapter on listView. It needs onCreate to have assigned both; otherwise the exception is
	 * caught and printed.
	 */
	public static void loadSpeedResults(Context context) {
		SQLiteDatabase db = null;
		SpeedDbHelper dbh = null;
		Cursor cur = null;
		try {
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
			listView.setAdapter(speedAdapter); // init listview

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
	 * Confirms a statement before running it: sql runs only when the user presses yes. The dialog
	 * is not cancelable, so back or an outside tap does not close it and one of the two buttons
	 * must be chosen.
	 */
	public static void showDeleteDialog(final String title, final String message, final String sql) {
		// a항목을 삭제 처리하라는 요청이 온 경우

		if (tabActivity == null)
			return;

		// alertDialog의 타이틀
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(tabActivity);
		alertDialog.setTitle(title);

		// alertDialog의 메시지
		alertDialog.setMessage(message);

		// alertDialog의 취소가 가능한 영역 설정
		alertDialog.setCancelable(false);

		// ok버튼 설정 및 이벤트 추가
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// After the statement runs, the list is reloaded from the database so the
					// deleted row disappears, and then the tab activity is sent message 0.
					NetworkSpeedUtils.performSQL(tabActivity, sql);
					loadSpeedResults(tabActivity);
					tabActivity.postTabMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// no버튼 설정
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			// An empty handler simply closes the dialog without running anything.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// alertDialog의 생성 및 나타나기
		alertDialog.show();
	}

	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nia_result_speed);
		listView = (ListView) findViewById(R.id.lvResult);
		speedAdapter = new SpeedResultAdapter(this, R.layout.nia_result_speed_listview, speedList);
		// The cast assumes that this activity is hosted by a ResultTabActivity.
		tabActivity = (ResultTabActivity) getParent();
		
		// Runs on the thread that created it; message 255 ends the two-second window of the
		// press-back-twice exit by clearing the flag.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 255:
							NetworkSpeedUtils.isAddressLoaded = false;
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogger.logError(ResultSpeedActivity.class, 85, e.getMessage(), e);
				}
			}
		};
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		// KEYCODE_BACK = 4;
		Log.d(TAG, "onKeyDown");
		// On the first back press the flag is false, so it is set, a toast is shown, the reset is
		// scheduled 2000 ms later and the key is consumed. A second back press within those two
		// seconds finds the flag true, finishes the activity and still passes the key on to the
		// superclass.
		if (keyCode == 4) {
			try {
				if (!NetworkSpeedUtils.isAddressLoaded) {
					NetworkSpeedUtils.isAddressLoaded = true;
					// make a Toast to tell the use about what happened.
					NetworkSpeedUtils.showToast(getResources().getString(R.string.press_back_to_exit));
					handler.sendEmptyMessageDelayed(255, 2000);
					return true;
				}
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.logError(ResultSpeedActivity.class, 379, e.getMessage(), e);
			}
		}
		return super.onKeyDown(keyCode, ev);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * The listeners are installed after each reload. Both read speedList by position, so they act
	 * on whatever the last load produced.
	 */
	protected void onResume() {
		super.onResume();
		// 결과 로딩
		loadSpeedResults(this);
		listView.setDivider(null);
		listView.setFocusable(false);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Deletes by the row's id rather than its list position, so the record removed is
				// the one that was pressed even though list order depends on date.
				String sql = "DELETE FROM NiaSpeed where id=" + ((SpeedResult) speedList.get(position)).id;
				showDeleteDialog(getResources().getString(R.string.delete_list), getResources().getString(R.string.deleting), sql);
				return true;
			}
		});
		// A tap opens the detail screen and passes the record's id under the key "id".
		listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ResultSpeedDetailActivity.class)
				.putExtra("id", ((SpeedResult) speedList.get(position)).id)));
		
	}
}
