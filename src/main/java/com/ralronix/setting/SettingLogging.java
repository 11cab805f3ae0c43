/*
 * Lets the user pick one of four logging themes, or none, and holds the choice in the static
 * NetworkSpeedUtils.themeKind while the screen is open. initViews binds four image buttons and
 * four labels by index, loads the saved kind and draws it through defaultBt. Each theme tap goes
 * to onClick, which toggles the kind and redraws. The kind is written to storage under
 * "thema_kind" only when the confirm or close button or the back key ends the screen. While open,
 * the screen registers mHandler with NetworkInfoHelper so message 144 can refresh the connection
 * line, and each of those exit paths unregisters it.
 */
package com.ralronix.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

public class SettingLogging extends Activity implements View.OnClickListener{
    
    /**
     * Both arrays are indexed alike: entry i of each belongs to theme kind i+1, and each must hold
     * at least NUM_THEME_BTN ids.
     */
    int[] ids_thema_kind = { R.id.buttonThemaKind01, R.id.buttonThemaKind02,
            R.id.buttonThemaKind03, R.id.buttonThemaKind04 };
    int[] ids_thema_category = { R.id.buttonThemaCategory01,
            R.id.buttonThemaCategory02, R.id.buttonThemaCategory03,
            R.id.buttonThemaCategory04 };

    
    private int NUM_THEME_BTN = 4;
    ImageButton[] btn_thema_kind;
    TextView[] btn_thema_category;
    Button btnConfirm;
    Context context = null;

    /**
     * Built with no Looper argument while the activity is created, so it runs on the main thread,
     * which is what lets handleMessage touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Message 144 refreshes the connection text, but only while
            // NetworkSpeedUtils.fontScaled is false; other codes fall through and do nothing.
            case 144:
                if (NetworkSpeedUtils.fontScaled == false)
                    showConnectionInfo();
                break;
            }
        }
    };

    /**
     * Shared by confirm and close, so both buttons save the kind, stop handler updates and finish
     * in the same way.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {

        public void onClick(View v) {
            NetworkSpeedUtils.setIntData(v.getContext(), "thema_kind", NetworkSpeedUtils.themeKind);
            NetworkInfoHelper.setLocationHandler(null);
            finish();
        }
    };

    private void initViews() {
        Intent intent = getIntent();
        btn_thema_kind = new ImageButton[NUM_THEME_BTN];
        btn_thema_category = new TextView[NUM_THEME_BTN];
        
        for (int i = 0; i < NUM_THEME_BTN; i++) {
            btn_thema_kind[i] = (ImageButton) findViewById(ids_thema_kind[i]);
            btn_thema_kind[i].setOnClickListener(this);
            btn_thema_category[i] = (TextView) findViewById(ids_thema_category[i]);
            // Every label starts gray; defaultBt later repaints the selected one blue.
            btn_thema_category[i].setTextColor(getResources().getColor(R.color.new_gray));
        }

        // Every opening of the screen starts with the saved theme selected (none when 0).
        NetworkSpeedUtils.themeKind = NetworkSpeedUtils.getIntData(this, "thema_kind");
        defaultBt(NetworkSpeedUtils.themeKind);

        btnConfirm = (Button) findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(closeListener);
        Button btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(closeListener);
        // The result is set to RESULT_OK, with the launching intent, before any button is pressed.
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Shows the network type that NetworkInfoHelper reports for the application context; called
     * once from onCreate and again on each accepted message 144.
     */
    private void showConnectionInfo() {
        TextView textView;

        textView = (TextView) findViewById(R.id.textView_connect);
        textView.setText(NetworkInfoHelper.getNetworkType(getApplicationContext()));

    }

    
    
    // Highlights the selected theme button; 0 clears the selection
    private void defaultBt(int themaKind) {
        // themaKind must be 0 to 4, because a kind maps to index themaKind-1: kind 3 lights the
        // third button's _on image and turns the third label blue. All four are reset to off and
        // gray first, so at most one is lit.
        int[] image_array_thema_on = { R.drawable.nia_logging_thema_01_on,
        		R.drawable.nia_logging_thema_02_on,
                R.drawable.nia_logging_thema_03_on,
                R.drawable.nia_logging_thema_04_on };
        int[] image_array_thema_off = { R.drawable.nia_logging_thema_01_off,
        		R.drawable.nia_logging_thema_02_off,
                R.drawable.nia_logging_thema_03_off,
                R.drawable.nia_logging_thema_04_off };
        int ndx;
        
        for (ndx = 0; ndx < NUM_THEME_BTN; ndx++) {        

            btn_thema_kind[ndx]
                    .setImageResource(image_array_thema_off[ndx]);
            btn_thema_category[ndx].setTextColor(getResources().getColor(R.color.new_gray));
        }
        if(themaKind!=0){
        btn_thema_kind[themaKind - 1]
                .setImageResource(image_array_thema_on[themaKind - 1]);
        btn_thema_category[themaKind - 1].setTextColor(getResources().getColor(R.color.new_blue));
        }
    }
    
    

	@Override
	public void onBackPressed() {
		// The back key saves the theme kind and clears the network handler the same way
		// closeListener does.
		Log.i("@@@", "onBackPressed: "+NetworkSpeedUtils.themeKind);
        NetworkSpeedUtils.setIntData(this, "thema_kind", NetworkSpeedUtils.themeKind);
        NetworkInfoHelper.setLocationHandler(null);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The kind before this tap is kept for the toggle check below. For example, with kind 2
		// stored, tapping button 2 gives 2 == 2 and the kind becomes 0, while tapping button 3
		// leaves kind 3.
		int kindThema=NetworkSpeedUtils.themeKind;
		switch(v.getId()){
		 case R.id.buttonThemaKind01:
			 	NetworkSpeedUtils.themeKind=1;
	            break;
         case R.id.buttonThemaKind02:
        	 	NetworkSpeedUtils.themeKind=2;
	            break;
         case R.id.buttonThemaKind03:
        	 	NetworkSpeedUtils.themeKind=3;
	            break;
         case R.id.buttonThemaKind04:
        	 	NetworkSpeedUtils.themeKind=4;
	            break;
         case R.id.button_confirm:
             setResult(RESULT_CANCELED);
             finish();
             break;
         case R.id.button_close:
             setResult(RESULT_CANCELED);
             finish();
             break;
		}
		// Tapping the already selected theme deselects it
		if (kindThema == NetworkSpeedUtils.themeKind) {
            NetworkSpeedUtils.themeKind = 0;
        }
        // Only theme buttons redraw here; the kind is not saved until the screen closes.
        switch (v.getId()) {
        	case R.id.buttonThemaKind01:
	           	 defaultBt(NetworkSpeedUtils.themeKind);
		           break;            
	         case R.id.buttonThemaKind02:
	        	 defaultBt(NetworkSpeedUtils.themeKind);
		           break;
	         case R.id.buttonThemaKind03:
	        	 defaultBt(NetworkSpeedUtils.themeKind);
		           break;
	         case R.id.buttonThemaKind04:
	        	 defaultBt(NetworkSpeedUtils.themeKind);
		           break;
    	}
		

        
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView, and the zero transition
        // removes the opening animation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        context = this;
        setContentView(R.layout.nia_set_logging);

        // initViews needs the layout set above, and the handler is registered only after the first
        // connection text is drawn.
        initViews();
        showConnectionInfo();
        NetworkInfoHelper.setLocationHandler(mHandler);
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
