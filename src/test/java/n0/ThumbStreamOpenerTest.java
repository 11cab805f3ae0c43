package n0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.MatrixCursor;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbStreamOpenerTest {
    // A JPEG header whose EXIF block gives orientation 6.
    private static final byte[] JPEG = {
            (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0x00, 0x22, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xD9};

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private ThumbStreamOpener opener(String path) {
        ThumbQuery query = uri -> {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        };
        return new ThumbStreamOpener(Collections.singletonList(new DefaultImageHeaderParser()), query,
                new LruArrayPool(), resolver);
    }

    @Test
    public void opensTheQueriedFileAndReadsItsOrientation() throws Exception {
        File file = File.createTempFile("thumb", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JPEG);
        }
        ThumbStreamOpener opener = opener(file.getPath());
        try (InputStream in = opener.openFileStream(Uri.parse("content://media/1"))) {
            assertEquals(JPEG.length, in.readAllBytes().length);
        }
        assertEquals(6, opener.getOrientation(Uri.fromFile(file)));
    }

    @Test
    public void missingOrEmptyFilesGiveNothing() throws Exception {
        File empty = Files.createTempFile("thumb", ".jpg").toFile();
        assertNull(opener(empty.getPath()).openFileStream(Uri.parse("content://media/2")));
        assertNull(opener("/no/such/file.jpg").openFileStream(Uri.parse("content://media/3")));
        assertNull(opener("").openFileStream(Uri.parse("content://media/4")));
        assertEquals(-1, opener("").getOrientation(Uri.parse("content://media/none")));
    }
}
