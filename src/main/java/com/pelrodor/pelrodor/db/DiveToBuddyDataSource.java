/*
 * Maintains the dive_to_buddy link table, where each row pairs a dive id (dId) with a buddy id
 * (bId). After open() assigns the writable database, create inserts one link and reads it back,
 * the two getters list links for one or several dive ids, and the delete and update methods remove
 * or rewrite links by matching those id columns. Every read passes through cursorToDiveToBuddy,
 * which copies the three columns into a DiveToBuddy.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.DiveToBuddy;

import java.util.ArrayList;

public class DiveToBuddyDataSource {

    /**
     * Assigned only in open(), so every other method needs open() to have run first.
     */
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private String TAG = getClass().getSimpleName();

    Context mContext;

    public DiveToBuddyDataSource(Context _context) {
        mContext = _context;
        dbHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private DiveToBuddy cursorToDiveToBuddy(Cursor cursor) {
        // Setters run only for non-NULL columns, so a NULL column leaves that field as a new
        // DiveToBuddy holds it.
        DiveToBuddy d2b = new DiveToBuddy();

        if (!cursor.isNull(cursor.getColumnIndexOrThrow("_id"))) {
            d2b.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("dId"))) {
            d2b.setDId(cursor.getLong(cursor.getColumnIndexOrThrow("dId")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("bId"))) {
            d2b.setBId(cursor.getLong(cursor.getColumnIndexOrThrow("bId")));
        }

        return d2b;
    }

    /**
     * Repoints every link whose bId equals _tempId; e.g. rows (dId 5, bId 42) and (dId 7, bId 42)
     * with _tempId 42 and _id 900 both become bId 900, and 2 is returned.
     */
    public int updateBuddyId(Long _tempId, Long _id) {
        int rowsAffected = 0;
        String where = "bId =  ? ";
        String[] whereArgs = { String.valueOf(_tempId) };

        ContentValues values = new ContentValues();
        values.put("bId", _id);

        rowsAffected = database.update("dive_to_buddy", values, where, whereArgs);
        return rowsAffected;
    }

    public DiveToBuddy create(Long _diveId, Long _buddyId) {
        ContentValues values = new ContentValues();
        if (_diveId != null) {
            values.put("dId", _diveId);
        }
        if (_buddyId != null) {
            values.put("bId", _buddyId);
        }

        long insertId = database.insert("dive_to_buddy", null,
                values);
        // The new row is re-read by the id insert returned, so the result carries the generated
        // _id as well as dId and bId.
        Cursor cursor = database.query("dive_to_buddy",
                null, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        DiveToBuddy newDiveToBuddy = cursorToDiveToBuddy(cursor);
        cursor.close();
        return newDiveToBuddy;
    }

    /**
     * Deletes links of one dive whose bId equals any of the three buddy ids; a null id becomes the
     * text null and matches no row in its position.
     */
    public int deleteByDiveAndBuddy(Long _diveId, Long _buddyTId, Long buddySId, Long _buddyMId) {
        String selection = "dId = ? AND ( bId = ? OR bId = ? OR bId = ? )";
        String[] selectionArgs = new String[] { String.valueOf(_diveId), String.valueOf(_buddyTId), String.valueOf(buddySId), String.valueOf(_buddyMId)};
        return database.delete("dive_to_buddy", selection, selectionArgs);
    }

    public int deleteAll() {
        // A null where clause deletes every row, and the count removed is returned.
        int deleteCount = database.delete("dive_to_buddy", null, null);
        return deleteCount;
    }

    public ArrayList<DiveToBuddy> getById(Long _diveId) {
        ArrayList<DiveToBuddy> result = null;
        // Filters on dId rather than _id, returning every link of that dive, or an empty list when
        // it has none.
        String selection = "dId = ?";
        String[] selectionArgs = new String[] { String.valueOf(_diveId)};
        Cursor cursor = database.query("dive_to_buddy",
                null, selection, selectionArgs,
                null, null, null);

        result = new ArrayList<DiveToBuddy>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DiveToBuddy diveToBuddy = cursorToDiveToBuddy(cursor);
            result.add(diveToBuddy);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public ArrayList<DiveToBuddy> getByIds(Long diveSId, Long diveTempId, Long diveId) {
        ArrayList<DiveToBuddy> result = null;
        // A row matches when its dId equals any of the three ids, so links stored under any of
        // them are gathered in one list, and each row appears once even if two arguments are
        // equal.
        String selection = "dId = ? OR dId = ? OR dId = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(diveSId),
                String.valueOf(diveTempId),
                String.valueOf(diveId)
        };
        Cursor cursor = database.query("dive_to_buddy",
                null, selection, selectionArgs, null, null, null);

        result = new ArrayList<DiveToBuddy>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DiveToBuddy diveToBuddy = cursorToDiveToBuddy(cursor);
            result.add(diveToBuddy);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

}
