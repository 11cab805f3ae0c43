/*
 * Hosts the app's main tab screen and runs the startup work that comes before the tabs are used.
 * onCreate asks for phone and location permissions, styles the window, registers a connectivity
 * receiver, creates the static uiHandler, builds the tabs and queues the requested tab.
 * initAppState loads operator, server and device data and starts the network check; it runs either
 * straight from onCreate or later from onRequestPermissionsResult, once the permissions are
 * granted. Worker threads reach the UI only through uiHandler messages, whose codes select a tab
 * change or the notify, notice or event popup. onResume registers or cancels three daily repeating
 * alarms that start JoinService, and much of the shared state lives in static fields of
 * NetworkSpeedUtils and AppConfig.
 */
package com.ralronix.main;

import config.AppConfig;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.ralronix.join.JoinService;
import com.ralronix.result.ResultSpeedActivity;
import com.ralronix.result.ResultTabActivity;
import com.ralronix.result.ResultWebActivity;
import com.ralronix.setting.SettingActivity;
import com.ralronix.speedtest.SpeedTestActivity;
import com.ralronix.statistics.StatisticsActivity;
import com.ralronix.util.NetwrokStateReceiver;
import com.ralronix.util.PopupActivity;
import com.ralronix.util.PopupEventActivity;
import com.ralronix.voice.calling.VoiceTestActivity;
import com.ralronix.webtest.WebTestActivity;

import org.apache.http.impl.client.DefaultHttpClient;

import app.wifi.AppExitHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import logging.ErrorLogger;

import org.apache.http.message.BasicNameValuePair;

import org.apache.http.HttpResponse;

import org.json.JSONObject;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

import org.apache.http.client.methods.HttpGet;

import org.apache.http.client.utils.URLEncodedUtils;

public class MainActivity extends TabActivity {
    /**
     * Tab positions that match the order in which setupTabs fills tabSpecs and rebuildTabs adds
     * them. Changing one of these values requires changing that order too.
     */
    private final int tabSpeedIndex = 0;
    private final int tabWebIndex = 1;
    public final int tabHistoryIndex = 2;
    public final int tabStatisticsIndex = 3;
    public final int tabSystemIndex = 4;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * under any other code are ignored there.
     */
    private final int permissionRequestCode = 345;

