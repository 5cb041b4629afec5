/*
 * Stores and loads Certification records in the SQLite table "certification", turning model
 * objects into rows and back. Callers create an instance, call open() to get a writable database,
 * and only then use the other methods, because each query works through the database field that
 * open() sets. Writes build ContentValues that hold only the fields that carry a value. Every read
 * goes through cursorToCertification, which turns NULL columns back into Java nulls. Dates go in
 * through Util.getDateForDB and come out as Date objects rebuilt from the long column values.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.pelrodor.model.Certification;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class CertificationDataSource {

    // Database fields
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public CertificationDataSource(Context context) {
        // The helper comes from DBHelper.getInstance rather than a new DBHelper, so this object
        // does not create its own helper.
        dbHelper = DBHelper.getInstance(context);
    }

    public void open() throws SQLException {
        // Must run before any create, read, update or delete call, since those methods use this
        // field directly.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper; the database field keeps its reference, so open() should be
        // called again before further use.
        dbHelper.close();
    }

    /**
     * Inserts a new row and then reads it back, so the returned object carries the _id SQLite
     * assigned and the values exactly as stored, not the caller's instance.
     */
    public Certification createCertification(Certification _certification) {
        ContentValues values = new ContentValues();

        // The two timestamps are always written, so both getters must be non-null here.
        values.put("date_created", Util.getDateForDB(_certification.getDateCreated()));
        values.put("last_updated", Util.getDateForDB(_certification.getLastUpdated()));

        // Null or empty text fields are left out of the row, so those columns hold NULL (or a
        // schema default) and read back as null.
        if (_certification.getUid() != null && !_certification.getUid().isEmpty()) {
            values.put("uid", _certification.getUid());
        }

        // Images are only checked for null; an empty byte array is still stored.
        if (_certification.getImageFront() != null) {
            values.put("image_front", _certification.getImageFront());
        }

        if (_certification.getImageBack() != null) {
            values.put("image_back", _certification.getImageBack());
        }

        if(_certification.getCourseName() != null && !_certification.getCourseName().isEmpty()) {
            values.put("course_name", _certification.getCourseName());
        }

        if(_certification.getCourseShort() != null && !_certification.getCourseShort().isEmpty()) {
            values.put("course_short", _certification.getCourseShort());
        }

        if(_certification.getCourseId() != null && !_certification.getCourseId().isEmpty()) {
            values.put("course_id", _certification.getCourseId());
        }

        // A dive count of 0 or less is not written, which leaves the column NULL.
        if(_certification.getDives() != null && _certification.getDives() > 0) {
            values.put("dives", _certification.getDives());
        }

        if(_certification.getIssuedDate() != null){
            values.put("issued", Util.getDateForDB(_certification.getIssuedDate()));
        }

        if(_certification.getExpiresDate() != null){
            values.put("expires", Util.getDateForDB(_certification.getExpiresDate()));
        }

        if(_certification.getInstructorNumber() != null && !_certification.getInstructorNumber().isEmpty()) {
            values.put("instructor_number", _certification.getInstructorNumber());
        }

        if(_certification.getInstructorName() != null && !_certification.getInstructorName().isEmpty()) {
            values.put("instructor_name", _certification.getInstructorName());
        }

        if(_certification.getDivecenterNumber() != null && !_certification.getDivecenterNumber().isEmpty()) {
            values.put("divecenter_number", _certification.getDivecenterNumber());
        }

        if(_certification.getDivecenterName() != null && !_certification.getDivecenterName().isEmpty()) {
            values.put("divecenter_name", _certification.getDivecenterName());
        }

        if(_certification.getDivecenterCity() != null && !_certification.getDivecenterCity().isEmpty()) {
            values.put("divecenter_city", _certification.getDivecenterCity());
        }

        if(_certification.getDivecenterCountry() != null && !_certification.getDivecenterCountry().isEmpty()) {
            values.put("divecenter_country", _certification.getDivecenterCountry());
        }

        // insert returns the new row's _id, which the following query uses to find the row just
        // written.
        long insertId = database.insert("certification", null,
                values);
        Cursor cursor = database.query("certification",
                null, "_id = " + insertId, null,
                null, null, null);
        // cursorToCertification reads the current row, so the cursor must first be moved onto it.
        cursor.moveToFirst();
        Certification newCertification = cursorToCertification(cursor);
        cursor.close();
        return newCertification;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this certification's id.
     */
    public int updateCertification(Certification _certification) {
        ContentValues values = new ContentValues();

        // last_updated is set to the current time on every update and ignores the value held in
        // the object.
        values.put("last_updated", Util.getDateForDB(new Date()));

        // Fields that are null, empty, or (for dives) not positive are left out of the values, so
        // the stored column keeps its old value; this method cannot clear a field back to NULL.
        if (_certification.getUid() != null && !_certification.getUid().isEmpty()) {
            values.put("uid", _certification.getUid());
        }

        if (_certification.getImageFront() != null) {
            values.put("image_front", _certification.getImageFront());
        }

        if (_certification.getImageBack() != null) {
            values.put("image_back", _certification.getImageBack());
        }

        if(_certification.getCourseName() != null && !_certification.getCourseName().isEmpty()) {
            values.put("course_name", _certification.getCourseName());
        }

        if(_certification.getCourseShort() != null && !_certification.getCourseShort().isEmpty()) {
            values.put("course_short", _certification.getCourseShort());
        }

        if(_certification.getCourseId() != null && !_certification.getCourseId().isEmpty()) {
            values.put("course_id", _certification.getCourseId());
        }

        if(_certification.getDives() != null && _certification.getDives() > 0) {
            values.put("dives", _certification.getDives());
        }

        if(_certification.getIssuedDate() != null){
            values.put("issued", Util.getDateForDB(_certification.getIssuedDate()));
        }

        if(_certification.getExpiresDate() != null){
            values.put("expires", Util.getDateForDB(_certification.getExpiresDate()));
        }

        if(_certification.getInstructorNumber() != null && !_certification.getInstructorNumber().isEmpty()) {
            values.put("instructor_number", _certification.getInstructorNumber());
        }

        if(_certification.getInstructorName() != null && !_certification.getInstructorName().isEmpty()) {
            values.put("instructor_name", _certification.getInstructorName());
        }

        if(_certification.getDivecenterNumber() != null && !_certification.getDivecenterNumber().isEmpty()) {
            values.put("divecenter_number", _certification.getDivecenterNumber());
        }

        if(_certification.getDivecenterName() != null && !_certification.getDivecenterName().isEmpty()) {
            values.put("divecenter_name", _certification.getDivecenterName());
        }

        if(_certification.getDivecenterCity() != null && !_certification.getDivecenterCity().isEmpty()) {
            values.put("divecenter_city", _certification.getDivecenterCity());
        }

        if(_certification.getDivecenterCountry() != null && !_certification.getDivecenterCountry().isEmpty()) {
            values.put("divecenter_country", _certification.getDivecenterCountry());
        }

        String strFilter = "_id =  ? ";
        // The id is passed as a bound argument instead of being joined into the SQL string.
        String[] args = new String[] { String.valueOf(_certification.getId()) };

        return database.update("certification", values,
                strFilter, args);
    }

    /**
     * Returns the row with the greatest issued value, or null when the table is empty or no row
     * has an issued value, because max(issued) is then NULL and "issued = NULL" matches nothing.
     */
    public Certification getLatestCertification() {
        Certification certification = null;
        String selection = "issued = (SELECT max(issued) FROM certification)";
        // This string is passed in the orderBy position, so the query ends in "ORDER BY _id desc
        // limit 1". When several rows share the newest issued value, only the one with the highest
        // _id is returned; for example, ids 3 and 7 with the same date give id 7.
        String limit = "_id desc limit 1";

        Cursor cursor = database.query("certification",
                null, selection, null, null, null, limit);

        cursor.moveToFirst();
        // An empty result leaves the cursor after the last row, and the method then returns null.
        if (!cursor.isAfterLast()) {
            certification = cursorToCertification(cursor);
        }
        // make sure to close the cursor
        cursor.close();
        return certification;
    }

    /**
     * Returns null when no row has this _id.
     */
    public Certification getCertificationById(Long _id) {

        String query = "_id = ?";
        String[] args = {String.valueOf(_id)};

        Certification certification = null;

        Cursor cursor = database.query("certification", null,
                query, args, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            certification = cursorToCertification(cursor);
        }
        // make sure to close the cursor
        cursor.close();
        return certification;
    }

    /**
     * Matches on the object's id alone; other fields are not compared. The result is the number of
     * rows removed.
     */
    public int deleteCertification(Certification _certification) {

        String strFilter = "_id =  ? ";
        String[] args = new String[] { String.valueOf(_certification.getId()) };

        return database.delete("certification", strFilter,
                args);
    }

    /**
     * A null where clause removes every row in the table.
     */
    public int deleteAllCertifications() {
        return database.delete("certification", null,
                null);
    }

    /**
     * Returns every row, newest issued date first; SQLite sorts NULL below all values, so rows
     * with no issued date come last. An empty table gives an empty list, not null.
     */
    public ArrayList<Certification> getAllCertifications() {
        ArrayList<Certification> certifications = new ArrayList<Certification>();

        String order_by = "issued desc ";

        Cursor cursor = database.query("certification",
                null, null, null, null, null, order_by);

        cursor.moveToFirst();
        // moveToFirst on an empty cursor leaves it after the last row, so the loop body never
        // runs.
        while (!cursor.isAfterLast()) {
            Certification certification = cursorToCertification(cursor);
            certifications.add(certification);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return certifications;
    }

    /**
     * Builds a Certification from the cursor's current row; the caller must have placed the cursor
     * on a valid row. getColumnIndexOrThrow throws if a column is missing from the result, so
     * queries must select all columns.
     */
    private Certification cursorToCertification(Cursor _cursor) {

        // These three columns are read without a NULL check, unlike the rest below.
        Long id = _cursor.getLong(_cursor.getColumnIndexOrThrow("_id"));
        Long created_ts = _cursor.getLong(_cursor.getColumnIndexOrThrow("date_created"));
        Long updated_ts = _cursor.getLong(_cursor.getColumnIndexOrThrow("last_updated"));

        String uid = null;
        // Each nullable column is checked with isNull first, so a NULL becomes a Java null rather
        // than the 0 or empty value the getters would give.
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("uid"))) {
            uid = _cursor.getString(_cursor.getColumnIndexOrThrow("uid"));
        }

        byte [] imageFront = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("image_front"))) {
            imageFront = _cursor.getBlob(_cursor.getColumnIndexOrThrow("image_front"));
        }

        byte [] imageBack = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("image_back"))) {
            imageBack = _cursor.getBlob(_cursor.getColumnIndexOrThrow("image_back"));
        }

        String courseName = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_name"))) {
            courseName = _cursor.getString(_cursor.getColumnIndexOrThrow("course_name"));
        }

        String courseShort = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_short"))) {
            courseShort =  _cursor.getString(_cursor.getColumnIndexOrThrow("course_short"));
        }

        String courseId = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("course_id"))) {
            courseId = _cursor.getString(_cursor.getColumnIndexOrThrow("course_id"));
        }

        // A stored 0 comes back as 0, though createCertification and updateCertification never
        // write a 0.
        Integer dives = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("dives"))) {
            dives =  _cursor.getInt(_cursor.getColumnIndexOrThrow("dives"));
        }

        Long issued_ts = null;
        Date issuedDate = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("issued"))) {
            issued_ts =  _cursor.getLong(_cursor.getColumnIndexOrThrow("issued"));
        }

        // A stored 0 is treated the same as NULL; for example, an issued column holding 0 yields a
        // null issuedDate instead of a Date at time 0.
        if (issued_ts != null && issued_ts != 0) {
            issuedDate = new Date(issued_ts);
        }

        Long expires_ts = null;
        Date expiresDate = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("expires"))) {
            expires_ts =  _cursor.getLong(_cursor.getColumnIndexOrThrow("expires"));
        }

        // Uses the same rule as issued: 0 or NULL gives a null expiresDate.
        if (expires_ts != null && expires_ts != 0) {
            expiresDate = new Date(expires_ts);
        }

        String instructorNumber = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("instructor_number"))) {
            instructorNumber =  _cursor.getString(_cursor.getColumnIndexOrThrow("instructor_number"));
        }

        String instructorName = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("instructor_name"))) {
            instructorName =  _cursor.getString(_cursor.getColumnIndexOrThrow("instructor_name"));
        }

        String divecenterNumber = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("divecenter_number"))) {
            divecenterNumber =  _cursor.getString(_cursor.getColumnIndexOrThrow("divecenter_number"));
        }

        String divecenterName = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("divecenter_name"))) {
            divecenterName =  _cursor.getString(_cursor.getColumnIndexOrThrow("divecenter_name"));
        }

        String divecenterCity = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("divecenter_city"))) {
            divecenterCity =  _cursor.getString(_cursor.getColumnIndexOrThrow("divecenter_city"));
        }

        String divecenterCountry = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("divecenter_country"))) {
            divecenterCountry =  _cursor.getString(_cursor.getColumnIndexOrThrow("divecenter_country"));
        }

        // The arguments are passed by position, so their order must match the Certification
        // constructor's parameter order exactly.
        Certification certification = new Certification(
                id,
                new Date(created_ts),
                new Date(updated_ts),
                uid,
                imageFront,imageBack,
                courseName,
                courseShort,
                courseId,
                dives,
                issuedDate,
                expiresDate,
                instructorNumber,
                instructorName,
                divecenterNumber,
                divecenterName,
                divecenterCity,
                divecenterCountry);
        return certification;
    }
}
