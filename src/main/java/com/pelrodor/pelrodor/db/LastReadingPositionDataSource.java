package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.CourseProgress;

import java.util.ArrayList;

/**
 * Data access for last_reading_position, reusing the CourseProgress model. open() must run first.
 */
public class LastReadingPositionDataSource {

    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    public final String TAG = getClass().getSimpleName();

    Context mContext;

    public LastReadingPositionDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        mDBHelper.close();
    }

    /***
     * Convenience method to either create or update a row in the last_reading_position table od db as per the presence of
     * an existing entry in the db for the received user id & course id.
     * @param _progress reading position to store
     */
    public void setLastReadingPosition(CourseProgress _progress) {
        // find out if there is already an entry in db corresponding to received pair of user id & course id
        CourseProgress existingProgressForUserAndCourse = getLastReadingPositionByCourseIdAndMasterId(_progress.getCourseId(), _progress.getMasterId());
        // The update path keeps the stored row's _id, course id and master id and copies in only
        // the page id and timestamp. Because update() skips nulls, a null page id here leaves the
        // stored one in place.
        if (existingProgressForUserAndCourse != null) {
            // if there is an existing entry, update it
            existingProgressForUserAndCourse.setPageId(_progress.getPageId());
            existingProgressForUserAndCourse.setTimestamp(_progress.getTimestamp());
            update(existingProgressForUserAndCourse);
        } else {
            // if there is no existing entry, create a new one
            create(_progress);
        }
    }

    /* last_reading_position table create a single row with user id, course id, page id and last visited timestamp */
    public void create(CourseProgress _progress) {
        // Inserts without checking for an existing row for the same course and master id.
        // setLastReadingPosition is the path that looks first.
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

        mDatabase.insert("last_reading_position", null, values);

    }

    /**
     * Only non-null page_id and last_visited_ts are written. If both are null the values are
     * empty, and SQLiteDatabase.update throws IllegalArgumentException.
     */
    public int update(CourseProgress _progress) {
        int rowsAffected = 0;

        ContentValues values = new ContentValues();
        if (_progress.getPageId() != null) {
            values.put("page_id", _progress.getPageId());
        }
        if (_progress.getTimestamp() != null) {
            values.put("last_visited_ts", _progress.getTimestamp());
        }

        String where = "_id =  ? ";
        String[] whereArgs = { String.valueOf(_progress.getId()) };
        rowsAffected = mDatabase.update("last_reading_position", values, where, whereArgs);
        return rowsAffected;
    }

    public int delete(CourseProgress _progress) {
        int rowsAffected = 0;
        String where = "_id =  ? ";
        String[] whereArgs = { String.valueOf(_progress.getId()) };
        rowsAffected = mDatabase.delete("last_reading_position", where, whereArgs);
        return rowsAffected;
    }

    /**
     * Method to get last reading position details from db for a given user id & course id pair
     * @return last reading position details
     */

    public CourseProgress getLastReadingPositionByCourseIdAndMasterId(Long _courseId, String _masterId) {
        CourseProgress result = null;
        // Picks the row with the greatest last_visited_ts for the pair. The ids are bound twice
        // because the subquery needs its own copies. Example: rows with timestamps 100 and 250 for
        // the same pair yield the 250 row. If every timestamp is NULL, max is NULL, nothing
        // matches, and null is returned even though rows exist.
        String selection = "course_id = ? AND master_id = ? AND last_visited_ts = (SELECT max(last_visited_ts) FROM last_reading_position WHERE course_id = ? AND master_id = ? )";
        // Bind arguments must not be null, so a null _masterId makes the query throw instead of
        // matching NULL.
        String[] selectionArgs = new String[] { String.valueOf(_courseId), _masterId, String.valueOf(_courseId), _masterId };

        Cursor cursor = mDatabase.query("last_reading_position",
                null, selection, selectionArgs,
                null, null, null);
        cursor.moveToFirst();
        // On a tie for the latest timestamp several rows match, and only the first is mapped.
        if (!cursor.isAfterLast()) {
            result = cursorToCourseProgress(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Method to get last reading position details from db for all user id & course id pairs
     * @return all last reading position details in db
     */
    public ArrayList<CourseProgress> getAll() {

        // Returns every row, including older ones for the same pair if create was called directly.
        // Empty gives an empty list.
        ArrayList<CourseProgress> result = new ArrayList<CourseProgress>();

        Cursor cursor = mDatabase.query("last_reading_position",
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
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("_id"))) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        if (!id.equals(null)) {

            String masterId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("master_id"))) {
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
