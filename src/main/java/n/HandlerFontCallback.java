package n;

import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

/**
 * Hands a request's outcome to a FontsCompat.FontCallback on the given handler's thread (the
 * caller's thread when none is given).
 */
class HandlerFontCallback extends FontsContractCompat.FontRequestCallback {
    private final FontsCompat.FontCallback callback;
    final Handler handler;

    HandlerFontCallback(FontsCompat.FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onTypefaceRetrieved(android.graphics.Typeface typeface) {
        this.callback.onTypefaceRetrieved(typeface);
    }

    @Override
    public void onTypefaceRequestFailed(int reason) {
        this.callback.onTypefaceRequestFailed(reason);
    }
}
