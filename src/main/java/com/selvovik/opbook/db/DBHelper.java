/*
 * Defines the local SQLite schema and its lifecycle through SQLiteOpenHelper. The file
 * cortex_online.db is at version 4. onCreate builds the three tables on first open. onUpgrade
 * drops all three and recreates them, so raising the version erases stored appointments,
 * about/contact text and pharmacy data. DBHandler holds one instance and does the reads and
 * writes.
 */
package com.selvovik.opbook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{

    public static final String DB_FULL_PATH = "com.selvovik.opbook";

    private static final String DATABASE_NAME = "cortex_online.db";
    /**
     * Raising this makes onUpgrade run the next time an older existing file is opened.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Every column except ID is not null, so any insert missing one of these values fails.
     */
    private static final String ONLINE_APP_TABLE = "create table onlineapp(" +
            "ID integer primary key autoincrement, "+
            "Dept text not null,"+
            "Doct text not null,"+
            "AppDate text not null,"+
            "Slot text not null,"+
            "FName text not null,"+
            "LName text not null,"+
            "Email text not null,"+
            "MobNo text not null);";

    private static final String ONLINE_ABOUT_TABLE = "create table aboutusandcontactus("+
            "ID integer primary key autoincrement, "+
            "AboutUs text not null,"+
            "ContactUs text not null);";

    /**
     * Logo is the only nullable column, which allows a pharmacy row to be saved before its image.
     */
    private static final String PHARMACY_MASTER = "create table pharmacymaster("+
            "ID integer primary key autoincrement, "+
            "Name text not null,"+
            "Email text not null, "+
            "Logo Blob);";

    /**
     * Nothing is opened here; the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ONLINE_APP_TABLE);
        db.execSQL(ONLINE_ABOUT_TABLE);
        db.execSQL(PHARMACY_MASTER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DBHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS keeps the upgrade from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS onlineapp");
        db.execSQL("DROP TABLE IF EXISTS aboutusandcontactus");
        db.execSQL("DROP TABLE IF EXISTS pharmacymaster");
        onCreate(db);
    }
}
