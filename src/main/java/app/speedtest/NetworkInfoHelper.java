/*
 * Collects device, SIM, connection, radio-quality and location details into shared static fields
 * for the speed-test screens. init stores the application context and TelephonyManager, then
 * replaces the phone-state listener. That listener's callbacks, and the connectivity receiver
 * (registered separately), refresh cached values and post empty message 144 to each handler that
 * is set. getNetworkType refreshes nrStatus and, on models whose name starts with "SM-", calls
 * loadMobileQualityInfo, which reads vendor telephony data by reflection into mobileQualityInfo.
 * The two location listeners keep the latest network and GPS fixes that getLastLocation and
 * getGeocodedAddress read, so init and startLocationUpdates must run before those getters return
 * anything but defaults.
 */
package app.speedtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import logging.ErrorLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract with only static members and no constructor, so it acts as a process-wide
 * utility; every caller shares the same cached state.
 */
public abstract class NetworkInfoHelper {
	
	/**
	 * Set only by init and read by getDeviceId and by the phone listener's service-state callback,
	 * so both depend on init having run.
	 */
	private static Context appContext;
	
	/**
	 * Set by init, or lazily by loadMobileQualityInfo on SDK 28 and later if still null; most
	 * getters check it for null and return an empty or zero default.
	 */
	private static TelephonyManager telephonyManager;
	/**
	 * Replaced on every init call only after the previous instance is unregistered, so at most one
	 * listener created here stays subscribed.
	 */
	private static TelephonyStateListener m_PhoneStateListener;
	
	private static List cellList = new ArrayList();
	
	/**
	 * Latest value pushed by onSignalStrengthsChanged; it stays null until the first callback
	 * after registerPhoneStateListener.
	 */
	private static SignalStrength signalStrength;
	private static CellLocation cellLocation;
	
	/**
	 * One object rewritten in place by loadMobileQualityInfo rather than replaced. In the map path
	 * a key that is absent leaves the earlier value, so readers may see figures from a previous
	 * cell or radio type.
	 */
	public static NetworkStats mobileQualityInfo = new NetworkStats();
	
	/**
	 * Last value computed by getNrStatus, refreshed by getNetworkType and by the service-state
	 * callback; elsewhere in this class the value 3 is treated as NR connected.
	 */
	public static int nrStatus = 0;
	/**
	 * Holds an error code below -2 so that getNrStatus returns it at once instead of repeating
	 * reflection that already failed; init resets it to 0 so that a later call tries again.
	 */
	private static int cachedNrStatus = 0;
	
	/**
	 * Each handler, when non-null, receives empty message 144 on connectivity broadcasts and on
	 * service-state changes; passing null to its setter stops that delivery.
	 */
	public static Handler connectionHandler = null;
	public static Handler serviceHandler = null;
	public static Handler locationHandler = null;
	
	public static int STATUS_NONE = 0;
	public static int STATUS_ONE = 1;
	public static int STATUS_TWO = 2;

	/**
	 * Obtained in startLocationUpdates; the listener callbacks read it to fetch last-known fixes,
	 * so those callbacks only run after that method has assigned it.
	 */
	private static LocationManager locationManager = null;
	/**
	 * Each fix stays null until a provider delivers one; once both are non-null,
	 * startLocationUpdates returns without doing anything.
	 */
	private static Location lastNetworkLocation	= null;
	private static Location lastGpsLocation	= null;
	
	private static NetworkLocationListener m_networkLocationListener;
	private static GpsLocationListener m_gpsLocationListener;
	
	/**
	 * Kept between calls, so getGeocodedAddress returns the previous address when no location is
	 * known or the lookup throws.
	 */
	private static Address lastAddress = null;
	
	/**
	 * Empty until a fetchExternalIp request returns status 200; it is written from that method's
	 * worker thread.
	 */
	private static String externalIp = "";
	
	/**
	 * Only CONNECTIVITY_ACTION intents fan out message 144 to the handlers; nrStatus is only
	 * logged here, not recomputed, so the handlers must refresh it through getNetworkType
	 * themselves.
	 */
	private static BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("nia.test", "mNetworkStateReceiver : " + action);
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				if (connectionHandler != null) {
					connectionHandler.sendEmptyMessage(144);
				}
				if(serviceHandler != null){
					serviceHandler.sendEmptyMessage(144);
				}
				if(locationHandler != null){
					locationHandler.sendEmptyMessage(144);
				}
				