    private ImageView speedTabIcon = null;
    private ImageView webTabIcon = null;
    private ImageView historyTabIcon = null;
    private ImageView statisticsTabIcon = null;
    private ImageView systemTabIcon = null;
    /**
     * Filled by setupTabs at indices 0 to 4 and replayed in that order by rebuildTabs.
     */
    private TabHost.TabSpec[] tabSpecs = new TabHost.TabSpec[5];
    private TabHost tabHost = null;
    private NetwrokStateReceiver networkStateReceiver = null;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Cleared when uiHandler receives message 0.
     */
    private boolean popupVisible = false;
    /**
     * Set once requestPhonePermissions has asked for permissions. While it is true, onCreate skips
     * initAppState, and onRequestPermissionsResult runs it after a grant and then clears the flag.
     */
    private boolean permissionPending = false;
    /**
     * One alarm manager and one pending intent per daily join slot: slot 0 at 9:30, slot 1 at
     * 14:30 and slot 2 at 19:30, using request codes 0, 1 and 2. The managers stay null until
     * initAppState or registerJoinAlarms(true) sets them, which is why the cancel path checks them
     * for null.
     */
    private AlarmManager joinAlarmManager0;
    private AlarmManager joinAlarmManager1;
    private AlarmManager joinAlarmManager2;
    private PendingIntent joinPendingIntent0;
    private PendingIntent joinPendingIntent1;
    private PendingIntent joinPendingIntent2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single menu item (group 0, id 0, order 0) that onPrepareOptionsMenu reads back
        // as item 0 and onOptionsItemSelected acts on.
        String menuName = getResources().getString(R.string.all_delete);
        menu.add(0, 0, 0, menuName);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 is the only item, the one added in onCreateOptionsMenu.
        MenuItem mi = menu.getItem(0);
        int test = tabHost.getCurrentTab();
        try {
            // Menu content depends on the history tab and the "what_test" preference: 0 means
            // speed records, 1 means web records.
            if (test == tabHistoryIndex) {
                mi.setVisible(true);
                int what = NetworkSpeedUtils.getIntData(this, "what_test");

                // The results of the count calls are discarded, so only reportState changes here;
                // a preference value other than 0 or 1 leaves reportState as it was.
                switch (what) {
                    case 0:
                        ResultSpeedActivity.getRecordCount(this);
                        NetworkSpeedUtils.reportState = 0;
                        break;
                    case 1:
                        ResultWebActivity.countRecords(this);
                        NetworkSpeedUtils.reportState = 1;
                        break;
                }
            }

            // Hides the item on every other tab, so the delete action appears only with the
            // history list.
            mi.setVisible(test == tabHistoryIndex);

        } catch (Exception e) {
            // Any failure is logged, and the menu is still handed to the superclass.
            e.printStackTrace();
            ErrorLogger.logError(MainActivity.class, 130, e.getMessage(), e);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int test = tabHost.getCurrentTab();
        int what = NetworkSpeedUtils.getIntData(this, "what_test");

        if(test == tabHistoryIndex) {
            String subtitle = getResources().getString(R.string.delete_list);
            String message = "";

            // The delete action applies only on the history tab. Values 0 and 1 open a delete
            // dialog for the matching table, and value 2 only sets reportState to 3.
            switch (what) {
                case 0 :
                    message = getResources().getString(R.string.speed_test) + " " + getResources().getString(R.string.all_data_is_deleting);
                    // The third argument is a DELETE statement with no WHERE clause for the
                    // NiaSpeed table, so running it removes every speed record; the web case does
                    // the same for NiaWeb.
                    ResultSpeedActivity.showDeleteDialog(subtitle, message, "DELETE FROM NiaSpeed ");
                    break;
                case 1 :
                    message = getResources().getString(R.string.web_test) + " " + getResources().getString(R.string.all_data_is_deleting);
                    ResultWebActivity.showDeleteDialog(subtitle, message, "DELETE FROM NiaWeb ");
                    break;
                case 2:
                    NetworkSpeedUtils.reportState = 3;
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetworkSpeedUtils.limitFontSize(getApplicationContext(), getResources().getConfiguration());

        // Runtime permissions exist only from API 23. On older versions permissionPending stays
        // false, so initAppState runs directly from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhonePermissions();
        }

        setContentView(R.layout.nia_main_activity);
        ErrorLogger.init(this, true);

        Window window = getWindow();
        // The status bar takes the primary color and the navigation bar a light grey. The two
        // light-appearance calls below switch the system icons to dark so they stay visible on
        // those light backgrounds.
        window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
        window.setNavigationBarColor(Color.rgb(242, 241, 244));
        WindowInsetsControllerCompat s = new WindowInsetsControllerCompat(window, window.getDecorView());
        s.setAppearanceLightStatusBars(true);
        s.setAppearanceLightNavigationBars(true);

        TabHost hostView = (TabHost) findViewById(android.R.id.tabhost);
        // The receiver is registered here for connectivity changes and unregistered in onDestroy,
        // so the two calls must stay paired.
        networkStateReceiver = new NetwrokStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkStateReceiver, intentFilter);

        // The icons must exist before setupTabs runs, because it sets their images and uses them
        // as the tab indicators.
        speedTabIcon = new ImageView(this);
        webTabIcon = new ImageView(this);
        historyTabIcon = new ImageView(this);
        statisticsTabIcon = new ImageView(this);
        systemTabIcon = new ImageView(this);

        // Created on the main thread, so handleMessage runs on the UI thread even when a worker
        // thread sends the message. The handler is static and is replaced on every onCreate.
        // Message 0 clears popupVisible, 1 switches to the tab in arg1, 2 shows the notify popup,
        // 3 the notice popup and 4 the event popup.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        popupVisible = false;
                        break;
                    case 1:
                        tabHost.setCurrentTab(msg.arg1);
                        break;
                    case 2:
                        Log.d("@@@", "launchPopupDialog:");
                        showNotifyPopup();
                        break;
                    case 3:
                        Log.d("@@@", "noticePopupDialog:");
                        showNoticePopup();
                        break;
                    case 4:
                        Log.d("@@@", "eventPopupDialog: " + AppConfig.eventMessages[0]);

                        // A null first event entry means nothing has been loaded yet, so this asks
                        // NetworkSpeedUtils to fetch the messages instead of showing a popup.
                        if (AppConfig.eventMessages[0] == null) {
                            NetworkSpeedUtils.getEventMessage(getApplicationContext());
                        } else if (AppConfig.eventMessages[0] != "") {
                            showEventPopup();
                        }
                        break;
                }
            }
        };

        Intent intent = getIntent();
        // The "tab" extra picks the starting tab and defaults to 0. A "PortNumber" above zero
        // turns on the instrument-driven mode, which also adds the voice tab in setupTabs.
        int selectTid = intent.getIntExtra("tab", 0);
        int portNumber = intent.getIntExtra("PortNumber", 0);

        if (portNumber > 0) {
            // In that mode mGpsResponded is set to true, and each of the three test screens
            // registers the matching listener from y1 and attaches this activity. AppExitHelper is
            // then started with the port number.
            NetworkSpeedUtils.mGpsResponded = true;

            SpeedTestActivity.registerListener(y1.SpeedTestController.getInstance());
            y1.SpeedTestController.attach(this);

            WebTestActivity.registerListener(y1.WebTestController.getInstance());
            y1.WebTestController.attach(this);

            VoiceTestActivity.registerListener(y1.VoiceTestController.getInstance());
            y1.VoiceTestController.attach(this);

            AppExitHelper.start(this, portNumber);
        }

        // While a permission request is pending, initAppState waits for
        // onRequestPermissionsResult. The tabs are still built right away.
        if (!permissionPending) {
            initAppState(intent);
        }

        setupTabs(savedInstanceState, portNumber);
        // Must come after setupTabs. The tab-change message is handled only after onCreate
        // returns, so it overrides the setCurrentTab(0) done while the tabs were built.
        selectTabDelayed(selectTid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate. NetworkInfoHelper's own receiver is
        // released as well.
        unregisterReceiver(networkStateReceiver);
        NetworkInfoHelper.unregisterNetworkReceiver(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A joinAllowed of 1 registers the three daily join alarms, and any other value cancels
        // them. Because this runs on every resume, a changed setting takes effect the next time
        // the screen returns.
        if (NetworkSpeedUtils.joinAllowed == 1) {
            registerJoinAlarms(true);
        }
        else {
            registerJoinAlarms(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the transition animation used when this activity is left.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void rebuildTabs() {
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();

        // Adds the specs in array order, so the tab at index i shows tabSpecs[i].
        for (int idx = 0; idx < tabSpecs.length; idx++) {
            tabHost.addTab(tabSpecs[idx]);
        }
    }

    /**
     * Shared by worker threads and selectTabDelayed. It stays null until the first onCreate, so
     * every sender must run after that.
     */
    public static Handler uiHandler;

    private static void checkNetworkWithRetry(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mnc = Integer.valueOf(NetworkSpeedUtils.mcc);

                // Makes up to 10 attempts with growing waits of 1 s, 2 s and so on up to 10 s,
                // about 55 s in all. While reportServerIp is still null, each attempt re-runs
                // initData and shows a wait toast. The first attempt that finds it set shows one
                // result toast and ends the loop; if all ten find it null, the thread ends with no
                // result toast.
                for (int idx = 0; idx < 10; idx++) {

                    int sleepTime = 1000;
                    sleepTime *= (idx + 1);

                    try {
                        // An interrupt is only logged, and the loop goes on to the next attempt.
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (NetworkSpeedUtils.reportServerIp == null) {
                        NetworkSpeedUtils.initData(context);

                        NetworkSpeedUtils.showToast(context.getResources().getString(R.string.network_available_wait));
                    }
                    else {
                        // Operator code 9999, which initAppState sets when there is no operator
                        // code and the language is "ko", falls in the mnc >= 1000 range and shows
                        // the unregistered toast. A code below gotoPageNum, or from 100 to 999,
                        // counts as connected.
                        if ((mnc >= NetworkSpeedUtils.gotoPageNum && mnc < 100) || (mnc >= 1000)) {
                            NetworkSpeedUtils.showToast(context.getResources().getString(R.string.network_unregister));
                        }
                        else {
                            NetworkSpeedUtils.showToast(context.getResources().getString(R.string.network_connected));

                            // The popup must be started on the UI thread, so this worker sends
                            // message 2 through uiHandler instead of calling showNotifyPopup
                            // directly.
                            if (NetworkSpeedUtils.serviceType == 410) {
                                uiHandler.sendMessage(Message.obtain(uiHandler, 2, 0, 0));
                            }
                        }

                        break;
                    }
                }
            }

        }).start();
    }

    /**
     * Posts message 1 with the tab id in arg1, then sleeps the calling thread for 500 ms. When
     * called on the main thread, the message can be handled only after the caller returns to the
     * looper, so the switch happens after the sleep and after the rest of onCreate.
     */
    public void selectTabDelayed(int tabId) {
        uiHandler.sendMessage(Message.obtain(uiHandler, 1, tabId, tabId));

        try {
            Thread.sleep(500);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void showEventPopup() {
        // Chooses the event text by language: index 1 for English, index 2 for Japanese and index
        // 0 for any other language.
        String language = getResources().getConfiguration().locale.getLanguage();

        String popupTitle = getResources().getString(R.string.text_popup_event_title);
        String popupContents;

        if (language.equals("en")) {
            popupContents = AppConfig.eventMessages[1];
        }
        else if (language.equals("ja")) {
            popupContents = AppConfig.eventMessages[2];
        }
        else {
            popupContents = AppConfig.eventMessages[0];
        }

        Log.d(TAG, "@@@ msg_event=" + popupContents);

        Intent intent = new Intent(this, PopupEventActivity.class);
        // If a popup activity of this class is already in the task, CLEAR_TOP closes whatever sits
        // above it and SINGLE_TOP hands that instance the new intent instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.clink.oca.EXTRA_POPUP_TITLE", popupTitle);
        intent.putExtra("com.clink.oca.EXTRA_POPUP_EVENTS", popupContents);
        startActivity(intent);
    }

    private void showNoticePopup() {
        // Starts with the entry at index 0 and overrides it for English (index 1) or Japanese
        // (index 2).
        String noticeText = AppConfig.noticeMessages[0];
        String language = getResources().getConfiguration().locale.getLanguage();

        if (language.equals("en")) {
            noticeText = AppConfig.noticeMessages[1];
        }
        else if (language.equals("ja")) {
            noticeText = AppConfig.noticeMessages[2];
        }

        Intent intent = new Intent(this, PopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.clink.oca.EXTRA_POPUP_KINDS", "POPUP");
        intent.putExtra("com.clink.oca.EXTRA_POPUP_NOTICES", noticeText);
        startActivity(intent);
    }

    private void showNotifyPopup() {
        // The date is in yyyy-MM-dd form. It feeds the monthly record count and is cut at fixed
        // offsets 0-4, 5-7 and 8-10 into the year, month and day shown in the message.
        String todayDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        int monthlyCount = ResultSpeedActivity.countRecordsForMonth(this, todayDate);
        int addedCount = ResultSpeedActivity.getDayCount(this);
        String msg1 = getResources().getString(R.string.text_popup_notify1);
        String msg2 = getResources().getString(R.string.text_popup_notify2);
        String msg3 = getResources().getString(R.string.text_popup_notify3);
        String msg4 = getResources().getString(R.string.text_popup_notify4);
        String msg5 = getResources().getString(R.string.text_popup_notify5);
        String msg9 = getResources().getString(R.string.text_popup_notify9);

        String yyyy  = todayDate.substring(0, 4);
        String month = todayDate.substring(5, 7);
        String day   = todayDate.substring(8, 10);

        // With monthlyCount 12 and addedCount 3, the text reads "<msg1> 12 <msg2>.", then a blank
        // line, then "<yyyy>-<MM>-<dd> 3 <msg5>.".
        String msg_contents = String.format("%s %d %s.\n\n%s-%s-%s %d %s.", msg1, monthlyCount, msg2,
                                             yyyy, month, day, addedCount, msg5);
        Log.d(TAG, msg_contents);

        String currentNetworkType = NetworkInfoHelper.getNetworkType(getApplicationContext());
        // The speed figure appears only on LTE or 5G and only when AppConfig.lteSpeed is set. An
        // lteSpeed of "150" gives "150Mbps"; otherwise speedMessage stays empty.
        boolean checkWithSpeed = ((currentNetworkType.equals("LTE"))
                || currentNetworkType.equals("5G") ) && !AppConfig.lteSpeed.equals("");
        String speedMessage = "";

        if (checkWithSpeed) {
            speedMessage = String.format("%sMbps", AppConfig.lteSpeed);
        }

        Log.d(TAG, String.format("@@@ speed=%s, network=%s, SettingData.NetTypeWIFI=%s, SettingData.NetTypeLTE=%s\n",
                speedMessage, currentNetworkType, "WiFi", "WiFi", "LTE"));

        String msg_title = "";

        // For the four known network types, the title names the type. Any other value, including
        // no connection, replaces both the title and the contents with the notify6 to notify8
        // strings, so the record counts are not shown.
        if (currentNetworkType.equals("WiFi")
                || currentNetworkType.equals("LTE")
                || currentNetworkType.equals("3G")
                || currentNetworkType.equals("5G") ){
            msg_title = String.format("%s %s %s %s.", msg3, speedMessage, currentNetworkType, msg4);
        }
        else {
            msg1 = getResources().getString(R.string.text_popup_notify6);
            msg2 = getResources().getString(R.string.text_popup_notify7);
            msg3 = getResources().getString(R.string.text_popup_notify8);

            msg_title = String.format("\n%s", msg1);
            msg_contents = String.format("%s\n\n%s", msg2, msg3);
        }

        Log.d(TAG, "@@@ msg_title=" + msg_title);
        Log.d(TAG, "@@@ msg_contents=" + msg_contents);

        Intent intent = new Intent(this, PopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.clink.oca.EXTRA_POPUP_KINDS", "NOTIFY");
        intent.putExtra("com.clink.oca.EXTRA_POPUP_TITLE", msg_title);
        intent.putExtra("com.clink.oca.EXTRA_POPUP_CONTENTS", msg_contents);
        // The notify9 string is sent as the sub-contents in both cases.
        intent.putExtra("com.clink.oca.EXTRA_POPUP_SUBCONTENTS", msg9);
        startActivity(intent);
    }

    /**
     * Loads the state that needs the phone and location permissions: the network helper, operator
     * code, notices, country, device speed data and server data. It also starts the one-time LTE-A
     * lookup, reads kiosk mode, and then starts the network check or shows the offline popup. It
     * runs at most once per onCreate, either directly or after the permission grant.
     */
    private void initAppState(Intent intent) {
        Context ctx = getApplicationContext();
        Window window = getWindow();
        // Lets the activity appear over the lock screen and dismiss the keyguard. The screen is
        // turned on unless the launching intent carries screen_off set to true, and it is kept on
        // while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (!getIntent().getBooleanExtra("screen_off", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NetworkInfoHelper.init(ctx);

        NetworkSpeedUtils.mcc = NetworkSpeedUtils.readNetworkOperator(ctx);
        // 비유심 상태일 때 NetworkOperator가 0으로 셋팅된다.
        // 국가별 언어로 국가코드를 지정하고 국가별로 전송을 하기때문에
        // 국가코드가 0인 상태에서의 데이터 전송을 예방한다.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (NetworkSpeedUtils.mcc == 0 && language.equals("ko")) {
            NetworkSpeedUtils.mcc = 9999;
        }

        // The following fetch calls run in this fixed order, with NetworkSpeedUtils.sleepOut
        // between each of them.
        NetworkSpeedUtils.getOperatorName();

        NetworkSpeedUtils.getNoticeMessage(ctx);
        NetworkSpeedUtils.sleepOut();
        NetworkSpeedUtils.getCountry(ctx);

        NetworkSpeedUtils.sleepOut();
        NetworkSpeedUtils.getDeviceMbps(ctx);

        NetworkSpeedUtils.sleepOut();
        NetworkSpeedUtils.getDomesticNearbySpeedPara(ctx);

        // initData runs here only if NetworkSpeedUtils has not been initialised yet.
        if (!NetworkSpeedUtils.mIsInited) {
            NetworkSpeedUtils.initData(ctx);
        }

        // The LTE-A check runs against the server only once per install. The answer is stored
        // under "isLTEA", and a failed lookup returns "no", which is also stored and never
        // retried. The lookup runs on its own thread, as the main thread may not use the network.
        if (NetworkSpeedUtils.lteaDevice.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = getSharedPreferences("NIA", MODE_PRIVATE);
                    String isLteA = sharedPreferences.getString("isLTEA", "");

                    if (isLteA.equals("")) {
                        isLteA = checkLteaDevice();

                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putString("isLTEA", isLteA);
                        prefEditor.commit();
                    }

                    NetworkSpeedUtils.lteaDevice = isLteA;
                }
            }).start();
        }

        // 설정에서 키오스크 모드 상태를 읽어와서 지정
        SharedPreferences sharedPreferences = getSharedPreferences("NIA", MODE_PRIVATE);
        String kioskMode = sharedPreferences.getString("KioskMode", "");

        // Only the stored value "on" sets mNoticeLoaded to true; an empty or any other value sets
        // it to false.
        if (kioskMode.equals("")) {
            NetworkSpeedUtils.mNoticeLoaded = false;
        }
        else if (kioskMode.equals("on")) {
            NetworkSpeedUtils.mNoticeLoaded = true;
        }
        else {
            NetworkSpeedUtils.mNoticeLoaded = false;
        }

        // Sets the managers that registerJoinAlarms later uses to cancel alarms.
        joinAlarmManager0 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        joinAlarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        joinAlarmManager2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        String currentNetworkType = NetworkInfoHelper.getNetworkType(getApplicationContext());

        // 네트워크 상태 체크하여 팝업 표시
        if (currentNetworkType.equals("WiFi")
                || currentNetworkType.equals("LTE")
                || currentNetworkType.equals("3G")
                || currentNetworkType.equals("5G") ){
            // With a known network type, the retry thread reports whether the server data arrived
            // and a location check starts; otherwise showNotifyPopup opens its no-network text at
            // once.
            checkNetworkWithRetry(this);
            NetworkSpeedUtils.checkLocation(this);

        }
        else {
            showNotifyPopup();
        }
    }

    /**
     * Builds the five fixed tabs from intents and icons, then the optional voice tab. Any
     * exception is logged, and the tabs built up to that point are kept.
     */
    private void setupTabs(Bundle savedInstanceState, int portNumber) {
        try {
            tabHost = getTabHost();

            speedTabIcon.setImageResource(R.drawable.new_tab01_speed);
            Intent speedIntent = new Intent().setClass(this, SpeedTestActivity.class);
            tabSpecs[0] = tabHost.newTabSpec("tab01").setIndicator(speedTabIcon).setContent(speedIntent);

            webTabIcon.setImageResource(R.drawable.new_tab02_time);
            Intent webIntent = new Intent().setClass(this, WebTestActivity.class);
            tabSpecs[1] = tabHost.newTabSpec("tab02").setIndicator(webTabIcon).setContent(webIntent);

            String historyOption = NetworkSpeedUtils.historyOption;
            historyTabIcon.setImageResource(R.drawable.new_tab03_history);
            // The history tab class depends on historyOption: "common", "qos" or "coverage" each
            // pick their own screen, and any other value picks ResultTabActivity. A null
            // historyOption throws here and is caught below, so no tabs are added.
            Intent historyIntent = new Intent().setClass(this, historyOption.equals("common") ? com.ralronix.result.ResultCommonActivity.class
                    : historyOption.equals("qos") ? com.ralronix.statistics.HistoryActivity.class
                    : historyOption.equals("coverage") ? com.ralronix.statistics.CoverageActivity.class : ResultTabActivity.class);
            tabSpecs[2] = tabHost.newTabSpec("tab03").setIndicator(historyTabIcon).setContent(historyIntent);

            statisticsTabIcon.setImageResource(R.drawable.new_tab04_statistics);
            Intent statisticsIntent = new Intent().setClass(this, StatisticsActivity.class);
            tabSpecs[3] = tabHost.newTabSpec("tab04").setIndicator(statisticsTabIcon).setContent(statisticsIntent);

            systemTabIcon.setImageResource(R.drawable.new_tab05_system);
            Intent systemIntent = new Intent().setClass(this, SettingActivity.class);
            tabSpecs[4] = tabHost.newTabSpec("tab05").setIndicator(systemTabIcon).setContent(systemIntent);

            rebuildTabs();
            // In the instrument-driven mode the voice call test joins as a sixth tab, "voice".
            if (portNumber > 0) {
                tabHost.addTab(tabHost.newTabSpec("voice").setIndicator(getString(R.string.voice_test))
                        .setContent(new Intent(this, VoiceTestActivity.class)));
            }
            // Starts on the first tab; selectTabDelayed later switches to the tab that was
            // requested.
            tabHost.setCurrentTab(0);
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(MainActivity.class, 308, e.getMessage(), e);
        }
    }

    /**
     * With registration true, this schedules up to three daily repeating RTC_WAKEUP alarms that
     * start JoinService; with false, it cancels them. The three pending intents share one intent
     * and action and differ only by request codes 0, 1 and 2, which keeps them separate.
     */
    public void registerJoinAlarms(boolean registration) {
        Log.d(TAG, "registerAlarmToJoin: " + registration);

        if (registration) {
            // initAppState sets the managers too, but only once the permissions are granted
            joinAlarmManager0 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            joinAlarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            joinAlarmManager2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(MainActivity.this, JoinService.class);
            alarmIntent.setAction("com.ralronix.main.ACTION_REQUEST_JOIN_SERVICE");

            Calendar currentCal = Calendar.getInstance();

            // Only the hour and minute are replaced, so the seconds and milliseconds stay those of
            // the current time.
            Calendar joinCal0 = Calendar.getInstance();
            joinCal0.setTimeInMillis(System.currentTimeMillis());
            joinCal0.set(Calendar.HOUR_OF_DAY, 9);
            joinCal0.set(Calendar.MINUTE, 30);

            Calendar joinCal1 = Calendar.getInstance();
            joinCal1.setTimeInMillis(System.currentTimeMillis());
            joinCal1.set(Calendar.HOUR_OF_DAY, 14);
            joinCal1.set(Calendar.MINUTE, 30);

            Calendar joinCal2 = Calendar.getInstance();
            joinCal2.setTimeInMillis(System.currentTimeMillis());
            joinCal2.set(Calendar.HOUR_OF_DAY, 19);
            joinCal2.set(Calendar.MINUTE, 30);

            // FLAG_NO_CREATE returns an existing pending intent or null without creating one. A
            // slot that already has its alarm is therefore left alone rather than rescheduled on
            // every resume.
            PendingIntent pendingTest0 = PendingIntent.getService(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pendingTest0 != null) {
                Log.d(TAG, "Alarm is already active: #0");
            }
            else {
                Log.d(TAG, "Alarm is registered: #0");

                long triggerAt0 = joinCal0.getTimeInMillis();

                // A slot time that has already passed today moves to tomorrow. At 15:00:12.345,
                // the 9:30 and 14:30 slots get 86,400,001 ms added and land at 9:30:12.346 and
                // 14:30:12.346 the next day, while 19:30:12.345 stays today.
                if (triggerAt0 <= currentCal.getTimeInMillis()) {
                    triggerAt0 += (86400000 + 1);
                }

                long intervalAt0 = AlarmManager.INTERVAL_DAY;
                // FLAG_CANCEL_CURRENT discards any leftover pending intent for this request code
                // before creating the one handed to the alarm.
                joinPendingIntent0 = PendingIntent.getService(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                joinAlarmManager0.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt0, intervalAt0, joinPendingIntent0);
            }

            PendingIntent pendingTest1 = PendingIntent.getService(MainActivity.this, 1, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pendingTest1 != null) {
                Log.d(TAG, "Alarm is already active: #1");
            }
            else {
                Log.d(TAG, "Alarm is registered: #1");

                long triggerAt1 = joinCal1.getTimeInMillis();

                if (triggerAt1 <= currentCal.getTimeInMillis()) {
                    triggerAt1 += (86400000 + 1);
                }

                long intervalAt1 = AlarmManager.INTERVAL_DAY;
                joinPendingIntent1 = PendingIntent.getService(MainActivity.this, 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                joinAlarmManager1.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt1, intervalAt1, joinPendingIntent1);
            }

            PendingIntent pendingTest2 = PendingIntent.getService(MainActivity.this, 2, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pendingTest2 != null) {
                Log.d(TAG, "Alarm is already active: #2");
            }
            else {
                Log.d(TAG, "Alarm is registered: #2");

                long triggerAt2 = joinCal2.getTimeInMillis();

                if (triggerAt2 <= currentCal.getTimeInMillis()) {
                    triggerAt2 += (86400000 + 1);
                }

                long intervalAt2 = AlarmManager.INTERVAL_DAY;
                joinPendingIntent2 = PendingIntent.getService(MainActivity.this, 2, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                joinAlarmManager2.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt2, intervalAt2, joinPendingIntent2);
            }
        }
        else {
            Intent alarmIntent = new Intent(MainActivity.this, JoinService.class);
            alarmIntent.setAction("com.ralronix.main.ACTION_REQUEST_JOIN_SERVICE");

            PendingIntent pendingTest0 = PendingIntent.getService(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            if (pendingTest0 != null) {
                Log.d(TAG, "Alarm is already active: #0");
                joinPendingIntent0 = PendingIntent.getService(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

                // The manager is null when neither initAppState nor a registration has run in this
                // instance. The pending intent is cancelled either way.
                if (joinAlarmManager0 != null) {
                    joinAlarmManager0.cancel(joinPendingIntent0);
                }

                // Cancelling the pending intent itself, and not only the alarm, makes the
                // FLAG_NO_CREATE lookup in the registration branch return null. A later
                // registration then schedules the slot again.
                joinPendingIntent0.cancel();
            }
            else {
                Log.d(TAG, "Alarm is not registered: #0");
            }

            PendingIntent pendingTest1 = PendingIntent.getService(MainActivity.this, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            if (pendingTest1 != null) {
                Log.d(TAG, "Alarm is already active: #1");
                joinPendingIntent1 = PendingIntent.getService(MainActivity.this, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

                if (joinAlarmManager1 != null) {
                    joinAlarmManager1.cancel(joinPendingIntent1);
                }

                joinPendingIntent1.cancel();
            }
            else {
                Log.d(TAG, "Alarm is not registered: #1");
            }

            PendingIntent pendingTest2 = PendingIntent.getService(MainActivity.this, 2, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            if (pendingTest2 != null) {
                Log.d(TAG, "Alarm is already active: #2");
                joinPendingIntent2 = PendingIntent.getService(MainActivity.this, 2, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

                if (joinAlarmManager2 != null) {
                    joinAlarmManager2.cancel(joinPendingIntent2);
                }

                joinPendingIntent2.cancel();
            }
            else {
                Log.d(TAG, "Alarm is not registered: #2");
            }
        }
    }

    /**
     * Asks the info server whether this device model is LTE-A capable. The model name is Base64
     * encoded and URL encoded into the query alongside qosCode=1. The result is "yes" only when a
     * 200 response holds JSON whose isLteA field is exactly "yes"; a non-200 status, a missing or
     * malformed field, or a protocol or I/O error gives "no". The call blocks on the network, so
     * it must run off the main thread, as initAppState does.
     */
    public static String checkLteaDevice() {
        String isLtea = "no";
        String phoneModel = android.os.Build.MODEL;

        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("phoneModel", NetworkSpeedUtils.base64Encode(phoneModel)));
            String param = URLEncodedUtils.format(parameters, "utf-8");
            String requestUrl = "http://" + NetworkSpeedUtils.infoServerIp + ":" + NetworkSpeedUtils.infoServerPort + "/qos/report/isLteaDevice.do";
            String url = requestUrl + "?qosCode=1&" + param;
            HttpGet request = new HttpGet(url);
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.protocol.expect-continue", false);
            // Limits the connection attempt to 5000 ms.
            httpClient.getParams().setParameter("http.connection.timeout", 5000);
            HttpResponse response = httpClient.execute(request);
            InputStream reader = response.getEntity().getContent();

            int resCode = response.getStatusLine().getStatusCode();

            if (resCode == 200) {
                // Reads the whole body line by line, adding a newline after each line, before
                // parsing it as JSON.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(reader, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                reader.close();
                String body = sb.toString();

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String isLteA = jsonObject.getString("isLteA");
                    isLtea = isLteA.equals("yes") ? "yes" : "no";
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                reader.close();
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return isLtea;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Only the first result decides, and that is READ_PHONE_STATE, the first
                // permission requested. A grant starts location updates and runs the deferred
                // initAppState once. On denial, initAppState does not run and permissionPending
                // stays true.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "@@@ onRequestPermissionsResult, grantResults success");
                    NetworkInfoHelper.startLocationUpdates(getApplicationContext());

                    if (permissionPending) {
                        initAppState(getIntent());
                        permissionPending = false;
                    }
                }
                else {
                    Log.d(TAG, "@@@ onRequestPermissionsResult, grantResults denied");
                }
                break;
        }
    }

    /**
     * Called only on API 23 and above. If any of the three permissions is missing, all three are
     * requested together and permissionPending is set, which makes onCreate defer initAppState.
     * The request is asynchronous, so the flag is set before any answer arrives.
     */
    private void requestPhonePermissions() {
        int phonePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int getlocPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int getLocPermission2 = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (phonePermission != PackageManager.PERMISSION_GRANTED
                || getlocPermission != PackageManager.PERMISSION_GRANTED
                || getLocPermission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                permissionRequestCode);
            permissionPending = true;
        }
    }
}
