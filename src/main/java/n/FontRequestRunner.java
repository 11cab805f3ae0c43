package n;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/**
 * Runs a font request through androidx.core, blocking for at most the timeout or in the
 * background (on the executor when one is given).
 */
class FontRequestRunner {
    static Typeface requestFontSync(Context context, FontQuery query, HandlerFontCallback callback, int style, int timeout) {
        return FontsContractCompat.requestFont(context, query.getRequest(), style, true, timeout, callback.handler, callback);
    }

    static Typeface requestFontAsync(Context context, FontQuery query, int style, Executor executor, HandlerFontCallback callback) {
        if (executor != null) {
            executor.execute(() -> requestFontSync(context, query, callback, style, 0));
            return null;
        }
        return FontsContractCompat.requestFont(context, query.getRequest(), style, false, 0, callback.handler, callback);
    }
}
