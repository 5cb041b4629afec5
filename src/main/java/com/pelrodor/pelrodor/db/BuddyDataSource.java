/*
 * Stores buddies in the buddy table of the database obtained from DBHelper, and maps rows back to
 * Buddy objects. Callers must call open() before any query or write, because every method uses the
 * database handle that open() sets. Inserts and updates both go through setCoreValues, which
 * stamps last_updated with the current time. That stamp lets a later getBuddiesAfterLastChanged
 * call find changed rows, including rows flagged by deleteBuddy. Reads go through cursorToBuddy,
 * which copies the non-null columns of the current row into a new Buddy.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

//Manages the CRUD operations on the buddy table
public class BuddyDataSource {

    // Database fields
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    Context mContext;


    public BuddyDataSource(Context _context) {
        mContext = _context;
        dbHelper = DBHelper.getInstance(_context);
    }

    /**
     * Until this runs, the database field is null, so any query or write made before open() throws
     * a NullPointerException.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * This closes the helper itself, not just this object's handle, so the handle from open()
     * should not be used afterwards without calling open() again.
     */
    public void close() {
        dbHelper.close();
    }

    //Create a new buddy entry in the buddy table
    public Buddy createBuddy(Buddy _buddy) {

        // insert returns the new rowid, or -1 if the row could not be written. With -1 the query
        // below finds no row, and cursorToBuddy then returns an empty Buddy rather than null.
        // Re-reading the row returns it as stored, with its _id and the tId that setCoreValues
        // filled in.
        ContentValues values = setCoreValues(_buddy, new ContentValues());
        long insertId = database.insert("buddy", null,
                values);
        Cursor cursor = database.query("buddy", null, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Buddy newBuddy = cursorToBuddy(cursor);
        cursor.close();

        return newBuddy;
    }

    //update the buddy obj in the DB
    public int updateBuddy(Buddy _buddy){
        //Create a content object and put all the fields from the buddy object
        ContentValues cv = setCoreValues(_buddy, new ContentValues());

        //Make an update call
        String whereClause = "_id =  ? ";
        // Matching on _id means the Buddy must have been read from or inserted into this table. If
        // no row matches, update returns 0.
        String[] whereArgs = {String.valueOf(_buddy.getId())};
        return database.update("buddy", cv, whereClause, whereArgs);
    }

    /**
     * Only non-null fields are put, so on update a null field leaves the stored column as it was
     * rather than clearing it. No column can be reset to NULL through this path.
     */
    private ContentValues setCoreValues(Buddy _buddy, ContentValues cv) {
        cv.put("last_updated", Util.getDateForDB(new Date()));

        if (_buddy.getIsDeleted() != null) {
            cv.put("isDeleted", _buddy.getIsDeleted());
        }

        if (_buddy.getAddress() != null) {
            cv.put("address", _buddy.getAddress());
        }

        if (_buddy.getLastName() != null) {
            cv.put("lname", _buddy.getLastName());
        }

        if (_buddy.getComment() != null) {
            cv.put("comment", _buddy.getComment());
        }

        if (_buddy.getFirstName() != null) {
            cv.put("fname", _buddy.getFirstName());
        }

        if (_buddy.getNickname() != null) {
            cv.put("mname", _buddy.getNickname());
        }

        if (_buddy.getEmail() != null) {
            cv.put("email", _buddy.getEmail());
        }

        if (_buddy.getMasterId() != null) {
            cv.put("mId", _buddy.getMasterId());
        }

        if (_buddy.getServerId() != null) {
            cv.put("sId", _buddy.getServerId());
        }

        // tId is never left empty here: a buddy without one gets a value from newTempId, so each
        // row written through this method carries a temp id that getBuddyBySTId and
        // getBuddyByMasterId can match.
        if (_buddy.getTempId() != null) {
            cv.put("tId", _buddy.getTempId());
        } else {
            cv.put("tId", _buddy.newTempId());
        }

        if (_buddy.getPhone() != null) {
            cv.put("phone", _buddy.getPhone());
        }

        // Dates go through Util.getDateForDB, while cursorToBuddy reads them back with getLong and
        // new Date(long). Both sides must therefore agree on the stored form.
        if (_buddy.getDob() != null) {
            cv.put("dob", Util.getDateForDB(_buddy.getDob()));
        }

        if (_buddy.getDateCreated() != null) {
            cv.put("date_created", Util.getDateForDB(_buddy.getDateCreated()));
        }

        if (_buddy.getAge() != null) {
            cv.put("age", _buddy.getAge());
        }

        if (_buddy.getGender() != null) {
            cv.put("gender", _buddy.getGender());
        }

        if (_buddy.getImage() != null) {
            cv.put("image", _buddy.getImage());
        }

        if (_buddy.getImageTimestamp() != null) {
            cv.put("image_timestamp", Util.getDateForDB(_buddy.getImageTimestamp()));
        }


        return cv;
    }

    //Returns a buddy by server id or temp id
    public Buddy getBuddyBySTId(Long _id){

        Buddy buddy = null;

        // The same id is tested against both columns, and rows flagged as deleted are included. If
        // several rows match, only the first row the query returns is used.
        String selection = "sId = ? OR tId = ?";
        String[] selectionArgs = {String.valueOf(_id), String.valueOf(_id)};

        Cursor cursor = database.query("buddy", null,
                selection, selectionArgs, null, null,
                null);//returning cursor

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            buddy = cursorToBuddy(cursor);
        }
        cursor.close();

        return buddy;
    }

    //Returns a non-deleted buddy by master, server or temp id
    public Buddy getBuddyByMasterId(String _id){

        Buddy buddy = null;

        // The parentheses make the isDeleted test apply to all three id matches. Without them AND
        // binds tighter than OR, and the test would constrain only the tId match.
        String selection = "(mId = ? OR sId = ? OR tId = ? ) AND isDeleted = ?";
        String[] selectionArgs = {_id, _id, _id, String.valueOf(0)};

        Cursor cursor = database.query("buddy", null,
                selection, selectionArgs, null, null,
                null);//returning cursor

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            buddy = cursorToBuddy(cursor);
        }
        cursor.close();


        return buddy;
    }

    //Marks the buddy with the ID as deleted
    public int deleteBuddy(Buddy _buddy){
        String whereClause = "_id =  ? ";
        String[] whereArgs = {String.valueOf(_buddy.getId())};

        ContentValues cv = new ContentValues();
        // This is a soft delete: the row stays and only isDeleted changes. last_updated is
        // refreshed so that getBuddiesAfterLastChanged, called with an earlier timestamp, reports
        // the deletion.
        cv.put("isDeleted", 1);
        cv.put("last_updated", Util.getDateForDB(new Date()));
        return database.update("buddy", cv, whereClause, whereArgs);
    }

    public int deleteAllBuddies(){
        //delete the entries from the database
        int deleted = database.delete("buddy", null,
                null);
        deleted += database.delete("buddy", null,
                null);
        return deleted;
    }


    public ArrayList<Buddy> getBuddiesAfterLastChanged(Long lastChanged){

        Log.d("BDS", "getBuddiesAfterLastChanged lastChanged " + lastChanged);
        ArrayList<Buddy> buddies = new ArrayList<Buddy>();
        Buddy buddy;

        // The comparison is strictly greater, so a row stamped exactly at lastChanged is left out.
        // For example, lastChanged 1000 returns a row stamped 1001 but not one stamped 1000.
        String selection = "last_updated > ?";
        String[] selectionArgs = {String.valueOf(lastChanged)};

        Cursor cursor = database.query("buddy", null,
                selection, selectionArgs, null, null,
                null);//returning cursor

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            buddy = cursorToBuddy(cursor);
            buddies.add(buddy);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return buddies;
    }

    //Returns all buddies not marked as deleted, newest first
    public ArrayList<Buddy> getAllBuddiesWithoutDelete(){

        Buddy buddy;
        ArrayList<Buddy> buddies = new ArrayList<>();

        String selection = "isDeleted = ?";
        String[] selectionArgs = {String.valueOf(0)};

        // Rows with a NULL date_created come after all dated rows in this descending order,
        // because SQLite treats NULL as smaller than any value.
        Cursor cursor = database.query("buddy", null,
                selection, selectionArgs, null, null,
                "date_created desc ");//returning cursor

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            buddy = cursorToBuddy(cursor);
            buddies.add(buddy);
            cursor.moveToNext();
        }
        cursor.close();

        return buddies;
    }

    //Utility method to convert cursor data to a buddy object
    private Buddy cursorToBuddy(Cursor c){

        // A new Buddy is returned even for a null or empty cursor, so createBuddy can get back a
        // blank object rather than null. The finder methods avoid this by checking isAfterLast
        // first.
        Buddy buddy = new Buddy();

        // This reads whatever row the cursor is already on, so callers must position it first, as
        // each method here does with moveToFirst.
        if (c != null && c.getCount() > 0) {

            if (!c.isNull(c.getColumnIndexOrThrow("isDeleted")))
                buddy.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("isDeleted")));

            if (!c.isNull(c.getColumnIndexOrThrow("address")))
                buddy.setAddress(c.getString(c.getColumnIndexOrThrow("address")));

            if (!c.isNull(c.getColumnIndexOrThrow("lname")))
                buddy.setLastName(c.getString(c.getColumnIndexOrThrow("lname")));

            if (!c.isNull(c.getColumnIndexOrThrow("comment")))
                buddy.setComment(c.getString(c.getColumnIndexOrThrow("comment")));

            if (!c.isNull(c.getColumnIndexOrThrow("fname")))
                buddy.setFirstName(c.getString(c.getColumnIndexOrThrow("fname")));

            if (!c.isNull(c.getColumnIndexOrThrow("mname")))
                buddy.setNickname(c.getString(c.getColumnIndexOrThrow("mname")));

            if (!c.isNull(c.getColumnIndexOrThrow("email")))
                buddy.setEmail(c.getString(c.getColumnIndexOrThrow("email")));

            if (!c.isNull(c.getColumnIndexOrThrow("mId")))
                buddy.setMasterId(c.getLong(c.getColumnIndexOrThrow("mId")));

            if (!c.isNull(c.getColumnIndexOrThrow("sId")))
                buddy.setServerId(c.getLong(c.getColumnIndexOrThrow("sId")));

            if (!c.isNull(c.getColumnIndexOrThrow("tId")))
                buddy.setTempId(c.getLong(c.getColumnIndexOrThrow("tId")));

            // _id and last_updated are read without a null check. setCoreValues
            // always writes last_updated, but writes date_created only when the buddy has one.
            buddy.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

            buddy.setLastUpdated(new Date(c.getLong(c.getColumnIndexOrThrow("last_updated"))));

            if (!c.isNull(c.getColumnIndexOrThrow("phone")))
                buddy.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));

            if (!c.isNull(c.getColumnIndexOrThrow("dob")))
                buddy.setDob(new Date(c.getLong(c.getColumnIndexOrThrow("dob"))));

            // The explicit null leaves date_created unset when the column is NULL, which happens
            // when a buddy was saved without a creation date.
            if (!c.isNull(c.getColumnIndexOrThrow("date_created")))
                buddy.setDateCreated(new Date(c.getLong(c.getColumnIndexOrThrow("date_created"))));
            else
                buddy.setDateCreated(null);

            if (!c.isNull(c.getColumnIndexOrThrow("age")))
                buddy.setAge(c.getInt(c.getColumnIndexOrThrow("age")));

            if (!c.isNull(c.getColumnIndexOrThrow("gender")))
                buddy.setGender(c.getInt(c.getColumnIndexOrThrow("gender")));

            if (!c.isNull(c.getColumnIndexOrThrow("image")))
                buddy.setImage(c.getBlob(c.getColumnIndexOrThrow("image")));

            if (!c.isNull(c.getColumnIndexOrThrow("image_timestamp")))
                buddy.setImageTimestamp(new Date(c.getLong(c.getColumnIndexOrThrow("image_timestamp"))));
        }

        return buddy;
    }

}
