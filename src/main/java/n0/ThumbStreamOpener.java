/*
 * Opens image data for a content Uri by first asking ThumbQuery for a file path, then opening that
 * file through the ContentResolver, but only if it exists and is not empty. It also reads an
 * image's orientation by handing a resolver stream to Glide's header parsers along with the shared
 * byte-array pool. File checks go through FileAccess, which the five-argument constructor lets
 * callers replace.
 */
package n0;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

class ThumbStreamOpener {
    /**
     * Shared default used by the four-argument constructor.
     */
    private static final FileAccess DEFAULT_FILE_ACCESS = new FileAccess();
    private final ArrayPool arrayPool;
    private final FileAccess fileAccess;
    private final List parsers;
    private final ContentResolver resolver;
    private final ThumbQuery query;

    ThumbStreamOpener(List parsers, FileAccess fileAccess, ThumbQuery query, ArrayPool byteArrayPool, ContentResolver contentResolver) {
        this.fileAccess = fileAccess;
        this.query = query;
        this.arrayPool = byteArrayPool;
        this.resolver = contentResolver;
        this.parsers = parsers;
    }

    /**
     * Reads column 0 of the first row only; the cursor is closed in finally even on the early
     * return, and null comes back for a null or empty cursor.
     */
    private String queryFilePath(Uri uri) {
        Cursor cursor = this.query.query(uri);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private boolean isNonEmptyFile(File file) {
        // Short-circuit evaluation means length is asked only for files that exist.
        return this.fileAccess.exists(file) && 0 < this.fileAccess.length(file);
    }

    int getOrientation(Uri imageUri) {
        InputStream is = null;
        try {
            is = this.resolver.openInputStream(imageUri);
            return ImageHeaderParserUtils.getOrientation(this.parsers, is, this.arrayPool);
        } catch (IOException | NullPointerException e) {
            if (Log.isLoggable("ThumbStreamOpener", Log.DEBUG)) {
                Log.d("ThumbStreamOpener", "Failed to open uri: " + imageUri, e);
            }
            // Any IOException or NullPointerException while opening or parsing becomes -1 instead
            // of propagating.
            return -1;
        } finally {
            if (is != null) {
                try {
                    // Errors on close are swallowed so they cannot replace the result already
                    // chosen.
                    is.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    public InputStream openFileStream(Uri uri) throws FileNotFoundException {
        String filePath = queryFilePath(uri);
        // A missing or empty path, or a missing or zero-length file below, yields null rather than
        // an exception, so callers must check for null.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = this.fileAccess.get(filePath);
        if (!isNonEmptyFile(file)) {
            return null;
        }
        Uri fileUri = Uri.fromFile(file);
        try {
            return this.resolver.openInputStream(fileUri);
        } catch (NullPointerException e) {
            // A NullPointerException from the resolver is rethrown as FileNotFoundException,
            // keeping the original as its cause and naming both Uris.
            throw ((FileNotFoundException) new FileNotFoundException("NPE opening uri: " + uri + " -> " + fileUri).initCause(e));
        }
    }

    ThumbStreamOpener(List parsers, ThumbQuery query, ArrayPool byteArrayPool, ContentResolver contentResolver) {
        this(parsers, DEFAULT_FILE_ACCESS, query, byteArrayPool, contentResolver);
    }
}
