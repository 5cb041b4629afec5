package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.CourseImage;

/**
 * Data access for the course_image table. Call open() before any other method, because every query
 * goes through mDatabase and only open() sets it.
 */
public class CourseImageDataSource {

    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    Context mContext;

    public CourseImageDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        mDBHelper.close();
    }

    /* course_image table create a single row with course id, timestamp and image as blob */
    public CourseImage create(CourseImage _ci) {
        CourseImage newCourseImage = null;
        ContentValues values = new ContentValues();

        // Course id and timestamp are required. If either is null, this returns null and inserts
        // nothing.
        if (_ci.getCourseId() != null) {
            values.put("course_id", _ci.getCourseId());
        } else {
            return newCourseImage;
        }

        if (_ci.getTimestamp() != null) {
            values.put("timestamp", _ci.getTimestamp());
        } else {
            return newCourseImage;
        }

        // The image is optional. A null or zero-length array leaves the column out of the insert,
        // so no empty blob is stored.
        if (_ci.getImage() != null && _ci.getImage().length > 0) {
            values.put("image", _ci.getImage());
        }

        long insertId = mDatabase.insert("course_image", null,
                values);

        // Reads the new row back by its rowid so the returned object carries the generated _id.
        // insertId comes from insert, not from caller text.
        Cursor cursor = mDatabase.query("course_image",
                null, "_id = " + insertId, null,
                null, null, null);

        // Extract the information returned from db to our CourseImage object
        if (cursor.moveToFirst()) {
            newCourseImage = cursorToCourseImage(cursor);
        }

        cursor.close();
        return newCourseImage;
    }

    /**
     * Unlike create, all three columns are always written, so a null getter stores NULL in that
     * column. The returned count is 0 or 1 because the match is on _id.
     */
    public int update(CourseImage _ci) {

        ContentValues values = new ContentValues();
        values.put("course_id", _ci.getCourseId());
        values.put("timestamp", _ci.getTimestamp());
        values.put("image", _ci.getImage());

        String where = "_id =  ? ";
        String[] whereArgs = { String.valueOf(_ci.getId()) };
        int rowsAffected = 0;

        rowsAffected = mDatabase.update("course_image", values, where, whereArgs);
        return rowsAffected;
    }

    /**
     * Method to get course image record matching a given id.
     * @param _id Id for course image record we are looking for
     * @return Course image record if found, else return null
     */
    public CourseImage getById(Long _id) {
        CourseImage result = null;
        String selection = "_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(_id)};
        Cursor cursor = mDatabase.query("course_image",
                null, selection, selectionArgs,
                null, null, null);

        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so no match gives
        // null.
        if (!cursor.isAfterLast()) {
            result = cursorToCourseImage(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Method to get course image record matching a given course id.
     * @param _courseId Course id for which we are looking for a course image
     * @return Course image record if found, else return null
     */
    public CourseImage getByCourseId(Long _courseId) {
        // Only the first matching row is mapped. If several images share a course id, the one
        // returned depends on the query's unspecified order.
        CourseImage result = null;
        String selection = "course_id = ? ";
        String[] selectionArgs = new String[] {String.valueOf(_courseId)};

        Cursor cursor = mDatabase.query("course_image",
                null, selection, selectionArgs,
                null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result =  cursorToCourseImage(cursor);
        }

        cursor.close();
        return result;
    }

    /**
     * Method to delete course image record form database
     * @param _ci Course image record that is to be deleted
     * @return number of records deleted
     */
    public int delete(CourseImage _ci) {
        int rowsAffected = 0;
        String where = "_id =  ? ";
        String[] whereArgs = { String.valueOf(_ci.getId()) };
        rowsAffected = mDatabase.delete("course_image", where, whereArgs);
        return rowsAffected;
    }

    /**
     * Method to delete all the course images for a particular course.
     * @param _courseId Course id whose images are to be deleted
     * @return number of records deleted
     */
    public int deleteAllForCourseId(String _courseId) {
        // Removes every row for the course, not only the one getByCourseId would return.
        int rowsAffected = 0;
        String where = "course_id =  ? ";
        String[] whereArgs = { _courseId };
        rowsAffected = mDatabase.delete("course_image", where, whereArgs);
        return rowsAffected;
    }

    // Mapper methods

    private CourseImage cursorToCourseImage(Cursor cursor){
        CourseImage image = null;
        Long id = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("_id"))) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        if (!id.equals(null)) {

            Long courseId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("course_id"))) {
                courseId = cursor.getLong(cursor.getColumnIndexOrThrow("course_id"));
            }
            Long timestamp = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("timestamp"))) {
                timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            }
            byte[] imageBytes = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("image"))) {
                imageBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("image"));
            }
            image = new CourseImage(id, courseId, timestamp, imageBytes);

        }
        return image;
    }

}
