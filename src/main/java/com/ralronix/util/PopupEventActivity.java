/*
 * Shows a modal popup with a title and event text taken from the launching intent, and an embedded
 * WebView that is kept hidden until the web-event button swaps the two layouts. Each resume posts
 * a message to a main-thread handler, which builds the event page URL from shared static server
 * settings in NetworkSpeedUtils and loads it. A long press on the WebView asks it for the focused
 * link, and that answer comes back through the same handler to load the link. The back key is
 * swallowed and touches outside do not finish, so only the cancel and confirm buttons close it.
 */
package com.ralronix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import org.apache.http.client.utils.URLEncodedUtils;

public class PopupEventActivity extends Activity {

    private static final String logTag = "PopupEventActivity";

    Button cancelButton, confirmButton;
    Button webEventButton;
    private final int eventMode = 0;
    private final int webMode = 1;
    LinearLayout eventLayout, webLayout;
    private WebView wvWeb = null;
    /**
     * Created in setupWebView and read lazily by the long-click listener and onResume, so onCreate
     * must run setupWebView before either can fire.
     */
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context ctx = getApplicationContext();
        Configuration config = getResources().getConfiguration();
        // Applied before inflating the layout so the views pick up the limited font scale.
        NetworkSpeedUtils.limitFontSize(ctx, config);
        setContentView(R.layout.nia_popup_event);
        overridePendingTransition(0, 0);
        setFinishOnTouchOutside(false);
        TextView eventTitle = (TextView) findViewById(R.id.popup_title);
        TextView eventText = (TextView) findViewById(R.id.popup_event);
        Intent intent = getIntent();
        String title = intent.getStringExtra("com.clink.oca.EXTRA_POPUP_TITLE");
        String events = intent.getStringExtra("com.clink.oca.EXTRA_POPUP_EVENTS");
        eventTitle.setText(title);
        eventText.setText(events);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        cancelButton.setSelected(true);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(buttonClickListener);
        webEventButton = (Button) findViewById(R.id.button_web_event);
        webEventButton.setOnClickListener(buttonClickListener);
        eventLayout = (LinearLayout) findViewById(R.id.layout_event_view);
        webLayout = (LinearLayout) findViewById(R.id.layout_web_view);
        setupWebView();
        // Set once up front, so both the cancel and the confirm button return RESULT_OK with the
        // original intent.
        setResult(Activity.RESULT_OK, intent);
    }

    private void setupWebView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wvWeb = (WebView) findViewById(R.id.wvWeb);
        WebSettings settings = wvWeb.getSettings();
        settings.setSaveFormData(false);
        // Scripts are enabled for whatever page the handler loads, and form data is never stored.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        wvWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100; only the final callback is logged.
                if (progress == 100) {
                    Log.d("fibi", "finished loading");
                }
            }
        });
        wvWeb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    WebView webView = (WebView) v;
                    Message message = new Message();
                    message.what = 1;
                    message.setTarget(messageHandler);
                    // WebView fills the message's data bundle with the focused link's "url" and
                    // sends it to messageHandler, which reaches case 1 below.
                    webView.requestFocusNodeHref(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning true consumes the long press, so the default WebView context menu does
                // not appear.
                return true;
            }
        });

        // 0: load the event page, 1: load the long-clicked link, 255: reset the resolved flag
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    String url = "";
                    int what = msg.what;
                    Log.d(logTag, "handleMessage what=" + what);
                    // Case 255 returns before loadUrl, so it only clears the shared flag and loads
                    // nothing.
                    switch (what) {
                        case 255:
                            NetworkSpeedUtils.isAddressLoaded = false;
                            return;
                        case 0: {
                            WifiManager wifi = (WifiManager) getApplicationContext()
                                    .getSystemService(WIFI_SERVICE);
                            wifi.getConnectionInfo();
                            List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("DEVICE_ID", NetworkSpeedUtils.IMEI));
                            String param = URLEncodedUtils.format(params, "UTF-8");
                            // This rewrites the shared static port and address on every load, e.g.
                            // with testInfoServer 1 and a backup host "h", infoServerIp becomes
                            // "h:20190"; any other value restores the default address.
                            if (NetworkSpeedUtils.testInfoServer == 1) {
                                NetworkSpeedUtils.infoServerPort = "20190";
                                NetworkSpeedUtils.infoServerIp = NetworkSpeedUtils.infoServerBackupIp
                                        + ":" + NetworkSpeedUtils.infoServerPort;
                            }
                            else {
                                NetworkSpeedUtils.infoServerIp = NetworkSpeedUtils.infoServerDefaultIp;
                            }
                            // The encoded parameter gives a query such as "DEVICE_ID=<IMEI>", so
                            // the page sees which device asked.
                            url = "http://" + NetworkSpeedUtils.infoServerIp + "/mobile/event.asp?"
                                    + param;
                            Log.d(logTag, "WEBPAGE_OPEN_FIRST: url=" + url);
                        }
                        break;
                        // With no break, this falls through to default and then to loadUrl with
                        // the bundle's link.
                        case 1: {
                            Bundle data = msg.getData();
                            url = data.getString("url");
                            Log.d(logTag, "WEBPAGE_OPEN_LONGCLICK: url=" + url);
                        }
                        default:
                            break;
                    }
                    // Every case except 255 reaches here, loading the URL chosen by its case.
                    wvWeb.loadUrl(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true for back consumes the key, so the popup stays open until a button
                // is pressed.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the popup reloads the event page; the handler
        // builds the URL itself and does not read the message's object.
        messageHandler.sendMessage(Message.obtain(messageHandler, 0, NetworkSpeedUtils.eventUrl));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.button_cancel:
                    Log.d(logTag, "onClickListener: cancel");
                    // Cancel and confirm both just finish; the result was already set in onCreate.
                    finish();
                    break;
                case R.id.button_confirm:
                    Log.d(logTag, "onClickListener: cancel");
                    finish();
                    break;
                case R.id.button_web_event:
                    Log.d(logTag, "onClickListener: button_web_event");
                    // Only swaps which layout is visible; the page itself was already loaded in
                    // onResume, so no new load happens here.
                    eventLayout.setVisibility(View.GONE);
                    webLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
