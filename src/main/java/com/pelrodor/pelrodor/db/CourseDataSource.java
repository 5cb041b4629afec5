/*
 * Stores and reads courses in the local SQLite database, always through the signed-in user's rows
 * in user_course_permission. Callers call open() before any query or write, since every method
 * uses the database handle that open() sets. Queries join course to user_course_permission, select
 * the same aliased column list from getCourseColumns, and turn each row into a Course with
 * cursorToCourse. That method also loads the course image for each row through
 * CourseImageDataSource. Writes go straight to the course table, and create then reads the new row
 * back through the same permission join.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.CourseImage;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class CourseDataSource {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Stays null until open() runs, so calling create, update or any query first throws a
     * NullPointerException.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    Context mContext;

    public CourseDataSource(Context _context) {
        this.mContext = _context;
        // The helper comes from DBHelper.getInstance, not from a new helper, and open() and
        // close() both act on it.
        this.mDBHelper = DBHelper.getInstance(this.mContext);
    }

    //region General handling functions
    public void open() throws SQLException {
        // Assigns the handle that every other method here uses, so open() must come before any
        // read or write.
        mDatabase = mDBHelper.getWritableDatabase();
        return;
    }

    public void close() {
        // Closes through the shared helper, not just this object's handle, so other users of the
        // same helper are affected too.
        mDBHelper.close();
        return;
    }
    // endregion

    public Course create(Course _course) {

        Course insertedCourse = null;
        // The master id scopes the read-back query below, so a course can be inserted only while a
        // user is signed in with a non-empty id.
        String masterId = Util.getMasterId(mContext);
        if (!Util.isLoggedIn(mContext) || masterId == null || masterId.isEmpty()) return null;

        ContentValues values = new ContentValues();

        {
            // if obligatory values are present create a course
            if (_course.getUid() == null) return null;

            // Only uid is required; every later column is written only when its getter is
            // non-null, so a missing value takes the column's default instead of an explicit NULL.
            values.put("uid", _course.getUid());

            if (_course.getInstalledTimestamp() != null) {
                values.put("timestamp", _course.getInstalledTimestamp());
            }

            if (_course.getLangShort() != null) {
                values.put("lang_short", _course.getLangShort());
            }

            if (_course.getLangFull() != null) {
                values.put("lang_full", _course.getLangFull());
            }

            if (_course.getTitle() != null) {
                values.put("title", _course.getTitle());
            }

            if (_course.getInstallationFolderName() != null) {
                values.put("folder_name", _course.getInstallationFolderName());
            }

            if (_course.getCachedArchiveName() != null) {
                values.put("archive_name", _course.getCachedArchiveName());
            }

            if (_course.getInstalledQuality() != null) {
                // The enum is stored as the integer from toRaw(); cursorToCourse turns it back by
                // indexing CourseQuality.values(), so the two mappings must stay in step.
                values.put("quality", _course.getInstalledQuality().toRaw());
            }

            if (_course.getRemoteTimestampSQ() != null) {
                values.put("remote_timestamp_sq", _course.getRemoteTimestampSQ());
            }

            if (_course.getRemoteTimestampNO() != null) {
                values.put("remote_timestamp_no", _course.getRemoteTimestampNO());
            }

            if (_course.getRemoteTimestampHQ() != null) {
                values.put("remote_timestamp_hq", _course.getRemoteTimestampHQ());
            }

            if (_course.getLocalArchiveTimestamp() != null) {
                values.put("local_archive_timestamp", _course.getLocalArchiveTimestamp());
            }

            if (_course.getLocalArchiveQuality() != null) {
                values.put("local_archive_quality", _course.getLocalArchiveQuality().toRaw());
            }

            if (_course.getSizeSQ() != null) {
                values.put("size_std_vid", _course.getSizeSQ());
            }

            if (_course.getSizeNO() != null) {
                values.put("size_no_vid", _course.getSizeNO());
            }

            if (_course.getSizeHQ() != null) {
                values.put("size_hq_vid", _course.getSizeHQ());
            }

            if (_course.getCourseURLSQ() != null) {
                values.put("course_url_sq", _course.getCourseURLSQ());
            }

            if (_course.getCourseURLNO() != null) {
                values.put("course_url_no", _course.getCourseURLNO());
            }

            if (_course.getCourseURLHQ() != null) {
                values.put("course_url_hq", _course.getCourseURLHQ());
            }

            if (_course.getSortNumber() != null) {
                values.put("course_sort_num", _course.getSortNumber());
            }

            if (_course.getDCInfoURL() != null) {
                values.put("dc_info_url", _course.getDCInfoURL());
            }

            if (_course.getDcInfoSize() != null) {
                values.put("dc_info_size", _course.getDcInfoSize());
            }

            if (_course.getDcInfoTimestamp() != null) {
                values.put("dc_info_timestamp", _course.getDcInfoTimestamp());
            }

            if (_course.getLocalDCInfoTimestamp() != null) {
                // course_image is not written on insert; update() is the method that sets it.
                values.put("local_dc_info_timestamp", _course.getLocalDCInfoTimestamp());
            }
        }

        // insert into database
        long insertId = mDatabase.insert("course", null, values);

        // fetch inserted course from db and return it
        Cursor cursor;
        {
            // prepare query
            String q = "SELECT " + this.getCourseColumns() + "";
            // Reads the row back through the permission join, not by _id alone, so the returned
            // Course carries is_locked, access_level, max_video_quality and valid_till.
            q = q + " FROM ";
            q = q + " course AS c ";
            q = q + "JOIN ";
            q = q + "user_course_permission AS ucp ";
            q = q + "ON c.uid = ucp.course_id ";
            q = q + "WHERE ucp.master_id = ? ";
            // A user with no permission row for this uid, or only rows with access_level 0 or
            // below, gets null back even though the insert succeeded.
            q = q + "AND ucp.access_level > 0 ";
            // SQLiteDatabase.insert returns -1 on failure; no row has _id -1, so a failed insert
            // also ends with null.
            q = q + "AND c._id = ?";

            // run query
            cursor = mDatabase.rawQuery(q, new String[]{masterId, String.valueOf(insertId)});
        }
        // If the join gives more than one row, for example several permission rows for the same
        // uid, only the first becomes the result.
        cursor.moveToFirst();

        // cursor should have a course row, therefore create course from cursor data
        if (!cursor.isAfterLast())
            insertedCourse = cursorToCourse(cursor);
        cursor.close();

        // Null means one of three things: the user is signed out, uid is missing, or the inserted
        // row is not visible through the permission join.
        return insertedCourse;

    }

    /**
     * Overwrites every course column of the row whose _id matches, and returns the number of rows
     * changed, 0 when no row has that id. Unlike create, it does not check sign-in, and it writes
     * null getters as SQL NULL.
     */
    public int update(Course _course) {

        ContentValues values = new ContentValues();

        // ID OF COURSE IS NOT UPDATED, THEREFORE IT IS IGNORED

        values.put("uid", _course.getUid());
        // ContentValues.put with a null value stores NULL, so a field cleared on the Course object
        // is cleared in the row as well.
        values.put("timestamp", _course.getInstalledTimestamp());
        values.put("lang_short", _course.getLangShort());
        values.put("lang_full", _course.getLangFull());
        values.put("title", _course.getTitle());
        values.put("folder_name", _course.getInstallationFolderName());
        values.put("archive_name", _course.getCachedArchiveName());
        if (_course.getInstalledQuality() != null) {
            // The enum columns need the explicit putNull branch because toRaw() cannot be called
            // on null.
            values.put("quality", _course.getInstalledQuality().toRaw());
        } else {
            values.putNull("quality");
        }

        if (_course.getCourseImage() != null) {
            // Only the image's id is stored; cursorToCourse ignores this column and loads the
            // image again by course uid.
            values.put("course_image", _course.getCourseImage().getId());
        } else {
            values.putNull("course_image");
        }

        values.put("remote_timestamp_sq", _course.getRemoteTimestampSQ());
        values.put("remote_timestamp_no", _course.getRemoteTimestampNO());
        values.put("remote_timestamp_hq", _course.getRemoteTimestampHQ());

        values.put("local_archive_timestamp", _course.getLocalArchiveTimestamp());
        if (_course.getLocalArchiveQuality() != null) {
            values.put("local_archive_quality", _course.getLocalArchiveQuality().toRaw());
        } else {
            values.putNull("local_archive_quality");
        }

        values.put("size_std_vid", _course.getSizeSQ());
        values.put("size_no_vid", _course.getSizeNO());
        values.put("size_hq_vid", _course.getSizeHQ());

        values.put("course_url_sq", _course.getCourseURLSQ());
        values.put("course_url_no", _course.getCourseURLNO());
        values.put("course_url_hq", _course.getCourseURLHQ());

        values.put("course_sort_num", _course.getSortNumber());

        values.put("dc_info_url", _course.getDCInfoURL());
        values.put("dc_info_size", _course.getDcInfoSize());
        values.put("dc_info_timestamp", _course.getDcInfoTimestamp());

        values.put("local_dc_info_timestamp", _course.getLocalDCInfoTimestamp());


        // Which row to update, based on the ID

        String selection = "_id =  ? ";
        // The selection uses _id only, so the uid and lang_short written above can change the
        // course's identity while the row stays the same.
        String[] selectionArgs = {String.valueOf(_course.getId())};

        return mDatabase.update(
                "course",
                values,
                selection,
                selectionArgs
        );

    }

    /**
     * Returns the user's courses that are usable now: access_level above 0 and a permission that
     * has not expired. Courses are sorted by sort number, then title, and the list is empty, never
     * null, when no user is signed in.
     */
    public ArrayList<Course> getAvailableCourses() {
        ArrayList<Course> courses = new ArrayList<Course>();
        String masterId = Util.getMasterId(mContext);
        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            // prepare query
            String q = "SELECT";
            // DISTINCT removes rows that repeat exactly, which happens when more than one
            // permission row matches with identical permission columns.
            q = q + " DISTINCT";
            // getCourseColumns begins with a space, and that space separates DISTINCT from the
            // first column here.
            q = q + this.getCourseColumns();
            q = q + " FROM ";
            q = q + " course c ";
            q = q + "JOIN ";
            q = q + "user_course_permission ucp ";
            q = q + "ON c.uid=ucp.course_id ";
            q = q + "AND ";
            // Matching on language as well means a permission applies only to the course row of
            // the same uid and language.
            q = q + "c.lang_short=ucp.lang_short ";
            q = q + "WHERE ";
            q = q + "ucp.master_id=? ";
            q = q + "AND ";
            q = q + "ucp.access_level > 0 ";
            q = q + "AND ";
            q = q + "(";
            q = q + "ucp.valid_till IS NULL OR ";
            // valid_till holds milliseconds, so dividing by 1000 compares it in seconds with
            // strftime('%s','now'). A valid_till of 1700000000000 becomes 1700000000 and passes
            // only while the current epoch second is lower. A NULL valid_till never expires.
            q = q + "CAST(ucp.valid_till/1000 AS NUMERIC) > strftime('%s','now')";
            q = q + ") ";
            q = q + "ORDER BY ";
            q = q + "course_sort_num ASC, ";
            q = q + "title ASC";

            // run query
            Cursor cursor = mDatabase.rawQuery(q, new String[]{masterId});
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // cursorToCourse returns null for a row with a NULL _id, and that null is still
                // added to the list.
                Course course = cursorToCourse(cursor);
                courses.add(course);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        return courses;
    }

    /**
     * @return ArrayList<Course> of all courses to which the user has been granted right of access (including ones which are expired or locked)
     */
    public ArrayList<Course> getUnavailableCourses() {
        ArrayList<Course> courses = new ArrayList<Course>();
        String masterId = Util.getMasterId(mContext);
        // The same sign-in check as getAvailableCourses; without it, the method returns an empty
        // list.
        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            // prepare query
            String q = "SELECT";
            q = q + " DISTINCT";
            q = q + this.getCourseColumns();
            q = q + " FROM ";
            q = q + " course c ";
            q = q + "JOIN ";
            q = q + "user_course_permission ucp ";
            // Unlike getAvailableCourses, the join uses uid only and has no valid_till check. A
            // course can therefore appear once for each permission row whose columns differ, such
            // as permissions for several languages.
            q = q + "ON c.uid=ucp.course_id";
            q = q + " WHERE ";
            q = q + "ucp.master_id=? ";
            q = q + "AND ";
            q = q + "ucp.access_level > 0 ";
            q = q + "ORDER BY ";
            q = q + "course_sort_num ASC, ";
            q = q + "title ASC";

            // run query
            Cursor cursor = mDatabase.rawQuery(q, new String[]{masterId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Course course = cursorToCourse(cursor);
                courses.add(course);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        return courses;
    }

    /**
     * Builds a Course from the cursor's current row. The cursor needs every alias produced by
     * getCourseColumns, or getColumnIndexOrThrow throws IllegalArgumentException. The method does
     * not move the cursor. It returns null only when _id is NULL.
     */
    public Course cursorToCourse(Cursor _cursor) {

        Course course = null;

        // THE COURSE DB ITEM ID IS OBLIGATORY; SKIP COURSE ENTRY IN DB IF IT IS EMPTY
        if (_cursor.isNull(_cursor.getColumnIndexOrThrow("_id")))
            return course;


        Long id = _cursor.getLong(_cursor.getColumnIndexOrThrow("_id"));


        Long uid = null;
        // Each column is read only when it is not NULL, because getLong and getInt give 0 for NULL
        // and that would look like a real value.
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("uid"))) {
            uid = _cursor.getLong(_cursor.getColumnIndexOrThrow("uid"));
        }

        Long timestamp = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("timestamp")))
            timestamp = _cursor.getLong(_cursor.getColumnIndexOrThrow("timestamp"));

        String langShort = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("lang_short")))
            langShort = _cursor.getString(_cursor.getColumnIndexOrThrow("lang_short"));

        String langFull = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("lang_full")))
            langFull = _cursor.getString(_cursor.getColumnIndexOrThrow("lang_full"));

        String title = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("title")))
            title = _cursor.getString(_cursor.getColumnIndexOrThrow("title"));

        String folderName = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("folder_name")))
            folderName = _cursor.getString(_cursor.getColumnIndexOrThrow("folder_name"));

        String archiveName = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("archive_name")))
            archiveName = _cursor.getString(_cursor.getColumnIndexOrThrow("archive_name"));

        Integer qualityRaw = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("quality")))
            qualityRaw = _cursor.getInt(_cursor.getColumnIndexOrThrow("quality"));

        //courseimage fetched by uid of course separately

        Long remoteTimestampSQ = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("remote_timestamp_sq")))
            remoteTimestampSQ = _cursor.getLong(_cursor.getColumnIndexOrThrow("remote_timestamp_sq"));

        Long remoteTimestampNO = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("remote_timestamp_no")))
            remoteTimestampNO = _cursor.getLong(_cursor.getColumnIndexOrThrow("remote_timestamp_no"));

        Long remoteTimestampHQ = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("remote_timestamp_hq")))
            remoteTimestampHQ = _cursor.getLong(_cursor.getColumnIndexOrThrow("remote_timestamp_hq"));

        Long localArchiveTimestamp = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("local_archive_timestamp")))
            localArchiveTimestamp = _cursor.getLong(_cursor.getColumnIndexOrThrow("local_archive_timestamp"));

        Integer archiveQualityRaw = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("local_archive_quality")))
            archiveQualityRaw = _cursor.getInt(_cursor.getColumnIndexOrThrow("local_archive_quality"));

        Long sizeStdVid = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("size_std_vid")))
            sizeStdVid = _cursor.getLong(_cursor.getColumnIndexOrThrow("size_std_vid"));

        Long sizeNoVid = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("size_no_vid")))
            sizeNoVid = _cursor.getLong(_cursor.getColumnIndexOrThrow("size_no_vid"));

        Long sizeHQVid = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("size_hq_vid")))
            sizeHQVid = _cursor.getLong(_cursor.getColumnIndexOrThrow("size_hq_vid"));

        String courseURLSQ = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_url_sq")))
            courseURLSQ = _cursor.getString(_cursor.getColumnIndexOrThrow("course_url_sq"));

        String courseURLNO = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_url_no")))
            courseURLNO = _cursor.getString(_cursor.getColumnIndexOrThrow("course_url_no"));

        String courseURLHQ = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_url_hq")))
            courseURLHQ = _cursor.getString(_cursor.getColumnIndexOrThrow("course_url_hq"));

        Long courseSortNumber = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_sort_num")))
            courseSortNumber = _cursor.getLong(_cursor.getColumnIndexOrThrow("course_sort_num"));

        Boolean isLocked = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("is_locked")))
            isLocked = _cursor.getInt(_cursor.getColumnIndexOrThrow("is_locked")) > 0;

        Integer accessLevel = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("access_level")))
            accessLevel = _cursor.getInt(_cursor.getColumnIndexOrThrow("access_level"));

        Integer maxQualityRaw = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("max_video_quality")))
            maxQualityRaw = _cursor.getInt(_cursor.getColumnIndexOrThrow("max_video_quality"));

        Long validUntillRaw = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("valid_till")))
            validUntillRaw = _cursor.getLong(_cursor.getColumnIndexOrThrow("valid_till"));


        String dcInfoURL = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("dc_info_url")))
            dcInfoURL = _cursor.getString(_cursor.getColumnIndexOrThrow("dc_info_url"));

        Long dcInfoSize = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("dc_info_size")))
            dcInfoSize = _cursor.getLong(_cursor.getColumnIndexOrThrow("dc_info_size"));

        Long dcInfoTimestamp = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("dc_info_timestamp")))
            dcInfoTimestamp = _cursor.getLong(_cursor.getColumnIndexOrThrow("dc_info_timestamp"));

        Long localDCInfoTimestamp = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("local_dc_info_timestamp")))
            localDCInfoTimestamp = _cursor.getLong(_cursor.getColumnIndexOrThrow("local_dc_info_timestamp"));


        CourseImage courseImage = null;

        // One CourseImageDataSource is opened and closed per row, so a list query makes one extra
        // lookup for each course. A row without a uid gets no image.
        if (uid != null) {
            CourseImageDataSource ds = new CourseImageDataSource(mContext);
            ds.open();
            courseImage = ds.getByCourseId(uid);
            ds.close();
        }

        Course.CourseQuality installedQuality = null;
        if (qualityRaw != null) {
            // The raw integer is taken as a position in CourseQuality.values(), so 0 is the first
            // constant; a value outside the enum's range throws ArrayIndexOutOfBoundsException.
            installedQuality = Course.CourseQuality.values()[qualityRaw];
        }

        Course.CourseQuality localArchiveQuality = null;
        if (archiveQualityRaw != null) {
            localArchiveQuality = Course.CourseQuality.values()[archiveQualityRaw];
        }

        Course.CourseQuality maxQuality = null;
        if (maxQualityRaw != null) {
            maxQuality = Course.CourseQuality.values()[maxQualityRaw];
        }

        Date validUntill = null;
        if (validUntillRaw != null) {
            // valid_till is read as epoch milliseconds, the same unit that the getAvailableCourses
            // filter divides by 1000.
            validUntill = new Date(validUntillRaw);
        }

        // The arguments are passed by position, so their order must match the Course constructor.
        // The null, false, false and 0.0f are fixed values that no column supplies.
        course = new Course(
                id,
                uid,
                timestamp,
                langShort,
                langFull,
                title,
                folderName,
                archiveName,
                installedQuality,
                courseImage,
                isLocked,
                accessLevel,
                remoteTimestampSQ,
                remoteTimestampNO,
                remoteTimestampHQ,
                localArchiveTimestamp,
                localArchiveQuality,
                sizeStdVid,
                sizeNoVid,
                sizeHQVid,
                courseURLSQ,
                courseURLNO,
                courseURLHQ,
                courseSortNumber,
                maxQuality,
                validUntill,
                null,
                false,
                false,
                0.0f,
                dcInfoURL,
                dcInfoSize,
                dcInfoTimestamp,
                localDCInfoTimestamp
        );

        return course;
    }

    /**
     * Every alias matches a name that cursorToCourse looks up, so adding a column there means
     * adding it here too. The list starts with a space and ends without a comma, so it fits
     * straight after SELECT or DISTINCT and before FROM.
     */
    private String getCourseColumns() {
        String c = "";
        c = c + " c._id as _id, ";
        c = c + " c.uid as uid, ";
        c = c + " c.timestamp as timestamp, ";
        c = c + " c.lang_short as lang_short, ";
        c = c + " c.lang_full as lang_full, ";
        c = c + " c.title as title, ";
        c = c + " c.folder_name as folder_name, ";
        c = c + " c.archive_name as archive_name, ";
        c = c + " c.quality as quality, ";
        c = c + " c.course_image as course_image, ";
        c = c + " c.remote_timestamp_sq as remote_timestamp_sq, ";
        c = c + " c.remote_timestamp_no as remote_timestamp_no, ";
        c = c + " c.remote_timestamp_hq as remote_timestamp_hq, ";
        c = c + " c.local_archive_timestamp as local_archive_timestamp, ";
        c = c + " c.local_archive_quality as local_archive_quality, ";
        c = c + " c.size_std_vid as size_std_vid, ";
        c = c + " c.size_no_vid as size_no_vid, ";
        c = c + " c.size_hq_vid as size_hq_vid, ";
        c = c + " c.course_url_sq as course_url_sq, ";
        c = c + " c.course_url_no as course_url_no, ";
        c = c + " c.course_url_hq as course_url_hq, ";
        c = c + " c.course_sort_num as course_sort_num, ";
        c = c + " c.dc_info_url as dc_info_url, ";
        c = c + " c.dc_info_size as dc_info_size, ";
        c = c + " c.dc_info_timestamp as dc_info_timestamp, ";
        c = c + " c.local_dc_info_timestamp as local_dc_info_timestamp, ";
        // These four come from the permission table, so any query using this list must join
        // user_course_permission under the alias ucp.
        c = c + " ucp.is_locked as is_locked, ";
        c = c + " ucp.access_level as access_level, ";
        c = c + " ucp.max_video_quality as max_video_quality, ";
        c = c + " ucp.valid_till as valid_till ";
        return c;
    }

    /**
     * Finds a course by its row id, but only when the signed-in user has some permission row for
     * its uid. No access_level or expiry check is made here.
     */
    public Course getCourseById(Long _id) {

        Course course = null;

        String masterId = Util.getMasterId(mContext);
        // Signed-out users and an empty master id get null before the database is touched.
        if (!Util.isLoggedIn(mContext) || masterId == null || masterId.isEmpty()) {
            return null;
        }

        Cursor cursor;
        {
            String q = "SELECT " + this.getCourseColumns() + "";
            q = q + " FROM ";
            q = q + " course AS c ";
            q = q + "JOIN ";
            q = q + "user_course_permission AS ucp ";
            q = q + "ON c.uid = ucp.course_id ";
            q = q + "WHERE c._id = ? ";
            q = q + "AND ucp.master_id = ?";

            // The bind order matches the placeholders: course _id first, master id second.
            cursor = mDatabase.rawQuery(q, new String[]{String.valueOf(_id), masterId});
        }

        // With several permission rows for the uid, only the first row's permission columns reach
        // the Course.
        cursor.moveToFirst();

        // cursor should have a course row, therefore create course from cursor data
        if (!cursor.isAfterLast())
            course = cursorToCourse(cursor);
        cursor.close();
        return course;
    }

    /**
     * Looks up the course row for one uid and language, scoped to the signed-in user.
     */
    public Course getCourseByUidAndLangShort(Long _uid, String _langShort) {

        Course course = null;

        String masterId = Util.getMasterId(mContext);
        if (!Util.isLoggedIn(mContext) || masterId == null || masterId.isEmpty()) {
            return null;
        }

        Cursor cursor = null;
        {
            String q = "SELECT " + this.getCourseColumns() + "";
            q = q + " FROM ";
            q = q + " course AS c ";
            q = q + "JOIN ";
            q = q + "user_course_permission AS ucp ";
            // The join matches on uid alone, so the permission columns on the result may come from
            // a permission row for another language of the same course.
            q = q + "ON c.uid = ucp.course_id ";
            q = q + "WHERE ";
            q = q + "ucp.master_id = ? ";
            q = q + "AND c.uid = ? ";
            q = q + "AND c.lang_short = ?";

            // _langShort is passed as a bind argument. SQL equality never matches NULL, so a
            // course with a NULL lang_short is not found this way.
            cursor = mDatabase.rawQuery(q, new String[]{masterId, String.valueOf(_uid), _langShort});
        }

        cursor.moveToFirst();

        // cursor should have a course row, therefore create course from cursor data
        if (!cursor.isAfterLast())
            course = cursorToCourse(cursor);
        // The cursor is closed whether or not a row was found, and null is returned when none
        // matched.
        cursor.close();
        return course;
    }

}
