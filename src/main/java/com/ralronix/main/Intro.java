/*
 * Serves as the app's home screen: buttons open the speed test, result tabs, web test, statistics
 * and settings screens, and the speed and web tests stay blocked until
 * NetworkSpeedUtils.reportServerIp is set. onCreate wires the buttons, resolves the LTE-A flag on
 * a background thread, reads kiosk mode from the "NIA" preferences, shows a dialog of measurement
 * counts, and starts connectToServer to retry server setup. onResume and onPause start and stop
 * the background animation. onResume also registers or cancels three daily alarms that start
 * JoinService, depending on NetworkSpeedUtils.joinAllowed. Much of the state is shared through
 * static fields of NetworkSpeedUtils, which this class both reads and writes.
 */
package com.ralronix.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.speedtest.NetworkSpeedUtils;

import com.ralronix.join.JoinService;
import com.ralronix.result.ResultSpeedActivity;
import com.ralronix.result.ResultTabActivity;
import com.ralronix.setting.SettingActivity;
import com.ralronix.speedtest.SpeedTestActivity;
import com.ralronix.statistics.StatisticsActivity;
import com.ralronix.webtest.WebTestActivity;

import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

import org.apache.http.HttpResponse;

import org.json.JSONObject;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

import org.apache.http.client.methods.HttpGet;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Every screen launched from here uses the same pull_in_right / push_out_left slide transition.
 */
public class Intro extends Activity {
    private static final String logTag = "Intro";
    private ImageView animationView;
    private AnimationDrawable animation;
    private Button speedButton;
    private Button coverageButton;
    private Button infoButton;
    private Button historyButton;
    private Button settingButton;

    private TextView versionText = null;

    /**
     * All three are filled from the same ALARM_SERVICE lookup, so they act on one set of alarms;
     * the morning, afternoon and evening alarms are told apart only by PendingIntent request codes
     * 0, 1 and 2.
     */
    private AlarmManager morningAlarm;
    private AlarmManager afternoonAlarm;
    private AlarmManager eveningAlarm;
    private PendingIntent morningIntent;
    private PendingIntent afternoonIntent;
    private PendingIntent eveningIntent;

    /**
     * Set on the first back press and cleared by a delayed runnable two seconds later; a second
     * press while it is true lets the activity finish.
     */
    boolean backPressed = false;

    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset also runs there, on the same
            // thread as onBackPressed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_new);

        animationView = (ImageView) findViewById(R.id.imageAnimation);
        animationView.setBackgroundResource(R.drawable.animation_list_nia_circle_main);
        // The cast holds because the resource set just above is an animation list; the animation
        // is started in onResume, not here.
        animation = (AnimationDrawable) animationView.getBackground();

