/*
 * Drives a voice-call measurement screen. The toggle button and the SpeedTestListener callbacks
 * post command messages to a static Handler, which starts or stops a SpeedTestThread. That thread
 * is built from the phone number, setup time, traffic time and caller/callee mode read from the
 * form. The Enabled checkbox stores an enabled flag in the default shared preferences and asks
 * ServiceController to update. The activity expects to be hosted in a parent activity, whose
 * window gets the keep-screen-on flag, and it keeps at most one measuring thread alive at a time.
 */
package com.ralronix.voice.calling;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.speedtest.NetworkSpeedUtils;
import app.speedtest.InstrumentSettings;

import common.ActivityHelper;
import common.SpeedTestListener;

import com.ralronix.main.R;

import service.ServiceController;

import measuring.SpeedTestThread;

import logging.ErrorLogger;

import java.util.HashMap;

public class VoiceTestActivity extends Activity implements SpeedTestListener {

    //-------------------------------
    // VARIABLES
    //-------------------------------

    public static HashMap listeners = new HashMap();

    /**
     * This stays null until onCreate builds it, so sendMeasureCommand and the onTest callbacks
     * must not run before then.
     */
    private static Handler uiHandler = null;

    private String phoneNumber = "";
    //-- 1 = caller, 2 = callee
    private int callMode = 1;
    private TextView topInfoView = null;
    private EditText phoneNumberInput = null;
    private EditText setupTimeInput = null;
    private EditText trafficTimeInput = null;
    private EditText idleTimeInput = null;
    private EditText totalInput = null;
    private TextView callStatView = null;

    private RadioGroup phoneModeGroup = null;
    private ToggleButton callButton = null;

    /**
     * readInputs parses these from the form; they keep their previous values (0 at first) when a
     * field does not parse.
     */
    private int setupTime = 0;
    private int trafficTime = 0;
    private ServiceController serviceController = null;
    private CheckBox enabledCheckBox = null;
    private SharedPreferences prefs = null;

    private ActivityHelper activityHelper = null;
    /**
     * Non-null exactly while a measurement is running; startMeasuring and stopMeasuring use it as
     * the running flag.
     */
    private SpeedTestThread speedTestThread = null;
    private Window window = null;

    //-------------------------------
    // METHODS
    //-------------------------------

    /**
     * Start/stop speed test
     * 
     * @param on
     */
    private void sendMeasureCommand(boolean on)
    {
        // Posting instead of calling startMeasuring or stopMeasuring directly makes both run on
        // the thread that created uiHandler in onCreate.
        if (on)
        {
            uiHandler.sendMessage(Message.obtain(uiHandler, 18));
        }
        else
        {
            uiHandler.sendMessage(Message.obtain(uiHandler, 19));
        }
    }

