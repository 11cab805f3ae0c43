package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedDbHelperTest {
    private static String columns(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            return String.join(",", c.getColumnNames());
        }
    }

    @Test
    public void freshDatabaseHoldsTheThreeTables() {
        SQLiteDatabase db = new SpeedDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertTrue(columns(db, "NiaSpeed").startsWith("id,network,dl_connect,"));
        assertTrue(columns(db, "NiaSpeed").endsWith("ping_rtt_max,date"));
        assertEquals("id,network,url1_byte,url2_byte,url3_byte,url1_elapse,url2_elapse,url3_elapse,url3,date",
                columns(db, "NiaWeb"));
        assertTrue(columns(db, "NiaHiddenConfig").startsWith("userInfo1,userInfo2,kioskMode,"));
    }

    @Test
    public void upgradeDropsAndRecreatesTheTables() {
        SpeedDbHelper helper = new SpeedDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("network", "LTE");
        db.insert("NiaWeb", null, row);
        helper.onUpgrade(db, 1, 2);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM NiaWeb", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
