/*
 * Started service that takes one snapshot of mobile signal quality per start request and appends
 * it to NetworkInfoHelper's shared cell list. It finds a declared method on the TelephonyManager's
 * class by reflection, invokes it for a map of readings, and combines PCI, RSSI, RSRP, RSRQ and
 * SINR with the last known location and network type into a CellQuality. A missing step ends the
 * request without a record, and finally calls stopSelfResult.
 */
package com.ralronix.join;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.speedtest.CellQuality;
import app.speedtest.NetworkInfoHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class JoinService extends Service
{
  private static final String TAG = JoinService.class.getSimpleName();

  /**
   * Returning null means the service can be started but not bound.
   */
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    super.onCreate();
    Log.d("Testing", "Service got created");
    Toast.makeText(this, "ServiceClass.onCreate()", Toast.LENGTH_SHORT).show();
  }

  public void onDestroy()
  {
    super.onDestroy();
    Toast.makeText(this, "ServiceClass.onDestroy()", Toast.LENGTH_SHORT).show();
    Log.d("Testing", "Service got destroyed");
  }

  /**
   * The default onStartCommand calls this older callback, and it runs on the main thread.
   */
  public void onStart(Intent intent, int startid)
  {
    super.onStart(intent, startid);
    Toast.makeText(this, "ServiceClass.onStart()", Toast.LENGTH_SHORT).show();
    Log.d("Testing", "Service got started: #" + startid);

    Log.d(TAG, "===== MQI task on service =====");

    TelephonyManager tm = null;
    Method m = null;
    try
    {
      // Look up the non-public getMobileQualityInformation method via reflection
      tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      Class c = Class.forName(tm.getClass().getName());
      // getDeclaredMethod searches only this exact class, not its superclasses.
      m = c.getDeclaredMethod("getMobileQualityInformation");
      m.setAccessible(true);
    }
    catch (ClassNotFoundException ex)
    {
      // On either lookup failure m stays null, so the map step below returns without a record.
      ex.printStackTrace();
    }
    catch (NoSuchMethodException ex)
    {
      ex.printStackTrace();
    }
    HashMap resultMap = null;
    try
    {
      resultMap = new HashMap();

      Location location = NetworkInfoHelper.getLastLocation();
      String latitude = "-1";
      String longitude = "-1";
      // A coordinate of exactly 0 counts as no fix, and "-1" is kept for both values.
      if ((location != null) && (location.getLatitude() != 0.0D) && (location.getLongitude() != 0.0D))
      {
        // Locale.US keeps '.' as the decimal separator so Double.valueOf below can parse it. Eight
        // decimals give values such as 37.12345678.
        latitude = String.format(Locale.US, "%.8f", location.getLatitude());
        longitude = String.format(Locale.US, "%.8f", location.getLongitude());
      }
      Log.d(TAG, "latitude: " + latitude);
      Log.d(TAG, "longitude: " + longitude);

      String network = NetworkInfoHelper.getNetworkType(getApplicationContext());
      Log.d(TAG, "network: " + network);

      // A null map (or no such method) leaves nothing to record, so the service returns without
      // adding a record.
      HashMap map = m == null ? null : (HashMap)m.invoke(tm);
      if (map == null) {
        return;
      }
      Log.d(TAG, "map: " + map);
      String pci = null;
      String rssi = null;
      String rsrp = null;
      String rsrq = null;
      String sinr = null;
      // Keys may be lower- or upper-case depending on the device
      try
      {
        // A missing lower-case key makes toString throw, and the catch then re-reads all five
        // values from upper-case keys.
        pci = map.get("pci").toString();
        rssi = map.get("rssi").toString();
        rsrp = map.get("rsrp").toString();
        rsrq = map.get("rsrq").toString();
        sinr = map.get("sinr").toString();
      }
      catch (Exception ex)
      {
        // Objects.toString with a null default yields null for an absent key, and the check below
        // turns that into an early return.
        pci = Objects.toString(map.get("PCI"), null);
        rssi = Objects.toString(map.get("RSSI"), null);
        rsrp = Objects.toString(map.get("RSRP"), null);
        rsrq = Objects.toString(map.get("RSRQ"), null);
        sinr = Objects.toString(map.get("SINR"), null);
      }
      if ((pci == null) || (rssi == null) || (rsrp == null) || (rsrq == null) || (sinr == null))
      {
        return;
      }
      Log.d(TAG, "pci: " + pci);
      Log.d(TAG, "rssi: " + rssi);
      Log.d(TAG, "rsrp: " + rsrp);
      Log.d(TAG, "rsrq: " + rsrq);
      Log.d(TAG, "sinr: " + sinr);

      CellQuality share = new CellQuality();
      share.setLatitude(Double.valueOf(latitude));
      share.setLongitude(Double.valueOf(longitude));
      share.setNetwork(network);
      // Non-numeric text makes these valueOf calls throw NumberFormatException. The catches below
      // don't handle it, so it propagates after finally runs.
      share.setPci(Integer.valueOf(pci));
      share.setRssi(Float.valueOf(rssi));
      share.setRsrp(Float.valueOf(rsrp));
      share.setRsrq(Float.valueOf(rsrq));
      share.setSinr(Float.valueOf(sinr));

      NetworkInfoHelper.getCellList().add(share);
    }
    catch (InvocationTargetException ex)
    {
      ex.printStackTrace();
    }
    catch (IllegalAccessException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Stops the service only if startid is still its most recent start request, also when
      // nothing was recorded.
      stopSelfResult(startid);
    }
  }
}
