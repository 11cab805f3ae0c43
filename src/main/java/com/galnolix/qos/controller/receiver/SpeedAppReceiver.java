/*
 * Handles one broadcast action. When it arrives, the receiver keeps the delivering Context and
 * checks whether the stored measuring test time is more than 30 seconds old. onReceive must set
 * the context before isTestTimeExpired runs, because the check does nothing without it. Failures
 * in either method are printed and passed to ErrorLogger rather than thrown.
 */
package com.galnolix.qos.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.speedtest.NetworkSpeedUtils;

import logging.ErrorLogger;

public class SpeedAppReceiver
  extends BroadcastReceiver
{
  private final String appPackageName = "com.ralronix.main";
  private final String activityClassName = "com.ralronix.main.MainTabActivity";
  /**
   * Set only by onReceive, so it stays null until a matching broadcast arrives.
   */
  private Context context = null;

  // True when more than 30 seconds have passed since the stored test time
  private boolean isTestTimeExpired()
  {
    boolean result = false;
    try
    {
      if (this.context != null)
      {
        // The stored value is read back as a string of epoch milliseconds. A missing or
        // non-numeric value throws here, and the catch leaves result false.
        long testStartTime = Long.parseLong(NetworkSpeedUtils.getStringData(this.context, "measuring_test_time"));

        long endTime = System.currentTimeMillis();

        long diffTime = endTime - testStartTime;
        // Example: stored 1000 and now 32000 give diffTime 31000, which is above 30000, so result
        // becomes true. A diff of exactly 30000 stays false.
        if (diffTime > 30000L) {
          result = true;
        }
        Log.d("@@@", "@@@ diffTime:" + diffTime);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      ErrorLogger.logError(SpeedAppReceiver.class, 66, ex.getMessage(), ex);
    }
    return result;
  }

  public void onReceive(Context context, Intent a_intent)
  {
    try
    {
      Intent intent = a_intent;
      // Intent.getAction() can be null, which throws here and lands in the catch below.
      if (intent.getAction().equals("com.ralronix.receiver.SpeedApp"))
      {
        Log.d("@@@", "@@@ intent getAction : " + intent.getAction());
        this.context = context;
        isTestTimeExpired();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      ErrorLogger.logError(SpeedAppReceiver.class, 66, ex.getMessage(), ex);
    }
  }
}