        speedButton = (Button) findViewById(R.id.nia_icon_main_01speed);
        speedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the speed test and the web test need the report server address; while
                // NetworkSpeedUtils.reportServerIp is still null, only a wait toast is shown and
                // nothing is launched.
                if(NetworkSpeedUtils.reportServerIp == null)
                    NetworkSpeedUtils.showToast("측정 서버에 연결중입니다. 잠시만 기다려주세요.");
                else {
                    Intent toTest = new Intent(Intro.this, SpeedTestActivity.class);
                    startActivity(toTest);

                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
            }
        });

        coverageButton = (Button) findViewById(R.id.nia_icon_main_02coverage);
        coverageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Intro.this, ResultTabActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        infoButton = (Button) findViewById(R.id.nia_icon_main_03info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(NetworkSpeedUtils.reportServerIp == null)
                    NetworkSpeedUtils.showToast("측정 서버에 연결중입니다. 잠시만 기다려주세요.");
                else {
                    Intent intent = new Intent(Intro.this, WebTestActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
            }
        });

        historyButton = (Button) findViewById(R.id.nia_icon_main_04history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Intro.this, StatisticsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        settingButton = (Button) findViewById(R.id.nia_icon_main_06setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Intro.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        versionText = (TextView) findViewById(R.id.tvVer);

        // onCreate already runs on the UI thread, so runOnUiThread executes this at once; the
        // label is also kept in the shared static NetworkSpeedUtils.network_detail.
        runOnUiThread(new Runnable() {
            public void run() {
                NetworkSpeedUtils.network_detail = "Ver. " + getApplicationContext().getResources().getString(R.string.versionName);
                versionText.setText(NetworkSpeedUtils.network_detail);
            }
        });

        // Runs before the lteaDevice test and the retry loop below, and connectToServer calls it
        // again while reportServerIp stays null.
        NetworkSpeedUtils.initData(this);
        // The LTE-A flag is resolved once per install. Empty in memory falls back to the "isLTEA"
        // preference, and only an empty preference triggers the network query. Its "yes"/"no"
        // result is then stored, so later launches skip the request.
        // The lookup runs on its own thread, as the main thread may not use the network.
        if(NetworkSpeedUtils.lteaDevice.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences pref = Intro.this.getSharedPreferences("NIA", Activity.MODE_PRIVATE);
                    String lteaString = pref.getString("isLTEA", "");
                    if(lteaString.equals(""))
                    {
                        // The HTTP request can block for up to the connection timeout.
                        lteaString = checkLteaDevice();

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("isLTEA", lteaString);
                        editor.commit();
                    }
                    // Assigned from the background thread, so code running meanwhile still sees
                    // the empty value.
                    NetworkSpeedUtils.lteaDevice = lteaString;
                }
            }).start();
        }

        SharedPreferences pref = this.getSharedPreferences("NIA", Activity.MODE_PRIVATE);
        // Only the exact value "on" sets mNoticeLoaded to true; a missing key (empty default) and
        // every other value set it to false.
        String kiosk = pref.getString("KioskMode", "");
        if(kiosk.equals(""))
            NetworkSpeedUtils.mNoticeLoaded = false;
        else if(kiosk.equals("on"))
            NetworkSpeedUtils.mNoticeLoaded = true;
        else
            NetworkSpeedUtils.mNoticeLoaded = false;

        morningAlarm = (AlarmManager)getSystemService(Intro.ALARM_SERVICE);
        afternoonAlarm = (AlarmManager)getSystemService(Intro.ALARM_SERVICE);
        eveningAlarm = (AlarmManager)getSystemService(Intro.ALARM_SERVICE);

        // Shown each time this activity is created, before the server retry thread starts.
        showResultDialog();

        // This activity is the Context that the retry thread hands to initData.
        connectToServer(this);
    }

    /**
     * Runs on a new thread, so the sleeps never block the caller. Checks happen 5, 15 and 30
     * seconds after the call. If reportServerIp is set at a check, a connected toast is shown and
     * the loop ends; otherwise initData is retried and a wait toast is shown. The outcome of the
     * third retry is seen only through the buttons' null checks.
     */
    public static void connectToServer(final Context context) {
        // Retry up to three times with growing delays until the server address is known
        (new Thread(new Runnable() {
            public void run() {
                for(int i = 0; i < 3; i++) {
                    try {
                        // i = 0, 1, 2 gives sleeps of 5000, 10000 and 15000 ms.
                        Thread.sleep(5000*(i+1));
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the sleep short; the loop still goes on to check
                        // and retry.
                        e.printStackTrace();
                    }

                    if(NetworkSpeedUtils.reportServerIp != null) {
                        NetworkSpeedUtils.showToast("측정 서버에 연결되었읍니다.");
                        break;
                    }

                    NetworkSpeedUtils.initData(context);

                    NetworkSpeedUtils.showToast("측정 서버에 연결중입니다. 잠시만 기다려주세요.");
                }
            }
        })).start();
    }

    /**
     * countRecordsForMonth receives today's date as text, and getDayCount receives only the
     * context. Both counts go into a centered dialog whose single button has no listener, so
     * pressing it just closes the dialog.
     */
    private void showResultDialog() {
        Date now = new Date();
        // The substrings below rely on this fixed, zero-padded layout: characters 5–6 are the
        // month and 8–9 the day, such as "07" and "05".
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String strNow = simpleDate.format(now);

        int count = ResultSpeedActivity.countRecordsForMonth(this, strNow);
        int dayCount = ResultSpeedActivity.getDayCount(this);

        String month = strNow.substring(5, 7);
        String day = strNow.substring(8, 10);

        String resultMessage = String.format("\n총 %d회 측정하였습니다.\n\n%s월%s일 %d회 측정하였습니다.\n",
                count, month, day, dayCount);
        Log.d(logTag, resultMessage);

        // set our title and message
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("이용자 품질 평가에\n참여해주셔서 감사합니다.");
        builder.setMessage(resultMessage);

        builder.setNegativeButton(R.string.yes, null);

        // set dialog usual stuff and show it
        Dialog dialog = builder.show();
        // The title and message views exist only after show() has built the dialog, so centering
        // must follow it; the title view is looked up by the framework id name "alertTitle"
        // through getIdentifier.
        TextView textView = (TextView) dialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        textView.setGravity(Gravity.CENTER);
        textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.d(logTag, "onDestroy");

        // Frees the main layout's background bitmap before NetworkSpeedUtils.activityFinish runs.
        recycleBackground(findViewById(R.id.layoutMainBackground));
        NetworkSpeedUtils.activityFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(logTag, "onPause");
        // Stopped here and started in onResume, so the animation runs only while the screen is in
        // the foreground.
        animation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(logTag, "onResume");
        animation.start();

        // Re-checked on every resume, so a change to joinAllowed takes effect when the user
        // returns here; only the value 1 registers the alarms, and any other value cancels them.
        if(NetworkSpeedUtils.joinAllowed == 1)
            setJoinAlarms(true);
        else
            setJoinAlarms(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Null views and views without a background are left alone.
     */
    private void recycleBackground(View v) {
        if(v != null) {
            Drawable drawable = v.getBackground();
            if(drawable != null) {
                // Detaching the callback drops the drawable's reference to the view; after the
                // bitmap is recycled, the background is cleared so the view no longer refers to
                // it.
                drawable.setCallback(null);
                ((BitmapDrawable)drawable).getBitmap().recycle();

                v.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Blocking call that asks the info server whether Build.MODEL is an LTE-A device and returns
     * "yes" or "no". The result becomes "yes" only when the server answers HTTP 200 with JSON
     * whose "isLteA" field is exactly "yes". Any other status, a JSON error, or an I/O or protocol
     * failure leaves "no". Because onCreate stores whatever comes back, a failed request is saved
     * as "no" just like a negative answer.
     */
    public static String checkLteaDevice() {
        String isLTEA = "no";
        String phoneModel = Build.MODEL;

        try {
            ArrayList<BasicNameValuePair> formParamList = new ArrayList<BasicNameValuePair>();
            // Base64 output can contain '+', '/' and '=', which URLEncodedUtils.format then
            // escapes for the query string.
            formParamList.add(new BasicNameValuePair("phoneModel", NetworkSpeedUtils.base64Encode(phoneModel)));

            String params = URLEncodedUtils.format(formParamList, "utf-8");

            String urlString = "http://" + NetworkSpeedUtils.infoServerIp + ":" + NetworkSpeedUtils.infoServerPort + "/qos/report/isLteaDevice.do";

            // qosCode=1 is a fixed first parameter, and the encoded phoneModel pair follows after
            // '&'.
            HttpGet httpGet = new HttpGet(urlString + "?qosCode=1&" + params);
            HttpClient httpClient = new DefaultHttpClient();
            // Turning off expect-continue skips the 100-continue handshake, and the connection
            // timeout caps connecting at 5000 ms.
            httpClient.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
            httpClient.getParams().setParameter("http.connection.timeout", 5000);

            HttpResponse response = httpClient.execute(httpGet);
            InputStream is = response.getEntity().getContent();

            int resCode = response.getStatusLine().getStatusCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                // The reader's buffer is 8 characters; each line gets a newline appended, which
                // JSONObject treats as whitespace.
                BufferedReader reader = new BufferedReader (new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder() ;

                String line = null ;
                while ((line = reader.readLine()) != null )
                    sb.append(line + "\n") ;

                is.close();

                String json = sb.toString();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // getString throws when "isLteA" is missing, which lands in the catch below
                    // and keeps "no".
                    String ltea = jsonObj.getString("isLteA");
                    if(ltea.equals("yes"))
                        isLTEA = "yes";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                is.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isLTEA;
    }

    /**
     * With join true, registers three daily repeating RTC_WAKEUP alarms at 9:30, 14:30 and 19:30
     * local time, each starting JoinService with the same action. Request codes 0, 1 and 2 keep
     * their PendingIntents distinct. Each slot is first probed with FLAG_NO_CREATE, which returns
     * null when no matching PendingIntent exists. With join false, each slot found that way is
     * cancelled both in AlarmManager and as a PendingIntent.
     */
    public void setJoinAlarms(boolean join) {
        Log.d(logTag, "registerAlarmToJoin: " + join);

        if(join) {
            Intent intent = new Intent(this, JoinService.class);
            intent.setAction("com.ralronix.main.ACTION_REQUEST_JOIN_SERVICE");

            Calendar now = Calendar.getInstance();

            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(System.currentTimeMillis());
            // Only hour and minute are set, so seconds and milliseconds keep the current time's
            // values, and the alarm fires at that offset past 9:30.
            cal1.set(Calendar.HOUR_OF_DAY, 9);
            cal1.set(Calendar.MINUTE, 30);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(System.currentTimeMillis());
            cal2.set(Calendar.HOUR_OF_DAY, 14);
            cal2.set(Calendar.MINUTE, 30);

            Calendar cal3 = Calendar.getInstance();
            cal3.setTimeInMillis(System.currentTimeMillis());
            cal3.set(Calendar.HOUR_OF_DAY, 19);
            cal3.set(Calendar.MINUTE, 30);

            PendingIntent morningPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (morningPendingIntent != null) {
                // A non-null result means this slot was registered earlier, so it is left as is
                // and its first run time is not recomputed.
                Log.d(logTag, "Alarm is already active: #0");
            }
            else {
                Log.d(logTag, "Alarm is registered: #0");

                // If today's 9:30 has passed, the first run moves one day plus 1 ms ahead: at
                // 10:00 the first run is tomorrow at 9:30, while at 8:00 it is today.
                // FLAG_CANCEL_CURRENT then makes a fresh PendingIntent for code 0.
                long firstTime = cal1.getTimeInMillis() > now.getTimeInMillis() ? cal1.getTimeInMillis() : (cal1.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 1);
                morningIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                morningAlarm.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, morningIntent);
            }

            PendingIntent afternoonPendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_NO_CREATE);
            if (afternoonPendingIntent != null) {
                Log.d(logTag, "Alarm is already active: #1");
            }
            else {
                Log.d(logTag, "Alarm is registered: #1");

                // Same rule for 14:30: at 10:00 it is still ahead, so the first run is today.
                long firstTime = cal2.getTimeInMillis() > now.getTimeInMillis() ? cal2.getTimeInMillis() : (cal2.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 1);
                afternoonIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                afternoonAlarm.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, afternoonIntent);
            }

            PendingIntent eveningPendingIntent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_NO_CREATE);
            if (eveningPendingIntent != null) {
                Log.d(logTag, "Alarm is already active: #2");
            }
            else {
                Log.d(logTag, "Alarm is registered: #2");

                // Same rule for 19:30: at 20:00 the first run is tomorrow.
                long firstTime = cal3.getTimeInMillis() > now.getTimeInMillis() ? cal3.getTimeInMillis() : (cal3.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 1);
                eveningIntent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                eveningAlarm.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, eveningIntent);
            }
        }
        else {
            Intent intent = new Intent(this, JoinService.class);
            intent.setAction("com.ralronix.main.ACTION_REQUEST_JOIN_SERVICE");

            PendingIntent morningPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (morningPendingIntent != null) {
                Log.d(logTag, "Alarm is already active: #0");

                // FLAG_CANCEL_CURRENT cancels the existing PendingIntent and returns a new one
                // with the same code and intent, which AlarmManager.cancel matches to remove the
                // alarm. Cancelling the new PendingIntent as well makes later FLAG_NO_CREATE
                // probes return null.
                morningIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                morningAlarm.cancel(morningIntent);
                morningIntent.cancel();
            }
            else {
                Log.d(logTag, "Alarm is not registered: #0");
            }

            PendingIntent afternoonPendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_NO_CREATE);
            if (afternoonPendingIntent != null) {
                Log.d(logTag, "Alarm is already active: #1");

                // Same cancel sequence for request code 1.
                afternoonIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                afternoonAlarm.cancel(afternoonIntent);
                afternoonIntent.cancel();
            }
            else {
                Log.d(logTag, "Alarm is not registered: #1");
            }

            PendingIntent eveningPendingIntent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_NO_CREATE);
            if (eveningPendingIntent != null) {
                Log.d(logTag, "Alarm is already active: #2");

                // Same cancel sequence for request code 2.
                eveningIntent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                eveningAlarm.cancel(eveningIntent);
                eveningIntent.cancel();
            }
            else {
                Log.d(logTag, "Alarm is not registered: #2");
            }
        }
    }
}
