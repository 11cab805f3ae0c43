/*
 * Stand-in for what Robolectric lacks: its WebView loads nothing and calls no client. This shadow
 * loads the URL over HTTP from this machine (the hosts setting points the app's host names at the
 * stand-in server) and calls the WebViewClient and WebChromeClient as a renderer does: the page
 * starts, its progress reaches 100 and it finishes, or an error is reported; stopLoading ends a
 * load in flight as finished, and about: pages finish at once. The bytes received
 * are counted in HostTrafficStats for the app's uid, so load times and sizes come from a real load.
 */
package stubs.host;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {
    /** How long a page may take to answer, in milliseconds. */
    public static int timeoutMs = 30000;

    @RealObject
    private WebView real;
    private volatile String inFlight;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (client != null) {
                client.onPageStarted(real, url, null);
            }
        });
        if (!url.startsWith("http")) {
            main.post(() -> finished(client, chrome, url));
            return;
        }
        inFlight = url;
        Thread loader = new Thread(() -> {
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                long bytes = 0;
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes += n;
                    }
                }
                HostTrafficStats.addReceived(Process.myUid(), bytes);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            String failure = error;
            main.post(() -> {
                if (!url.equals(inFlight)) {
                    return;
                }
                inFlight = null;
                if (failure == null) {
                    finished(client, chrome, url);
                } else if (client != null) {
                    client.onReceivedError(real, WebViewClient.ERROR_CONNECT, failure, url);
                }
            });
        }, "webview-load");
        loader.setDaemon(true);
        loader.start();
    }

    private void finished(WebViewClient client, WebChromeClient chrome, String url) {
        if (chrome != null) {
            chrome.onProgressChanged(real, 100);
        }
        if (client != null) {
            client.onPageFinished(real, url);
        }
    }

    @Implementation
    protected void stopLoading() {
        String url = inFlight;
        inFlight = null;
        if (url != null) {
            finished(getWebViewClient(), getWebChromeClient(), url);
        }
    }
}
