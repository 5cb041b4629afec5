/*
 * Stores per-user course permissions in the SQLite "user_course_permission" table, keyed by _id
 * and looked up by master_id, course_id and lang_short. open() must run before any other call,
 * since each method uses the database handle it sets. create inserts only the fields that are set
 * and then re-reads the new row, while update rewrites every column, so null fields clear their
 * columns. Each read goes through cursorToUserCoursePermission, which maps NULL columns to null
 * fields and turns the stored quality integer back into a Course.CourseQuality.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.UserCoursePermission;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCoursePermissionDataSource {

    private DBHelper mDBHelper;
    Context mContext;
    /**
     * Set by open(); every query, insert, update and delete here uses it.
     */
    private SQLiteDatabase mDatabase;

    public UserCoursePermissionDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes its database, so open() must be called again before this object is
     * reused.
     */
    public void close() {
        mDBHelper.close();
    }

    public UserCoursePermission create(UserCoursePermission _ucp) {
        // values to bind in sql string
        ContentValues values = new ContentValues();
        // Only the two date fields are written unconditionally. Null properties are left out of
        // the insert entirely.
        values.put("date_created", Util.getDateForDB(_ucp.getDateCreated()));
        values.put("last_updated", Util.getDateForDB(_ucp.getLastUpdated()));
        if (_ucp.getMasterId() != null) values.put("master_id", _ucp.getMasterId());
        if (_ucp.getCourseId() != null) values.put("course_id", _ucp.getCourseId());
        if (_ucp.getLangShort() != null) values.put("lang_short", _ucp.getLangShort());
        if (_ucp.getAccessLevel() != null) values.put("access_level", _ucp.getAccessLevel());
        if (_ucp.getIsLocked() != null)    values.put("is_locked", _ucp.getIsLocked());
        // The quality is stored as its toRaw() value. Reading it back indexes
        // CourseQuality.values() by that integer.
        if (_ucp.getMaxVideoQuality() != null) values.put("max_video_quality", _ucp.getMaxVideoQuality().toRaw());
        if (_ucp.getValidTill() != null)   values.put("valid_till", Util.getDateForDB(_ucp.getValidTill()));

        // Returns the new row's id, or -1 if the row could not be written.
        long insertId = mDatabase.insert("user_course_permission", null, values);

        // Re-querying returns the row exactly as stored, with dates read back as millisecond
        // values.
        Cursor cursor = mDatabase.query("user_course_permission",
                null, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        UserCoursePermission newUserCoursePermission = cursorToUserCoursePermission(cursor);
        cursor.close();
        return newUserCoursePermission;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this _id. Unlike create,
     * nulls are written: a null master_id, course_id, lang_short, is_locked or access_level sets
     * that column to NULL. The two putNull branches do the same for quality and valid_till.
     */
    public int update(UserCoursePermission _ucp) {
        ContentValues values = new ContentValues();
        // last_updated is stamped with the current time rather than taken from the object, so
        // getAll's ordering reflects the latest update.
        values.put("last_updated", Util.getDateForDB(new Date()));
        values.put("master_id", _ucp.getMasterId());
        values.put("course_id", _ucp.getCourseId());
        values.put("lang_short", _ucp.getLangShort());
        values.put("is_locked", _ucp.getIsLocked());
        values.put("access_level", _ucp.getAccessLevel());
        if (_ucp.getMaxVideoQuality() != null) {
            values.put("max_video_quality", _ucp.getMaxVideoQuality().toRaw());
        } else {
            values.putNull("max_video_quality");
        }
        if (_ucp.getValidTill() != null) {
            values.put("valid_till", Util.getDateForDB(_ucp.getValidTill()));
        } else {
            values.putNull("valid_till");
        }

        String whereClause = "_id =  ? ";
        String whereArgs [] = { String.valueOf(_ucp.getId()) };
        return mDatabase.update(
                "user_course_permission",
                values, whereClause, whereArgs);
    }

    /**
     * Returns null when no row has this id.
     */
    public UserCoursePermission getById(Long _id) {
        UserCoursePermission result = null;
        String selection = "_id = ?";
        String selectionArgs [] = {String.valueOf(_id)};

        Cursor cursor = mDatabase.query("user_course_permission",
                null, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = cursorToUserCoursePermission(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Ordering by access_level descending means that when several rows match the same user, course
     * and language, the one with the highest access level is returned. For example, rows with
     * levels 1 and 3 give the level-3 row. Returns null when none match.
     */
    public UserCoursePermission getByMasterIdAndCourseIdAndLangShort(String _masterId, Long _courseId, String _langShort) {
        UserCoursePermission result = null;
        String selection = "master_id = ? AND "
                + "course_id = ? AND "
                + "lang_short = ?"
                ;
        String selectionArgs [] = {_masterId, String.valueOf(_courseId), _langShort};
        String orderBy = "access_level desc";

        Cursor cursor = mDatabase.query("user_course_permission",
                null, selection, selectionArgs, null, null, orderBy);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = cursorToUserCoursePermission(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Matches on the object's _id only and returns the number of rows removed.
     */
    public int delete(UserCoursePermission ucp) {
        String whereClause = "_id =  ? ";
        String whereArgs [] = { String.valueOf(ucp.getId()) };
        return mDatabase.delete("user_course_permission", whereClause, whereArgs);
    }

    /**
     * Returns the number of rows deleted for this master id.
     */
    public int deleteAllWithMasterId(String _masterId) {
        String whereClause = "master_id =  ? ";
        String whereArgs [] = { _masterId };
        return mDatabase.delete("user_course_permission", whereClause, whereArgs);
    }

    /**
     * Removes the permissions of every other master id. Rows whose master_id is NULL do not
     * satisfy <> and are kept.
     */
    public int deleteAllNotWithMasterId(String _masterId) {
        String whereClause = "master_id <>  ? ";
        String whereArgs [] = { _masterId };
        return mDatabase.delete("user_course_permission", whereClause, whereArgs);
    }

    /**
     * Most recently updated permissions come first.
     */
    public List<UserCoursePermission> getAll() {
        List<UserCoursePermission> result = new ArrayList<>();

        Cursor cursor = mDatabase.query("user_course_permission",
                null, null, null, null, null, "last_updated desc " );

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursorToUserCoursePermission(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Builds a permission from the cursor's current row without advancing the cursor. Every column
     * is null-checked, so a NULL becomes a null field instead of 0 or an empty string.
     */
    private UserCoursePermission cursorToUserCoursePermission (Cursor cursor) {
        Long id = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("_id"))) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        UserCoursePermission result = null;
        if (id.equals(null)) {
            result = null;
        } else {
            Long created_ts = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("date_created"))) {
                created_ts = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
            }
            Long updated_ts = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("last_updated"))) {
                updated_ts = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated"));
            }
            String masterId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("master_id"))) {
                masterId = cursor.getString(cursor.getColumnIndexOrThrow("master_id"));
            }
            Long courseId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("course_id"))) {
                courseId = cursor.getLong(cursor.getColumnIndexOrThrow("course_id"));
            }
            String lang = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("lang_short"))) {
                lang = cursor.getString(cursor.getColumnIndexOrThrow("lang_short"));
            }
            Boolean isLocked = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("is_locked"))) {
                // Any positive stored integer reads as true; zero or a negative value reads as
                // false.
                isLocked = (cursor.getInt(cursor.getColumnIndexOrThrow("is_locked")) > 0);
            }
            Long accessLevel = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("access_level"))) {
                accessLevel = cursor.getLong(cursor.getColumnIndexOrThrow("access_level"));
            }
            Course.CourseQuality maxVideoQuality = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("max_video_quality"))) {
                // The stored integer is used as a position in CourseQuality.values(). It must lie
                // between 0 and the number of constants minus one, or an
                // ArrayIndexOutOfBoundsException is thrown.
                maxVideoQuality = Course.CourseQuality.values() [cursor.getInt(cursor.getColumnIndexOrThrow("max_video_quality"))];
            }
            Long validTill_raw = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("valid_till"))) {
                validTill_raw = cursor.getLong(cursor.getColumnIndexOrThrow("valid_till"));
            }
            Date validTill = null;
            // Unlike the Table timestamp, a stored 0 is not treated as missing here; it becomes
            // the epoch date.
            if (validTill_raw != null) {
                validTill = new Date(validTill_raw);
            }

            UserCoursePermission newUcp = new UserCoursePermission(
                    id,
                    new Date(created_ts),
                    new Date(updated_ts),
                    masterId,
                    courseId,
                    lang,
                    isLocked,
                    accessLevel,
                    maxVideoQuality,
                    validTill
            );
            result = newUcp;
        }
        return result;
    }
}
