/*
 * Loads fonts from a font provider and turns the results into a Typeface. fetchFonts returns a
 * FontFamilyResult whose FontInfo entries can be passed to createFromFontInfo. requestFont instead
 * wraps the caller's FontCallback together with a Handler, then either blocks up to a timeout or
 * starts an asynchronous request. Both value classes keep their fields final and set them only in
 * their constructors.
 */
package n;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.graphics.TypefaceCompat;

public abstract class FontsCompat {

    /**
     * Pairs the provider's status code with the fonts it returned; the array is stored as passed,
     * not copied, so later changes the caller makes to it show through getFonts.
     */
    public static class FontFamilyResult {
        private final FontInfo[] fonts;
        private final int statusCode;

        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        public FontInfo[] getFonts() {
            return this.fonts;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }
    }

    public static class FontInfo {
        private final boolean italic;
        private final int resultCode;
        private final int ttcIndex;
        private final Uri uri;
        private final int weight;

        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // Fails fast with a NullPointerException when uri is null, so getUri never returns
            // null.
            this.uri = androidx.core.util.Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return this.resultCode;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public Uri getUri() {
            return this.uri;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }
    }

    /**
     * Converts the entries to the core font form, then builds the typeface with style 0, the
     * normal style.
     */
    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts) {
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, FontProviderHelper.toCoreFonts(fonts), 0);
    }

    public static FontFamilyResult fetchFonts(Context context, CancellationSignal cancellationSignal, FontQuery fontRequest) throws PackageManager.NameNotFoundException {
        return FontProviderHelper.getFontFamilyResult(context, fontRequest, cancellationSignal);
    }

    public static Typeface requestFont(Context context, FontQuery request, int style, boolean isBlocking, int timeout, Handler handler, FontCallback callback) {
        // The same wrapped callback goes to both paths; only the blocking path uses timeout, and
        // the asynchronous path gets null as its fourth argument.
        HandlerFontCallback handlerCallback = new HandlerFontCallback(callback, handler);
        return isBlocking ? FontRequestRunner.requestFontSync(context, request, handlerCallback, style, timeout) : FontRequestRunner.requestFontAsync(context, request, style, null, handlerCallback);
    }

    /**
     * Callers subclass this to receive either the typeface or a failure reason code.
     */
    public static abstract class FontCallback {
        public abstract void onTypefaceRequestFailed(int reason);

        public abstract void onTypefaceRetrieved(Typeface typeface);
    }
}
