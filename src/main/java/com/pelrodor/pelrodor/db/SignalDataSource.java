/*
 * Stores Signal objects in the SQLite table "signal" and reads them back, using a writable
 * database taken from DBHelper. open() must be called before any create, update, delete or read,
 * because mDatabase stays null until then. Writes put only the non-null fields of a Signal into
 * ContentValues. Reads walk a cursor and turn each row into a Signal through cursorToSignal, which
 * yields null when a row's key is null or empty.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.Signal;

import java.util.ArrayList;

public class SignalDataSource {
    // Database fields
    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    Context mContext;

    public SignalDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(mContext);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper also closes the database it handed out, so open() must be called
        // again before mDatabase is used.
        mDBHelper.close();
    }

    /**
     * Null fields are left out of the insert rather than written as NULL; the row id returned by
     * insert is not used, and insert reports a failed row with -1 rather than an exception.
     */
    public void create(Signal _signal) {
        ContentValues values = new ContentValues();

        if (_signal.getKey() != null) {
            values.put("signal_key", _signal.getKey());
        }
        if (_signal.getTitle() != null) {
            values.put("signal_title", _signal.getTitle());
        }
        if (_signal.getDescription() != null) {
            values.put("signal_description", _signal.getDescription());
        }
        if (_signal.getThumbURL() != null) {
            values.put("signal_thumb_url", _signal.getThumbURL());
        }
        if (_signal.getThumb() != null) {
            values.put("signal_thumb", _signal.getThumb());
        }
        if (_signal.getImageURL() != null) {
            values.put("signal_image_url", _signal.getImageURL());
        }
        if (_signal.getImage() != null) {
            values.put("signal_image", _signal.getImage());
        }
        if (_signal.getSort() != null) {
            values.put("signal_sort", _signal.getSort());
        }

        mDatabase.insert("signal", null,
                values);
    }

    /**
     * The key is never written here because it selects the row. A null field keeps its stored
     * value, so this method cannot clear a column back to NULL.
     */
    public void update(Signal _signal){
        ContentValues values = new ContentValues();

        if (_signal.getTitle() != null) {
            values.put("signal_title", _signal.getTitle());
        }
        if (_signal.getDescription() != null) {
            values.put("signal_description", _signal.getDescription());
        }
        if (_signal.getThumbURL() != null) {
            values.put("signal_thumb_url", _signal.getThumbURL());
        }
        if (_signal.getThumb() != null) {
            values.put("signal_thumb", _signal.getThumb());
        }
        if (_signal.getImageURL() != null) {
            values.put("signal_image_url", _signal.getImageURL());
        }
        if (_signal.getImage() != null) {
            values.put("signal_image", _signal.getImage());
        }
        if (_signal.getSort() != null) {
            values.put("signal_sort", _signal.getSort());
        }

        // Every row whose signal_key equals the Signal's key is changed. The count of rows that
        // update returns is dropped.
        String _WHERE = "signal_key =  ? ";
        String[] values_WHERE = new String[1];
        values_WHERE[0] = _signal.getKey();

        mDatabase.update("signal", values, _WHERE, values_WHERE);
    }

    public int deleteAll() {
        // A null where-clause removes every row, and the returned count tells how many were
        // deleted.
        return mDatabase.delete("signal", null, null);
    }

    public ArrayList<Signal> getAll() {
        ArrayList<Signal> signals = new ArrayList<Signal>();

        Cursor cursor = mDatabase.query("signal",
                null, null, null,
                null, null, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // cursorToSignal returns null for a row with a null or empty key, so such a row adds a
            // null entry to the list.
            Signal documentary = cursorToSignal(cursor);
            signals.add(documentary);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return signals;
    }

    public Signal getSignalByKey(String _key) {
        Signal signal = null;
        String WHERE = "signal_key = ? ";
        String[] values_WHERE = new String[1];
        values_WHERE[0] = _key;

        Cursor cursor = mDatabase.query("signal",
                null, WHERE, values_WHERE,
                null, null, null);
        cursor.moveToFirst();
        // Only the first matching row is read; the result stays null when no row has this key.
        if (!cursor.isAfterLast()) {

            signal = cursorToSignal(cursor);

        }
        // make sure to close the cursor
        cursor.close();
        return signal;
    }

    /**
     * Reads the cursor's current row. Each column is tested with isNull first, so a NULL sort
     * stays null instead of becoming the 0 that getInt would give. getColumnIndexOrThrow needs
     * every named column in the result, which both callers get by passing a null column list to
     * query.
     */
    private Signal cursorToSignal(Cursor cursor) {
        String key = null;
        String title = null;
        String description = null;
        String thumbURL = null;
        byte[] thumb = null;
        String imageURL = null;
        byte[] image = null;
        Integer sort =null;
        Signal signal = null;

        if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_key")))
            key = cursor.getString(cursor.getColumnIndexOrThrow("signal_key"));

        // A row with a null or empty key produces no Signal, and the other columns are not read.
        if (key != null && !key.isEmpty()) {
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_title")))
                title = cursor.getString(cursor.getColumnIndexOrThrow("signal_title"));

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_description")))
                description = cursor.getString(cursor.getColumnIndexOrThrow("signal_description"));

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_thumb_url")))
                thumbURL = cursor.getString(cursor.getColumnIndexOrThrow("signal_thumb_url"));

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_thumb")))
                thumb = cursor.getBlob(cursor.getColumnIndexOrThrow("signal_thumb"));

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_image_url")))
                imageURL = cursor.getString(cursor.getColumnIndexOrThrow("signal_image_url"));

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_image")))
                image = cursor.getBlob(cursor.getColumnIndexOrThrow("signal_image"));

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("signal_sort")))
                sort = cursor.getInt(cursor.getColumnIndexOrThrow("signal_sort"));


            // The constructor takes both URLs before both blobs, an order unlike the column order
            // above.
            signal= new Signal(key, title, description, thumbURL, imageURL, thumb, image, sort);
        }
        return signal;
    }
}
