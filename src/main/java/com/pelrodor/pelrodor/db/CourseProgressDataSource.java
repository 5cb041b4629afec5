/*
 * Stores and reads course progress rows in the course_progress table through a writable SQLite
 * database obtained from DBHelper. open() must run before create, delete or getAll, because
 * mDatabase is only assigned there, and close() closes the helper afterwards. create writes one
 * CourseProgress as a row, getAll maps every row back through cursorToCourseProgress, and delete
 * removes a row by its _id.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.CourseProgress;

import java.util.ArrayList;

public class CourseProgressDataSource {

    /**
     * Null until open() runs, and every query and write in this class goes through it.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;

    Context mContext;

    public CourseProgressDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        mDBHelper.close();
    }

    /* course_progress table create a single row with user id, course id, page id and last visited timestamp */
    public void create(CourseProgress _progress) {

        // Only non-null fields are put, so a null field leaves that column to whatever the table
        // gives it by default; the row id returned by insert is not used.
        ContentValues values = new ContentValues();

        if (_progress.getMasterId() != null) {
            values.put("master_id", _progress.getMasterId());
        }
        if (_progress.getCourseId() != null) {
            values.put("course_id", _progress.getCourseId());
        }
        if (_progress.getPageId() != null) {
            values.put("page_id", _progress.getPageId());
        }
        if (_progress.getTimestamp() != null) {
            values.put("last_visited_ts", _progress.getTimestamp());
        }

        mDatabase.insert("course_progress", null, values);
    }

    public int delete(CourseProgress _progress) {
        int rowsAffected = 0;
        String where = "_id =  ? ";
        // The id is passed as a bound string argument, and String.valueOf turns a null id into the
        // text null, which matches no integer _id, so 0 rows are reported.
        String[] whereArgs = { String.valueOf(_progress.getId()) };
        rowsAffected = mDatabase.delete("course_progress", where, whereArgs);
        return rowsAffected;
    }



///*** Course progress related db access methods ***///

    /**
     * Method to get all course progress records.
     * @return List of all course progress records
     */
    public ArrayList<CourseProgress> getAll() {

        ArrayList<CourseProgress> result = new ArrayList<CourseProgress>();

        // A null selection returns every row; on an empty table moveToFirst fails and isAfterLast
        // is true at once, so an empty list comes back.
        Cursor cursor = mDatabase.query("course_progress",
                null, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CourseProgress progress = cursorToCourseProgress(cursor);
            result.add(progress);
            cursor.moveToNext();
        }

        cursor.close();
        return result;

    }

    // Mapper methods

    private CourseProgress cursorToCourseProgress(Cursor cursor){
        CourseProgress progress = null;
        Long id = null;
        // Each column is read only when it is not SQL NULL, so absent values stay null Longs or
        // Strings instead of becoming 0.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("_id"))) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        if (!id.equals(null)) {

            String masterId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("master_id"))) {
                // master_id is read as text while course_id, page_id and last_visited_ts are read
                // as longs.
                masterId = cursor.getString(cursor.getColumnIndexOrThrow("master_id"));
            }

            Long courseId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("course_id"))) {
                courseId = cursor.getLong(cursor.getColumnIndexOrThrow("course_id"));
            }

            Long pageId= null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("page_id"))) {
                pageId = cursor.getLong(cursor.getColumnIndexOrThrow("page_id"));
            }

            Long timestamp = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("last_visited_ts"))) {
                timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("last_visited_ts"));
            }

            progress = new CourseProgress (id, masterId, courseId, pageId, timestamp);

        }

        return progress;
    }
}