    /**
     * Read phone number and times from screen
     */
    private void readInputs()
    {
        // Fields are parsed in order. A bad setup time such as "abc" updates phoneNumber but
        // leaves both times unchanged, while a bad traffic time leaves only trafficTime unchanged.
        // The exception is only printed.
        try
        {
            phoneNumber = phoneNumberInput.getText().toString();
            setupTime = Integer.parseInt(setupTimeInput.getText().toString());
            trafficTime = Integer.parseInt(trafficTimeInput.getText().toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void registerListener(SpeedTestListener listener)
    {
        if (listeners != null)
        {
            listeners.put(listener.hashCode(), listener);
        }
    }

    /**
     * Start measuring
     */
    private void startMeasuring()
    {
        //-- Check if already running
        if (speedTestThread == null)
        {
            // A start while a thread already exists does nothing. Otherwise the status line is
            // refreshed only when NetworkSpeedUtils.mGpsResponded is set, and measurement begins either
            // way.
            if (NetworkSpeedUtils.mGpsResponded)
            {
                //-- Notify UI
                String notify = getResources().getString(R.string.measuring) + " " + InstrumentSettings.currentCount;
                topInfoView.setText(notify);
            }
            // Inputs are re-read just before the thread is built, so it receives what is on screen
            // at this moment.
            readInputs();

            //-- Start the actual speed measuring
            speedTestThread = new SpeedTestThread(this, callMode, phoneNumber, setupTime, trafficTime);
            speedTestThread.start();

            //-- Keep screen on and update button
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            callButton.setChecked(true);
            callButton.setBackgroundResource(R.drawable.speedcheck_btn_stop);
        }
    }

    /**
     * Stop measuring
     */
    private void stopMeasuring()
    {
        //-- Is initialized?
        if (speedTestThread != null)
        {
            // interrupt only signals the thread. Clearing the field at once lets the next start
            // create a new thread without waiting for this one to end. A stop with no running
            // thread has no effect, so repeated stop messages change nothing.
            speedTestThread.interrupt();
            speedTestThread = null;

            //-- Let screen turn off and update button
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            callButton.setChecked(false);
            callButton.setBackgroundResource(R.drawable.speedcheck_btn_start);
        }
    }

    /**
     * @param mode
     */
    private void selectCallMode(int mode)
    {
        try
        {
            // Any mode other than 1 selects the callee button. Checking a button fires the group's
            // listener, which writes the matching value back to callMode.
            if (mode == 1)
            {
                phoneModeGroup.check(R.id.rbCaller);
            }
            else
            {
                phoneModeGroup.check(R.id.rbCallee);
            }

            //-- Invalidate
            phoneModeGroup.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(VoiceTestActivity.class, 207, e.getMessage(), e);
        }
    }

    /**
     * All three end states post the stop command, so the thread is dropped and the button reset on
     * the handler's thread, whichever thread reports the result.
     */
    @Override
    public void onTestStopped(int status, int total, String message)
    {
        uiHandler.sendMessage(Message.obtain(uiHandler, 19));
    }

    @Override
    public void onTestAborted(int status, int total, String message)
    {
        uiHandler.sendMessage(Message.obtain(uiHandler, 19));
    }

    @Override
    public void onTestFailed(int status, int total, String message)
    {
        uiHandler.sendMessage(Message.obtain(uiHandler, 19));
    }

    /**
     * This screen ignores progress and report callbacks.
     */
    @Override
    public void onTestUpdate(int status, int total, String message)
    {
    }

    @Override
    public void onTestReport(int status, int total, int time, String direction, String message, String messageGraph)
    {
    }

    /**
     * setChecked fires the checkbox listener when the state changes. That listener writes the
     * preference and calls serviceController.update, so prefs and serviceController must already
     * be set.
     */
    public void setEnabledChecked(boolean value)
    {
        enabledCheckBox.setChecked(value);
    }

    /**
     * First method that gets called
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_test);

        NetworkSpeedUtils.betaDateCompare();

        topInfoView = (TextView) findViewById(R.id.tvVoiceTopInfo);

        phoneNumberInput = (EditText) findViewById(R.id.etPhoneNumber);
        setupTimeInput = (EditText) findViewById(R.id.etSetupTime);
        trafficTimeInput = (EditText) findViewById(R.id.etTrafficTime);
        idleTimeInput = (EditText) findViewById(R.id.etIdleTime);
        totalInput = (EditText) findViewById(R.id.etTotal);
        callStatView = (TextView) findViewById(R.id.tvCallStat);

        callButton = (ToggleButton) findViewById(R.id.btnCall);
        // The toggle flips its checked state before onClick runs, so isChecked is the requested
        // state: true sends start (18) and false sends stop (19).
        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendMeasureCommand(callButton.isChecked());
            }
        });

        phoneModeGroup = (RadioGroup) findViewById(R.id.rgPhoneMode);
        phoneModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Ids other than the two buttons leave callMode unchanged.
                switch (checkedId)
                {
                    case R.id.rbCaller:
                        callMode = 1;
                    break;
                    case R.id.rbCallee:
                        callMode = 2;
                    break;
                }
            }
        });

        enabledCheckBox = (CheckBox) findViewById(R.id.cbEnabled);
        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                try
                {
                    // Both branches store the checked value itself. commit writes synchronously
                    // before serviceController.update is called.
                    SharedPreferences.Editor editor = prefs.edit();
                    if (checked)
                    {
                        editor.putBoolean("enabled", true);
                    }
                    else
                    {
                        editor.putBoolean("enabled", false);
                    }
                    editor.commit();
                    serviceController.update();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ErrorLogger.log(VoiceTestActivity.class, 133, e.getMessage(), e);
                }
            }

        });

        //-- Keep screen on
        window = getParent().getWindow();
        // The window belongs to the parent activity, so getParent must be non-null here. The flag
        // is set before any measurement; stopMeasuring or onDestroy clears it later.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activityHelper = new ActivityHelper(this);

        //-- Register speed test listener
        registerListener(this);

        // prefs and serviceController are created before setEnabledChecked(true) because that call
        // can trigger the checkbox listener, which uses both.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        serviceController = new ServiceController(this);
        serviceController.update();
        setEnabledChecked(true);

        //-- UI handler for commands (18 = start, 19 = stop)
        uiHandler = new Handler()
        {
            public void handleMessage(Message message)
            {
                switch (message.what)
                {
                    // The stop case also runs when nothing is measuring, because stopMeasuring
                    // checks for that; either way reportState is reset to 0.
                    case 19:
                    {
                        stopMeasuring();
                        NetworkSpeedUtils.reportState = 0;
                        break;
                    }
                    case 18:
                    {
                        startMeasuring();
                        NetworkSpeedUtils.reportState = 3;
                        break;
                    }
                }
            }
        };

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unchecking the box stores enabled=false and updates the service controller before any
        // running measurement is interrupted.
        setEnabledChecked(false);
        stopMeasuring();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        listeners.remove(hashCode());
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Returns false without calling super, so Activity's own key handling is skipped and every key
     * is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //-- Do nothing
        return false;
    }

    /**
     * When activity is brought back to foreground
     */
    public void onResume()
    {
        // callMode is kept in the field across pauses, so on resume the matching radio button is
        // checked again before the status text is refreshed.
        super.onResume();

        //-- Select appropriate call mode radio button
        selectCallMode(callMode);

        if (NetworkSpeedUtils.mGpsResponded)
        {
            //-- Notify UI
            String notify = getResources().getString(R.string.measuring) + " " + InstrumentSettings.currentCount;
            topInfoView.setText(notify);
        }
    }

}
