/*
 * Shows one stored web speed-test record and lets the user delete it. onCreate binds the views and
 * reads the record id from the launching intent's "id" extra, which is -1 when absent. onResume
 * then calls loadDetail, which reads the matching NiaWeb row and fills the views, so the screen
 * re-reads the database each time it comes back to the foreground. The trash button asks for
 * confirmation, deletes the same row through NetworkSpeedUtils.performSQL and closes the screen.
 */
package com.ralronix.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;

import com.ralronix.main.R;

public class ResultWebDetailActivity extends Activity {
	private static final String TAG = ResultWebDetailActivity.class
			.getSimpleName();
	private TextView networkType;
	private TextView url1Byte;
	private TextView url2Byte;
	private TextView url3Byte;
	private TextView url1Elapse;
	private TextView url2Elapse;
	private TextView url3Elapse;
	private TextView date;
	private Button backButton;
	private Button trashButton;
	/**
	 * Row id of the record that is shown and deleted. onCreate replaces the initial 0 before
	 * loadDetail first runs from onResume.
	 */
	private int selectedId = 0;
	/**
	 * Both suffixes are appended to the raw column text, so a stored "1024" shows as "1024 byte"
	 * and "0.52" shows as "0.52 sec  ".
	 */
	private final String byteSuffix = " byte";
	private final String secSuffix = " sec  ";

	/**
	 * Reads the row whose id equals selectedId and copies its columns into the text views. When no
	 * row matches, as with the default id of -1, the cursor has no first row and the views keep
	 * their layout text. Any exception is printed and swallowed, and the finally block closes the
	 * cursor, the helper and the database however the try block ends.
	 */
	public void loadDetail() {
		SQLiteOpenHelper mDBHelper = new SpeedDbHelper(this);
		SQLiteDatabase mDb = null;
		String query = "SELECT id, network, url1_byte, url2_byte, "
				+ "url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date FROM NiaWeb ";

		Cursor mWebResultCursor = null;
		try {
			mDb = mDBHelper.getReadableDatabase();
			mWebResultCursor = mDb.rawQuery(query + " WHERE id=" + selectedId,
					null);
			// Columns are read by position, so indices 0 to 9 must follow the order of the SELECT
			// list above. Adding or reordering a column means shifting these indices.
			if (mWebResultCursor.moveToNext()) {
				int id = mWebResultCursor.getInt(0);
				String nwType = mWebResultCursor.getString(1);
				String url1Byte = mWebResultCursor.getString(2);
				String url2Byte = mWebResultCursor.getString(3);
				String url3Byte = mWebResultCursor.getString(4);
				String url1Elapse = mWebResultCursor.getString(5);
				String url2Elapse = mWebResultCursor.getString(6);
				String url3Elapse = mWebResultCursor.getString(7);
				mWebResultCursor.getString(8);
				String date = mWebResultCursor.getString(9);

				this.networkType.setText(nwType);
				this.url1Byte.setText(url1Byte + byteSuffix);
				this.url2Byte.setText(url2Byte + byteSuffix);
				this.url3Byte.setText(url3Byte + byteSuffix);
				this.url1Elapse.setText(url1Elapse + secSuffix);
				this.url2Elapse.setText(url2Elapse + secSuffix);
				this.url3Elapse.setText(url3Elapse + secSuffix);
				this.date.setText(date);
				int failCount = 0;
				if (url3Byte.equals("0")) {
					failCount = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mWebResultCursor != null) {
				mWebResultCursor.close();
			}
			mDBHelper.close();
			if (mDb != null) {
				mDb.close();
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed");
		// Slides this screen out to the right, which mirrors the entrance animation set in
		// onCreate. The back button calls this method, so it gets the same animation.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.result_web_detail);

		this.networkType = ((TextView) findViewById(R.id.tvWdNetworkType));
		this.date = ((TextView) findViewById(R.id.tvWdDate));
		this.url1Byte = ((TextView) findViewById(R.id.tvWdUrl1Byte));
		this.url2Byte = ((TextView) findViewById(R.id.tvWdUrl2Byte));
		this.url3Byte = ((TextView) findViewById(R.id.tvWdUrl3Byte));
		this.url1Elapse = ((TextView) findViewById(R.id.tvWdUrl1Elapse));
		this.url2Elapse = ((TextView) findViewById(R.id.tvWdUrl2Elapse));
		this.url3Elapse = ((TextView) findViewById(R.id.tvWdUrl3Elapse));

		this.backButton = ((Button) findViewById(R.id.btnWebBack));
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				onBackPressed();
			}
		});

		this.trashButton = ((Button) findViewById(R.id.btnWebTrash));
		this.trashButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						ResultWebDetailActivity.this);
				alertBuilder.setTitle(R.string.delete_list);
				alertBuilder.setMessage(R.string.deleting);
				// With cancel disabled, the dialog closes only through Yes or No.
				alertBuilder.setCancelable(false);
				alertBuilder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
								// 목록 삭제
								String deleteSql = "DELETE FROM NiaWeb where id="
										+ selectedId;
								// Deletes by the same selectedId that loadDetail used. The screen
								// then finishes, so it does not stay open on a removed record.
								NetworkSpeedUtils.performSQL(
										ResultWebDetailActivity.this,
										deleteSql);

								ResultWebDetailActivity.this.finish();
							}
						});
				// No only dismisses the dialog and changes nothing.
				alertBuilder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
							}
						});
				alertBuilder.show();
			}
		});

		// This is read last in onCreate, but loadDetail uses it only from onResume, which the
		// framework calls after onCreate.
		this.selectedId = getIntent().getIntExtra("id", -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so data changed while the screen was hidden appears when it
		// returns.
		loadDetail();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
