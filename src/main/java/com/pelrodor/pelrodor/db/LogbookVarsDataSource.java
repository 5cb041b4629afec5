/*
 * Stores and looks up logbook variables, which are rows in the logbookVars table with an id, a
 * category and a value, and returns them as LogbookVar objects or plain value strings. open() must
 * run before any other method to set the database handle. Callers insert with createLogbookVar,
 * list categories, fetch a category's entries, and resolve a single id or a comma-separated id
 * list to values. deleteAllLogbookVars empties the table.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.LogbookVar;

import java.util.ArrayList;

public class LogbookVarsDataSource {

    /**
     * Null until open() is called.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    Context mContext;

    public LogbookVarsDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        mDBHelper.close();
    }

    /**
     * Only non-null fields are inserted. The row is then looked up again by logbook_var_id, or by
     * rowid when no id is given, so the returned object reflects the stored values.
     */
    public LogbookVar createLogbookVar(LogbookVar _logbookVar) {
        ContentValues values = new ContentValues();
        if (_logbookVar.getId() != null) {
            values.put("logbook_var_id", _logbookVar.getId());
        }
        if (_logbookVar.getCategory() != null) {
            values.put("logbook_var_category", _logbookVar.getCategory());
        }
        if (_logbookVar.getValue() != null) {
            values.put("logbook_var_value", _logbookVar.getValue());
        }
        long insertId = mDatabase.insert("logbookVars", null, values);

        // With an id, the Long is written into the filter and no args are bound; for example, id 7
        // gives "logbook_var_id = 7". Without an id, the rowid returned by insert is bound
        // instead; for example, 12 gives "rowid = ?" with "12".
        String lookup = _logbookVar.getId() != null
                ? "logbook_var_id = " + _logbookVar.getId() : "rowid = ?";
        String[] lookupArgs = _logbookVar.getId() != null ? null : new String[] {String.valueOf(insertId)};
        Cursor cursor = mDatabase.query("logbookVars", null,
                lookup, lookupArgs, null, null, null);
        cursor.moveToFirst();
        LogbookVar newLogbookVar = cursorToLogbookVar(cursor);
        cursor.close();
        return newLogbookVar;
    }

    /**
     * DISTINCT returns each category once; a NULL category comes back as a null string in the
     * list.
     */
    public ArrayList<String> getAllCategories() {
        String query = "SELECT DISTINCT logbook_var_category FROM logbookVars";
        ArrayList<String> categories = new ArrayList<String>();
        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String category = cursor.getString(cursor.getColumnIndexOrThrow(
                    "logbook_var_category"));
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * SQLite LIKE matches ASCII letters case-insensitively, and % or _ in the argument act as
     * wildcards, so the match can be wider than an exact category name.
     */
    public LogbookVar[] getLogbookVarsForCategory(String category) {
        ArrayList<LogbookVar> logbookVars = new ArrayList<LogbookVar>();
        String selection = "logbook_var_category LIKE ?";
        String[] selectionArgs = {category};
        Cursor cursor = mDatabase.query("logbookVars", null, selection, selectionArgs,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LogbookVar logbookVar = cursorToLogbookVar(cursor);
            logbookVars.add(logbookVar);
            cursor.moveToNext();
        }
        cursor.close();
        return logbookVars.toArray(new LogbookVar[logbookVars.size()]);
    }

    /**
     * Uses the same filter as getLogbookVarsForCategory but returns only the value column, in the
     * order the query yields rows.
     */
    public String[] getLogbookVarsStringsForCategory(String category) {
        ArrayList<String> logbookVars = new ArrayList<String>();
        String selection = "logbook_var_category LIKE ?";
        String[] selectionArgs = {category};
        Cursor cursor = mDatabase.query("logbookVars", null, selection, selectionArgs,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String logbookVar = cursor.getString(cursor.getColumnIndexOrThrow(
                    "logbook_var_value"));
            logbookVars.add(logbookVar);
            cursor.moveToNext();
        }
        cursor.close();
        return logbookVars.toArray(new String[logbookVars.size()]);
    }

    /**
     * Returns an empty string, not null, when the id is null or no row matches; with several
     * matches the first row's value is used.
     */
    public String getSingleValueForId(Long id) {
        String value = "";
        if (id != null) {
            String selection = "logbook_var_id = ?";
            String[] selectionArgs = {String.valueOf(id)};
            Cursor cursor = mDatabase.query("logbookVars", null, selection, selectionArgs,
                    null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("logbook_var_value"));
            }
            cursor.close();
        }
        return value;
    }

    /**
     * For example, "3, 5,,8" is trimmed with blanks skipped, giving "logbook_var_id IN(?,?,?)"
     * with args 3, 5 and 8. Values come in the order the query returns rows, not the input order,
     * and a repeated id such as "3,3" yields one value per matching row. Null input returns an
     * empty list.
     */
    public ArrayList<String> getMultipleValueForId(String ids) {
        ArrayList<String> values = new ArrayList<String>();
        if (ids != null) {
            String[] idsAsArray = ids.split(",");
            StringBuilder sb = new StringBuilder();
            // ids are bound as parameters, one placeholder each
            ArrayList<String> selectionArgs = new ArrayList<String>();
            for (String n : idsAsArray) {
                n = n.trim();
                if (n.isEmpty()) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append('?');
                selectionArgs.add(n);
            }
            String selection = "logbook_var_id IN(" + sb.toString() + ")";
            Cursor cursor = mDatabase.query("logbookVars", null, selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]),
                    null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow("logbook_var_value")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return values;
    }

    /**
     * Returns the number of rows removed.
     */
    public int deleteAllLogbookVars() {
        return mDatabase.delete("logbookVars", null, null);
    }

    /**
     * Columns that are NULL leave their setter uncalled, so those fields keep whatever a new
     * LogbookVar holds.
     */
    private LogbookVar cursorToLogbookVar(Cursor cursor) {
        LogbookVar logbookVar = new LogbookVar();
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("logbook_var_id"))) {
            logbookVar.setId(cursor.getLong(cursor.getColumnIndexOrThrow(
                    "logbook_var_id")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("logbook_var_category"))) {
            logbookVar.setCategory(cursor.getString(cursor.getColumnIndexOrThrow(
                    "logbook_var_category")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("logbook_var_value"))) {
            logbookVar.setValue(cursor.getString(cursor.getColumnIndexOrThrow(
                    "logbook_var_value")));
        }
        return logbookVar;
    }
}
