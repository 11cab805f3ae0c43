/*
 * Shows one stored speed-test record from the NiaSpeed table in detail and lets the user delete
 * it. onCreate binds the views, wires the back and delete buttons and reads the record id from the
 * launching Intent. onResume then sets the visibility of the connect/complete rows and calls
 * loadRecord, which queries the row by that id and writes each column into its TextView with a
 * unit suffix. Deleting runs a DELETE through NetworkSpeedUtils.performSQL and closes the screen.
 * The id must be read in onCreate, before loadRecord runs from onResume.
 */
package com.ralronix.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppConfig;
import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;

import com.ralronix.main.R;

public class ResultSpeedDetailActivity extends Activity
{
   private static final String logTag = ResultSpeedDetailActivity.class.getSimpleName();
   /**
    * Row id of the record shown. It is set from the "id" Intent extra in onCreate, is -1 when that
    * extra is absent, and is used by both loadRecord and the delete action.
    */
   private int recordId = 0;
   
   private TextView networkTypeText, dateText;
   private TextView downloadConnectText, downloadCompleteText, downloadMbpsText, downloadByteText, downloadElapseText;
   private TextView uploadConnectText, uploadCompleteText, uploadMbpsText, uploadByteText, uploadElapseText, jitterAvgText, jitterMaxText, jitterMinText, udpElapseText, lossPercentText, lossText;
   /**
    * Unit suffixes appended to the raw column strings. Each carries its own trailing spaces, so
    * editing them shifts the on-screen spacing of the values.
    */
   private final String secSuffix = " sec    ", msSuffix = " ms    ", byteSuffix = " byte  ", mbpsSuffix = " Mbps", percentSuffix = " %     ";
   private LinearLayout downloadConnectLayout, downloadCompleteLayout, uploadConnectLayout, uploadCompleteLayout;

   private Button backButton, trashButton;
   
   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      Log.d(logTag, "onBackPressed");
      // Applied after super.onBackPressed so the closing screen slides out to the right, the
      // reverse of the entry animation set in onCreate.
      overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Entry animation: this screen pulls in from the right while the previous one pushes out to
      // the left.
      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

      setContentView(R.layout.result_speed_detail);

      downloadConnectLayout = (LinearLayout) findViewById(R.id.llDownloadConnect);
      downloadCompleteLayout = (LinearLayout) findViewById(R.id.llDownloadComplete);
      uploadConnectLayout = (LinearLayout) findViewById(R.id.llUploadConnect);
      uploadCompleteLayout = (LinearLayout) findViewById(R.id.llUploadComplete);

      networkTypeText = (TextView) findViewById(R.id.tvDtNetworkType);
      dateText = (TextView) findViewById(R.id.tvDtDate);

      downloadConnectText = (TextView) findViewById(R.id.tvDtDownloadConnect);
      downloadCompleteText = (TextView) findViewById(R.id.tvDtDownloadComplete);
      downloadMbpsText = (TextView) findViewById(R.id.tvDtDownloadMbps);
      downloadByteText = (TextView) findViewById(R.id.tvDtDownloadByte);
      downloadElapseText = (TextView) findViewById(R.id.tvDtDownloadElapse);

      uploadConnectText = (TextView) findViewById(R.id.tvDtUploadConnect);
      uploadCompleteText = (TextView) findViewById(R.id.tvDtUploadComplete);
      uploadMbpsText = (TextView) findViewById(R.id.tvDtUploadMbps);
      uploadByteText = (TextView) findViewById(R.id.tvDtUploadByte);
      uploadElapseText = (TextView) findViewById(R.id.tvDtUploadElapse);

      jitterAvgText = (TextView) findViewById(R.id.tvDtJitterAvg);
      jitterMinText = (TextView) findViewById(R.id.tvDtJitterMin);
      jitterMaxText = (TextView) findViewById(R.id.tvDtJitterMax);
      udpElapseText = (TextView) findViewById(R.id.tvDtUdpElapse);
      lossPercentText = (TextView) findViewById(R.id.tvDtLossPer);
      lossText = (TextView) findViewById(R.id.tvDtLoss);

