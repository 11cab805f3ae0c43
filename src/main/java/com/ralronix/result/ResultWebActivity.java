/*
 * Lists stored web-test records from the NiaWeb table, newest date first, as the second tab of
 * ResultTabActivity. The record list, adapter, ListView and parent tab activity are static, so the
 * static loadRecords and showDeleteDialog can use them without an instance. onCreate must
 * therefore run first to set them. onResume reloads the list, makes a tap open
 * ResultWebDetailActivity and makes a long press confirm deletion of that row. Leaving with the
 * back key takes two presses within two seconds.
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
import android.widget.TextView;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.SpeedDbHelper;

import com.ralronix.main.R;

import java.util.ArrayList;

import logging.ErrorLogger;
import z2.ResultListAdapter;
import z2.WebRecord;

public class ResultWebActivity extends Activity
{
   private static final String logTag = ResultWebActivity.class.getSimpleName();
   /**
    * Shared by the adapter and loadRecords. The adapter is built over this list and list positions
    * index straight into it, so it must be refilled in query order.
    */
   private static ArrayList records = new ArrayList();
   private static ResultListAdapter adapter = null;
   private static ListView listView = null;
   /**
    * Set from getParent in onCreate. While it is null, showDeleteDialog does nothing.
    */
   private static ResultTabActivity tabActivity = null;
   private Handler handler = null;

   /**
    * Ordering by date descending puts the latest test at list position 0.
    */
   private static String dbString = "SELECT id, network, url1_byte, url2_byte, url3_byte, url1_elapse, url2_elapse, url3_elapse, url3, date FROM NiaWeb " + " order by date desc";
   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      Log.d(logTag, "onBackPressed");
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.nia_result_web);
      TextView serverUrlView1 = (TextView) findViewById(R.id.tvUrlNaver);
      TextView serverUrlView2 = (TextView) findViewById(R.id.tvUrlDaum);
      // A service type of 410 selects the url1/url2 labels. Every other value selects url11/url12.
      if(NetworkSpeedUtils.serviceType == 410)
      {
         serverUrlView1.setText(getResources().getString(R.string.url1));
         serverUrlView2.setText(getResources().getString(R.string.url2));
      }
      else
      {
         serverUrlView1.setText(getResources().getString(R.string.url11));
         serverUrlView2.setText(getResources().getString(R.string.url12));
      }


      listView = (ListView) findViewById(R.id.lvResult);
      adapter = new ResultListAdapter(ResultWebActivity.this, R.layout.nia_result_web_listview, records);
      tabActivity = (ResultTabActivity) getParent();

      // Handles only message 255, which onKeyDown sends two seconds after a first back press. It
      // clears the flag so the next back press starts over.
      handler = new Handler()
      {
         @Override
         public void handleMessage(Message msg)
         {
            try
            {
               switch (msg.what)
               {
                  case 255:
                  {
                     NetworkSpeedUtils.isAddressLoaded = false;
                     break;
                  }
               }

            }
            catch(Exception e)
            {
               e.printStackTrace();
               ErrorLogger.logError(ResultWebActivity.class,85, e.getMessage(), e);
            }
         }
      };

   }

   /**
    * Returns the number of NiaWeb rows, or 0 if opening or querying fails. COUNT(*) yields a
    * single row, so the loop assigns cnt once. The Activity argument is used only to open the
    * database.
    */
   public static int countRecords(Activity context)
   {
      int cnt = 0;
      Cursor cursor = null;
      SQLiteDatabase db = null;      
      SpeedDbHelper helper = null;
      try
      {
         db = null;
         helper = new SpeedDbHelper(context);
         db = helper.getWritableDatabase();
         cursor = db.rawQuery("SELECT COUNT(*) FROM NiaWeb ", null);
         while (cursor.moveToNext())
         {
            cnt = cursor.getInt(0);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (cursor != null)
            cursor.close();
         if (helper != null)
            helper.close();
         if (db != null)
            db.close();
      }
      return cnt;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      Log.d(logTag, "onKeyDown");
      // Back-to-exit: the first press sets NetworkSpeedUtils.isAddressLoaded, shows a toast and
      // schedules message 255 for 2000 ms later. A second press before that message clears the
      // flag calls finish. Presses 1.5 s apart exit; presses 2.5 s apart only show the toast
      // again.
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {
         try
         {
            if(!NetworkSpeedUtils.isAddressLoaded)
            {
               NetworkSpeedUtils.isAddressLoaded = true;
               NetworkSpeedUtils.showToast(getResources().getString(R.string.press_back_to_exit));
               handler.sendEmptyMessageDelayed(255, 2000);

               return true;
            }
            else
            {
               finish();
            }
         }
         catch(Exception e)
         {
            e.printStackTrace();
            ErrorLogger.logError(ResultWebActivity.class,379, e.getMessage(), e);

         }

      }
      // Reached for other keys, for the second back press after finish, and after a caught
      // exception.
      return super.onKeyDown(keyCode, event);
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
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      loadRecords(ResultWebActivity.this);
      // These list settings and listeners are reapplied on every resume, after loadRecords has
      // refilled the list.
      listView.setDivider(null);
      listView.setFocusable(false);
      listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
      {
         @Override
         public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
         {
            String title = getResources().getString(R.string.delete_list);
            String msg = getResources().getString(R.string.deleting);
            // position maps straight into records because the adapter shows that same list in the
            // same order.
            final WebRecord record = (WebRecord) records.get(position);
            String sql = "DELETE FROM NiaWeb where id=" + record.id;
            // Nothing is deleted here; deletion waits for confirmation in showDeleteDialog.
            showDeleteDialog(title, msg, sql);
            return true;
         }
      });
      // Passes the tapped record's id as the "id" extra to the detail screen.
      listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ResultWebDetailActivity.class)
            .putExtra("id", ((WebRecord) records.get(position)).id)));

   }

   /**
    * Shows a non-cancelable Yes/No dialog. Yes runs sql, reloads the list so the removed row
    * disappears, then posts message 1 so the tab host refreshes the web-test count. Does nothing
    * when no parent tab activity is set.
    */
   public static void showDeleteDialog(String title, String message, final String sql)
   {
      if(tabActivity == null)
         return;

      // Built on the tab host rather than on this embedded activity.
      AlertDialog.Builder dialog = new AlertDialog.Builder(tabActivity);
      dialog.setTitle(title);
      dialog.setMessage(message);
      dialog.setCancelable(false);
      dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            try
            {
               NetworkSpeedUtils.performSQL(tabActivity, sql);
               loadRecords(tabActivity);
               tabActivity.postTabMessage(1);
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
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

   @Override
   protected void onStop()
   {
      super.onStop();
   }

   /**
    * Clears records and refills it with one WebRecord per NiaWeb row, in dbString order, then
    * reattaches the adapter. It needs listView and adapter, which onCreate sets. On failure the
    * list may be left partly filled. The exception is printed, and the cursor, helper and database
    * are still released in finally.
    */
   public static void loadRecords(Context context)
   {
      Cursor cursor = null;
      SQLiteDatabase db = null;      
      SpeedDbHelper helper = null;
      try
      {
         records.clear();
         helper = new SpeedDbHelper(context);
         db = helper.getReadableDatabase();
         cursor = db.rawQuery(dbString, null);
         while (cursor.moveToNext())
         {
            int id = cursor.getInt(0);
            String network = cursor.getString(1);
            String url1Byte = cursor.getString(2);
            String url2Byte = cursor.getString(3);
            String url3Byte = cursor.getString(4);
            String url1Elapse = cursor.getString(5);
            String url2Elapse = cursor.getString(6);
            String url3Elapse = cursor.getString(7);
            String url3 = cursor.getString(8);
            String date = cursor.getString(9);

            WebRecord record = new WebRecord();
            record.id = id;
            record.network = network;
            record.date = date;
            record.url1Byte = url1Byte;
            record.url2Byte = url2Byte;
            record.url3Byte = url3Byte;

            record.url1Elapse = url1Elapse;
            record.url2Elapse = url2Elapse;
            record.url3Elapse = url3Elapse;
            record.url3 = url3;
            records.add(record);
         }
         // Setting the adapter again makes the ListView rebuild from the refilled list.
         listView.setAdapter(adapter);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (cursor != null)
            cursor.close();
         if (helper != null)
            helper.close();
         if (db != null)
            db.close();
      }
   }


}
