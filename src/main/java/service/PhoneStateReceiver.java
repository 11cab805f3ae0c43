package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralronix.voice.answer.AnswerIntentService;

/**
 * While ServiceController has it enabled, a ringing call starts AnswerIntentService, which
 * answers it after its delay.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            context.startService(new Intent(context, AnswerIntentService.class));
        }
    }
}
