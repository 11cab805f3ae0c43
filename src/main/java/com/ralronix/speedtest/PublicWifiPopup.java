/*
 * Shows a one-screen notice about public Wi-Fi. Of four popup panels, only the second and fourth
 * are made visible, along with a Wi-Fi icon and the public Wi-Fi text. Confirm and close both go
 * through closeListener and simply finish, which leaves the RESULT_OK set in initViews.
 */
package com.ralronix.speedtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

public class PublicWifiPopup extends Activity implements View.OnClickListener{
		Context context = null;
	    Button konfirmasiButton;

	    View.OnClickListener closeListener = new View.OnClickListener() {

	        public void onClick(View v) {
	            finish();
	        }
	    };

	    private void initViews() {
	        Intent intent = getIntent();
	        RelativeLayout rlPopup_1 = (RelativeLayout)findViewById(R.id.rlPopup001);
	        RelativeLayout rlPopup_2 = (RelativeLayout)findViewById(R.id.rlPopup002);
	        RelativeLayout rlPopup_3 = (RelativeLayout)findViewById(R.id.rlPopup003);
	        RelativeLayout rlPopup_4 = (RelativeLayout)findViewById(R.id.rlPopup004);
	        
	        // Visibility is set explicitly for all four panels, so the layout's own defaults do
	        // not decide which parts show.
	        rlPopup_1.setVisibility(View.INVISIBLE);
	        rlPopup_2.setVisibility(View.VISIBLE);
	        rlPopup_3.setVisibility(View.INVISIBLE);
	        rlPopup_4.setVisibility(View.VISIBLE);

	        
	        
	        ImageView icoAlertUsim=(ImageView) findViewById(R.id.popup_notices_icon);
	        icoAlertUsim.setImageResource(R.drawable.nia_ico_wifi_on);

	        TextView txtError1 = (TextView)findViewById(R.id.popup_notices);
	        txtError1.setText(getString(R.string.text_popup_public_wifi));
	        
	        konfirmasiButton = (Button) findViewById(R.id.button_confirm);
	        konfirmasiButton.setOnClickListener(closeListener);
	        Button btnClose = (Button) findViewById(R.id.button_close);
	        btnClose.setOnClickListener(closeListener);
	        // The launching intent is returned unchanged as the RESULT_OK data.
	        setResult(Activity.RESULT_OK, intent);
	    }


	    @Override
		public void onBackPressed() {
			super.onBackPressed();
		}

		@Override
		public void onClick(View v) {
			String oldNetworkDetail=NetworkSpeedUtils.network_detail;
			switch (v.getId()) {
			// When this handler receives either button, it sets RESULT_CANCELED, replacing the
			// earlier RESULT_OK, before finishing; other views are ignored.
			case R.id.button_confirm:
           	 setResult(RESULT_CANCELED);
             finish();
             break;
			case R.id.button_close:
           	 setResult(RESULT_CANCELED);
             finish();
             break;
			}

	     }
		
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // The no-title request must come before setContentView, the zero transition shows the
	        // popup with no animation, and initViews needs the layout in place.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        overridePendingTransition(0, 0);
	        context = this;
	        setContentView(R.layout.nia_speed_public_wifi);

	        initViews();
	    }

		@Override
	    protected void onStop() {
	        super.onStop();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }

}
