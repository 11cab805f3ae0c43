/*
 * Hosts the history screen as a two-tab TabActivity: a speed-test tab running ResultSpeedActivity
 * and a web-test tab running ResultWebActivity. The selected tab is stored as the "what_test" int
 * through NetworkSpeedUtils. onTabChanged writes it and onResume reads it back, so the screen
 * reopens on the last tab. After each tab change or resume, postTabMessage sends the tab index to
 * a static Handler, which calls that tab's record-count method. Child activities reach this host
 * through getParent, as ResultWebActivity does to post message 1 after a delete.
 */
package com.ralronix.result;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

public class ResultTabActivity extends TabActivity implements TabHost.OnTabChangeListener
{
   private static final String logTag = TabActivity.class.getSimpleName();

   /**
    * Static and replaced on every onCreate. postTabMessage depends on it, so it must not be called
    * before onCreate has run.
    */
   private static Handler handler = null;

   private TextView titleView = null;
   private TextView speedTabText = null, webTabText = null;
   private TabHost tabHost = null;

   private int tabIndex = 0;

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      Log.d(logTag, "onBackPressed");
      overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      NetworkSpeedUtils.limitFontSize(getApplicationContext(), getResources().getConfiguration());
      setContentView(R.layout.nia_result_tab);

      loadTitle(tabIndex);

      // Custom tab indicators, kept as fields so onTabChanged can recolor them.
      speedTabText = new TextView(this);
      webTabText = new TextView(this);

      handler = new Handler()
      {
         @Override
         public void handleMessage(Message msg)
         {
            // msg.what is a tab index: 0 runs the speed-test count and 1 the web-test count. Any
            // other value is ignored.
            switch(msg.what)
            {
               case 0:
               {
                  ResultSpeedActivity.getRecordCount(ResultTabActivity.this);
                  break;
               }
               case 1:
               {
                  ResultWebActivity.countRecords(ResultTabActivity.this);
                  break;
               }
               default:
               {
                  break;
               }
            }
         }
      };

      tabHost = getTabHost();

      String tabName = getResources().getString(R.string.speed_test);
      styleTabLabel(speedTabText, R.color.new_blue, tabName);

      Intent intent = new Intent().setClass(ResultTabActivity.this, ResultSpeedActivity.class);
      // The tab tag is the localized tab name. onTabChanged compares it against the same string
      // resource to tell the two tabs apart.
      TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName).setIndicator(speedTabText).setContent(intent);
      tabHost.addTab(tabSpec);

      tabName = getResources().getString(R.string.web_test);
      styleTabLabel(webTabText, R.color.new_gray, tabName);

      intent = new Intent().setClass(ResultTabActivity.this, ResultWebActivity.class);
      tabSpec = tabHost.newTabSpec(tabName).setIndicator(webTabText).setContent(intent);
      tabHost.addTab(tabSpec);

      // The listener is attached after this call, so selecting tab 0 during setup neither runs
      // onTabChanged nor overwrites the saved tab.
      tabHost.setCurrentTab(0);
      tabHost.setOnTabChangedListener(this);
   }

   /**
    * Gives a tab indicator a transparent background, centred text, the given color-state list and
    * an 18sp text size. Both tabs use it, with blue for the selected tab and gray for the other.
    */
   private void styleTabLabel(TextView view, int colorResourceId, String s)
   {
      view.setBackgroundResource(R.color.transparent);
      view.setGravity(Gravity.CENTER);
      view.setTextColor(getResources().getColorStateList(colorResourceId));
      view.setText(s);
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f); // SP 사용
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
      Log.d(logTag, "onResume");

      int what = NetworkSpeedUtils.getIntData(ResultTabActivity.this, "what_test");
      // Restores the tab last saved by onTabChanged, which writes only 0 or 1.
      tabHost.setCurrentTab(what);
      postTabMessage(what);
   }

   @Override
   protected void onStop()
   {
      super.onStop();
   }

   @Override
   public void onTabChanged(String tabTag)
   {
      int index = 0;
      // Any tag other than the speed-test name is treated as the web tab, index 1.
      if(getResources().getString(R.string.speed_test).equals(tabTag))
      {
         NetworkSpeedUtils.setIntData(this, "what_test", 0);
         speedTabText.setTextColor(getResources().getColorStateList(R.color.new_blue));
         webTabText.setTextColor(getResources().getColorStateList(R.color.new_gray));
         index = 0;
      }
      else
      {
         NetworkSpeedUtils.setIntData(this, "what_test", 1);
         speedTabText.setTextColor(getResources().getColorStateList(R.color.new_gray));
         webTabText.setTextColor(getResources().getColorStateList(R.color.new_blue));
         index = 1;
      }

      postTabMessage(index);
   }

   public void postTabMessage(int index)
   {
      // Message.obtain puts index into msg.what, which the handler's switch dispatches on.
      handler.sendMessage(Message.obtain(handler, index));
   }

   /**
    * Sets the header text. index is not read, so both tabs show the same title.
    */
   private void loadTitle(int index)
   {
      String title = getResources().getString(R.string.title_history_list);
      titleView = (TextView) findViewById(R.id.textView_title);
      titleView.setText(title);

   }

}
