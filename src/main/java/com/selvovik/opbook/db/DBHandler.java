/*
 * Reads and writes the local SQLite tables defined by DBHelper: saved online appointments, an
 * about/contact record and a pharmacy record with an optional logo. Each method gets the database
 * from the helper, maps model fields to ContentValues on write, and maps cursor columns back to
 * models on read. The about/contact and pharmacy save methods insert when their table is empty and
 * otherwise update every row, so they keep a single logical record. The pharmacy logo is written
 * separately by updateDetails and only lands on a row that already exists.
 */
package com.selvovik.opbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selvovik.opbook.modal.AboutAndContact;
import com.selvovik.opbook.modal.OnlineAppointment;
import com.selvovik.opbook.modal.PharmacyMaster;

import java.util.ArrayList;

public class DBHandler{

    private DBHelper dbHelper;
    private SQLiteDatabase database;
    private String TAG = "DBHandler";
    private Context context;

    public DBHandler(Context c) {
        dbHelper = new DBHelper(c);
        context = c;
    }
    /**
     * Opens the file read-only without creating it, unlike the helper's getters. Returns true only
     * when the open succeeded, because a thrown SQLiteException leaves checkDB null.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = context.getDatabasePath(dbHelper.getDatabaseName()).getPath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
        }
        return checkDB != null;
    }

    /**
     * Returns true whether or not the row was stored, because insert's -1 failure result is not
     * checked. Every column except ID is not null, so a null field makes the insert fail.
     */
    public boolean saveAppointment(OnlineAppointment onlineAppointment) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("Dept", onlineAppointment.getDept());
        values.put("Doct", onlineAppointment.getDoct());
        // Appending "" turns a null date into the text "null", so AppDate never receives a null
        // value.
        values.put("AppDate", onlineAppointment.getAppDateString()+"");
        values.put("Slot", onlineAppointment.getSlot());
        values.put("FName", onlineAppointment.getFirstName());
        values.put("FName", onlineAppointment.getFirstName());
        values.put("LName", onlineAppointment.getLastName());
        values.put("Email", onlineAppointment.getEmail());
        values.put("MobNo", onlineAppointment.getMobileNo());

        db.insert("onlineapp", null, values);
        return true;
    }

    /**
     * Cursor indexes 0 to 8 follow the order of the select list. On an empty table, moveToFirst
     * leaves the cursor after the last row and an empty list is returned.
     */
    public ArrayList<OnlineAppointment> getAllAppointments() {
        ArrayList<OnlineAppointment> array_list = new ArrayList<OnlineAppointment>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "select ID,Dept,Doct,AppDate,Slot,FName,LName,Email,MobNo from onlineapp";

        Cursor res = db.rawQuery(selectQuery, null);
        res.moveToFirst();

        while (!res.isAfterLast()){
            OnlineAppointment oapt = new OnlineAppointment();
            oapt.setID(res.getInt(0));
            oapt.setDept(res.getString(1));
            oapt.setDoct(res.getString(2));
            oapt.setAppDateString(res.getString(3));
            oapt.setSlot(res.getString(4));
            oapt.setFirstName(res.getString(5));
            oapt.setLastName(res.getString(6));
            oapt.setEmail(res.getString(7));
            oapt.setMobileNo(res.getString(8));
            array_list.add(oapt);
            res.moveToNext();
            Log.e(TAG, oapt.getID() + "||"+oapt.getDept()+"||"+oapt.getDoct()+"|| Slot "+oapt.getSlot());
        }
        res.close();
        return array_list;
    }

    /**
     * The row count decides between insert and update. Update with a null where clause rewrites
     * every row, so it keeps one record when only one exists.
     */
    public boolean saveAboutUsAndContactUs(AboutAndContact aboutAndContact) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("AboutUs", aboutAndContact.getAboutUs());
        values.put("ContactUs", aboutAndContact.getContactUs());

        long entries = DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "aboutusandcontactus");
        if(entries == 0){
            db.insert("aboutusandcontactus", null, values);
        } else {
            db.update("aboutusandcontactus", values, null,null);
        }
        return true;
    }

    /**
     * All rows are read into the same object, so when there are several the last one wins. An
     * empty table yields a fresh object with default fields.
     */
    public AboutAndContact getAboutUsAndContactUs() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "select ID,AboutUs,ContactUs from aboutusandcontactus";

        Cursor res = db.rawQuery(selectQuery, null);
        res.moveToFirst();
        AboutAndContact aboutAndContact = new AboutAndContact();
        while (!res.isAfterLast()){
            aboutAndContact.setID(res.getInt(0));
            aboutAndContact.setAboutUs(res.getString(1));
            aboutAndContact.setContactUs(res.getString(2));
            res.moveToNext();
            Log.e(TAG, aboutAndContact.getID() + "||"+aboutAndContact.getAboutUs()+"||"+aboutAndContact.getContactUs());
        }
        res.close();
        return aboutAndContact;
    }

    public boolean savePharmacyDetails(PharmacyMaster pharmacyMaster) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("Name", pharmacyMaster.getName());
        values.put("Email", pharmacyMaster.getEmail());

        long entries = DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "pharmacymaster");
        if(entries == 0){
            db.insert("pharmacymaster", null, values);
        } else {
            db.update("pharmacymaster", values, null,null);
        }
        return true;
    }

    /**
     * Sets Logo on every pharmacymaster row. With no row saved yet, nothing changes.
     */
    public void updateDetails(byte[] imageData)  throws SQLiteException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Logo", imageData);

        db.update("pharmacymaster", values, null,null);
    }

    /**
     * ID is not selected, and with several rows the last row's values are returned.
     */
    public PharmacyMaster getPharmacyDetails() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "select Name,Email,Logo from pharmacymaster";

        Cursor res = db.rawQuery(selectQuery, null);
        res.moveToFirst();
        PharmacyMaster pharmacyMaster = new PharmacyMaster();
        while (!res.isAfterLast()){
            pharmacyMaster.setName(res.getString(0));
            pharmacyMaster.setEmail(res.getString(1));
            byte[] image = res.getBlob(2);

            // the logo stays empty until updateDetails has stored one
            if (image != null) {
                // decodeByteArray returns null for bytes it cannot decode, so the image can still
                // end up null.
                Bitmap bitmapImage = BitmapFactory.decodeByteArray(image, 0, image.length);
                pharmacyMaster.setImage(bitmapImage);
            }

            res.moveToNext();
            Log.e(TAG, pharmacyMaster.getName() + "||"+pharmacyMaster.getEmail()+"||"+pharmacyMaster.getLogo());
        }
        res.close();
        return pharmacyMaster;
    }
}
