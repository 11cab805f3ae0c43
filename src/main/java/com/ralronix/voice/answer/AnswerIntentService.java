/*
 * Answers an incoming call on a background worker thread. After a configurable wait it checks that
 * the phone is still ringing, then tries to reach the internal telephony interface by reflection.
 * If that path throws anything, it simulates a headset-hook press through two ordered media-button
 * broadcasts. The optional speakerphone step runs only after one of these answer attempts. Each
 * started intent is handled once, in turn, on the worker thread, so the sleep blocks nothing but
 * this service.
 */
package com.ralronix.voice.answer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import logging.ErrorLogger;

public class AnswerIntentService extends IntentService {

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public AnswerIntentService() {
        super("AutoAnswerIntentService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getBaseContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // The delay preference is stored as a string of seconds; the default "2" gives 2 ×
            // 1000 = 2000 ms before the call state is checked.
            Thread.sleep(Integer.parseInt(prefs.getString("delay", "2")) * 1000);
        } catch (InterruptedException e) {
            // An interrupted sleep is only logged; the call-state check below still runs.
            e.printStackTrace();
            ErrorLogger.log(AnswerIntentService.class, 77, e.getMessage(), e);
        }

        // Determine if the call is still ringing
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tManager.getCallState();
        // If the caller hung up or the call was picked up during the delay, the state is no longer
        // RINGING, so nothing is answered and the speaker is left alone.
        if (callState != TelephonyManager.CALL_STATE_RINGING) {
            return;
        }

        // Try the telephony service first, fall back to the headset button.
        try {
            // Any exception from the reflective path, not only a missing method, sends control to
            // the headset fallback in the catch block.
            answerCallViaTelephony(context);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(AnswerIntentService.class, 91, e.getMessage(), e);
            Log.d("AutoAnswer", "Error trying to answer using telephony service.  Falling back to headset.");
            sendHeadsetMediaButton(context);
        }

        // The speaker setting is applied after the answer attempt, whichever path ran.
        if (prefs.getBoolean("use_speakerphone", false)) {
            enableSpeakerphone(context);
        }
    }

    /**
     * Broadcasts the proper intents to answer the incoming call
     *
     * @param context
     */
    private void sendHeadsetMediaButton(Context context) {
        // A full press needs the key-down broadcast followed by the key-up. Each broadcast is
        // ordered and goes only to receivers holding the named permission.
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Looks up the declared getITelephony method on the manager's runtime class, makes it callable
     * and invokes it, then answers the ringing call through it. It uses the service's own system service
     * rather than the context argument.
     */
    private void answerCallViaTelephony(Context context) throws Exception {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> telClass = Class.forName(telephonyManager.getClass().getName());
            Method getTelService = telClass.getDeclaredMethod("getITelephony");
            // setAccessible lets the invoke below succeed even when the declared method is not
            // public.
            getTelService.setAccessible(true);

            Object telephonyService = getTelService.invoke(telephonyManager);
            telephonyService.getClass().getMethod("answerRingingCall").invoke(telephonyService);
        } catch (Exception e) {
            // Every failure is logged here and rethrown unchanged, so onHandleIntent can choose
            // the headset fallback.
            e.printStackTrace();
            ErrorLogger.log(AnswerIntentService.class, 148, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Switches audio output to the loudspeaker; it is called only when the use_speakerphone
     * preference is true.
     */
    private void enableSpeakerphone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
    }

}