      backButton = (Button) findViewById(R.id.btnSpeedBack);
      // Routes the on-screen back button through onBackPressed, so it gets the same exit animation
      // as the hardware back key.
      backButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            onBackPressed();
         }
      });

      trashButton = (Button) findViewById(R.id.btnSpeedTrash);
      trashButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ResultSpeedDetailActivity.this);
            dialog.setTitle(R.string.delete_list);
            dialog.setMessage(R.string.deleting);
            // Not cancelable, so the dialog can be dismissed only through Yes or No.
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  // Deletes the row with the id this screen was opened with, then finishes without
                  // reloading, because the record is gone.
                  String sql = "DELETE FROM NiaSpeed where id=" + recordId;
                  NetworkSpeedUtils.performSQL(ResultSpeedDetailActivity.this, sql);
                  finish();
               }
            });
            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
               }
            });
            dialog.show();
         }
      });
      Intent intent = getIntent();
      // Read after the listeners are set up but still before onResume, which is the first caller
      // of loadRecord. If the extra is missing, the value is -1.
      recordId = intent.getIntExtra("id", -1);

   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // The four connect/complete rows follow NetworkSpeedUtils.mNoticeLoaded each time the screen
      // resumes, not only once at creation.
      int visibility = NetworkSpeedUtils.mNoticeLoaded ? View.VISIBLE : View.GONE;
      downloadConnectLayout.setVisibility(visibility);
      downloadCompleteLayout.setVisibility(visibility);
      uploadConnectLayout.setVisibility(visibility);
      uploadCompleteLayout.setVisibility(visibility);
      loadRecord();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
   }

   /**
    * Queries the NiaSpeed row matching recordId and fills every field view from it. All columns
    * are read as strings, so numbers are shown exactly as stored. If no row matches, the views
    * keep their current text. Any exception is printed and swallowed, and the finally block still
    * releases the cursor, helper and database.
    */
   public void loadRecord()
   {
      Cursor cursor = null;
      SQLiteDatabase db = null;      
      SpeedDbHelper helper = new SpeedDbHelper(this);
      try
      {
         db = helper.getReadableDatabase();
         cursor = db.rawQuery("SELECT id, network, dl_connect, dl_complete, dl_validate, dl_byte, dl_elapse, dl_mbps, ul_connect, ul_complete, ul_validate, ul_byte, ul_elapse, ul_mbps, ping_elapse, ping_loss_per, ping_received, ping_rtt_min, ping_rtt_avg, ping_rtt_max, date FROM NiaSpeed " + " WHERE id=" + recordId,
                       null);
         // On a fresh cursor, moveToNext moves to the first row. Only that row is used.
         if (cursor.moveToNext())
         {
            cursor.getInt(0);
            String networkType = cursor.getString(1);
            String dlConnect = cursor.getString(2);
            String dlComplete = cursor.getString(3);
            String dlValidate = cursor.getString(4);
            String dlByte = cursor.getString(5);
            String dlElapse = cursor.getString(6);
            String dlMbps = cursor.getString(7);

            String ulConnect = cursor.getString(8);
            String ulComplete = cursor.getString(9);
            String ulValidate = cursor.getString(10);
            String ulByte = cursor.getString(11);
            String ulElapse = cursor.getString(12);
            String ulMbps = cursor.getString(13);

            String udpElapse = cursor.getString(14);
            String lossPercent = cursor.getString(15);
            String lossReceived = cursor.getString(16);
            String jitterMin = cursor.getString(17);
            String jitterAvg = cursor.getString(18);
            String jitterMax = cursor.getString(19);
            String date = cursor.getString(20);

            networkTypeText.setText(networkType);
            dateText.setText(date);
            downloadConnectText.setText(dlConnect);

            // the first two digits of the validate code index the name table
            String downloadCompleteString = "";
            try
            {
               // For a validate value of "12", this reads network_param[1] and network_param[2]
               // and builds "(<entry 1> => <entry 2>) <dl_complete>". A null or one-character
               // value, a non-digit, or a digit past the table's end throws. The catch then leaves
               // the text empty instead of stopping the rest of the display.
               downloadCompleteString = String.format("(%s => %s) %s", NetworkSpeedUtils.network_param[Integer.parseInt(dlValidate.substring(0, 1))],
                                                      NetworkSpeedUtils.network_param[Integer.parseInt(dlValidate.substring(1, 2))], dlComplete);
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }

            downloadCompleteText.setText(downloadCompleteString);
            downloadByteText.setText(dlByte + byteSuffix);
            downloadElapseText.setText(dlElapse + secSuffix);
            downloadMbpsText.setText(dlMbps + mbpsSuffix);

            uploadConnectText.setText(ulConnect);
            String uploadCompleteString = "";
            try
            {
               // Same decoding as the download row, applied to ul_validate and ul_complete.
               uploadCompleteString = String.format("(%s => %s) %s", NetworkSpeedUtils.network_param[Integer.parseInt(ulValidate.substring(0, 1))],
                                                    NetworkSpeedUtils.network_param[Integer.parseInt(ulValidate.substring(1, 2))], ulComplete);
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            uploadCompleteText.setText(uploadCompleteString);

            uploadByteText.setText(ulByte + byteSuffix);
            uploadElapseText.setText(ulElapse + secSuffix);
            uploadMbpsText.setText(ulMbps + mbpsSuffix);
            jitterAvgText.setText(jitterAvg + msSuffix);
            jitterMinText.setText(jitterMin + msSuffix);
            jitterMaxText.setText(jitterMax + msSuffix);
            // The ping elapse column gets the milliseconds suffix, unlike the download and upload
            // elapse values above, which get the seconds suffix.
            udpElapseText.setText(udpElapse + msSuffix);
            lossPercentText.setText(lossPercent + percentSuffix);
            // ping_received holds the bytes of the echoes received, 24 a probe; the count is shown
            // against AppConfig.pingCount, e.g. "(9 / 10)".
            lossText.setText("(" + (Integer.parseInt(lossReceived) / 24) + " / " + AppConfig.pingCount + ")    ");
         }
      }
      catch (Exception e)
      {
         // This also catches a non-numeric ping_received from the parse below. By that point every
         // other view has already been filled.
         e.printStackTrace();
      }
      finally
      {
         // Released in order: cursor, then helper, then database. The cursor and db checks cover a
         // failure before those were assigned.
         if (cursor != null)
            cursor.close();
         if (helper != null)
            helper.close();
         if (db != null)
            db.close();
      }
   }

}
