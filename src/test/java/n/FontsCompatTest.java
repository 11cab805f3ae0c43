package n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FontsCompatTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FontQuery query = new FontQuery("com.example.fonts", "com.example.fonts", "name=Sans",
            Collections.singletonList(Collections.singletonList(new byte[]{1})));

    @Test
    public void fetchFailsWhenTheProviderIsNotInstalled() {
        assertThrows(PackageManager.NameNotFoundException.class, () -> FontsCompat.fetchFonts(context, null, query));
    }

    @Test
    public void requestsReportTheReasonToTheCallback() {
        List<Integer> reasons = new ArrayList<>();
        FontsCompat.FontCallback callback = new FontsCompat.FontCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                reasons.add(reason);
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                reasons.add(0);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        assertNull(FontsCompat.requestFont(context, query, 0, true, 500, handler, callback));
        FontsCompat.requestFont(context, query, 0, false, 0, handler, callback);
        for (int i = 0; i < 50 && reasons.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        int notFound = FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND;
        assertEquals(List.of(notFound, notFound), reasons);
    }
}
