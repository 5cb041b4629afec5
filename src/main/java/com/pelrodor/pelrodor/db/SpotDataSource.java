/*
 * Stores and reads dive-site rows in the SQLite "spot" table, taking data either from a Spot model
 * or from a server JSON item. Single writes go through ContentValues built by setCoreValues (from
 * a Spot) or setCoreValuesFromJSON (from JSON). Bulk loads compile one INSERT whose sixteen
 * placeholders are filled per item by setStatementBindingFromJSON, in the column order that
 * getDatabasePreparedColumnStatementForInsert lists. Every read ends in cursorToSpot, so each
 * query selects whole rows. open() must run before any other method, because mDatabase is assigned
 * only there.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotDataSource {
    
    Context mContext;

    /**
     * Helper obtained from DBHelper.getInstance; the database handle comes from it in open(), and
     * close() goes through it.
     */
    private DBHelper mDBHelper;
    /**
     * Null until open() runs; every read and write method dereferences it.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Only keeps the context and fetches the helper; no database is opened here, so callers must
     * call open() next.
     */
    public SpotDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    /**
     * getWritableDatabase can throw SQLException, for example when the database file cannot be
     * opened for writing.
     */
    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper rather than through mDatabase, so mDatabase still holds the old
     * handle afterwards; call open() again before any further query.
     */
    public void close() {
        mDBHelper.close();
    }
    
    /**
     * A non-null Spot wins over item; when both are null the insert gets empty ContentValues. When
     * returnSpot is false the row is written but null is returned.
     */
    public Spot createSpot( Spot _spot, JSONObject item, boolean returnSpot) {
        ContentValues values = new ContentValues();
        if( _spot != null){
            values = setCoreValues(_spot, values);
        }
        else if(item != null){
            values = setCoreValuesFromJSON(item, values);
        }
        long insertId = mDatabase.insert("spot", null, values);

        Spot newSpot = null;
        if( returnSpot) {
            // Reads the new row back by the row id that insert returned, so the returned Spot also
            // holds the column values that setCoreValues skipped.
            Cursor cursor = mDatabase.query("spot",null, "_id = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            newSpot = cursorToSpot(cursor);
            cursor.close();
        }
        return newSpot;
    }

    public void bulkInsertSites(ArrayList<JSONObject> myList) {
        // Yields "INSERT INTO spot( last_updated, ..., isGeoLocked)  VALUES (?,...,?);" with
        // sixteen placeholders, which doBulkOperationWithSql fills once per list item.
        String SQL =  "INSERT INTO " + "spot" + getDatabasePreparedColumnStatementForInsert();
        doBulkOperationWithSql(SQL, myList);
    }

    /**
     * Returns the number of rows changed. As in createSpot, a non-null Spot takes precedence over
     * the JSON item.
     */
    public int updateSpot( Spot _spot, JSONObject item) {
        ContentValues values = new ContentValues();
        Long serverID = null, tempID = null;
        if( _spot != null){
            values = setCoreValues(_spot, values);
            serverID = _spot.getServerId();
            tempID = _spot.getTempId();
        }
        else if(item != null){
            values = setCoreValuesFromJSON(item, values);
            try {
                // If either lookup throws, the ids read before it are kept and the rest stay null,
                // which decides the where clause below.
                serverID = JSONHelper.getItemAsLong(item,"odin_dive_sites_id");
                tempID =  JSONHelper.getItemAsLong(item,"odin_dive_sites_temp_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String where;
        String[] whereArgs;
        // The server id is preferred as the match key; the temp id is used only when there is no
        // server id. Example: a JSON item with odin_dive_sites_id 42 gives "sId =  ? " with
        // argument "42". If neither id is known, String.valueOf on a null Long gives the text
        // "null" as the argument.
        if(serverID != null){
            where = "sId" +  " =  ? ";
            whereArgs = new String[]{String.valueOf(serverID)};
        }
        else{
            where = "tId" +  " =  ? ";
            whereArgs = new String[]{String.valueOf(tempID)};
        }
        return mDatabase.update("spot", values, where, whereArgs);
    }

    /**
     * The SQL must carry exactly the sixteen placeholders in setStatementBindingFromJSON's order,
     * because the bindings are fixed to that layout whatever statement is passed in.
     */
    public void doBulkOperationWithSql(String SQL, ArrayList<JSONObject> myList) {
        SQLiteStatement statement = mDatabase.compileStatement(SQL);
        // All items go in one transaction, so the list commits as a whole. An exception from any
        // item skips setTransactionSuccessful, and endTransaction then rolls every row back.
        mDatabase.beginTransaction();
        try {
            for(JSONObject item : myList){
                // Clearing first matters when a JSONException stops binding partway through an
                // item: the unbound slots then hold NULL instead of the previous item's values.
                statement.clearBindings();
                statement = setStatementBindingFromJSON( item, statement);
                statement.execute();
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            // The compiled statement is released in the finally block, so it is freed even when
            // the loop throws.
            statement.close();
        }
    }

    /**
     * The column order here is the contract for the binding indexes: last_updated is bound at
     * index 1, name at 2, and so on up to isGeoLocked at 16. Adding or moving a column means
     * changing the bindings to match.
     */
    private String getDatabasePreparedColumnStatementForInsert() {
        return "( " +
                "last_updated" + ", " +
                "name" + ", " +
                "comment" + ", " +
                "latitude" + ", " +
                "longitude" + ", " +
                "metaAddress" + ", " +
                "metaArea2" + ", " +
                "metaCountry" + ", " +
                "metaRegion" + ", " +
                "myAverageDiveTime" + ", " +
                "myAverageMaxDepth" + ", " +
                "myAverageRating" + ", " +
                "sId" + ", " +
                "isPrivate2" + ", " +
                "isDeleted" + ", "  +
                "isGeoLocked" + ") " +
                " VALUES " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    /**
     * Always writes date_created and sets last_updated to the current time. Every other field is
     * written only when the Spot holds a non-null value, so on update the stored value stays, and
     * on insert the column default applies.
     */
    private ContentValues setCoreValues(Spot _spot, ContentValues values) {

        // date_created is rewritten on every update as well, from whatever the Spot currently
        // holds.
        values.put("date_created", Util.getDateForDB(_spot.getDateCreated()));
        values.put("last_updated", Util.getDateForDB(new Date()));

        if(_spot.getName() != null)
            values.put("name", _spot.getName());

        if( _spot.getAltitude() != null)
            values.put("altitude", _spot.getAltitude());

        if( _spot.getComment() != null)
            values.put("comment", _spot.getComment());

        if( _spot.getDiveType() != null)
            values.put("diveType", _spot.getDiveType());

        if( _spot.getFavorite() != null)
            values.put("favorite", _spot.getFavorite());

        if( _spot.getImage() != null)
            values.put("image", _spot.getImage());

        if( _spot.getLatitude() != null)
            values.put("latitude", _spot.getLatitude());

        if( _spot.getLongitude() != null)
            values.put("longitude", _spot.getLongitude());

        if( _spot.getMetaAddress() != null)
            values.put("metaAddress", _spot.getMetaAddress());

        // The model's metaArea, isPrivate and mGeoLocked fields map to the columns metaArea2,
        // isPrivate2 and isGeoLocked; cursorToSpot applies the same mapping on the way back.
        if( _spot.getMetaArea() != null)
            values.put("metaArea2", _spot.getMetaArea());

        if( _spot.getMetaCountry() != null)
            values.put("metaCountry", _spot.getMetaCountry());

        if( _spot.getMetaRegion() != null)
            values.put("metaRegion", _spot.getMetaRegion());

        if( _spot.getMyAverageDiveTime() != null)
            values.put("myAverageDiveTime", _spot.getMyAverageDiveTime());

        if( _spot.getMyAverageMaxDepth() != null)
            values.put("myAverageMaxDepth", _spot.getMyAverageMaxDepth());

        if( _spot.getMyAverageRating() != null)
            values.put("myAverageRating", _spot.getMyAverageRating());

        if( _spot.getMyLoggedDives() != null)
            values.put("myLoggedDives", _spot.getMyLoggedDives());

        if( _spot.getGlobalAverageDiveTime() != null)
            values.put("globalAverageDiveTime", _spot.getGlobalAverageDiveTime());

        if( _spot.getGlobalAverageMaxDepth() != null)
            values.put("globalAverageMaxDepth", _spot.getGlobalAverageMaxDepth());

        if( _spot.getGlobalAverageRating() != null)
            values.put("globalAverageRating", _spot.getGlobalAverageRating());

        if( _spot.getGlobalDescription() != null)
            values.put("globalDescription", _spot.getGlobalDescription());

        if( _spot.getGlobalLoggedDives() != null)
            values.put("globalLoggedDives", _spot.getGlobalLoggedDives());

        if( _spot.getServerId() != null)
            values.put("sId", _spot.getServerId());

        if( _spot.getTempId() != null)
            values.put("tId", _spot.getTempId());

        if( _spot.getTempWaterMax() != null)
            values.put("tempWaterMax", _spot.getTempWaterMax());

        if( _spot.getTempWaterMin() != null)
            values.put("tempWaterMin", _spot.getTempWaterMin());

        if( _spot.getTimezone() != null)
            values.put("timezone", _spot.getTimezone());

        if( _spot.getIsPrivate() != null)
            values.put("isPrivate2", _spot.getIsPrivate());

        if( _spot.getIsDeleted() != null)
            values.put("isDeleted", _spot.getIsDeleted());

        if( _spot.getmGeoLocked() != null)
            values.put("isGeoLocked", _spot.getmGeoLocked());

        return values;
    }

    /**
     * Covers the same sixteen columns as the bulk INSERT column list, but not date_created or the
     * global*, tId, image and favorite columns, so an update from JSON leaves those untouched.
     */
    private ContentValues setCoreValuesFromJSON( JSONObject item , ContentValues values) {

        values.put("last_updated", Util.getDateForDB(new Date()));
        // All puts share one try block: a JSONException at any key stops the remaining puts, and
        // the values written before it are still returned and stored.
        try {
            values.put("name", JSONHelper.getItemAsString(item, "odin_dive_sites_name"));
            values.put("comment", JSONHelper.getItemAsString(item, "odin_dive_sites_comment"));

            values.put("latitude", JSONHelper.getItemAsDouble(item, "odin_dive_sites_lat"));
            values.put("longitude", JSONHelper.getItemAsDouble(item, "odin_dive_sites_lon"));

            values.put("metaAddress", JSONHelper.getItemAsString(item, "odin_dive_sites_meta_address"));
            values.put("metaArea2", JSONHelper.getItemAsString(item, "odin_dive_sites_meta_area"));
            values.put("metaCountry", JSONHelper.getItemAsString(item, "odin_dive_sites_meta_country"));
            values.put("metaRegion", JSONHelper.getItemAsString(item, "odin_dive_sites_meta_region"));

            // The JSON keys averageDivetime, averageMaxDepth and averageRating feed the my*
            // columns, not the global* ones.
            values.put("myAverageDiveTime", JSONHelper.getItemAsInteger(item, "averageDivetime"));
            values.put("myAverageMaxDepth", JSONHelper.getItemAsInteger(item, "averageMaxDepth"));
            values.put("myAverageRating", JSONHelper.getItemAsDouble(item, "averageRating"));

            values.put("sId", JSONHelper.getItemAsLong(item, "odin_dive_sites_id"));
            values.put("isPrivate2", JSONHelper.getItemAsString(item, "odin_dive_sites_is_private"));

            values.put("isDeleted", JSONHelper.getItemAsInteger(item, "odin_dive_sites_deleted"));
            values.put("isGeoLocked", JSONHelper.getItemAsInteger(item, "odin_dive_sites_geo_locked"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * The index passed to each bind call must equal the column's position in
     * getDatabasePreparedColumnStatementForInsert. A JSONException stops the binding, and the
     * slots after it stay cleared.
     */
    private SQLiteStatement setStatementBindingFromJSON( JSONObject item , SQLiteStatement statement) {

        // Index 1 is last_updated, stamped with the current time as a long, the same value
        // setCoreValuesFromJSON stores.
        statement.bindLong(1, Util.getDateForDB(new Date()));
        try{
            statement.bindString(2, JSONHelper.getItemAsString(item, "odin_dive_sites_name"));
            statement.bindString(3, JSONHelper.getItemAsString(item, "odin_dive_sites_comment"));

            statement.bindDouble(4, JSONHelper.getItemAsDouble(item, "odin_dive_sites_lat"));
            statement.bindDouble(5, JSONHelper.getItemAsDouble(item, "odin_dive_sites_lon"));

            statement.bindString(6, JSONHelper.getItemAsString(item, "odin_dive_sites_meta_address"));
            statement.bindString(7, JSONHelper.getItemAsString(item, "odin_dive_sites_meta_area"));
            statement.bindString(8, JSONHelper.getItemAsString(item, "odin_dive_sites_meta_country"));
            statement.bindString(9, JSONHelper.getItemAsString(item, "odin_dive_sites_meta_region"));

            // The integer fields are bound through bindDouble, which widens the int; isDeleted and
            // isGeoLocked at indexes 15 and 16 are bound the same way.
            statement.bindDouble(10, JSONHelper.getItemAsInteger(item, "averageDivetime"));
            statement.bindDouble(11, JSONHelper.getItemAsInteger(item, "averageMaxDepth"));
            statement.bindDouble(12, JSONHelper.getItemAsDouble(item, "averageRating"));

            statement.bindLong(13, JSONHelper.getItemAsLong(item, "odin_dive_sites_id"));
            statement.bindString(14, JSONHelper.getItemAsString(item, "odin_dive_sites_is_private"));

            statement.bindDouble(15, JSONHelper.getItemAsInteger(item, "odin_dive_sites_deleted"));
            statement.bindDouble(16, JSONHelper.getItemAsInteger(item, "odin_dive_sites_geo_locked"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statement;
    }

    /**
     * Stamps a server id onto every row that still carries the given temp id, and returns how many
     * rows changed. The tId value itself is left as it is, which is why getSpotBySTId can still
     * find the row by either id.
     */
    public int updateSpotId(Long _tempId, Long _id) {
        String where = "tId" +  " =  ? ";
        String[] whereArgs = { String.valueOf(_tempId) };

        ContentValues values = new ContentValues();
        values.put("sId", _id);

        return mDatabase.update("spot", values, where, whereArgs);
    }

    /**
     * Looks up by the local row key _id; returns null when no row matches.
     */
    public Spot getSpotById(Long _id){
        Spot mSpot = null;
        String where =  "_id" + " = ?";
        String[] whereArgs = { String.valueOf(_id)};
        Cursor cursor = mDatabase.query("spot", null, where, whereArgs, null, null, null);

        cursor.moveToFirst();
        // On an empty cursor moveToFirst leaves it after the last row, so this check is what makes
        // the result null.
        if (!cursor.isAfterLast()) {
            mSpot = cursorToSpot(cursor);
        }
        cursor.close();
        return mSpot;
    }

    /**
     * Looks up an id that may be either a server id or a temp id, and ignores rows marked deleted.
     * Returns null when nothing matches.
     */
    public Spot getSpotBySTId(Long _id){
        Spot mSpot = null;
        // Only isDeleted = 0 passes the filter; rows whose isDeleted is NULL are excluded as well.
        String where =  "( " + "sId" + " = ? OR " + "tId" + " = ? )" + " AND " + "isDeleted" + " = 0";

        String[] whereArgs = { String.valueOf(_id), String.valueOf(_id)};
        Cursor cursor = mDatabase.query("spot", null, where, whereArgs, null, null, null);

        cursor.moveToFirst();
        // With several matches, only a row whose sId equals the id is taken, and when more than
        // one qualifies the last one wins. Example: for id 7, row A with sId 7 and row B with tId
        // 7 give row A. If several rows match only through tId, the result is null.
        if (cursor.getCount() > 1) {

            // Several rows match: prefer the one whose server id equals the given id
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("sId"))
                        && cursor.getLong(cursor.getColumnIndexOrThrow("sId")) == _id) {
                    mSpot = cursorToSpot(cursor);
                }

                cursor.moveToNext();
            }

        } else if (!cursor.isAfterLast()) {
            mSpot = cursorToSpot(cursor);
        }
        cursor.close();

        return mSpot;
    }
    
    /**
     * Returns undeleted spots whose name contains _name and that have at least one joined dive
     * row, each marked as mine. An empty _name gives the pattern "%%", which matches every
     * non-null name.
     */
    public ArrayList<Spot> getAllMySpotsWithoutDeletedAndName(String _name){
        ArrayList<Spot> myList =new ArrayList<>();
        // The join links spot.sId to dive.spot. Spots with no dive all get NULL for b.spot and so
        // fall into one group, and the dive_number check below then drops that group.
        String sqlQuery = "SELECT a.*,b."+"diveNumber"+" as dive_number FROM "+"spot"
                +" a LEFT JOIN "+"dive"+" b ON a."+"sId"+"="+"b.spot"+" WHERE a." +"isDeleted" + " = ? AND a."+"name"+" LIKE ?  GROUP BY "+"b.spot";
        Log.d("spotDS", "getAllMySpots " + sqlQuery);
        // The name filter uses LIKE, which in SQLite ignores case for ASCII letters.
        Cursor cursor = mDatabase.rawQuery(sqlQuery, new String[] { String.valueOf(0), "%" + _name + "%" });
        Spot mSpot;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("dive_number"))) {
                mSpot = cursorToSpot(cursor);
                mSpot.setMine(true);
                myList.add(mSpot);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }

    /**
     * Returns spots whose isPrivate2 is a non-empty string and whose last_updated is newer than
     * _tluc, sorted by name ignoring case.
     */
    public ArrayList<Spot> getPrivateSpotsAfterLastChanged(Long _tluc){
        ArrayList<Spot> myList = new ArrayList<>();

        String[] columns = null;
        // Rows with NULL isPrivate2 are excluded too, because NULL NOT LIKE '' is not true.
        String where = "isPrivate2" + " NOT LIKE '' AND " + "last_updated" + " > ?";
        // The argument is scaled by 1000 before comparing with last_updated. Example: _tluc
        // 1700000000 becomes 1700000000000.
        String[] whereArgs = {  String.valueOf(_tluc *1000L)} ;
        String orderBy = "name" + " COLLATE NOCASE " ;

        Cursor cursor = mDatabase.query("spot",columns, where, whereArgs, null, null, orderBy);

        Spot mSpot;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mSpot = cursorToSpot(cursor);
            myList.add(mSpot);
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }

    public ArrayList<Spot> getAllGlobalSpotsWithoutDeleted(){
        ArrayList<Spot> myList =new ArrayList<>();
        // Rows whose favorite or isDeleted is NULL fail these comparisons and are left out.
        String where = "favorite =  0 AND " + "isDeleted" + " <> 1";
        Cursor cursor = mDatabase.query("spot",null, where, null, null, null, null);
        Spot mSpot;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mSpot = cursorToSpot(cursor);
            myList.add(mSpot);
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }
    
    /**
     * Returns every row, including deleted and private ones, in table order.
     */
    public ArrayList<Spot> getAllSpots(){
        ArrayList<Spot> myList =new ArrayList<>();

        Cursor cursor = mDatabase.query("spot",null, null, null, null, null, null);

        Spot mSpot;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mSpot = cursorToSpot(cursor);
            myList.add(mSpot);
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }

    /**
     * @param filter - the text the spot name must contain
     * int limit - the maximum results we want to get
     * */
    public ArrayList<Spot> getAllNearSpotsWithLimitAndName(double latitude, double longitude, String filter, int limit){
        // The latitude, longitude and limit are written straight into the SQL text, and only the
        // name filter is bound as a parameter.
        ArrayList<Spot> myList =new ArrayList<>();

        // Rows are grouped by spot, so a spot with several dives appears once and takes one
        // place within the limit.
        String query = "SELECT a.*,b."+"diveNumber"+" as dive_number FROM "+"spot"+
                " a LEFT JOIN "+"dive"+" b ON a."+"sId"+"="+"b.spot"+
                " WHERE a."+"isDeleted"+" = 0 " + "AND a."+"name"+" LIKE ? " +
                " GROUP BY a."+"_id" +
                " ORDER BY ABS(" + "latitude" + " - " + latitude + ") + ABS(" +
                 "longitude" + " - " + longitude + ") ASC LIMIT " + limit;

        Cursor cursor = mDatabase.rawQuery(query, new String[] { "%" + filter + "%" });
        Log.d("SDS", "getAllNearSpotsWithLimit:: query " + query + " " + cursor.getCount() );
        Spot mSpot;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mSpot = cursorToSpot(cursor);
            // Unlike getAllMySpotsWithoutDeletedAndName, spots without a dive are kept here and
            // marked not mine.
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("dive_number"))) {
                mSpot.setMine(true);
            }else{
                mSpot.setMine(false);
            }
            myList.add(mSpot);
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }

    /**
     * Deletes exactly the rows with a non-empty isPrivate2, the same condition that
     * getPrivateSpotsAfterLastChanged uses, and returns the count. Rows with NULL isPrivate2 stay.
     */
    public int deleteAllPrivateSpots()
    {
        String where = "isPrivate2" + " NOT LIKE '' ";
        int deleted = mDatabase.delete("spot", where, null);
       return deleted;

    }

    /**
     * Reads the row the cursor is currently on, so callers must position it first. Every named
     * column must exist in the result, or getColumnIndexOrThrow throws IllegalArgumentException. A
     * NULL column leaves the Spot's field at its default, and the mine flag is never set here.
     */
    private Spot cursorToSpot(Cursor cursor) {

        Spot spot = new Spot();
        if(!cursor.isNull(cursor.getColumnIndexOrThrow("_id")))
            spot.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        // Dates are stored as long values and rebuilt with new Date(long), which reads them as
        // milliseconds since the epoch.
        if(!cursor.isNull(cursor.getColumnIndexOrThrow("date_created"))) {
            spot.setDateCreated(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_created"))));
        }
        if(!cursor.isNull(cursor.getColumnIndexOrThrow("last_updated"))) {
            spot.setLastUpdated(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_updated"))));
        }
        if(!cursor.isNull(cursor.getColumnIndexOrThrow("name")))
            spot.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("altitude")))
            spot.setAltitude(cursor.getInt(cursor.getColumnIndexOrThrow("altitude")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("comment")))
            spot.setComment(cursor.getString(cursor.getColumnIndexOrThrow("comment")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("diveType")))
            spot.setDiveType(cursor.getInt(cursor.getColumnIndexOrThrow("diveType")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("favorite")))
            spot.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("image")))
            spot.setImage(cursor.getBlob(cursor.getColumnIndexOrThrow("image")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("latitude")))
            spot.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("longitude")))
            spot.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("metaAddress")))
            spot.setMetaAddress(cursor.getString(cursor.getColumnIndexOrThrow("metaAddress")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("metaArea2")))
            spot.setMetaArea(cursor.getString(cursor.getColumnIndexOrThrow("metaArea2")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("metaCountry")))
            spot.setMetaCountry(cursor.getString(cursor.getColumnIndexOrThrow("metaCountry")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("metaRegion")))
            spot.setMetaRegion(cursor.getString(cursor.getColumnIndexOrThrow("metaRegion")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("myAverageDiveTime")))
            spot.setMyAverageDiveTime(cursor.getInt(cursor.getColumnIndexOrThrow("myAverageDiveTime")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("myAverageMaxDepth")))
            spot.setMyAverageMaxDepth(cursor.getInt(cursor.getColumnIndexOrThrow("myAverageMaxDepth")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("myAverageRating")))
            spot.setMyAverageRating(cursor.getDouble(cursor.getColumnIndexOrThrow("myAverageRating")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("myLoggedDives")))
            spot.setMyLoggedDives(cursor.getInt(cursor.getColumnIndexOrThrow("myLoggedDives")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("globalAverageDiveTime")))
            spot.setGlobalAverageDiveTime(cursor.getInt(cursor.getColumnIndexOrThrow("globalAverageDiveTime")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("globalAverageMaxDepth")))
            spot.setGlobalAverageMaxDepth(cursor.getInt(cursor.getColumnIndexOrThrow("globalAverageMaxDepth")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("globalAverageRating")))
            spot.setGlobalAverageRating(cursor.getDouble(cursor.getColumnIndexOrThrow("globalAverageRating")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("globalDescription")))
            spot.setGlobalDescription(cursor.getString(cursor.getColumnIndexOrThrow("globalDescription")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("globalLoggedDives")))
            spot.setGlobalLoggedDives(cursor.getInt(cursor.getColumnIndexOrThrow("globalLoggedDives")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("sId")))
            spot.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("sId")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("tId")))
            spot.setTempId(cursor.getLong(cursor.getColumnIndexOrThrow("tId")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("tempWaterMax")))
            spot.setTempWaterMax(cursor.getDouble(cursor.getColumnIndexOrThrow("tempWaterMax")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("tempWaterMin")))
            spot.setTempWaterMin(cursor.getDouble(cursor.getColumnIndexOrThrow("tempWaterMin")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("timezone")))
            spot.setTimezone(cursor.getInt(cursor.getColumnIndexOrThrow("timezone")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("isPrivate2")))
            spot.setIsPrivate(cursor.getString(cursor.getColumnIndexOrThrow("isPrivate2")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("isDeleted")))
            spot.setIsDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")));

        if(!cursor.isNull(cursor.getColumnIndexOrThrow("isGeoLocked")))
            spot.setmGeoLocked(cursor.getInt(cursor.getColumnIndexOrThrow("isGeoLocked")));

        return spot;
    }
}
