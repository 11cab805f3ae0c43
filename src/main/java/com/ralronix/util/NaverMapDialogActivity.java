/*
 * Displays a map centred on the device's last known location, with a plain marker there and two
 * labelled markers for the download and upload strings received as intent extras. The map view is
 * created in onCreate and each activity lifecycle callback is forwarded to it. The map itself
 * arrives later in onMapReady, which sets center and builds the markers. Because the side markers
 * sit a zoom-dependent number of screen pixels left and right of the centre, a camera-idle
 * listener recomputes their coordinates through updateMarkers. Back is swallowed on its first
 * press, so the close and confirm buttons end the screen.
 */
package com.ralronix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.Projection;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.OverlayImage;
import com.ralronix.main.R;

public class NaverMapDialogActivity extends Activity implements OnMapReadyCallback{
	private static final String TAG = NaverMapDialogActivity.class.getSimpleName();
	private final int radius = 2500;
	private String downloadSpeed;
	private String uploadSpeed;
	private Marker downloadMarker;
	private Marker uploadMarker;
	/**
	 * center is set in onMapReady and read by updateMarkers. It stays null until the map is ready,
	 * which is why the refresh listener is registered only at the end of onMapReady.
	 */
	private LatLng center;

	private MapView mapView;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		NetworkSpeedUtils.limitFontSize(getApplicationContext(), this.getResources().getConfiguration());

		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		// These are the same extra keys the result dialog uses when it starts this screen, and the
		// strings are shown on the markers unchanged.
		downloadSpeed = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD");
		uploadSpeed = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_UPLOAD");
		setContentView(R.layout.dialog_naver_map);

		mapView = (MapView) findViewById(R.id.map_view);
		// The map view follows this activity's lifecycle, as the map SDK asks.
		mapView.onCreate(savedInstanceState);
		// onMapReady is called later, so no centre or marker exists yet when onCreate returns.
		mapView.getMapAsync(this);
		Button closeButton = (Button) findViewById(R.id.button_close);
		closeButton.setOnClickListener(this::onCloseClick);
		Button confirmButton = (Button) findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this::onConfirmClick);
		// The launching intent is handed back as the OK result, as the result dialog does.
		setResult(Activity.RESULT_OK, intent);
	}

	private void onCloseClick(View view) {
		finish();
	}

	private void onConfirmClick(View view) {
		finish();
	}

	/**
	 * This is the camera-idle entry point, and it only delegates to updateMarkers.
	 */
	private void refreshMarkers(NaverMap map) {
		updateMarkers(map);
	}

	private void updateMarkers(NaverMap map) {
		Projection projection = map.getProjection();
		PointF centerPixel = projection.toScreenLocation(center);

		// The pixel offset shrinks as the zoom grows. At zoom 16 it is 2500 / 16 = 156.25,
		// truncated to 156, so each marker is placed 156 px left or right of the centre on screen
		// and then converted back to coordinates.
		int radiusOffset = (int) (2500 / map.getCameraPosition().zoom);
		int radiusOffsetPixel = radiusOffset;

		LatLng moveTo = projection.fromScreenLocation(new PointF(centerPixel.x - radiusOffsetPixel, centerPixel.y));
		LatLng moveTo2 = projection.fromScreenLocation(new PointF(centerPixel.x + radiusOffsetPixel, centerPixel.y));
		// Only the positions change here; the icons set in onMapReady are kept.
		downloadMarker.setPosition(moveTo);
		downloadMarker.setMap(map);

		uploadMarker.setPosition(moveTo2);
		uploadMarker.setMap(map);
	}

	@Override
	public void onMapReady(NaverMap naverMap) {
		// Both the camera and the plain marker use this location, and its coordinates become
		// center, the anchor for every later marker update.
		Location location = NetworkInfoHelper.getLastLocation();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		naverMap.moveCamera(CameraUpdate.scrollTo(new LatLng(latitude, longitude)));

		Marker marker = new Marker();
		center = new LatLng(latitude, longitude);
		marker.setPosition(center);
		marker.setMap(naverMap);

		downloadMarker = new Marker();
		uploadMarker = new Marker();

		Projection projection = naverMap.getProjection();
		PointF centerPixel = projection.toScreenLocation(center);

		int radiusOffset = (int) (2500 / naverMap.getCameraPosition().zoom);
		int radiusOffsetPixel = radiusOffset;

		LatLng moveTo1 = projection.fromScreenLocation(new PointF(centerPixel.x - radiusOffsetPixel, centerPixel.y));
		LatLng moveTo2 = projection.fromScreenLocation(new PointF(centerPixel.x + radiusOffsetPixel, centerPixel.y));

		// Each label is a separately inflated view with no parent, turned into the marker icon.
		// Only the background colour and the texts differ between download and upload.
		View downloadInfoView = LayoutInflater.from(NaverMapDialogActivity.this).inflate(R.layout.result_test_location_info, null);
		LinearLayout downloadLL = (LinearLayout) downloadInfoView.findViewById(R.id.ll_container);
		downloadLL.setBackgroundResource(R.color.blue_1);
		TextView tvDownloadTitle = (TextView) downloadInfoView.findViewById(R.id.tv_title);
		tvDownloadTitle.setText(R.string.Download);
		TextView tvDownloadSpeed = (TextView) downloadInfoView.findViewById(R.id.tv_speed);
		tvDownloadSpeed.setText(downloadSpeed);
		downloadMarker.setPosition(moveTo1);
		downloadMarker.setIcon(OverlayImage.fromView(downloadInfoView));
		downloadMarker.setMap(naverMap);

		View uploadInfoView = LayoutInflater.from(NaverMapDialogActivity.this).inflate(R.layout.result_test_location_info, null);
		LinearLayout uploadLL = (LinearLayout) uploadInfoView.findViewById(R.id.ll_container);
		uploadLL.setBackgroundResource(R.color.purple);
		TextView tvUploadTitle = (TextView) uploadInfoView.findViewById(R.id.tv_title);
		tvUploadTitle.setText(R.string.Upload);
		TextView tvUploadSpeed = (TextView) uploadInfoView.findViewById(R.id.tv_speed);
		tvUploadSpeed.setText(uploadSpeed);
		uploadMarker.setPosition(moveTo2);
		uploadMarker.setIcon(OverlayImage.fromView(uploadInfoView));
		uploadMarker.setMap(naverMap);
		// The listener is registered last, after both markers exist, so every camera stop,
		// including after a zoom, re-runs the offset calculation for the new zoom level.
		naverMap.addOnCameraIdleListener(() -> this.refreshMarkers(naverMap));
	}

	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// Teardown callbacks notify the map view before calling super, while startup callbacks
		// notify it after, mirroring the activity's own order.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		mapView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		Log.d(TAG, "onKeyDown:"+keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}
}
