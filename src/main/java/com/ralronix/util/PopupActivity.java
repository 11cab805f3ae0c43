/*
 * Displays a notice dialog whose title and texts come from intent extras and whose four layout
 * regions are toggled by a kind value: NETWORK, NOTIFY or POPUP. The confirm, cancel and close
 * buttons report to MainActivity's UI handler with a message code that depends on the kind, then
 * finish. The settings button opens SettingActivity and finishes without notifying the handler.
 */
package com.ralronix.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralronix.main.MainActivity;
import com.ralronix.main.R;
import com.ralronix.setting.SettingActivity;

/**
 * The whole dialog is driven by intent extras, and kindValue is the one state shared between
 * onCreate, which sets it, and the click listener, which reads it.
 */
public class PopupActivity extends Activity{
	private static final String TAG = PopupActivity.class.getSimpleName();

	private String kindValue = null;

	/**
	 * A single listener serves all four buttons and dispatches on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_setting:
				onSetting(v);
				break;
			case R.id.button_confirm:
			case R.id.button_cancel:
			case R.id.button_close:
			{
				Log.d(TAG, "onClickListener: cancel kind_value:" + kindValue);
				// POPUP sends message code 2 and NOTIFY sends code 4, both with zero arguments.
				// NETWORK and any other kind send nothing and just finish.
				if (kindValue.equals("POPUP")) {
					MainActivity.uiHandler.sendMessage(Message.obtain(MainActivity.uiHandler, 2, 0, 0));
					
				}else if (kindValue.equals("NOTIFY")) {
					MainActivity.uiHandler.sendMessage(Message.obtain(MainActivity.uiHandler, 4, 0, 0));
					
				}
				finish();
			}
				break;
			}
		}
	};

	Button cancelButton;
	Button settingButton;
	Button confirmButton;
	Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) 		
	{
		// This is called before setContentView, because window features must be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		Intent intent = getIntent();
		setContentView(R.layout.nia_popup_notify);
		setFinishOnTouchOutside(false);

		TextView popupTitle = (TextView) this.findViewById(R.id.popup_title);
		TextView popupContents = (TextView) this.findViewById(R.id.popup_contents);
		TextView popupSubcontents = (TextView) this.findViewById(R.id.popup_subcontents);
		TextView popupNotices = (TextView) this.findViewById(R.id.popup_notices);

		popupTitle.setText(intent.getStringExtra("com.clink.oca.EXTRA_POPUP_TITLE"));
		popupContents.setText(intent.getStringExtra("com.clink.oca.EXTRA_POPUP_CONTENTS"));
		popupSubcontents.setText(intent.getStringExtra("com.clink.oca.EXTRA_POPUP_SUBCONTENTS"));
		popupNotices.setText(intent.getStringExtra("com.clink.oca.EXTRA_POPUP_NOTICES"));

		// A missing extra leaves the view empty, so an absent or empty subcontents line is removed
		// with GONE and takes no space, unlike the INVISIBLE regions below.
		if(popupSubcontents.getText().toString().isEmpty()){
			popupSubcontents.setVisibility(View.GONE);
		}

		cancelButton = (Button) this.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(clickListener);
		// The selected state only changes the cancel button's drawable state, not its focus.
		cancelButton.setSelected(true);

		settingButton = (Button) this.findViewById(R.id.button_setting);
		settingButton.setOnClickListener(clickListener);

		confirmButton = (Button) this.findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(clickListener);

		closeButton = (Button) this.findViewById(R.id.button_close);
		closeButton.setOnClickListener(clickListener);

		RelativeLayout rlPopup001 = (RelativeLayout) findViewById(R.id.rlPopup001);
		RelativeLayout rlPopup002 = (RelativeLayout) findViewById(R.id.rlPopup002);
		RelativeLayout rlPopup003 = (RelativeLayout) findViewById(R.id.rlPopup003);
		RelativeLayout rlPopup004 = (RelativeLayout) findViewById(R.id.rlPopup004);
		kindValue = intent.getStringExtra("com.clink.oca.EXTRA_POPUP_KINDS");

		// NETWORK shows regions 001 and 003, NOTIFY shows 001 and 004, and POPUP shows 002 and 004
		// plus the notice icon. Any other kind leaves the layout's default visibility, and
		// INVISIBLE keeps each hidden region's space.
		if (kindValue.equals("NETWORK")) {
			rlPopup001.setVisibility(View.VISIBLE);
			rlPopup002.setVisibility(View.INVISIBLE);
			rlPopup003.setVisibility(View.VISIBLE);
			rlPopup004.setVisibility(View.INVISIBLE);
		}
		else if (kindValue.equals("NOTIFY")) {
			rlPopup001.setVisibility(View.VISIBLE);
			rlPopup002.setVisibility(View.INVISIBLE);
			rlPopup003.setVisibility(View.INVISIBLE);
			rlPopup004.setVisibility(View.VISIBLE);
		}
		else if (kindValue.equals("POPUP")) {
			rlPopup001.setVisibility(View.INVISIBLE);
			rlPopup002.setVisibility(View.VISIBLE);
			rlPopup003.setVisibility(View.INVISIBLE);
			rlPopup004.setVisibility(View.VISIBLE);
			ImageView poup_icon = (ImageView) this.findViewById(R.id.popup_notices_icon);
			poup_icon.setImageResource(R.drawable.nia_ico_wifi_on);
		}
		setResult(Activity.RESULT_OK, intent);
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		Log.d(TAG, "onKeyDown:"+keyCode);
		// Every Back event is consumed, including repeats, so the dialog closes only through its
		// buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSetting(View v) {
		Intent intent = new Intent();
		// The settings screen always receives kind POPUP, whatever kind opened this dialog.
		intent.putExtra("com.clink.oca.EXTRA_POPUP_KINDS", "POPUP");
		intent.setClass(PopupActivity.this, SettingActivity.class);
		startActivity(intent);     
		finish();
	}
}
