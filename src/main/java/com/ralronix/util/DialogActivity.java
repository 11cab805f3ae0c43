/*
 * Displays the result dialog for a finished measurement, choosing between a speed layout and a web
 * layout from the result-type extra. Everything shown comes from intent extras, from the global
 * serviceType in NetworkSpeedUtils and from the average arrays in AppConfig; no measuring happens
 * here. In speed mode the network type picks one pair of national and nearby averages, and a tap
 * on the comparison area opens NaverMapDialogActivity with the download and upload strings. After
 * the content view is set, adjustLayoutMargin rescales one area's top margin for certain device
 * models. Outside touches and the first Back press are blocked, so the confirm button is what
 * closes it, and the launching intent goes back to the caller as an OK result.
 */
package com.ralronix.util;

import config.AppConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

public class DialogActivity extends Activity {
	private static final String TAG = DialogActivity.class.getSimpleName();
	private TextView titleView = null;
	Button confirmButton;	
	/**
	 * Confirm is the one control wired to finish: both layouts turn off finishing on outside
	 * touch, and onKeyDown swallows the first Back press.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * The download and upload strings are kept in fields so the click handler on the comparison
	 * area can forward them after onCreate has returned. They are only set in speed mode.
	 */
	private String resultType;
	private String downloadValue;
	private String uploadValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) 		
	{
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, because window features cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		NetworkSpeedUtils.limitFontSize(getApplicationContext(), this.getResources().getConfiguration());

		// Passing 0 for both animations makes the dialog appear with no transition.
		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		// Any value other than "SPEED", including a missing extra, selects the web layout in the
		// else branch.
		resultType = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_TYPE");
		String title = null;
		if ("SPEED".equals(resultType)) {
			// Speed 결과 창 
			setContentView(R.layout.nia_speed_dialog);				
			setFinishOnTouchOutside(false);

			ImageView speedType = (ImageView) this.findViewById(R.id.speed_type);
			TextView downloadValue = (TextView) this.findViewById(R.id.download_value);
			TextView uploadValue = (TextView) this.findViewById(R.id.upload_value);
			TextView rttValue = (TextView) this.findViewById(R.id.rtt_value);
			TextView lossValue = (TextView) this.findViewById(R.id.loss_value);

			TextView title_download_average = (TextView) this.findViewById(R.id.title_download_average);
			TextView title_upload_average = (TextView) this.findViewById(R.id.title_upload_average);
			TextView download_average = (TextView) this.findViewById(R.id.download_average);
			TextView upload_average = (TextView) this.findViewById(R.id.upload_average);
			TextView gps_notify1 = (TextView) this.findViewById(R.id.gps_notify1);
			TextView gps_notify2 = (TextView) this.findViewById(R.id.gps_notify2);
			TextView download_average_near = (TextView) this.findViewById(R.id.download_average_near);
			TextView upload_average_near = (TextView) this.findViewById(R.id.upload_average_near);

			String text1 = getResources().getString(R.string.SpeedAverage);			
			String str1;
			// Picks the country word that prefixes the average labels. The same global serviceType
			// later decides whether the comparison area is shown.
			if (NetworkSpeedUtils.serviceType == 410) {
				// 남한
				str1 = getResources().getString(R.string.text_country_name_kor);
			}
			else if (NetworkSpeedUtils.serviceType == 840) {
				// 미국
				str1 = getResources().getString(R.string.text_country_name_usa);
			}
			else if (NetworkSpeedUtils.serviceType == 826) {
				// 영국
				str1 = getResources().getString(R.string.text_country_name_gbr);
			}
			else if (NetworkSpeedUtils.serviceType == 392) {
				// 일본
				str1 = getResources().getString(R.string.text_country_name_jpn);
			}
			else {
				// 없음
				str1 = getResources().getString(R.string.text_country_name_none);
			}

			String refAvg;
			String refUp;
			String refNearAvg;
			Float avgAvg;
			Float avgUp;
			Float avgNearAvg;
			Float avgNearUp;
			String af;
			String nf;
			// This default title only survives when the speed type matches none of the four
			// strings below.
			title = String.format("%s", getResources().getString(R.string.title_speed_test_none));
			String text3 = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_SPEED_TYPE");
			// Each branch takes an adjacent pair from both average arrays, with the even index as
			// download and the odd one as upload: 5G uses 0 and 1, LTE 2 and 3, WiFi 4 and 5, and
			// 3G 6 and 7. The match is case-sensitive, so "wifi" falls to the default branch.
			if (text3.equals("WiFi")) {				
				title = getResources().getString(R.string.title_speed_result_wifi);
				speedType.setImageResource(R.drawable.nia_icon_popup_wifi);
				avgAvg = AppConfig.domesticAvgSpeeds[4];
				avgUp = AppConfig.domesticAvgSpeeds[5];
				avgNearAvg = AppConfig.nearbyAvgSpeeds[4];
				avgNearUp = AppConfig.nearbyAvgSpeeds[5];
				af = String.format("%s WiFi %s", str1, text1);
				nf = "WiFi";
			}
			else if (text3.equals("3G")) {								
				title = getResources().getString(R.string.title_speed_result_3g);
				speedType.setImageResource(R.drawable.nia_icon_popup_3g);
				avgAvg = AppConfig.domesticAvgSpeeds[6];
				avgUp = AppConfig.domesticAvgSpeeds[7];
				avgNearAvg = AppConfig.nearbyAvgSpeeds[6];
				avgNearUp = AppConfig.nearbyAvgSpeeds[7];
				af = String.format("%s 3G %s", str1, text1);
				nf = "3G";
			}
			else if (text3.equals("LTE")) {								
				title = getResources().getString(R.string.title_speed_result_lte);
				speedType.setImageResource(R.drawable.nia_icon_popup_lte);
				avgAvg = AppConfig.domesticAvgSpeeds[2];
				avgUp = AppConfig.domesticAvgSpeeds[3];
				avgNearAvg = AppConfig.nearbyAvgSpeeds[2];
				avgNearUp = AppConfig.nearbyAvgSpeeds[3];
				af = String.format("%s LTE %s", str1, text1);
				nf = "LTE";
			}
			else if (text3.equals("5G")) {								
				title = getResources().getString(R.string.title_speed_result_5g);
				speedType.setImageResource(R.drawable.nia_icon_popup_5g);
				avgAvg = AppConfig.domesticAvgSpeeds[0];
				avgUp = AppConfig.domesticAvgSpeeds[1];
				avgNearAvg = AppConfig.nearbyAvgSpeeds[0];
				avgNearUp = AppConfig.nearbyAvgSpeeds[1];
				af = String.format("%s 5G %s", str1, text1);
				nf = "5G";
			}
			else {
				// default
				speedType.setImageResource(R.drawable.nia_icon_popup_wifi);
				avgAvg = AppConfig.domesticAvgSpeeds[4];
				avgUp = AppConfig.domesticAvgSpeeds[5];
				avgNearAvg = AppConfig.nearbyAvgSpeeds[4];
				avgNearUp = AppConfig.nearbyAvgSpeeds[5];
				af = "";
				nf = "";
			}

			// Formatting uses two decimals in the default locale, so an average of 95.5 becomes
			// "95.50". Only the nearby download string gets " Mbps", because it fills gps_notify2
			// as a line of its own.
			refAvg = String.format("%.2f", avgAvg);
			refUp = String.format("%.2f", avgUp);
			refNearAvg = String.format("%.2f Mbps", avgNearAvg);

			// Measured values are shown exactly as the caller formatted them, and a missing extra
			// leaves the field empty. The download and upload strings are read a second time into
			// the fields for the map dialog.
			downloadValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD"));
			uploadValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_UPLOAD"));
			rttValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_RTT"));
			lossValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_LOSS"));
			this.downloadValue = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD");
			this.uploadValue = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_UPLOAD");

			// For this service type the label becomes the "none" country string and both national
			// averages are blanked. The nearby figures below are not affected.
			if (NetworkSpeedUtils.serviceType == 999) {
				af = String.format("%s", getResources().getString(R.string.text_country_name_none));
				refUp = "";
				refAvg = "";
			}

			title_download_average.setText(af);
			title_upload_average.setText(af);
			download_average.setText(refAvg);
			upload_average.setText(refUp);
			// Nearby figures need both a last known location and a non-zero nearby download
			// average. Otherwise only a fixed notice saying there are no nearby results is
			// written, and the other nearby fields keep their layout defaults.
			if (NetworkInfoHelper.getLastLocation() == null || avgNearAvg.floatValue() == 0.0F) {
				gps_notify1.setText("주변 지역의 측정결과가 없습니다.");
			}
			else {
				gps_notify1.setText(String.format("%s %s %s", getResources().getString(R.string.text_title_notify5), nf, getResources().getString(R.string.text_title_notify6)));
				gps_notify2.setText(refNearAvg);
				download_average_near.setText(String.format("%.2f", avgNearAvg));
				upload_average_near.setText(String.format("%.2f", avgNearUp));
			}

			// This must follow setContentView, because it looks up rlSpeed106 in the current
			// layout; argument 0 selects the speed-area branch.
			adjustLayoutMargin(0);
			RelativeLayout rlSpeed = (RelativeLayout) findViewById(R.id.rlSpeed106);
			// The listener reads the fields rather than the TextViews, so it forwards the strings
			// exactly as received. The map dialog reads them back under the same extra keys.
			rlSpeed.setOnClickListener(v -> startActivity(new Intent(this, NaverMapDialogActivity.class)
					.putExtra("com.clink.oca.EXTRA_RESULT_DOWNLOAD", this.downloadValue).putExtra("com.clink.oca.EXTRA_RESULT_UPLOAD", this.uploadValue)));
			int location = NetworkSpeedUtils.serviceType;
			// INVISIBLE keeps the area's space while hiding it, and a hidden view receives no
			// clicks, so the map dialog can only be opened when the service type is 410.
			if ( location != 410 ) {
				// 한국이 아니면 비교 위치 정보를 숨김
				rlSpeed.setVisibility(View.INVISIBLE);
			}

			TextView networkChangeText = (TextView) this.findViewById(R.id.textView_networkChange);
			// The flag defaults to false, so the network-change notice stays hidden unless the
			// caller sets it.
			if(intent.getBooleanExtra("com.clink.oca.EXTRA_IS_NETWORK_CHANGE", false)) {
				networkChangeText.setVisibility(View.VISIBLE);
			}
			else {
				networkChangeText.setVisibility(View.GONE);
			}
		} else {			
			// Web 결과창 
			setContentView(R.layout.nia_web_dialog);			
			setFinishOnTouchOutside(false);

			ImageView webType = (ImageView) this.findViewById(R.id.web_type);
			TextView naverValue = (TextView) this.findViewById(R.id.naver_value);
			TextView daumValue = (TextView) this.findViewById(R.id.daum_value);
			TextView urlValue = (TextView) this.findViewById(R.id.url_value);
			TextView url_address = (TextView) this.findViewById(R.id.url_address);
			// Web mode mirrors the speed branch: the web type picks the title and icon, and a
			// value matching none of the four strings keeps the "none" title with the WiFi icon.
			title = String.format("%s", getResources().getString(R.string.title_web_test_none));
			String text5 = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_WEB_TYPE");
			if (text5.equals("WiFi")) {				
				title = getResources().getString(R.string.title_web_result_wifi);
				webType.setImageResource(R.drawable.nia_icon_popup_wifi);
			}
			else if (text5.equals("3G")) {				
				title = getResources().getString(R.string.title_web_result_3g);
				webType.setImageResource(R.drawable.nia_icon_popup_3g);
			}
			else if (text5.equals("LTE")) {				
				title = getResources().getString(R.string.title_web_result_lte);
				webType.setImageResource(R.drawable.nia_icon_popup_lte);
			}
			else if (text5.equals("5G")) {				
				title = getResources().getString(R.string.title_web_result_5g);
				webType.setImageResource(R.drawable.nia_icon_popup_5g);
			}
			else {
				// default
				webType.setImageResource(R.drawable.nia_icon_popup_wifi);
			}

			naverValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_NAVER"));
			daumValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_DAUM"));
			urlValue.setText(intent.getStringExtra("com.clink.oca.EXTRA_RESULT_URL"));
			
			// An empty or missing address falls back to the literal label "URL".
			String s = intent.getStringExtra("com.clink.oca.EXTRA_RESULT_ADDRESS");
						
			if(TextUtils.isEmpty(s)) {
				url_address.setText("URL");
			}
			else
			{				
				url_address.setText(s);
			}
						
			ImageView naverImg = (ImageView) this.findViewById(R.id.imagePopupNaver);
			ImageView daumImg = (ImageView) this.findViewById(R.id.imagePopupDaum);
			TextView tvNaver = (TextView) this.findViewById(R.id.tvNaverTitle);
			TextView tvDaum = (TextView) this.findViewById(R.id.tvDaumTitle);

			// The same two rows are reused for different sites by region. Service type 410 shows
			// the domestic pair of icons and names, and any other value switches both rows to the
			// overseas pair.
			int location = NetworkSpeedUtils.serviceType;
			if (location == 410) {
				// 남한 : 네이버, 다음 
				naverImg.setBackgroundResource(R.drawable.nia_icon_popup_naver);
				daumImg.setBackgroundResource(R.drawable.nia_icon_popup_daum);
				tvNaver.setText(getResources().getString(R.string.Naver));
				tvDaum.setText(getResources().getString(R.string.Daum));
			}
			else {
				// 기타지역 => 해외 : 구글, 유튜브  
				naverImg.setBackgroundResource(R.drawable.nia_icon_popup_google);
				daumImg.setBackgroundResource(R.drawable.nia_icon_popup_youtube);
				tvNaver.setText(getResources().getString(R.string.Google));
				tvDaum.setText(getResources().getString(R.string.Youtube));				
			}			
			// Argument 1 selects the branch that adjusts rlWebPage106, which is only looked up in
			// the web layout.
			adjustLayoutMargin(1);
		}
		// Both layouts must contain textView_title and button_confirm, because these lookups run
		// after either branch.
		titleView = (TextView) this.findViewById(R.id.textView_title);
		titleView.setText(title);

		confirmButton = (Button) this.findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(confirmListener);

		// The launching intent itself is returned as the OK result, so the caller gets back the
		// extras it sent.
		setResult(Activity.RESULT_OK, intent);
	}	

	// 특정 단말 모델에 맞춰 결과 영역의 상단 여백을 조정
	private void adjustLayoutMargin(int check) {
		// Models are matched by substring, so any model string that contains a listed code takes
		// that branch. Unlisted models return without touching the layout.
		String model = NetworkInfoHelper.getModel();

		int offset = 0;
		if (check == 0) {
			RelativeLayout rlSpeed = (RelativeLayout) findViewById(R.id.rlSpeed106);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlSpeed.getLayoutParams();
			if( (model.indexOf("LG-F400") != -1) || (model.indexOf("LG-F500") != -1) || (model.indexOf("LG-F700") != -1) || (model.indexOf("LGM-V300") != -1) 
					|| (model.indexOf("LGM-G600") != -1) || (model.indexOf("LM-G710") != -1)|| (model.indexOf("Nexus 5") != -1))
			{
				if(model.indexOf("LM-G710") != -1)
				{
					// The factor scales the layout's existing top margin with integer arithmetic.
					// With a 40 px margin this branch gives 40 * 120 / 40 = 120 px, the other
					// models in this group get 10 px, and the two later groups get 100 px and 120
					// px.
					offset = (params.topMargin * 120) / 40;
				}
				else
				{
					offset = (params.topMargin * 10) / 40;
				}
			}
			else if( (model.indexOf("SM-G950") != -1) || (model.indexOf("SM-N920") != -1) || (model.indexOf("SM-N935") != -1) || (model.indexOf("SM-G960") != -1) )
			{
				offset = (params.topMargin * 100) / 40;
			}			
			else if( (model.indexOf("SM-G955") != -1) || (model.indexOf("SM-N950") != -1) || (model.indexOf("SM-G965") != -1) || (model.indexOf("SM-N960") != -1) )
			{
				offset = (params.topMargin * 120) / 40;
			}
			else {
				return;
			}
			// params is the view's own LayoutParams object, so topMargin changes here.
			// setLayoutParams, which requests a new layout, is skipped when integer division
			// yields 0; for example, a 3 px margin gives 3 * 10 / 40 = 0.
			params.topMargin = offset;
			if (offset != 0) {
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
				rlSpeed.setLayoutParams(params);
			}

		}
		else {
			RelativeLayout rlWebPage = (RelativeLayout) findViewById(R.id.rlWebPage106);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlWebPage.getLayoutParams();
			if( (model.indexOf("LG-F400") != -1) || (model.indexOf("LG-F500") != -1) || (model.indexOf("LG-F700") != -1) || (model.indexOf("LGM-V300") != -1) 
					|| (model.indexOf("LGM-G600") != -1) || (model.indexOf("LM-G710") != -1)|| (model.indexOf("Nexus 5") != -1))
			{
				if(model.indexOf("LM-G710") != -1)
				{
					// The web area divides by 20, so a 20 px margin becomes 100 px for this model,
					// 10 px for the rest of the group, and 150 px and 100 px for the next two
					// groups.
					offset = (params.topMargin * 100) / 20;
				}
				else
				{
					offset = (params.topMargin * 10) / 20;
				}
			}
			else if( (model.indexOf("SM-G950") != -1) || (model.indexOf("SM-N920") != -1) || (model.indexOf("SM-N935") != -1) || (model.indexOf("SM-G960") != -1) )
			{
				offset = (params.topMargin * 150) / 20;
			}			
			else if( (model.indexOf("SM-G955") != -1) || (model.indexOf("SM-N950") != -1) || (model.indexOf("SM-G965") != -1) || (model.indexOf("SM-N960") != -1) )
			{
				offset = (params.topMargin * 100) / 20;
			}
			else {
				return;
			}
			params.topMargin = offset;
			if (offset != 0) {
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
				rlWebPage.setLayoutParams(params);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		Log.d(TAG, "onKeyDown:"+keyCode);
		// Only the first Back event is consumed, so Back never closes the dialog. Repeats from a
		// held key and all other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
