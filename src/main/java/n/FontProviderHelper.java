package n;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontsContractCompat;

/**
 * Asks the font provider through androidx.core and hands back its answer as FontsCompat's types.
 */
class FontProviderHelper {
    static FontsCompat.FontFamilyResult getFontFamilyResult(Context context, FontQuery query, CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, cancellationSignal, query.getRequest());
        FontsContractCompat.FontInfo[] found = result.getFonts();
        FontsCompat.FontInfo[] fonts = new FontsCompat.FontInfo[found == null ? 0 : found.length];
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = FontsCompat.FontInfo.create(found[i].getUri(), found[i].getTtcIndex(), found[i].getWeight(), found[i].isItalic(), found[i].getResultCode());
        }
        return FontsCompat.FontFamilyResult.create(result.getStatusCode(), fonts);
    }

    static FontsContractCompat.FontInfo[] toCoreFonts(FontsCompat.FontInfo[] fonts) {
        FontsContractCompat.FontInfo[] result = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            result[i] = new FontsContractCompat.FontInfo(fonts[i].getUri(), fonts[i].getTtcIndex(), fonts[i].getWeight(), fonts[i].isItalic(), fonts[i].getResultCode());
        }
        return result;
    }
}
