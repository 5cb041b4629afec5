/*
 * Reads and writes dive table records in the SQLite "diving_table" table, with their image URLs
 * kept in "table_url" and linked by table_id. open() must be called before any other method,
 * because every query goes through the database handle it fetches from the DBHelper. createTable
 * inserts the row and its URLs, then re-reads the row so the returned Table carries the stored
 * values. Every read path goes through cursorToTable, which runs a second query per row to load
 * the URLs. Nulls and empty strings are left out of inserts, and NULL columns come back as null
 * fields.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.Table;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class TableDataSource {

    private DBHelper dbHelper;
    /**
     * Null until open() runs; each query, insert and delete below dereferences it.
     */
    private SQLiteDatabase database;

    public TableDataSource(Context _context) {
        dbHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes the database it handed out, so open() must be called again
     * before this object is used further.
     */
    public void close() {
        dbHelper.close();
    }

    public Table createTable(Table _table) {
        ContentValues values = new ContentValues();
        // date_created and last_updated are always written. The other columns are added only when
        // set, and strings only when non-empty, so a blank name is stored the same way as a
        // missing one.
        values.put("date_created", Util.getDateForDB(_table.getDateCreated()));
        values.put("last_updated", Util.getDateForDB(_table.getLastUpdated()));
        // An explicit id is used when present; otherwise the insert leaves _id to the database.
        if (_table.getId() != null) values.put("_id", _table.getId());
        if (_table.getFileId() != null) values.put("file_id", _table.getFileId());
        if (_table.getName() != null && !_table.getName().isEmpty()) values.put("name", _table.getName());
        if (_table.getType() != null && !_table.getType().isEmpty()) values.put("type", _table.getType());
        if (_table.getPages() != null) values.put("pages", _table.getPages());
        if (_table.getOrientation() != null && !_table.getOrientation().isEmpty()) values.put("orientation", _table.getOrientation());
        if (_table.getUnits() != null && !_table.getUnits().isEmpty()) values.put("units", _table.getUnits());
        if (_table.getDescription() != null && !_table.getDescription().isEmpty()) values.put("description", _table.getDescription());
        if (_table.getSortOrder() != null) values.put("sort_order", _table.getSortOrder());
        if (_table.getActive() != null) values.put("active", _table.getActive());
        if (_table.getTimestamp() != null) values.put("timestamp", Util.getDateForDB(_table.getTimestamp()));

        // insert returns -1 when the row could not be written. That value gates the URL inserts
        // below and makes the re-query find nothing.
        long insertId = database.insert("diving_table", null, values);

        // store the image urls of the new table
        if (!_table.getImageURLs().isEmpty()) {
            for (String URLString : _table.getImageURLs()) {
                ContentValues urlValues = new ContentValues();
                // Example: a table inserted as id 7 with two image URLs gets two table_url rows,
                // each with table_id 7. With insertId -1 the loop runs but writes nothing.
                if (insertId != -1) {
                    urlValues.put("table_id", insertId);
                    urlValues.put("url", URLString);
                    database.insert("table_url", null, urlValues);
                }
            }
        }

        // Re-reading the row returns what was actually stored, including the URLs just inserted.
        // If the insert failed, the cursor is empty and null is returned.
        Cursor cursor = database.query("diving_table",
                null, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Table newTable = null;
        if (!cursor.isAfterLast()) newTable = cursorToTable(cursor);
        cursor.close();
        return newTable;
    }

    public ArrayList<Table> getAllTables() {
        ArrayList<Table> tables = new ArrayList<>();

        // Sorted by file_id ascending. Because cursorToTable queries table_url for every row, n
        // tables cost n + 1 queries.
        Cursor cursor = database.query("diving_table",
                null, null, null, null, null, "file_id asc " );

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Table table = cursorToTable(cursor);
            tables.add(table);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return tables;
    }

    public int deleteAllTables() {
        // URL rows are removed first; the returned count covers only diving_table rows.
        database.delete("table_url", null, null);
        return database.delete("diving_table", null, null);
    }

    /**
     * Returns null when no row has this id.
     */
    public Table getTableById(Long _id) {
        Table result = null;
        String selection = "_id = ?";
        String selectionArgs [] = {String.valueOf(_id)};

        Cursor cursor = database.query("diving_table",
                null, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = cursorToTable(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * An id with no URL rows gives an empty list, never null.
     */
    public ArrayList<String> getTableURLsById(Long _id) {
        ArrayList<String> result = new ArrayList<>();
        String selection = "table_id = ?";
        String selectionArgs [] = {String.valueOf(_id)};

        Cursor cursor = database.query("table_url",
                null, selection, selectionArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursorToURLString(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }


    /**
     * Builds a Table from the cursor's current row without moving the cursor. date_created and
     * last_updated are read as millisecond values for Date. Every other column is checked with
     * isNull first, so a NULL becomes null instead of 0 or an empty string.
     */
    private Table cursorToTable (Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        Long created_ts = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
        Long updated_ts = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated"));

        Long fileId = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("file_id"))) {
            fileId = cursor.getLong(cursor.getColumnIndexOrThrow("file_id"));
        }
        String name = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("name"))) {
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
        String type = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("type"))) {
            type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        }
        Integer pages = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("pages"))) {
            pages = cursor.getInt(cursor.getColumnIndexOrThrow("pages"));
        }
        String orientation = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("orientation"))) {
            orientation = cursor.getString(cursor.getColumnIndexOrThrow("orientation"));
        }
        String units = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("units"))) {
            units = cursor.getString(cursor.getColumnIndexOrThrow("units"));
        }
        String description = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("description"))) {
            description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        Integer sortOrder = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("sort_order"))) {
            sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sort_order"));
        }
        Boolean active = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("active"))) {
            // Any positive stored integer reads back as true; zero or a negative value reads as
            // false.
            active = (cursor.getInt(cursor.getColumnIndexOrThrow("active")) > 0);
        }
        Long timestamp_raw = null;
        Date timestamp = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("timestamp"))) {
            timestamp_raw = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
        }
        // A stored 0 is treated like NULL, so the Table gets no timestamp rather than the epoch
        // date.
        if (timestamp_raw != null && timestamp_raw != 0) {
            timestamp = new Date(timestamp_raw);
        }

        // get urls for this table id
        ArrayList<String> urls = getTableURLsById(id);

        Table newTable = new Table (
                                    id,
                                    new Date(created_ts),
                                    new Date(updated_ts),
                                    fileId,
                                    name,
                                    type,
                                    pages,
                                    orientation,
                                    units,
                                    description,
                                    sortOrder,
                                    active,
                                    timestamp,
                                    urls
        );
        return newTable;
    }

    /**
     * A NULL url column yields a null entry in the list rather than being skipped.
     */
    private String cursorToURLString(Cursor _cursor) {
        String result = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("url"))) {
            result = _cursor.getString(_cursor.getColumnIndexOrThrow("url"));
        }
        return result;
    }
}
