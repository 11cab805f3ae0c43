/*
 * Shows details of the current Wi-Fi connection and draws nearby access points as arcs over a
 * channel axis. onResume posts to refreshHandler, which fills the connection fields, and then
 * registers WifiScanReceiver and starts a scan. Each scan-results broadcast rebuilds accessPoints
 * as AccessPointInfo entries, starts the next scan, refreshes the text fields and invalidates
 * WifiGraphView. WifiGraphView's onDraw turns each entry's frequency and level into an arc.
 * onPause unregisters the receiver, which ends the scan-and-redraw cycle.
 */
package com.ralronix.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.speedtest.NetworkInfoHelper;

import com.ralronix.main.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RFInfoActivity extends Activity {
	private TextView networkType = null;
	private TextView ipAddress = null;
	private TextView latitude = null;
	private TextView longitude = null;
	private TextView bssid = null;
	private TextView ssid = null;
	private TextView rssi = null;
	private TextView macAddress = null;
	private TextView supplicantState = null;
	private Button backButton = null;
	private LinearLayout channelLayout = null;
	private ImageView channelGraph = null;
	private WifiManager wifiManager = null;
	private WifiScanReceiver scanReceiver = null;
	private List scanResults = null;
	/**
	 * Row i holds a frequency range {low, high} in the units of ScanResult.frequency (MHz), and
	 * channelSpan tests an access point's frequency against every row. Row 0 is {0, 0}, so real
	 * ranges start at row 1.
	 */
	private int[][] channelFrequencies = { { 0, 0 },
			{ 2401, 2423 },
			{ 2406, 2428 },
			{ 2411, 2433 },
			{ 2416, 2438 },
			{ 2421, 2443 },
			{ 2426, 2448 },
			{ 2431, 2453 },
			{ 2436, 2458 },
			{ 2441, 2463 },
			{ 2446, 2468 },
			{ 2451, 2473 },
			{ 2456, 2478 },
			{ 2461, 2483 },
			{ 2473, 2495 } };
	
	/**
	 * Ten RGB triples, handed out by scan-result position modulo 10. The eleventh access point in
	 * a scan therefore reuses the first color.
	 */
	private int[][] channelColors = {
            {255,0,0},
            {255,140,0},  
            {186,85,211},
            {147,112,219},
            {106,90,205},
            {50, 205, 50},
            {0, 128, 128},
            {70, 130, 180},
            {65, 105, 225},
            {112, 128, 144}
            };

	private final int sweepAngle = 180;
	private static Handler refreshHandler;
	/**
	 * Shared between the scan receiver, which clears and refills it, and WifiGraphView.onDraw,
	 * which reads it. The receiver is registered without a handler and onDraw is a view callback,
	 * so both run on the main thread.
	 */
	private ArrayList accessPoints = new ArrayList();

	/**
	 * Fills the connection fields from NetworkInfoHelper. When getWifiInfo returns null, the
	 * BSSID, SSID, RSSI, MAC and state fields keep their previous text. It runs from
	 * refreshHandler on resume and after each scan result.
	 */
	private void refreshWifiInfo() {
		try {
			Context applicationContext = getApplicationContext();
			WifiInfo accessPoint;
			// wifi 액세스
			String wifiUpDown = "none";
			wifiUpDown = NetworkInfoHelper
					.getNetworkType(applicationContext);
			networkType.setText(wifiUpDown);
			ipAddress.setText(NetworkInfoHelper.getIpv4Address());

			accessPoint = NetworkInfoHelper
					.getWifiInfo(applicationContext);
			if (accessPoint != null) {
			    bssid.setText(accessPoint.getBSSID());
				ssid.setText(accessPoint.getSSID());
				rssi.setText(accessPoint.getRssi() + " dBm");
				macAddress.setText(accessPoint.getMacAddress());
				supplicantState.setText(accessPoint.getSupplicantState()
						.name());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One scanned access point: its name, its clamped signal level, its frequency, the channel
	 * rows its frequency falls in, and the paint used to draw it.
	 */
	private class AccessPointInfo {
		public String ssid = "";
		public int level = 0;
		public int firstChannel = 0;
		public int lastChannel = 0;
		public int frequency = 0;
		public Paint paint = new Paint();
		
		AccessPointInfo() {			
		}
		
		/**
		 * Checks every row of channelFrequencies and records the first and last rows whose range
		 * contains frequency, then returns the distance between them. For 2437, rows 4 (2416-2438)
		 * through 8 (2436-2458) match, so firstChannel is 4, lastChannel is 8 and the span is 4. A
		 * frequency outside every row leaves both at 0, giving a span of 0. firstChannel is set
		 * only while it is still 0, so the repeated calls from onDraw keep the first row found.
		 */
		public int channelSpan() {
			
			for(int i=0; i<channelFrequencies.length; i++) {
				if(channelFrequencies[i][0] <= frequency && channelFrequencies[i][1] >= frequency) {
					if(firstChannel == 0) 
						firstChannel = i;
					
					lastChannel = i;
				}
			}
			
			return lastChannel - firstChannel;
		}		
		
		public Paint getPaint() {
			paint.setFlags(33);
			return paint;
		}
		/**
		 * Sets the ARGB color on this entry's own paint. The receiver passes alpha 50, so the arcs
		 * are filled translucently.
		 */
		public void setColor(int alpha, int rgbRed, int rgbGreen, int rgbBlue) {
			paint.setARGB(alpha, rgbRed, rgbGreen, rgbBlue);
		}
	}

	/**
	 * Graph view that is created and added to the channel layout at runtime. It keeps its own size
	 * from onSizeChanged because onDraw scales every coordinate from width and height.
	 */
	private class WifiGraphView extends ImageView {

		RectF arcRect = null;
		Paint paint = null;
		private Rect barRect = null;
		private int width = 0;
		private int height = 0;

		public WifiGraphView(Context c) {
			super(c);
			setBackgroundResource(R.drawable.setting_rf_graph);

			arcRect = new RectF();
			paint = new Paint();
			
			barRect = new Rect();
		}

		/**
		 * Maps each access point to a rectangle. Horizontally, channel rows are multiplied by one
		 * fourteenth of the width and offset by one twenty-fifth; vertically, a stronger level
		 * raises the top. With width 700 and height 190, icon_left is 28, onebarwidth is 50 and
		 * leveloffset is 2.0. An entry on rows 4 to 8 at -50 dBm then gets left 228, right 428,
		 * top 165 - 100 = 65 and bottom 330 - 55 = 275.
		 */
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			int icon_left = width / 25;
			int icon_bottom = (int) (height * 1.74);
			int padding = 10;
			int onebarwidth = width / 14;
			float leveloffset = ((height / 9.5f) )/ 10;

			Iterator iter = accessPoints.iterator();
			AccessPointInfo ap = null;
			while(iter.hasNext()) {
				ap = (AccessPointInfo) iter.next();
				ap.channelSpan();
							
				barRect.left = icon_left + (ap.firstChannel * onebarwidth);
				barRect.top = (icon_bottom / 2) - (int) ((ap.level + 100) * leveloffset) ;
				barRect.right = barRect.left + ((ap.lastChannel - ap.firstChannel) * onebarwidth);
				barRect.bottom = icon_bottom - (barRect.top - padding);
				
				
				// Skips entries of zero width. This covers every frequency matched by only one row
				// or by none.
				if(barRect.left < icon_left || barRect.left == barRect.right) 
					continue;

				arcRect.set(barRect);
				// Copies the entry's paint into the shared paint, which also resets the stroke
				// style left by the previous entry. Each arc is therefore filled first.
				paint.set(ap.getPaint());
				
				float startx = arcRect.left;
				float starty = arcRect.top;
				startx += (arcRect.right - arcRect.left) / 2;
				
				// Moves the label left by three pixels per character, as a rough centering over
				// the arc.
				startx = startx - (ap.ssid.length() * 3);
				// Draws the upper half of the oval with the translucent fill first, then the name
				// and a three-pixel outline at alpha 200.
				canvas.drawArc(arcRect, 180, 180, false, paint);
				paint.setAlpha(200);
				canvas.drawText(ap.ssid, startx, starty, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				canvas.drawArc(arcRect, 180, 180, false, paint);
			}		    	
		}

		/**
		 * Stores the size for onDraw; both values stay 0 until the first layout pass.
		 */
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			width = w;
			height = h;
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	private class WifiScanReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			try {
				String action = intent.getAction();
				// Acts only on scan results. Network-state broadcasts pass the filter but fall
				// into the empty branch.
				if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					scanResults = wifiManager.getScanResults();
					accessPoints.clear();
					
					int colorLength = channelColors.length;
					for (int i = 0; i < scanResults.size(); i++) {
						ScanResult sResult = (ScanResult) scanResults.get(i);
						AccessPointInfo apInfo = new AccessPointInfo();						
						
						apInfo.ssid = sResult.SSID;
						
						int level = sResult.level;
						// Levels below -90 dBm are raised to -90. This keeps (level + 100) in
						// onDraw at 10 or more, so even the weakest entry has a visible height.
						if(level < -90) 
							level = -90;
						
						apInfo.level = level;
						apInfo.frequency = sResult.frequency;

						int index = i % colorLength;
						apInfo.setColor(50, channelColors[index][0], channelColors[index][1], channelColors[index][2]);

						accessPoints.add(apInfo);
					}
					// Requests the next scan at once, so results keep arriving for as long as the
					// receiver is registered.
					wifiManager.startScan();
					refreshWifiInfo();
					channelGraph.invalidate();
				} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public RFInfoActivity() {
		accessPoints = new ArrayList();
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nia_setting_rf_info);

		backButton = ((Button) findViewById(R.id.btnRfBack));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		networkType = ((TextView) findViewById(R.id.tvWifiNetworkType));
		ipAddress = ((TextView) findViewById(R.id.tvWifiIPAddress));
		latitude = ((TextView) findViewById(R.id.tvWifiLatitude));
		longitude = ((TextView) findViewById(R.id.tvWifiLongitude));
		bssid = ((TextView) findViewById(R.id.tvWifiBssid));
		ssid = ((TextView) findViewById(R.id.tvWifiSsid));
		rssi = ((TextView) findViewById(R.id.tvWifiRssi));
		macAddress = ((TextView) findViewById(R.id.tvWifiMacAddr));
		supplicantState = ((TextView) findViewById(R.id.tvWifiSupplicantState));

		channelGraph = new WifiGraphView(this);
		channelLayout = ((LinearLayout) findViewById(R.id.llWifiChannel));
		channelLayout.addView(channelGraph);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        scanReceiver = new WifiScanReceiver();
        
        // Static handler created on the main thread. The message posted from onResume runs
        // refreshWifiInfo there, after onResume returns.
        refreshHandler = new Handler() {
            public void handleMessage(Message message) {
                refreshWifiInfo();
            }
        };
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; without it, scan broadcasts and new scans would
		// continue while the screen is hidden.
		unregisterReceiver(scanReceiver);
	}

	protected void onResume() {
		super.onResume();
		try {
			// Fills the connection fields right away instead of waiting for the first scan
			// broadcast.
			refreshHandler.sendEmptyMessage(0);
			IntentFilter filter = new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(scanReceiver, filter);
		    wifiManager.startScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onStop() {
		super.onStop();
	}
}
