/*
 * Manages one SQLite database file through SQLiteOpenHelper. That base class calls onCreate the
 * first time the database is opened, which builds the three tables, and calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION.
 */
package app.speedtest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SpeedDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "NiaDb.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade here deletes every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public SpeedDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // This method creates the NiaSpeed, NiaWeb, and NiaHiddenConfig tables.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so numeric results are stored as strings and compare or
        // sort as text unless a query casts them.
        String CREATE_TABLE_SPEED = "CREATE TABLE NiaSpeed (id INTEGER PRIMARY KEY AUTOINCREMENT, network TEXT, dl_connect TEXT, dl_complete TEXT, dl_validate TEXT, dl_byte TEXT, dl_elapse TEXT, dl_mbps TEXT, ul_connect TEXT, ul_complete TEXT, ul_validate TEXT, ul_byte TEXT, ul_elapse TEXT, ul_mbps TEXT, ping_elapse TEXT, ping_loss_per TEXT, ping_received TEXT, ping_rtt_min TEXT, ping_rtt_avg TEXT, ping_rtt_max TEXT, date TEXT);";
        db.execSQL(CREATE_TABLE_SPEED);


        String CREATE_TABLE_WEB = "CREATE TABLE NiaWeb (id INTEGER PRIMARY KEY AUTOINCREMENT, network TEXT, url1_byte TEXT, url2_byte TEXT, url3_byte TEXT, url1_elapse TEXT, url2_elapse TEXT, url3_elapse TEXT, url3 TEXT, date TEXT);";
        db.execSQL(CREATE_TABLE_WEB);

        // This table has no primary key, so the schema allows more than one config row. The tab
        // and double spaces in the string are plain whitespace to SQLite.
        String CREATE_TABLE_CONFIG = "CREATE TABLE NiaHiddenConfig (userInfo1 TEXT, userInfo2 TEXT, kioskMode TEXT, javaScript TEXT, status TEXT, repeatCount  TEXT, repeatTimeout  TEXT,\tmaxTestTime  TEXT, webTestCount  TEXT, slowStartTime  TEXT, tcpInterval TEXT, tcpTestTime  TEXT, udpTestTime TEXT);";
        db.execSQL(CREATE_TABLE_CONFIG);
    }

    // Drops all three tables and then calls onCreate() to create them again.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade run even when a table is absent; onCreate then rebuilds every
        // table empty.
        db.execSQL("DROP TABLE IF EXISTS NiaSpeed");
        db.execSQL("DROP TABLE IF EXISTS NiaWeb");
        db.execSQL("DROP TABLE IF EXISTS NiaHiddenConfig");
        onCreate(db);
    }
}
