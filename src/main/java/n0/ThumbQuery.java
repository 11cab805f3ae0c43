package n0;

import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the row whose first column holds the file path of the image a uri names.
 */
interface ThumbQuery {
    Cursor query(Uri uri);
}