				Log.d("nia.test", "NR_STATUS : " + nrStatus);
			}
		}
	};
	
	/**
	 * Maps the start of the operator name to a code string: the three recognised two-letter
	 * prefixes give "8", "10" and "12", and any other name, including the empty name returned
	 * before init, also gives "10". getSimOperatorName first rewrites one branded name to the
	 * first prefix, so that name yields "8".
	 */
	public static String getOperatorType() {
		String sLoc = getSimOperatorName();
		String sRet = "";
		if(sLoc.startsWith("KT")){
			sRet = "8";
		}else if(sLoc.startsWith("SK")){
			sRet = "10";
		}else if(sLoc.startsWith("LG")){
			sRet = "12";
		}else{
			sRet = "10";
		}
		Log.d(NetworkInfoHelper.class.getSimpleName(), "getOperatorType:" + sLoc + " opType:" + sRet);
		return sRet;
	}
	
	
	/**
	 * Joins codename and release with a space; on release builds the codename is "REL", giving for
	 * example "REL 13".
	 */
	public static String getOsVersion() {
		return Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns "" when init has not run or the platform call throws, for example without
	 * phone-number permission; otherwise it returns whatever the platform gives, which may itself
	 * be null or empty.
	 */
	public static String getPhoneNumber() {
		String sPhoneNum = "";
		try {
			if (telephonyManager != null) {
				sPhoneNum = telephonyManager.getLine1Number();
			}
		}catch (SecurityException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return sPhoneNum;
	}
	
	
	/**
	 * Calls the hidden static SystemProperties.get(String) by reflection and tries four property
	 * keys in order, moving on only while the result is still empty. Any reflection failure is
	 * printed and the method returns "", which getDeviceId treats as "no serial".
	 */
	private static String getSerialNumber() {
		String serial = "";
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// get is static, so the receiver argument passed to invoke is ignored and passing the
			// Class object works.
			String value = (String) get.invoke(c, "gsm.sn1");
			if (value.equals("")) {
				value = (String) get.invoke(c, "ril.serialnumber");
			}
			if (value.equals("")) {
				value = (String) get.invoke(c, "ro.serialno");
			}
			if (value.equals("")) {
				value = (String) get.invoke(c, "sys.serialnumber");
			}
			serial = value;
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return serial;
	}
	
	/**
	 * Buckets an RSSI in dBm into levels 0 to 4, checking the lower bounds first. Values below
	 * -107 give 0. For example -105 gives 1, -100 gives 2 (not below -103 but below -97), -95
	 * gives 3, and -85 gives 4.
	 */
	public static int rssiToLevel(int rssi) {
		int levelRet = 0;
		if (rssi >= -107) {
			if (rssi < -103) {
				levelRet = 1;
			} else if (rssi < -97) {
				levelRet = 2;
			} else if (rssi < -90) {
				levelRet = 3;
			} else {
				levelRet = 4;
			}
		}
		return levelRet;
	}
	
	public static SignalStrength getSignalStrength() {
		return signalStrength;
	}
	
	public static TelephonyManager getTelephonyManager(){
		return telephonyManager;
	}
	
	/**
	 * Returns null, after printing and logging to ErrorLogger, when the Wi-Fi service lookup or
	 * getConnectionInfo throws; callers must handle that null.
	 */
	public static WifiInfo getWifiInfo(Context p_appContext) {
		WifiManager wifi;
		WifiInfo wiWifiInfo	= null;
		try {
			wifi = (WifiManager) p_appContext.getSystemService(Context.WIFI_SERVICE);
			wiWifiInfo = wifi.getConnectionInfo();
		} catch (Exception e2) {
			e2.printStackTrace();
			ErrorLogger.logError(NetworkInfoHelper.class, 417, e2.getMessage(), e2);
		}
		return wiWifiInfo;
	}
	
	/**
	 * A null WifiInfo causes a NullPointerException here, which is caught and turns into "";
	 * otherwise the SSID is returned as the platform reports it, usually in double quotes.
	 */
	public static String getWifiSsid(Context p_appContext) {
		String wi;
		try {
			wi = getWifiInfo(p_appContext).getSSID();
		} catch (Exception e2) {
			wi = "";
			e2.printStackTrace();
		}
		return wi;
	}
	
	/**
	 * Checks only the count of colon-separated parts: 5 to 8 parts pass and their contents are not
	 * examined. For example "aa:bb:cc:dd:ee:ff" gives 6 parts and passes, "a:b:c:d" gives 4 and
	 * fails, and a string with no colon gives 1 and fails.
	 */
	public static boolean isMacAddress(String strMac) {
		String[] split = strMac.split("\\:");
		boolean bRet = false;
		if (split != null)
			if (split.length > 4 && split.length < 9) {
				bRet = true;
			}
		return bRet;
	}
	
	/**
	 * Walks every interface and address and returns true if any non-loopback, non-link-local IPv6
	 * address sits on an interface whose display name is exactly "rmnet1" or "rmnet_data1". The
	 * scan does not stop at the first hit, so each match is logged. A SocketException is logged
	 * and the method returns false.
	 */
	public static boolean hasRmnetIpv6() {
		boolean bVal = false;
		try {
			Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface networkInterface	= (NetworkInterface) enumeration.nextElement();
				Enumeration<InetAddress> enumIpAddr	= networkInterface.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress2 = enumIpAddr.nextElement();
					if ((!inetAddress2.isLoopbackAddress()) && (inetAddress2 instanceof Inet6Address)) {
						if (networkInterface.getDisplayName().equals("rmnet1") || networkInterface.getDisplayName().equals("rmnet_data1")) {
							if (!inetAddress2.isLinkLocalAddress()) {
								Log.d("inet_addr", "inetAddress2 : " + inetAddress2.getHostAddress().toString() + " / " + networkInterface.getDisplayName());
								bVal = true;
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
			ErrorLogger.logError(NetworkInfoHelper.class, 444, ex.getMessage(), ex);
		}
		return bVal;
	}
	
	/**
	 * Same scan as hasRmnetIpv6, but any interface whose display name starts with "wlan" counts,
	 * so "wlan0" and "wlan1" both qualify.
	 */
	public static boolean hasWlanIpv6() {
		boolean bVal = false;
		try {
			Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface networkInterface	= (NetworkInterface) enumeration.nextElement();
				Enumeration<InetAddress> enumIpAddr	= networkInterface.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress2 = enumIpAddr.nextElement();
					if ((!inetAddress2.isLoopbackAddress()) && (inetAddress2 instanceof Inet6Address)) {
						if (networkInterface.getDisplayName().startsWith("wlan")) {
							if (!inetAddress2.isLinkLocalAddress()) {
								bVal = true;
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
			ErrorLogger.logError(NetworkInfoHelper.class, 444, ex.getMessage(), ex);
		}
		return bVal;
	}
	
	/**
	 * Fills mobileQualityInfo from a vendor-specific hidden TelephonyManager method, choosing the
	 * path by SDK level. Both paths read networkName first and then fill speedStats for "LTE",
	 * pingStats for "WCDMA", and webStats for "5G" or "ENDC", with "ENDC" also filling speedStats
	 * from the unprefixed keys. Any other name updates only networkName. Exceptions are printed,
	 * and only the outer failure on SDK 28 or later clears networkName.
	 */
	public static void loadMobileQualityInfo(Context p_appContext) {
		int sdkVersion	= Build.VERSION.SDK_INT;
		// Below SDK 28 the data arrive as a map; this branch ends with its own return so that the
		// reflective-object path below never runs on these releases.
		if(sdkVersion < 28){
			// Before Android 9 the vendor API returns the values as a map
			try {
				TelephonyManager systemService = (TelephonyManager) p_appContext.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeclaredMethod only finds methods declared on the exact runtime class, so on
				// devices whose TelephonyManager lacks this method the call throws and nothing is
				// updated.
				Method md	= systemService.getClass().getDeclaredMethod("getMobileQualityInformation2");
				md.setAccessible(true);
				Object objMobileInfo = md.invoke(systemService);
				HashMap map = new HashMap();
				// Only an object whose class is exactly HashMap is read; any other result type
				// skips every field and leaves mobileQualityInfo as it was.
				if (objMobileInfo.getClass().equals(HashMap.class)) {
					map.putAll((HashMap) objMobileInfo);
					
					// If network_mode is absent, networkName keeps its earlier value, and the
					// branch below is chosen from that older radio type.
					if (map.get("network_mode") != null) {
						mobileQualityInfo.networkName = (String) map.get("network_mode");
					}
					
					// Integer casts throw if the map holds another numeric type; the outer catch
					// then aborts the remaining fields, leaving some new and some earlier values.
					if(mobileQualityInfo.networkName.equalsIgnoreCase("LTE")){
						if (map.get("tac") != null) {
							mobileQualityInfo.speedStats.tac	  	= (Integer) map.get("tac");
						}
						if (map.get("earfcn_downlink") != null) {
							mobileQualityInfo.speedStats.earfcnDownlink	  	= (Integer) map.get("earfcn_downlink");
						}
						if (map.get("earfcn_uplink") != null) {
							mobileQualityInfo.speedStats.earfcnUplink	  	= (Integer) map.get("earfcn_uplink");
						}
						if (map.get("cell_id") != null) {
							mobileQualityInfo.speedStats.cellId		  	= (Integer) map.get("cell_id");
						}
						if (map.get("rssi") != null) {
							mobileQualityInfo.speedStats.rssi	  	= NetworkStats.toFloat(map.get("rssi"));
						}
						if (map.get("tx_power") != null) {
							mobileQualityInfo.speedStats.txPower		  	= NetworkStats.toFloat(map.get("tx_power"));
						}
						if (map.get("ri") != null) {
							mobileQualityInfo.speedStats.ri	  	= (Integer) map.get("ri");
						}
						if (map.get("cqi") != null) {
							mobileQualityInfo.speedStats.cqi	  	= (Integer) map.get("cqi");
						}
						
						// Index 0 of each key array is the primary cell and 1 to 4 are secondary
						// carriers; the loop below overrides the keys for indexes 0 and 1, so only
						// indexes 2 to 4 come from these arrays.
						String[] cas = { "ca", "s1_ca", "s2_ca", "s3_ca", "s4_ca" };
						String[] pcis = { "pci", "s1_pci", "s2_pci", "s3_pci", "s4_pci" };
						String[] uarfcns = { "earfcn_downlink", "s_freq", "s2_freq", "s3_freq", "s4_freq" };
						String[] bwToFreqs = { "bandwidth", "s1_bandwidth", "s2_bandwidth", "s3_bandwidth", "s4_bandwidth" };
						String[] dlRsrps = { "rsrp", "s1_rsrp", "s2_rsrp", "s3_rsrp", "s4_rsrp" };
						String[] rsrqs = { "rsrq", "s1_rsrq", "s2_rsrq", "s3_rsrq", "s4_rsrq" };
						String[] ulSirs = { "sinr", "s1_sinr", "s2_sinr", "s3_sinr", "s4_sinr" };
						
						// Each slot is filled only for keys present in the map. For example slot 3
						// reads "s3_ca", "s3_pci", "s3_freq", "s3_bandwidth", "s3_rsrp", "s3_rsrq"
						// and "s3_sinr".
						for (int i = 0; i < 5; i++) {
							String caStr = cas[i];
							String pciStr = pcis[i];
							String uarfcnStr = uarfcns[i];
							String bwToFreqStr = bwToFreqs[i];
							String dlRsrpStr = dlRsrps[i];
							String rsrqStr = rsrqs[i];
							String ulSirStr = ulSirs[i];
							// cas[0] is forced to 1 before the lookups, so the primary cell is
							// always marked active even when no carrier key exists for it.
							if (i == 0) {
								mobileQualityInfo.speedStats.cas[i] = 1;
								caStr = "";
								pciStr = "pci";
								uarfcnStr = "earfcn_downlink";
								bwToFreqStr = "bandwidth";
								dlRsrpStr = "rsrp";
								rsrqStr = "rsrq";
								ulSirStr = "sinr";
							} else if (i == 1) {
								caStr = "ca";
								pciStr = "s_pci";
								uarfcnStr = "s_freq";
								bwToFreqStr = "s_bandwidth";
								dlRsrpStr = "s_rsrp";
								rsrqStr = "s_rsrq";
								ulSirStr = "s_sinr";
							}
							// A missing key leaves the slot's earlier value rather than zeroing
							// it.
							if (map.get(caStr) != null) {
								mobileQualityInfo.speedStats.cas[i]	= (Integer) map.get(caStr);
							}
							if (map.get(pciStr) != null) {	
								mobileQualityInfo.speedStats.pcis[i]	= (Integer) map.get(pciStr);
							}
							if (map.get(uarfcnStr) != null) {
								mobileQualityInfo.speedStats.earfcns[i]	= (Integer) map.get(uarfcnStr);
							}
							if (map.get(bwToFreqStr) != null) {
								mobileQualityInfo.speedStats.bandwidths[i]	= (Integer) map.get(bwToFreqStr);
							}
							if (map.get(dlRsrpStr) != null) {
								mobileQualityInfo.speedStats.rsrps[i]		= NetworkStats.toFloat(map.get(dlRsrpStr));
							}
							if (map.get(rsrqStr) != null) {
								mobileQualityInfo.speedStats.rsrqs[i]		= NetworkStats.toFloat(map.get(rsrqStr));
							}
							if (map.get(ulSirStr) != null) {
								mobileQualityInfo.speedStats.sinrs[i]		= NetworkStats.toFloat(map.get(ulSirStr));
							}
						}
						
						// Neighbor count is stored as reported and is not used to limit the five
						// neighbor slots read next.
						if (map.get("num_of_neighbor") != null) {
							mobileQualityInfo.speedStats.neighborCount	= (Integer) map.get("num_of_neighbor");
						}
						
						// Neighbor slot 0 uses the unsuffixed keys and slots 1 to 4 add a 1-based
						// suffix, so i = 2 reads "neighborset_pci_3" and "neighborset_freq_3".
						for (int i = 0; i < 5; i++) {
							String pciStr = "";
							String rsrpStr = "";
							String rsrqStr = "";
							String sinrStr = "";
							String freqStr = "";
							if (i == 0) {
								pciStr = "neighborset_pci";
								rsrpStr = "neighborset_rsrp";
								rsrqStr = "neighborset_rsrq";
								sinrStr = "neighborset_sinr";
								freqStr = "neighborset_freq";
							} else if (i != 0) {
								pciStr = "neighborset_pci_" + String.valueOf(i + 1);
								rsrpStr = "neighborset_rsrp_" + String.valueOf(i + 1);
								rsrqStr = "neighborset_rsrq_" + String.valueOf(i + 1);
								sinrStr = "neighborset_sinr_" + String.valueOf(i + 1);
								freqStr = "neighborset_freq_" + String.valueOf(i + 1);
							}
							if (map.get(pciStr) != null) {
								mobileQualityInfo.speedStats.neighborPcis[i]	= (Integer) map.get(pciStr);
							}
							if (map.get(rsrpStr) != null) {
								mobileQualityInfo.speedStats.neighborRsrps[i]		= NetworkStats.toFloat(map.get(rsrpStr));
							}
							if (map.get(rsrqStr) != null) {
								mobileQualityInfo.speedStats.neighborRsrqs[i]		= NetworkStats.toFloat(map.get(rsrqStr));
							}
							if (map.get(sinrStr) != null) {
								mobileQualityInfo.speedStats.neighborSinrs[i]	= NetworkStats.toFloat(map.get(sinrStr));
							}
							if (map.get(freqStr) != null) {
								mobileQualityInfo.speedStats.neighborFreqs[i]	= (Integer) map.get(freqStr);
							}			
						}
						
					}else if(mobileQualityInfo.networkName.equalsIgnoreCase("WCDMA")){
						if (map.get("downlink_channel") != null) {
							mobileQualityInfo.pingStats.downlinkChannel		= (Integer) map.get("downlink_channel");
						}
						if (map.get("uplink_channel") != null) {
							mobileQualityInfo.pingStats.uplinkChannel		= (Integer) map.get("uplink_channel");
						}
						if (map.get("cell_id") != null) {
							mobileQualityInfo.pingStats.cellId				= (Integer) map.get("cell_id");
						}
						if (map.get("rssi") != null) {
							mobileQualityInfo.pingStats.rssi				= (Integer) map.get("rssi");
						}
						if (map.get("tx_power") != null) {
							mobileQualityInfo.pingStats.txPower				= (Integer) map.get("tx_power");
						}
						if (map.get("ul_interference") != null) {
							mobileQualityInfo.pingStats.ulInterference		= (Integer) map.get("ul_interference");
						}
						if (map.get("activeset_psc") != null) {
							mobileQualityInfo.pingStats.activesetPsc		= (Integer) map.get("activeset_psc");
						}
						if (map.get("activeset_rscp") != null) {
							mobileQualityInfo.pingStats.activesetRscp		= (Integer) map.get("activeset_rscp");
						}
						if (map.get("activeset_ecio") != null) {
							mobileQualityInfo.pingStats.activesetEcio		= (Integer) map.get("activeset_ecio");
						}
						if (map.get("neighborset_psc") != null) {
							mobileQualityInfo.pingStats.neighborsetPsc		= (Integer) map.get("neighborset_psc");
						}
						if (map.get("neighborset_rscp") != null) {
							mobileQualityInfo.pingStats.neighborsetRscp		= (Integer) map.get("neighborset_rscp");
						}
						if (map.get("neighborset_ecio") != null) {
							mobileQualityInfo.pingStats.neighborsetEcio		= (Integer) map.get("neighborset_ecio");
						}
						if (map.get("cqi") != null) {
							mobileQualityInfo.pingStats.cqi					= (Integer) map.get("cqi");
						}
						if (map.get("bler") != null) {
							mobileQualityInfo.pingStats.bler				= NetworkStats.toFloat(map.get("bler"));
						}
					}else if(mobileQualityInfo.networkName.equalsIgnoreCase("5G") ||
								mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")	){
						if (map.get("nr_tac") != null) {
							mobileQualityInfo.webStats.tac		= (Integer) map.get("nr_tac");
						}
						if (map.get("nr_arfcn_downlink") != null) {
							mobileQualityInfo.webStats.arfcnDownlink		= (Integer) map.get("nr_arfcn_downlink");
						}
						if (map.get("nr_earfcn_uplink") != null) {
							mobileQualityInfo.webStats.earfcnUplink		= (Integer) map.get("nr_earfcn_uplink");
						}
						if (map.get("nr_ssb_index") != null) {
							mobileQualityInfo.webStats.ssbIndex			= (Integer) map.get("nr_ssb_index");
						}
						if (map.get("nr_cell_id") != null) {
							mobileQualityInfo.webStats.cellId			= (Long) 	map.get("nr_cell_id");
						}
						if (map.get("nr_rssi") != null) {
							mobileQualityInfo.webStats.rssi			= NetworkStats.toFloat(map.get("nr_rssi"));
						}
						if (map.get("nr_csi_rsrp") != null) {
							mobileQualityInfo.webStats.csiRsrp	= NetworkStats.toFloat(map.get("nr_csi_rsrp"));
						}
						if (map.get("nr_ss_rsrp") != null) {
							mobileQualityInfo.webStats.ssRsrp	= NetworkStats.toFloat(map.get("nr_ss_rsrp"));
						}
						if (map.get("nr_tx_power") != null) {
							mobileQualityInfo.webStats.txPower	= NetworkStats.toFloat(map.get("nr_tx_power"));
						}
						if (map.get("nr_ri") != null) {
							mobileQualityInfo.webStats.ri		= (Integer) map.get("nr_ri");
						}
						if (map.get("nr_cqi") != null) {
							mobileQualityInfo.webStats.cqi		= (Integer) map.get("nr_cqi");
						}
						
						// Same slot layout as the LTE arrays with beam and timing-advance keys
						// added; the loop overrides indexes 0 and 1, so only indexes 2 to 4 use
						// these entries.
						String[] cas = { "nr_ca", "nr_s1_ca", "nr_s2_ca", "nr_s3_ca", "nr_s4_ca" };
						String[] pcis = { "nr_pci", "nr_s1_pci", "nr_s2_pci", "nr_s3_pci", "nr_s4_pci" };
						String[] arfcns = { "nr_arfcn_downlink", "nr_s1_freq", "nr_s2_freq", "nr_s3_freq", "nr_s4_freq" };
						String[] bws = { "nr_bandwidth", "nr_s1_bandwidth", "nr_s2_bandwidth", "nr_s3_bandwidth", "nr_s4_bandwidth" };
						String[] rsrps = { "nr_rsrp", "nr_s1_rsrp", "nr_s2_rsrp", "nr_s3_rsrp", "nr_s4_rsrp" };
						String[] rsrqs = { "nr_rsrq", "nr_s1_rsrq", "nr_s2_rsrq", "nr_s3_rsrq", "nr_s4_rsrq" };
						String[] sirs = { "nr_sinr", "nr_s1_sinr", "nr_s2_sinr", "nr_s3_sinr", "nr_s4_sinr" };
						String[] beams = { "nr_beam_id", "nr_s1_beam_id", "nr_s2_beam_id", "nr_s3_beam_id", "nr_s4_beam_id" };
						String[] tas = { "nr_ta", "nr_s1_ta", "nr_s2_ta", "nr_s3_ta", "nr_s4_ta" };

						for (int i = 0; i < 5; i++) {
							String caValue = cas[i];
							String pciValue = pcis[i];
							String arfcnValue = arfcns[i];
							String bandwidthValue = bws[i];
							String rsrpValue = rsrps[i];
							String rsrqValue = rsrqs[i];
							String sinrValue = sirs[i];
							String beamValue = beams[i];
							String taValue = tas[i];
							// Slot 0 is forced active and reads the primary "nr_" keys; slot 1
							// reads the "nr_s_" family, for example "nr_s_pci" and "nr_s_beam_id".
							if (i == 0) {
								mobileQualityInfo.webStats.cas[i] = 1;
								caValue = "";
								pciValue = "nr_pci";
								arfcnValue = "nr_arfcn_downlink";
								bandwidthValue = "nr_bandwidth";
								rsrpValue = "nr_rsrp";
								rsrqValue = "nr_rsrq";
								sinrValue = "nr_sinr";
								beamValue = "nr_beam_id";
								taValue = "nr_ta";
							} else if (i == 1) {
								caValue = "nr_ca";
								pciValue = "nr_s_pci";
								arfcnValue = "nr_s_freq";
								bandwidthValue = "nr_s_bandwidth";
								rsrpValue = "nr_s_rsrp";
								rsrqValue = "nr_s_rsrq";
								sinrValue = "nr_s_sinr";
								beamValue = "nr_s_beam_id";
								taValue = "nr_s_ta";
							}
							if (map.get(caValue) != null) {
								mobileQualityInfo.webStats.cas[i]	= (Integer) map.get(caValue);
							}
							if (map.get(pciValue) != null) {
								mobileQualityInfo.webStats.pcis[i]	= (Integer) map.get(pciValue);
							} 
							if (map.get(arfcnValue) != null) {
								mobileQualityInfo.webStats.arfcns[i]	= (Integer) map.get(arfcnValue);
							}
							if (map.get(bandwidthValue) != null) {
								mobileQualityInfo.webStats.bandwidths[i]	= (Integer) map.get(bandwidthValue);
							}
							if (map.get(rsrpValue) != null) {
								mobileQualityInfo.webStats.rsrps[i]	= NetworkStats.toFloat(map.get(rsrpValue));
							}
							if (map.get(rsrqValue) != null) {
								mobileQualityInfo.webStats.rsrqs[i]	= NetworkStats.toFloat(map.get(rsrqValue));
							}
							if (map.get(sinrValue) != null) {
								mobileQualityInfo.webStats.sinrs[i]	= NetworkStats.toFloat(map.get(sinrValue));
							}
							if (map.get(beamValue) != null) {
								mobileQualityInfo.webStats.beams[i]	= (Integer) map.get(beamValue);
							}
							if (map.get(taValue) != null) {
								mobileQualityInfo.webStats.tas[i]	= (Integer) map.get(taValue);
							}
							
							// PCI outside the valid NR range is reset
							if(mobileQualityInfo.webStats.pcis[i] < 0 || mobileQualityInfo.webStats.pcis[i] > 1008){
								// The range check runs after the lookup, so it also clears an
								// out-of-range PCI kept from an earlier call; for example 1200
								// becomes 0 while 1008 is kept.
								mobileQualityInfo.webStats.pcis[i] = 0;
							}
						}

						if (map.get("nr_num_of_neighbor") != null) {
							mobileQualityInfo.webStats.neighborCount	= (Integer) map.get("nr_num_of_neighbor");
						} 
						
						// NR neighbor keys follow the LTE pattern with an "nr_" prefix and a beam
						// key, so i = 1 reads "nr_neighborset_pci_2" and
						// "nr_neighborset_beam_id_2".
						for(int i = 0; i < 5; i++){
							String pci= "";
							String sinr = "";
							String rsrp = "";
							String rsrq = "";
							String beam = "";
							String frequency = "";
							if (i == 0) {
								pci				= "nr_neighborset_pci";
								rsrp				= "nr_neighborset_rsrp";
								rsrq				= "nr_neighborset_rsrq";
								sinr				= "nr_neighborset_sinr";
								frequency			= "nr_neighborset_freq";
								beam				= "nr_neighborset_beam_id";
							} else if (i != 0) {
								pci				= "nr_neighborset_pci_" 			+ String.valueOf(i + 1);	
								rsrp				= "nr_neighborset_rsrp_" 			+ String.valueOf(i + 1);
								rsrq				= "nr_neighborset_rsrq_" 			+ String.valueOf(i + 1);
								sinr				= "nr_neighborset_sinr_" 			+ String.valueOf(i + 1);
								frequency			= "nr_neighborset_freq_" 			+ String.valueOf(i + 1);
								beam				= "nr_neighborset_beam_id_" 		+ String.valueOf(i + 1);
							}
							if (map.get(pci) != null) {
								mobileQualityInfo.webStats.neighborPcis[i]		= (Integer) map.get(pci);
							}
							if (map.get(rsrp) != null) {
								mobileQualityInfo.webStats.neighborRsrps[i]		= NetworkStats.toFloat(map.get(rsrp));
							}
							if (map.get(rsrq) != null) {
								mobileQualityInfo.webStats.neighborRsrqs[i]		= NetworkStats.toFloat(map.get(rsrq));
							}
							if (map.get(sinr) != null) {
								mobileQualityInfo.webStats.neighborSinrs[i]		= NetworkStats.toFloat(map.get(sinr));
							}
							if (map.get(frequency) != null) {
								mobileQualityInfo.webStats.neighborFreqs[i]		= (Integer) map.get(frequency);
							}
							if (map.get(beam) != null) {
								mobileQualityInfo.webStats.neighborBeams[i]		= (Integer) map.get(beam);
							}	
						}
						
						// For "ENDC" the unprefixed LTE keys are also copied into speedStats,
						// repeating the LTE branch's field, carrier and neighbor logic, so both
						// speedStats and webStats hold values after one call.
						if(mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")){
							if (map.get("tac") != null) {
								mobileQualityInfo.speedStats.tac	  	= (Integer) map.get("tac");
							}
							if (map.get("earfcn_downlink") != null) {
								mobileQualityInfo.speedStats.earfcnDownlink	  	= (Integer) map.get("earfcn_downlink");
							}
							if (map.get("earfcn_uplink") != null) {
								mobileQualityInfo.speedStats.earfcnUplink	  	= (Integer) map.get("earfcn_uplink");
							}
							if (map.get("cell_id") != null) {
								mobileQualityInfo.speedStats.cellId		  	= (Integer) map.get("cell_id");
							}
							if (map.get("rssi") != null) {
								mobileQualityInfo.speedStats.rssi	  	= NetworkStats.toFloat(map.get("rssi"));
							}
							if (map.get("tx_power") != null) {
								mobileQualityInfo.speedStats.txPower		  	= NetworkStats.toFloat(map.get("tx_power"));
							}
							if (map.get("ri") != null) {
								mobileQualityInfo.speedStats.ri	  	= (Integer) map.get("ri");
							}
							if (map.get("cqi") != null) {
								mobileQualityInfo.speedStats.cqi	  	= (Integer) map.get("cqi");
							}
							
							String[] lteCas = { "ca", "s1_ca", "s2_ca", "s3_ca", "s4_ca" };
							String[] ltePcis = { "pci", "s1_pci", "s2_pci", "s3_pci", "s4_pci" };
							String[] uarfcns = { "earfcn_downlink", "s_freq", "s2_freq", "s3_freq", "s4_freq" };
							String[] bwToFreqs = { "bandwidth", "s1_bandwidth", "s2_bandwidth", "s3_bandwidth", "s4_bandwidth" };
							String[] dlRsrps = { "rsrp", "s1_rsrp", "s2_rsrp", "s3_rsrp", "s4_rsrp" };
							String[] lteRsrqs = { "rsrq", "s1_rsrq", "s2_rsrq", "s3_rsrq", "s4_rsrq" };
							String[] ulSirs = { "sinr", "s1_sinr", "s2_sinr", "s3_sinr", "s4_sinr" };
							
							for (int i = 0; i < 5; i++) {
								String caStr = lteCas[i];
								String pciStr = ltePcis[i];
								String uarfcnStr = uarfcns[i];
								String bwToFreqStr = bwToFreqs[i];
								String dlRsrpStr = dlRsrps[i];
								String rsrqStr = lteRsrqs[i];
								String ulSirStr = ulSirs[i];
								if (i == 0) {
									mobileQualityInfo.speedStats.cas[i] = 1;
									caStr = "";
									pciStr = "pci";
									uarfcnStr = "earfcn_downlink";
									bwToFreqStr = "bandwidth";
									dlRsrpStr = "rsrp";
									rsrqStr = "rsrq";
									ulSirStr = "sinr";
								} else if (i == 1) {
									caStr = "ca";
									pciStr = "s_pci";
									uarfcnStr = "s_freq";
									bwToFreqStr = "s_bandwidth";
									dlRsrpStr = "s_rsrp";
									rsrqStr = "s_rsrq";
									ulSirStr = "s_sinr";
								}
								if (map.get(caStr) != null) {
									mobileQualityInfo.speedStats.cas[i]	= (Integer) map.get(caStr);
								}
								if (map.get(pciStr) != null) {	
									mobileQualityInfo.speedStats.pcis[i]	= (Integer) map.get(pciStr);
								}
								if (map.get(uarfcnStr) != null) {
									mobileQualityInfo.speedStats.earfcns[i]	= (Integer) map.get(uarfcnStr);
								}
								if (map.get(bwToFreqStr) != null) {
									mobileQualityInfo.speedStats.bandwidths[i]	= (Integer) map.get(bwToFreqStr);
								}
								if (map.get(dlRsrpStr) != null) {
									mobileQualityInfo.speedStats.rsrps[i]		= NetworkStats.toFloat(map.get(dlRsrpStr));
								}
								if (map.get(rsrqStr) != null) {
									mobileQualityInfo.speedStats.rsrqs[i]		= NetworkStats.toFloat(map.get(rsrqStr));
								}
								if (map.get(ulSirStr) != null) {
									mobileQualityInfo.speedStats.sinrs[i]		= NetworkStats.toFloat(map.get(ulSirStr));
								}
							}
							
							if (map.get("num_of_neighbor") != null) {
								mobileQualityInfo.speedStats.neighborCount	= (Integer) map.get("num_of_neighbor");
							}
							
							for (int i = 0; i < 5; i++) {
								String pciStr = "";
								String rsrpStr = "";
								String rsrqStr = "";
								String sinrStr = "";
								String freqStr = "";
								if (i == 0) {
									pciStr = "neighborset_pci";
									rsrpStr = "neighborset_rsrp";
									rsrqStr = "neighborset_rsrq";
									sinrStr = "neighborset_sinr";
									freqStr = "neighborset_freq";
								} else if (i != 0) {
									pciStr = "neighborset_pci_" + String.valueOf(i + 1);
									rsrpStr = "neighborset_rsrp_" + String.valueOf(i + 1);
									rsrqStr = "neighborset_rsrq_" + String.valueOf(i + 1);
									sinrStr = "neighborset_sinr_" + String.valueOf(i + 1);
									freqStr = "neighborset_freq_" + String.valueOf(i + 1);
								}
								if (map.get(pciStr) != null) {
									mobileQualityInfo.speedStats.neighborPcis[i]	= (Integer) map.get(pciStr);
								}
								if (map.get(rsrpStr) != null) {
									mobileQualityInfo.speedStats.neighborRsrps[i]		= NetworkStats.toFloat(map.get(rsrpStr));
								}
								if (map.get(rsrqStr) != null) {
									mobileQualityInfo.speedStats.neighborRsrqs[i]		= NetworkStats.toFloat(map.get(rsrqStr));
								}
								if (map.get(sinrStr) != null) {
									mobileQualityInfo.speedStats.neighborSinrs[i]	= NetworkStats.toFloat(map.get(sinrStr));
								}
								if (map.get(freqStr) != null) {
									mobileQualityInfo.speedStats.neighborFreqs[i]	= (Integer) map.get(freqStr);
								}			
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
			
		}
		
		
		// Lets this path work before init by fetching the TelephonyManager itself; init later
		// replaces it with a fresh instance.
		if (telephonyManager == null) {
			telephonyManager = ((TelephonyManager) p_appContext.getSystemService(Context.TELEPHONY_SERVICE));
		}
		Class<TelephonyManager> cl;
		try {
			Object	objMobileInfo;
			
			// Samsung vendor API, read by reflection
			cl				= TelephonyManager.class;
			// On devices without this method getDeclaredMethod throws instead of returning null,
			// so control reaches the outer catch, which clears networkName.
			Method method2	= cl.getDeclaredMethod("SemGetNetworkQualityInfo", (Class[]) null);
			if (method2 == null) return;
			
			method2.setAccessible(true);
			objMobileInfo = method2.invoke(telephonyManager, (Object[]) null);
			// A null result returns early and leaves every earlier value in mobileQualityInfo
			// untouched.
			if (objMobileInfo == null) return;
			
			try {
				// All four typed getters must exist on the result's class; if any is missing the
				// inner catch skips all parsing but keeps the networkName from before.
				Class<?> c 		= Class.forName(objMobileInfo.getClass().getName());
				
				Method function	= c.getDeclaredMethod("getStringValue", new Class[] { String.class });
				Method funInt 	= c.getDeclaredMethod("getIntValue",    new Class[] { String.class });
				Method funFlot 	= c.getDeclaredMethod("getFloatValue",  new Class[] { String.class });
				Method funLng 	= c.getDeclaredMethod("getLongValue",   new Class[] { String.class });
				
				// A failure reading network_mode is ignored, so the branch below is chosen from
				// the earlier networkName.
				try {
					mobileQualityInfo.networkName = (String) function.invoke(objMobileInfo, "network_mode");
				} catch (Exception e) {
				}
				
				Log.d("MobileUtils", "loadMobileQualityInformation() - m_tMQI.network_mode : " + mobileQualityInfo.networkName );
				
				// Each value comes from NetworkStats.readInt, readFloat or readLong, given both
				// the typed getter and the string getter, so every field here is overwritten on
				// each call rather than kept as in the map path.
				if(mobileQualityInfo.networkName.equalsIgnoreCase("LTE")){
					mobileQualityInfo.speedStats.tac	  = NetworkStats.readInt(funInt, function, objMobileInfo, "tac");
					mobileQualityInfo.speedStats.earfcnDownlink   = NetworkStats.readInt(funInt, function, objMobileInfo, "earfcn_downlink");
					mobileQualityInfo.speedStats.earfcnUplink   = NetworkStats.readInt(funInt, function, objMobileInfo, "earfcn_uplink");
					mobileQualityInfo.speedStats.cellId		  = NetworkStats.readInt(funInt, function, objMobileInfo, "cell_id");
					mobileQualityInfo.speedStats.rssi	  = NetworkStats.readFloat(funFlot, function, objMobileInfo, "rssi");
					mobileQualityInfo.speedStats.txPower		  = NetworkStats.readFloat(funFlot, function, objMobileInfo, "tx_power");
					mobileQualityInfo.speedStats.ri	  = NetworkStats.readInt(funInt, function, objMobileInfo, "ri");
					mobileQualityInfo.speedStats.cqi	  = NetworkStats.readInt(funInt, function, objMobileInfo, "cqi");
					
					// Some devices report only "earfcn"; when earfcn_downlink reads 0, that key is
					// used and the uplink value is derived from it with NetworkStats.toProductId.
					if(mobileQualityInfo.speedStats.earfcnDownlink == 0 ){
						mobileQualityInfo.speedStats.earfcnDownlink   = NetworkStats.readInt(funInt, function, objMobileInfo, "earfcn");
						mobileQualityInfo.speedStats.earfcnUplink   = NetworkStats.toProductId(mobileQualityInfo.speedStats.earfcnDownlink);
					}
					
					// key naming depends on whether the "s_pci" key is present
					boolean bConnect   	= false;
					if(NetworkStats.readInt(funInt, function, objMobileInfo, "s_pci") != 0){
						bConnect = true;
					}
					
					// Key names for each slot depend on bConnect. With bConnect false, slot 0
					// reads "earfcn" and slot 1 reads "s1_ca", "s1_pci" and "s1_earfcn". With
					// bConnect true, slot 0 reads "earfcn_downlink" and slot 1 reads "ca", "s_pci"
					// and "s_freq". Slots 2 to 4 always use "sN_" keys with "_earfcn", for example
					// "s2_earfcn".
					for (int i = 0; i < 5; i++) {
						String caStr;
						String pciStr;
						String uarfcnStr;
						String bwToFreqStr;
						String dlRsrpStr;
						String rsrqStr;
						String ulSirStr;
						if (i == 0) {
							caStr = "";
							pciStr = "pci";
							uarfcnStr = bConnect == false ? "earfcn" : "earfcn_downlink";
							bwToFreqStr = "bandwidth";
							dlRsrpStr = "rsrp";
							rsrqStr = "rsrq";
							ulSirStr = "sinr";
							mobileQualityInfo.speedStats.cas[i] = 1;
						} else if (i == 1 && bConnect == true) {
							caStr = "ca";
							pciStr = "s_pci";
							uarfcnStr = "s_freq";
							bwToFreqStr = "s_bandwidth";
							dlRsrpStr = "s_rsrp";
							rsrqStr = "s_rsrq";
							ulSirStr = "s_sinr";
						} else {
							caStr = "s" + String.valueOf(i) + "_ca";
							pciStr = "s" + String.valueOf(i) + "_pci";
							uarfcnStr = "s" + String.valueOf(i) + "_earfcn";
							bwToFreqStr = "s" + String.valueOf(i) + "_bandwidth";
							dlRsrpStr = "s" + String.valueOf(i) + "_rsrp";
							rsrqStr = "s" + String.valueOf(i) + "_rsrq";
							ulSirStr = "s" + String.valueOf(i) + "_sinr";
						}
						// Slot 0 keeps the 1 set above, since it has no carrier key to read.
						if(i != 0){
							mobileQualityInfo.speedStats.cas[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, caStr);
						}
						mobileQualityInfo.speedStats.pcis[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, pciStr);
						mobileQualityInfo.speedStats.earfcns[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, uarfcnStr);
						mobileQualityInfo.speedStats.bandwidths[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, bwToFreqStr);
						// RSRP and RSRQ are read as ints first, so fractional values are lost
						// unless the int read gives exactly 0 and the float fallback below runs.
						mobileQualityInfo.speedStats.rsrps[i]		= NetworkStats.readInt(funInt, function, objMobileInfo, dlRsrpStr);
						mobileQualityInfo.speedStats.rsrqs[i]		= NetworkStats.readInt(funInt, function, objMobileInfo, rsrqStr);
						mobileQualityInfo.speedStats.sinrs[i]		= NetworkStats.readFloat(funFlot, function, objMobileInfo, ulSirStr);
						
						// fall back to the float value when no int value is given
						if(mobileQualityInfo.speedStats.rsrps[i] == 0){
							mobileQualityInfo.speedStats.rsrps[i] = NetworkStats.readFloat(funFlot, function, objMobileInfo, dlRsrpStr);
						}
						
						if(mobileQualityInfo.speedStats.rsrqs[i] == 0){
							mobileQualityInfo.speedStats.rsrqs[i] = NetworkStats.readFloat(funFlot, function, objMobileInfo, rsrqStr);
						}
						
						// SINR outside -50 to 50 is stored as 0; for example 60 becomes 0 and
						// -12.5 is kept.
						if(mobileQualityInfo.speedStats.sinrs[i] < -50 || mobileQualityInfo.speedStats.sinrs[i] > 50 ){
							mobileQualityInfo.speedStats.sinrs[i] = 0;
						}
						
					}
					
					mobileQualityInfo.speedStats.neighborCount	  = NetworkStats.readInt(funInt, function, objMobileInfo, "num_of_neighbor");
					
					
					// Neighbor keys also depend on which naming the device uses: a nonzero
					// "neighborset_pci" selects "neighborset_*" keys with suffixes _2 to _5,
					// otherwise keys are "n1_pci" to "n5_pci", with frequency under "nN_earfcn".
					bConnect   	= false;
					if(NetworkStats.readInt(funInt, function, objMobileInfo, "neighborset_pci") != 0){
						bConnect = true;
					}
					
					for (int i = 0; i < 5; i++) {
						String pciStr;
						String rsrpStr;
						String rsrqStr;
						String sinrStr;
						String freqStr;
						if (bConnect == true) {
							if (i == 0) {
								pciStr = "neighborset_pci";
								rsrpStr = "neighborset_rsrp";
								rsrqStr = "neighborset_rsrq";
								sinrStr = "neighborset_sinr";
								freqStr = "neighborset_freq";
							} else {
								pciStr = "neighborset_pci_" + String.valueOf(i + 1);
								rsrpStr = "neighborset_rsrp_" + String.valueOf(i + 1);
								rsrqStr = "neighborset_rsrq_" + String.valueOf(i + 1);
								sinrStr = "neighborset_sinr_" + String.valueOf(i + 1);
								freqStr = "neighborset_freq_" + String.valueOf(i + 1);
							}
						} else {
							pciStr = "n" + String.valueOf(i + 1) + "_pci";
							rsrpStr = "n" + String.valueOf(i + 1) + "_rsrp";
							rsrqStr = "n" + String.valueOf(i + 1) + "_rsrq";
							sinrStr = "n" + String.valueOf(i + 1) + "_sinr";
							freqStr = "n" + String.valueOf(i + 1) + "_earfcn";
						}
						mobileQualityInfo.speedStats.neighborPcis[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, pciStr);
						mobileQualityInfo.speedStats.neighborRsrps[i]		= NetworkStats.readInt(funInt, function, objMobileInfo, rsrpStr);
						mobileQualityInfo.speedStats.neighborRsrqs[i]		= NetworkStats.readInt(funInt, function, objMobileInfo, rsrqStr);
						mobileQualityInfo.speedStats.neighborSinrs[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, sinrStr);
						mobileQualityInfo.speedStats.neighborFreqs[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, freqStr);
					}
					
				}else if(mobileQualityInfo.networkName.equalsIgnoreCase("WCDMA")){
					mobileQualityInfo.pingStats.downlinkChannel		= NetworkStats.readInt(funInt, function, objMobileInfo, "downlink_channel");
					mobileQualityInfo.pingStats.uplinkChannel		= NetworkStats.readInt(funInt, function, objMobileInfo, "uplink_channel");
					mobileQualityInfo.pingStats.cellId				= NetworkStats.readInt(funInt, function, objMobileInfo, "cell_id");
					mobileQualityInfo.pingStats.rssi				= NetworkStats.readInt(funInt, function, objMobileInfo, "rssi");
					mobileQualityInfo.pingStats.txPower				= NetworkStats.readInt(funInt, function, objMobileInfo, "tx_power");
					mobileQualityInfo.pingStats.ulInterference		= NetworkStats.readInt(funInt, function, objMobileInfo, "ul_interference");
					mobileQualityInfo.pingStats.cqi					= NetworkStats.readInt(funInt, function, objMobileInfo, "cqi");
					mobileQualityInfo.pingStats.bler				= NetworkStats.readFloat(funFlot, function, objMobileInfo, "bler");
					mobileQualityInfo.pingStats.activesetPsc		= NetworkStats.readInt(funInt, function, objMobileInfo, "activeset_psc");
					mobileQualityInfo.pingStats.activesetRscp		= NetworkStats.readInt(funInt, function, objMobileInfo, "activeset_rscp");
					mobileQualityInfo.pingStats.activesetEcio		= NetworkStats.readInt(funInt, function, objMobileInfo, "activeset_ecio");
					mobileQualityInfo.pingStats.neighborsetPsc		= NetworkStats.readInt(funInt, function, objMobileInfo, "neighborset_psc");
					mobileQualityInfo.pingStats.neighborsetRscp		= NetworkStats.readInt(funInt, function, objMobileInfo, "neighborset_rscp");
					mobileQualityInfo.pingStats.neighborsetEcio		= NetworkStats.readInt(funInt, function, objMobileInfo, "neighborset_ecio");
				}else if(mobileQualityInfo.networkName.equalsIgnoreCase("5G") ||
							mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")	){
					
					mobileQualityInfo.webStats.tac		= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_tac");
					mobileQualityInfo.webStats.arfcnDownlink		= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_arfcn_downlink");
					mobileQualityInfo.webStats.earfcnUplink		= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_earfcn_uplink");
					mobileQualityInfo.webStats.ssbIndex			= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_ssb_index");
					mobileQualityInfo.webStats.cellId			= NetworkStats.readLong(funLng, function, objMobileInfo, "nr_cell_id");
					mobileQualityInfo.webStats.rssi			= NetworkStats.readFloat(funFlot, function, objMobileInfo, "nr_rssi");
					mobileQualityInfo.webStats.csiRsrp	= NetworkStats.readFloat(funFlot, function, objMobileInfo, "nr_csi_rsrp");
					mobileQualityInfo.webStats.ssRsrp	= NetworkStats.readFloat(funFlot, function, objMobileInfo, "nr_ss_rsrp");
					mobileQualityInfo.webStats.txPower	= NetworkStats.readFloat(funFlot, function, objMobileInfo, "nr_tx_power");
					mobileQualityInfo.webStats.ri		= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_ri");
					mobileQualityInfo.webStats.cqi		= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_cqi");
					
					// When nr_arfcn_downlink is 0 the "nr_arfcn" key is used, and the same number
					// is copied to the uplink field without conversion.
					if(mobileQualityInfo.webStats.arfcnDownlink == 0 ){
						mobileQualityInfo.webStats.arfcnDownlink   = NetworkStats.readInt(funInt, function, objMobileInfo, "nr_arfcn");
						mobileQualityInfo.webStats.earfcnUplink   = mobileQualityInfo.webStats.arfcnDownlink;
					}
					
					// NR carrier keys: slot 0 uses the primary "nr_" keys, slot 1 the "nr_s_"
					// family, and slots 2 to 4 "nr_sN_" keys, so i = 3 reads "nr_s3_pci",
					// "nr_s3_freq" and "nr_s3_ta". All RSRP, RSRQ and SINR values are read as
					// floats.
					for (int i = 0; i < 5; i++) {
						String nrCaStr;
						String nrPciStr;
						String nrNmrStr;
						String nrRaStr;
						String nrRsrpStr;
						String nrRsrqStr;
						String nrSinrStr;
						String nrBeamStr;
						String nrTaStr;
						if (i == 0) {
							nrCaStr				= "";
							nrPciStr			= "nr_pci";
							nrNmrStr			= "nr_arfcn_downlink";
							nrRaStr				= "nr_bandwidth";
							nrRsrpStr			= "nr_rsrp";
							nrRsrqStr			= "nr_rsrq";
							nrSinrStr			= "nr_sinr";
							nrBeamStr			= "nr_beam_id";
							nrTaStr				= "nr_ta";
							mobileQualityInfo.webStats.cas[i] = 1;
						} else if (i == 1) {
							nrCaStr			= "nr_ca";
							nrPciStr		= "nr_s_pci";
							nrNmrStr		= "nr_s_freq";
							nrRaStr			= "nr_s_bandwidth";
							nrRsrpStr		= "nr_s_rsrp";
							nrRsrqStr		= "nr_s_rsrq";
							nrSinrStr		= "nr_s_sinr";
							nrBeamStr		= "nr_s_beam_id";
							nrTaStr			= "nr_s_ta";
						} else {
							nrCaStr				= "nr_s" + String.valueOf(i) + "_ca";
							nrPciStr			= "nr_s" + String.valueOf(i) + "_pci";
							nrNmrStr			= "nr_s" + String.valueOf(i) + "_freq";
							nrRaStr				= "nr_s" + String.valueOf(i) + "_bandwidth";
							nrRsrpStr			= "nr_s" + String.valueOf(i) + "_rsrp";
							nrRsrqStr			= "nr_s" + String.valueOf(i) + "_rsrq";
							nrSinrStr			= "nr_s" + String.valueOf(i) + "_sinr";
							nrBeamStr			= "nr_s" + String.valueOf(i) + "_beam_id";
							nrTaStr				= "nr_s" + String.valueOf(i) + "_ta";
						}
						if(i != 0){
							mobileQualityInfo.webStats.cas[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrCaStr);
						}
						mobileQualityInfo.webStats.pcis[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrPciStr);
						mobileQualityInfo.webStats.arfcns[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrNmrStr);
						mobileQualityInfo.webStats.bandwidths[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrRaStr);
						mobileQualityInfo.webStats.rsrps[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, nrRsrpStr);
						mobileQualityInfo.webStats.rsrqs[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, nrRsrqStr);
						mobileQualityInfo.webStats.sinrs[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, nrSinrStr);
						mobileQualityInfo.webStats.beams[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrBeamStr);
						mobileQualityInfo.webStats.tas[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrTaStr);
						
						// A primary-cell ARFCN of 0 is replaced by arfcnDownlink, which may itself
						// come from the "nr_arfcn" fallback above, so slot 0 and the summary field
						// agree.
						if(i == 0){
							if(mobileQualityInfo.webStats.arfcns[i] == 0){
								mobileQualityInfo.webStats.arfcns[i] =  mobileQualityInfo.webStats.arfcnDownlink;
							}
						}
						
						// PCI outside the valid NR range is reset
						if(mobileQualityInfo.webStats.pcis[i] < 0 || mobileQualityInfo.webStats.pcis[i] > 1008){
							// Uses the same PCI range check as the map path, so both paths store
							// only PCIs from 0 to 1008.
							mobileQualityInfo.webStats.pcis[i] = 0;
						}
						
					}
					
					mobileQualityInfo.webStats.neighborCount			= NetworkStats.readInt(funInt, function, objMobileInfo, "nr_num_of_neighbor");
					
					// A nonzero "nr_neighborset_pci" selects "nr_neighborset_*" keys with suffixes
					// _2 to _5; otherwise keys are "nr_n1_pci" to "nr_n5_pci", with frequency
					// under "nr_nN_freq".
					boolean bConnect   	= false;
					if(NetworkStats.readInt(funInt, function, objMobileInfo, "nr_neighborset_pci") != 0){
						bConnect = true;
					}
					
					for(int i = 0; i < 5; i++){			
						String nrDefPciStr;
						String nrDefRsrpStr;
						String nrDefSinrStr;
						String nrDefRsrqStr;
						String nrDefFreqStr;
						String nrDefBeamStr;
						if (bConnect == true) {
							if (i == 0) {
								nrDefPciStr			= "nr_neighborset_pci";
								nrDefRsrpStr		= "nr_neighborset_rsrp";
								nrDefRsrqStr		= "nr_neighborset_rsrq";
								nrDefSinrStr		= "nr_neighborset_sinr";
								nrDefFreqStr		= "nr_neighborset_freq";
								nrDefBeamStr		= "nr_neighborset_beam_id";
							} else {
								nrDefPciStr			= "nr_neighborset_pci_" 		+ String.valueOf(i + 1);
								nrDefRsrpStr		= "nr_neighborset_rsrp_" 		+ String.valueOf(i + 1);
								nrDefRsrqStr		= "nr_neighborset_rsrq_" 		+ String.valueOf(i + 1);
								nrDefSinrStr		= "nr_neighborset_sinr_" 		+ String.valueOf(i + 1);
								nrDefFreqStr		= "nr_neighborset_freq_" 		+ String.valueOf(i + 1);
								nrDefBeamStr		= "nr_neighborset_beam_id_" 	+ String.valueOf(i + 1);
							}
						} else {
							nrDefPciStr			= "nr_n" + String.valueOf(i + 1) + "_pci";
							nrDefRsrpStr		= "nr_n" + String.valueOf(i + 1) + "_rsrp";
							nrDefRsrqStr		= "nr_n" + String.valueOf(i + 1) + "_rsrq";
							nrDefSinrStr		= "nr_n" + String.valueOf(i + 1) + "_sinr";
							nrDefFreqStr		= "nr_n" + String.valueOf(i + 1) + "_freq";
							nrDefBeamStr		= "nr_n" + String.valueOf(i + 1) + "_beam_id";
						}
						mobileQualityInfo.webStats.neighborPcis[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrDefPciStr);
						mobileQualityInfo.webStats.neighborRsrps[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, nrDefRsrpStr);
						mobileQualityInfo.webStats.neighborRsrqs[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, nrDefRsrqStr);
						mobileQualityInfo.webStats.neighborSinrs[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, nrDefSinrStr);
						mobileQualityInfo.webStats.neighborFreqs[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrDefFreqStr);
						mobileQualityInfo.webStats.neighborBeams[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, nrDefBeamStr);
					}
					
					// For "ENDC" the LTE keys are read into speedStats as in the LTE branch,
					// except that RSRP and RSRQ are read only as floats and SINR is not limited to
					// the -50 to 50 range.
					if(mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")){
						mobileQualityInfo.speedStats.tac	  = NetworkStats.readInt(funInt, function, objMobileInfo, "tac");
						mobileQualityInfo.speedStats.earfcnDownlink   = NetworkStats.readInt(funInt, function, objMobileInfo, "earfcn_downlink");
						mobileQualityInfo.speedStats.earfcnUplink   = NetworkStats.readInt(funInt, function, objMobileInfo, "earfcn_uplink");
						mobileQualityInfo.speedStats.cellId		  = NetworkStats.readInt(funInt, function, objMobileInfo, "cell_id");
						mobileQualityInfo.speedStats.rssi	  = NetworkStats.readFloat(funFlot, function, objMobileInfo, "rssi");
						mobileQualityInfo.speedStats.txPower		  = NetworkStats.readFloat(funFlot, function, objMobileInfo, "tx_power");
						mobileQualityInfo.speedStats.ri	  = NetworkStats.readInt(funInt, function, objMobileInfo, "ri");
						mobileQualityInfo.speedStats.cqi	  = NetworkStats.readInt(funInt, function, objMobileInfo, "cqi");
						
						if(mobileQualityInfo.speedStats.earfcnDownlink == 0 ){
							mobileQualityInfo.speedStats.earfcnDownlink   = NetworkStats.readInt(funInt, function, objMobileInfo, "earfcn");
							mobileQualityInfo.speedStats.earfcnUplink   = NetworkStats.toProductId(mobileQualityInfo.speedStats.earfcnDownlink);
						}
						
						bConnect   	= false;
						if(NetworkStats.readInt(funInt, function, objMobileInfo, "s_pci") != 0){
							bConnect = true;
						}
						
						for (int i = 0; i < 5; i++) {
							String caStr;
							String pciStr;
							String uarfcnStr;
							String bwToFreqStr;
							String dlRsrpStr;
							String rsrqStr;
							String ulSirStr;
							if (i == 0) {
								caStr = "";
								pciStr = "pci";
								uarfcnStr = bConnect == false ? "earfcn" : "earfcn_downlink";
								bwToFreqStr = "bandwidth";
								dlRsrpStr = "rsrp";
								rsrqStr = "rsrq";
								ulSirStr = "sinr";
								mobileQualityInfo.speedStats.cas[i] = 1;
							} else if (i == 1 && bConnect == true) {
								caStr = "ca";
								pciStr = "s_pci";
								uarfcnStr = "s_freq";
								bwToFreqStr = "s_bandwidth";
								dlRsrpStr = "s_rsrp";
								rsrqStr = "s_rsrq";
								ulSirStr = "s_sinr";
							} else {
								caStr = "s" + String.valueOf(i) + "_ca";
								pciStr = "s" + String.valueOf(i) + "_pci";
								uarfcnStr = "s" + String.valueOf(i) + "_earfcn";
								bwToFreqStr = "s" + String.valueOf(i) + "_bandwidth";
								dlRsrpStr = "s" + String.valueOf(i) + "_rsrp";
								rsrqStr = "s" + String.valueOf(i) + "_rsrq";
								ulSirStr = "s" + String.valueOf(i) + "_sinr";
							}
							if(i != 0){
								mobileQualityInfo.speedStats.cas[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, caStr);
							}
							mobileQualityInfo.speedStats.pcis[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, pciStr);
							mobileQualityInfo.speedStats.earfcns[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, uarfcnStr);
							mobileQualityInfo.speedStats.bandwidths[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, bwToFreqStr);
							mobileQualityInfo.speedStats.rsrps[i]		= NetworkStats.readFloat(funFlot, function, objMobileInfo, dlRsrpStr);
							mobileQualityInfo.speedStats.rsrqs[i]		= NetworkStats.readFloat(funFlot, function, objMobileInfo, rsrqStr);
							mobileQualityInfo.speedStats.sinrs[i]		= NetworkStats.readFloat(funFlot, function, objMobileInfo, ulSirStr);
						}
						
						mobileQualityInfo.speedStats.neighborCount	  = NetworkStats.readInt(funInt, function, objMobileInfo, "num_of_neighbor");
						
						
						bConnect   	= false;
						if(NetworkStats.readInt(funInt, function, objMobileInfo, "neighborset_pci") != 0){
							bConnect = true;
						}
						
						for (int i = 0; i < 5; i++) {
							String pciStr;
							String rsrpStr;
							String rsrqStr;
							String sinrStr;
							String freqStr;
							if (bConnect == true) {
								if (i == 0) {
									pciStr = "neighborset_pci";
									rsrpStr = "neighborset_rsrp";
									rsrqStr = "neighborset_rsrq";
									sinrStr = "neighborset_sinr";
									freqStr = "neighborset_freq";
								} else {
									pciStr = "neighborset_pci_" + String.valueOf(i + 1);
									rsrpStr = "neighborset_rsrp_" + String.valueOf(i + 1);
									rsrqStr = "neighborset_rsrq_" + String.valueOf(i + 1);
									sinrStr = "neighborset_sinr_" + String.valueOf(i + 1);
									freqStr = "neighborset_freq_" + String.valueOf(i + 1);
								}
							} else {
								pciStr = "n" + String.valueOf(i + 1) + "_pci";
								rsrpStr = "n" + String.valueOf(i + 1) + "_rsrp";
								rsrqStr = "n" + String.valueOf(i + 1) + "_rsrq";
								sinrStr = "n" + String.valueOf(i + 1) + "_sinr";
								freqStr = "n" + String.valueOf(i + 1) + "_earfcn";
							}
							mobileQualityInfo.speedStats.neighborPcis[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, pciStr);
							mobileQualityInfo.speedStats.neighborRsrps[i]		= NetworkStats.readFloat(funFlot, function, objMobileInfo, rsrpStr);
							mobileQualityInfo.speedStats.neighborRsrqs[i]		= NetworkStats.readFloat(funFlot, function, objMobileInfo, rsrqStr);
							mobileQualityInfo.speedStats.neighborSinrs[i]	= NetworkStats.readFloat(funFlot, function, objMobileInfo, sinrStr);
							mobileQualityInfo.speedStats.neighborFreqs[i]	= NetworkStats.readInt(funInt, function, objMobileInfo, freqStr);
						}
					}
					
				}
			} catch (Exception ef) {
				ef.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing networkName makes getNetworkType's vendor-name checks match nothing, so
			// only the connection type and nrStatus decide its result.
			mobileQualityInfo.networkName = "";
		}
	}
	
	
	/**
	 * Removes whichever listeners exist; the listener fields keep their objects, and nothing
	 * happens if startLocationUpdates has never assigned locationManager.
	 */
	public static void stopLocationUpdates() {
		if (locationManager != null) {
			if (m_networkLocationListener != null) {
				locationManager.removeUpdates(m_networkLocationListener);
			}
			if (m_gpsLocationListener != null) {
				locationManager.removeUpdates(m_gpsLocationListener);
			}
		}
	}
	
	
	
	/**
	 * Subscribes the current listener to signal-strength, cell-location and service-state changes;
	 * any exception, such as a missing permission, is swallowed without a log.
	 */
	public static void registerPhoneStateListener() {
		if (telephonyManager != null) {
			try {
				telephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE);
				Log.d(NetworkInfoHelper.class.getSimpleName(), "registerTelephonyService success");
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Only SecurityException is caught; unregistering a receiver that is not registered makes the
	 * platform throw IllegalArgumentException to the caller, so call this only after
	 * registerNetworkReceiver.
	 */
	public static void unregisterNetworkReceiver(Context p_appContext) {
		try {
			p_appContext.unregisterReceiver(networkStateReceiver);
			Log.d(NetworkInfoHelper.class.getSimpleName(), "removePhoneStateListener");
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Starts a new thread on each call that sends a plain-HTTP GET to a public service returning
	 * the caller's public address as text. Connection and read timeouts are 30000 ms each. Only a
	 * 200 response with a body replaces externalIp, trimmed of whitespace. Failures are logged and
	 * leave the earlier value, so getExternalIp may return "" or an older address until the
	 * request finishes.
	 */
	public static void fetchExternalIp() {
		Thread trd	= new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpParams httpParameters	= new BasicHttpParams();
					HttpClient httpclient		= new DefaultHttpClient(httpParameters);
					HttpParams clientParams		= httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(clientParams, 30000);
					HttpConnectionParams.setSoTimeout(clientParams, 30000);
					
					HttpGet httpget				= new HttpGet("http://ifconfig.me/ip");
					HttpResponse httpresponse	= httpclient.execute(httpget);
					Log.d("@@@", "response:" + httpresponse + ", externalIp:" + externalIp);
					
					HttpEntity httpentity		= httpresponse.getEntity();
					
					if (httpentity != null && httpresponse.getStatusLine().getStatusCode() == 200) {
						externalIp			= EntityUtils.toString(httpentity).trim();
						Log.d("@@@", "entity:" + httpentity + ", externalIp:" + externalIp);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					String err = exception.getMessage();
					ErrorLogger.logError(NetworkInfoHelper.class, 477, "[ExternalIpAddress] " + err, exception);
				}
			}
		});
		trd.start();
	}
	
	/**
	 * Handlers receive message 144 from the connectivity receiver and the service-state callback;
	 * passing null stops delivery to that slot.
	 */
	public static void setLocationHandler(Handler messageHandler) {
		locationHandler = messageHandler;
	}
	
	public static void setConnectionHandler(Handler messageHandler) {
		connectionHandler = messageHandler;
	}

	public static void setServiceHandler(Handler messageHandler) {
		serviceHandler = messageHandler;
	}
	
	/**
	 * Does nothing once both a network and a GPS fix are known. Otherwise it removes any old
	 * listeners, then, for each provider still without a fix, registers a fresh listener for
	 * updates every 5000 ms or 1 m and seeds the fix from the provider's last-known location. A
	 * provider whose cached fix is found keeps its listener running, and the next call returns
	 * early only when both fixes are set.
	 */
	public static void startLocationUpdates(Context p_appContext) {
		if (lastNetworkLocation == null || lastGpsLocation == null) {
			stopLocationUpdates();
			try {
				locationManager 		= (LocationManager) p_appContext.getSystemService(Context.LOCATION_SERVICE);
				
				Criteria criteria 		= new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				
				
				// The Criteria object only feeds this log line; the requests below name the
				// "network" and "gps" providers directly.
				Log.d("Location", "provider : " + locationManager.getBestProvider(criteria, true));
				
				if (lastNetworkLocation == null) {
					m_networkLocationListener = new NetworkLocationListener();
					try {
						// Updates are requested before the last-known fix is read, so the listener
						// keeps refreshing the fix even when a cached one is returned straight
						// away.
						locationManager.requestLocationUpdates("network", 5000L, 1.0F, m_networkLocationListener);
						lastNetworkLocation = locationManager.getLastKnownLocation("network");
						if(lastNetworkLocation != null){
							Log.d("Location", "mLocation : " + lastNetworkLocation.getLatitude() + " / " + lastNetworkLocation.getLongitude());	
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (lastGpsLocation == null) {
					// Each provider has its own try block, so a missing permission or provider for
					// one does not skip registration of the other.
					try {
						m_gpsLocationListener = new GpsLocationListener();
						locationManager.requestLocationUpdates("gps", 5000L, 1.0F, m_gpsLocationListener);
						lastGpsLocation = locationManager.getLastKnownLocation("gps");
						if(lastGpsLocation != null){
							Log.d("Location", "mGpsLocation1 : " + lastGpsLocation.getLatitude() + " / " + lastGpsLocation.getLongitude());	
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				String err = e.getMessage();
				ErrorLogger.logError(NetworkInfoHelper.class, 297, "[GPS info] " + err, e);
			}
		}
	}
	
	/**
	 * Order matters: the context and TelephonyManager are stored first, the NR error cache is
	 * reset, and the old listener is removed while its reference still exists, before a new one is
	 * created and registered. On the first call the old listener is null, and any exception from
	 * listen is swallowed by unregisterPhoneStateListener.
	 */
	public static void init(Context p_appContext) {
		try {
			appContext = p_appContext;
			telephonyManager	= (TelephonyManager) p_appContext.getSystemService(Context.TELEPHONY_SERVICE);
			cachedNrStatus = 0;

			unregisterPhoneStateListener();
			m_PhoneStateListener = new TelephonyStateListener();
			registerPhoneStateListener();
		} catch (Exception e) {
			e.printStackTrace();
			String err = e.getMessage();
			ErrorLogger.logError(NetworkInfoHelper.class, 112, "[Telephony] " + err, e);
		}
	}
	
	/**
	 * Passing LISTEN_NONE with the current listener ends all its subscriptions; exceptions are
	 * swallowed silently.
	 */
	public static void unregisterPhoneStateListener() {
		if (telephonyManager != null) {
			try {
				telephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
				Log.d(NetworkInfoHelper.class.getSimpleName(), "unRegisterTelephonyService success");
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Registers the shared receiver for connectivity changes; pair each call with
	 * unregisterNetworkReceiver on the same context.
	 */
	public static void registerNetworkReceiver(Context p_appContext) {
		try {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			p_appContext.registerReceiver(networkStateReceiver, intentFilter);
			Log.d(NetworkInfoHelper.class.getSimpleName(), "addPhoneStateListener");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String intToIp(int i) {
		String sRet = "";
		try {
			sRet = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		} catch (Exception e) {
			e.printStackTrace();
			String err = e.getMessage();
			ErrorLogger.logError(NetworkInfoHelper.class, 486, err, e);
		}
		return sRet;
	}
	
	/**
	 * Prefers the GPS fix, then the network fix, and asks a Korean-locale Geocoder for at most one
	 * address. Any exception, such as no geocoder service or a null address line, is printed, and
	 * the method returns the address kept from before, which is null if no lookup has ever
	 * succeeded.
	 */
	public static Address getGeocodedAddress(Context context) {
		try {
			List<Address> listAddress;
			int addressCount = 0;
			
			Geocoder geocoder = new Geocoder(context, Locale.KOREAN);
			Location location = NetworkInfoHelper.lastGpsLocation != null ? NetworkInfoHelper.lastGpsLocation : (
										lastNetworkLocation != null ? 	lastNetworkLocation :	null);
			if(location != null){					
				listAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if(listAddress != null){
					// keep the most detailed address line
					for(int i = 0; i < listAddress.size(); i++){
						// addressCount restarts at 0 on each call and split always gives at least
						// one part, so any result found replaces the stored address; among several
						// results the one with more space-separated words wins, and on a tie the
						// earlier one stays.
						String[] strAddress = listAddress.get(i).getAddressLine(0).split(" ");
						if(strAddress.length > addressCount){
							addressCount = strAddress.length;
							lastAddress = listAddress.get(i);
						}
					}	
				}
				Log.d("location", "addressline : " + lastAddress.getAddressLine(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastAddress;
	}
	
	/**
	 * Returns the CDMA base station ID or the GSM cell ID, and 0 for other location types, for a
	 * missing TelephonyManager (the NullPointerException is caught) or for a permission failure.
	 * The GSM value can be -1 when the platform does not know the cell.
	 */
	public static int getCellId() {
		int iCellId = 0;
		try {
			if(telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
				CdmaCellLocation cellLocation = (CdmaCellLocation)telephonyManager.getCellLocation(); 
				if (cellLocation != null) {
					iCellId = cellLocation.getBaseStationId();
				}
			} else if(telephonyManager.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
				if (cellLocation != null) {
					iCellId = cellLocation.getCid();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCellId;		
	}
	
	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}
	
	/**
	 * Uses the property-based serial unless it is empty or equals "unknown" in any letter case, in
	 * which case it tries Settings.Secure.ANDROID_ID. That fallback needs init to have set
	 * appContext; if it throws, the empty or "unknown" serial is returned.
	 */
	public static String getDeviceId() {
		String deviceId = "";
		deviceId = getSerialNumber();
		if (deviceId.equals("") || deviceId.toLowerCase().equals("unknown")) {
			try {
				deviceId = android.provider.Settings.Secure.getString(appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(NetworkInfoHelper.class.getSimpleName(), "TEST deviceId : " + deviceId);
		return deviceId;
	}
	
	public static String getExternalIp() {
		return externalIp;
	}

	// service provider code
	public static String getOperatorId() {
		// Delegates to getSimOperatorCode, so it returns "" until init has set the
		// TelephonyManager.
		return NetworkInfoHelper.getSimOperatorCode();
	}
	
	/**
	 * Keeps overwriting the result, so it returns the last non-loopback IPv4 address in interface
	 * enumeration order; with several networks up, which one wins depends on that order. It
	 * returns "" when none is found or enumeration fails.
	 */
	public static String getIpv4Address() {
		String ipvAddr = "";
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						ipvAddr = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			ErrorLogger.logError(NetworkInfoHelper.class, 444, e.getMessage(), e);
		}
		return ipvAddr;
	}
	
	/**
	 * Prefers the GPS fix and falls back to the network fix; returns null until either listener or
	 * startLocationUpdates has stored one.
	 */
	public static Location getLastLocation() {
		return (lastGpsLocation != null) ? lastGpsLocation : lastNetworkLocation;
	}
	
	public static List getCellList() {
		return cellList;
	}
	
	public static String getModel(){
		return Build.MODEL;
	}
	
	
	/**
	 * Refreshes nrStatus and, on models named "SM-...", reloads the vendor quality data before
	 * deciding. The first step uses only the active connection: mobile gives "LTE" if the subtype
	 * name contains "LTE", otherwise "3G", and nrStatus 3 turns either into "5G"; Wi-Fi gives
	 * "WiFi"; no network or other types stay "none". The vendor networkName can then override a
	 * mobile result, as traced below.
	 */
	public static String getNetworkType(Context p_appContext) {
		String strRet = "none";
		nrStatus = NetworkInfoHelper.getNrStatus(p_appContext);
		
		if(Build.MODEL.startsWith("SM-")){
			loadMobileQualityInfo(p_appContext);
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) p_appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				switch (info.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					if (info.getSubtypeName().contains("LTE")) {
						strRet = "LTE";
					} else {
						strRet = "3G";
					}
					if (nrStatus == 3) {
						strRet = "5G";
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					strRet = "WiFi";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String err = e.getMessage();
			ErrorLogger.logError(NetworkInfoHelper.class, 112, "[networkType] " + err, e);
		}

		String sNet = mobileQualityInfo.networkName;
		try {
			// If the vendor reports "LTE" while nrStatus is 3, the result goes back to "LTE". For
			// example an LTE subtype with nrStatus 3 first becomes "5G", then "LTE" here.
			if (!strRet.equals("WiFi") && !strRet.equals("none")) {
				if (sNet.equalsIgnoreCase("LTE")){
					if(nrStatus == 3){
						strRet = "LTE";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!strRet.equals("WiFi") && !strRet.equals("none")) {
				// If the vendor reports "5G" or "ENDC" while nrStatus is not 3, the result becomes
				// "5G". For example nrStatus 2 with vendor "ENDC" changes "LTE" to "5G". On models
				// not named "SM-", networkName is whatever an earlier load left.
				if (sNet.equalsIgnoreCase("5G") ||  sNet.equalsIgnoreCase("ENDC")){
					if(nrStatus != 3){
						strRet = "5G";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strRet;
	}
	
	/**
	 * Maps the string from getNetworkType to a number: "3G" gives 1, "WiFi" 2, "LTE" 3, "LTE-A" 4,
	 * "5G" 5, and anything else, including "none", gives 0. Each call repeats all of
	 * getNetworkType's work and side effects.
	 */
	public static int getNetworkTypeCode(Context p_appContext) {
		String ntype = getNetworkType(p_appContext);
		if (ntype.equals("3G"))
			return 1;
		if (ntype.equals("WiFi"))
			return 2;
		if (ntype.equals("LTE"))
			return 3;
		if (ntype.equals("LTE-A"))
			return 4;
		if (ntype.equals("5G"))
			return 5;
		return 0;
	}
	
	/**
	 * Returns 3 for NR connected, 2 for not restricted, 1 for restricted, -1 for none and 0 when
	 * nothing is found. -3 to -6 mean reflection failed while fetching the ServiceState, -7 to -10
	 * mean it failed while reading it, and -11 means the SDK is below 28. Runtime exceptions other
	 * than the four caught types propagate to the caller.
	 */
	public static int getNrStatus(Context p_appContext) {
		// error codes below -2 are cached and returned directly
		if (cachedNrStatus < -2)
			return cachedNrStatus;
		// On these releases -11 is cached, so only the first call after init checks the version.
		if (Build.VERSION.SDK_INT < 28) {
			cachedNrStatus = -11;
			return -11;
		}
		int statusRet = 0;
		String dumpStr = "";
		Object telResponse = null;
		boolean isDataSpecificRegistrationInfo = false;
		boolean isToString = true;
		try {
			TelephonyManager tm = (TelephonyManager) p_appContext.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> classNew = Class.forName(tm.getClass().getName());
			Method method = classNew.getDeclaredMethod("getServiceState");
			telResponse = method.invoke(tm);
		} catch (ClassNotFoundException e) {
			statusRet = -3;
		} catch (NoSuchMethodException e) {
			statusRet = -4;
		} catch (IllegalAccessException e) {
			statusRet = -5;
		} catch (InvocationTargetException e) {
			statusRet = -6;
		}
		// A null ServiceState with no exception leaves the result at 0, meaning unknown.
		if (telResponse != null) {
			int sdkInt = android.os.Build.VERSION.SDK_INT;
			try {
				if (sdkInt >= Build.VERSION_CODES.Q) {
					// the NR state is parsed from the ServiceState dump
					Class<?> c = Class.forName(telResponse.getClass().getName());
					Method method2 = c.getDeclaredMethod("toString");
					method2.setAccessible(true);
					dumpStr = (String) method2.invoke(telResponse);
					Log.d("getNrStatus", "dumpString : " + dumpStr);
					// Example trace: for a dump containing "DataSpecificRegistrationInfo :{ ...
					// nrState=CONNECTED }]", sMid runs from that marker to the next "]", and the
					// state text starts 8 characters after "nrState=" (the length of that prefix)
					// and ends at the next "}". "CONNECTED" gives 3. "NOT_RESTRICTED" is tested
					// before "RESTRICTED" because the latter is contained in the former.
					int idx = dumpStr.indexOf("DataSpecificRegistrationInfo");
					if (idx > -1) {
						int idxEnd = dumpStr.indexOf("]", idx);
						String sMid = idxEnd > idx ? dumpStr.substring(idx, idxEnd) : dumpStr.substring(idx);
						idx = sMid.indexOf("nrState=");
						if (idx > -1) {
							idxEnd = sMid.indexOf("}", idx);
							String sNrState = idxEnd > idx ? sMid.substring(idx + 8, idxEnd) : sMid
									.substring(idx + 8);
							if (sNrState.contains("CONNECTED")) {
								statusRet = 3;
							} else if (sNrState.contains("NOT_RESTRICTED")) {
								statusRet = 2;
							} else if (sNrState.contains("RESTRICTED")) {
								statusRet = 1;
							} else if (sNrState.contains("NONE")) {
								statusRet = -1;
							} else if (sNrState.contains("****")) {
								isDataSpecificRegistrationInfo = true;
							}
						}
						// When the state text is masked with asterisks, NR is reported as
						// connected (3) if the block contains "isNrAvailable = true" or the whole
						// dump contains the literal "getRilDataRadioTechnology=20"; otherwise the
						// result stays 0.
						if (isDataSpecificRegistrationInfo) {
							isDataSpecificRegistrationInfo = sMid.contains("isNrAvailable = true");
							if (isDataSpecificRegistrationInfo) {
								statusRet = 3;
							} else {
								isToString = dumpStr.contains("getRilDataRadioTechnology=20");
								if (isToString)
									statusRet = 3;
							}
						}
					}
				} else {
					// Before SDK 29 the hidden getNrStatus method of the ServiceState's class is
					// called and its value returned unchanged, with null treated as 0.
					Class<?> c = Class.forName(telResponse.getClass().getName());
					Method method2 = c.getDeclaredMethod("getNrStatus");
					method2.setAccessible(true);
					Integer number = (Integer) method2.invoke(telResponse);
					statusRet = number != null ? number.intValue() : 0;
				}
			} catch (ClassNotFoundException e) {
				statusRet = -7;
			} catch (NoSuchMethodException e) {
				statusRet = -8;
			} catch (IllegalAccessException e) {
				statusRet = -9;
			} catch (InvocationTargetException e) {
				statusRet = -10;
			}
		}
		// Only reflection failures are cached, so ordinary states, including -1 and 0, are
		// computed again on every call.
		if (statusRet < -2)
			cachedNrStatus = statusRet;
		Log.d("NR__STATUS", "GetNR__STATUS : " + nrStatus);
		return statusRet;
	}
	
	
	/**
	 * Prefers the SIM operator code and falls back to the registered network's operator code when
	 * the SIM code is empty; returns "" before init.
	 */
	public static String getSimOperatorCode() {
		String sRet = "";
		if (telephonyManager != null) {
			sRet = telephonyManager.getSimOperator();
			if (sRet.length() <= 0) {
				sRet = telephonyManager.getNetworkOperator();
			}
		}
		return sRet;
	}
	
	/**
	 * Prefers the SIM operator name, falls back to the network operator name when it is empty, and
	 * rewrites a name containing one branded marker to the two-letter prefix getOperatorType
	 * checks first.
	 */
	public static String getSimOperatorName() {
		String sRet	= "";
		if (telephonyManager != null) {
			sRet = telephonyManager.getSimOperatorName();
			sRet = sRet.length() > 0 ? sRet : telephonyManager.getNetworkOperatorName();
		}
		if (sRet.contains("olleh")) {
			sRet = "KT";
		}
		return sRet;
	}
	
	/**
	 * Bridges telephony callbacks into the shared static fields; only the service-state callback
	 * notifies the handlers, while cell location and signal strength are stored without notice.
	 */
	private static class TelephonyStateListener extends PhoneStateListener {
		TelephonyStateListener() {
			super();
		}
		
		@Override
		public void onCellLocationChanged(CellLocation p_cellLocation){
			cellLocation = p_cellLocation;
		}
		
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);
			Log.d(NetworkInfoHelper.class.getSimpleName(), "onServiceStateChanged");
			// Recomputes nrStatus from appContext, which init sets before this listener is
			// registered, then notifies each set handler with the same message 144 that the
			// connectivity receiver uses.
			nrStatus = getNrStatus(appContext);
			
			if(connectionHandler != null){
				connectionHandler.sendEmptyMessage(144);
			}
			if(serviceHandler != null){
				serviceHandler.sendEmptyMessage(144);
			}
			if(locationHandler != null){
				locationHandler.sendEmptyMessage(144);
			}
		}
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength strength) {
			super.onSignalStrengthsChanged(strength);
			signalStrength = strength;
		}
	}
	
	/**
	 * Keeps lastNetworkLocation current from delivered fixes, from provider re-enable and from the
	 * AVAILABLE status; disabling the provider keeps the last fix.
	 */
	private static class NetworkLocationListener implements LocationListener {
		NetworkLocationListener() {
			super();
		}
		
		@Override
		public void onLocationChanged(Location location) {
			lastNetworkLocation = location;
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			try {
				// Assigns even when the provider has no cached fix, so the field can become null,
				// which makes the next startLocationUpdates call register again.
				lastNetworkLocation = locationManager.getLastKnownLocation(provider);
			}catch (SecurityException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only the AVAILABLE status refreshes the fix; the early return skips the error
			// printing, which runs only when the last-known lookup threw.
			if (status == LocationProvider.AVAILABLE) {
				Exception error;
				try {
					lastNetworkLocation = locationManager.getLastKnownLocation(provider);
					return;
				} catch (SecurityException e) {
					error = e;
				} catch (Exception e) {
					error = e;
				}
				try {
					error.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					String err = e.getMessage();
					ErrorLogger.logError(NetworkInfoHelper.class, 345, "[Location] " + err, e);
				}
			}
		}
		
	}
	

	/**
	 * Same role as NetworkLocationListener for the GPS fix, which getLastLocation and
	 * getGeocodedAddress prefer over the network fix.
	 */
	private static class GpsLocationListener implements LocationListener {
		GpsLocationListener() {
			super();
		}
		
		@Override
		public void onLocationChanged(Location location) {
			lastGpsLocation = location;
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			try {
				// The field is assigned before the log line dereferences it, so a null last-known
				// fix clears lastGpsLocation, and the NullPointerException from logging is caught
				// below.
				lastGpsLocation = locationManager.getLastKnownLocation(provider);
				Log.d("Location", "mGpsLocation2 : " + lastGpsLocation.getLatitude() + " / " + lastGpsLocation.getLongitude());
			}catch (SecurityException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.AVAILABLE) {
				Exception error;
				try {
					// As in onProviderEnabled, a null last-known fix is stored before the log
					// throws; the exception is then printed through the error path instead of
					// returning early.
					lastGpsLocation = locationManager.getLastKnownLocation(provider);
					Log.d("Location", "mGpsLocation3 : " + lastGpsLocation.getLatitude() + " / " + lastGpsLocation.getLongitude());
					return;
				} catch (SecurityException e) {
					error = e;
				} catch (Exception e) {
					error = e;
				}
				try {
					error.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					String err = e.getMessage();
					ErrorLogger.logError(NetworkInfoHelper.class, 345, "[Location] " + err, e);
				}
			}
		}
		
	}

}
