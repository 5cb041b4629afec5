/*
 * Stores dive log entries in a local SQLite table named dive, reads them back as Dive objects, and
 * computes a few aggregate figures for statistics screens. A caller builds the object with a
 * Context, calls open() to get a writable database, then uses the create, update, delete and query
 * methods, and finally calls close(). Every write goes through setCoreValues, so inserts and
 * updates store the same column set. Every row read goes through cursorToDive, which maps the
 * current cursor row back onto a Dive. The only shared state is the database handle set by open(),
 * which each public method apart from the constructor, open() and close() dereferences.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.model.DiveStats;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps no cache of its own: each call queries the database directly and builds new Dive objects,
 * so two reads of the same row give two separate instances that do not see each other's changes.
 */
public class DiveDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Obtained once in the constructor and never replaced. The database field above stays null
     * until open() assigns it, so calling any query or write method first throws a
     * NullPointerException. close() goes through this helper and does not touch that field, so
     * call open() again before further use.
     */
    private DBHelper dbHelper;

    /**
     * Only fetches the helper; no database is opened here. Construction therefore cannot fail on
     * database errors, and open() must be called before the first query.
     */
    public DiveDataSource(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Must run before any other public method. Failures to open the database surface as the
     * declared SQLException. Calling it again just reassigns the field with whatever handle the
     * helper returns.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper. Cursors are already closed inside each method, so nothing from
     * this class is left open that still needs releasing afterwards.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the dive as a new row and returns a Dive rebuilt from that stored row, not the
     * argument. The caller therefore gets the generated _id and any value cursorToDive normalises;
     * for example, an ean percent of 0 comes back as 32. The argument's own id is ignored because
     * setCoreValues never writes _id.
     */
    public Dive createDive( Dive _dive ) {
        ContentValues values = new ContentValues();
        // set created, last updated and dive date
        values.put("date_created",  Util.getDateForDB(_dive.getDateCreated()));
        // Unlike updateDive, which stamps the current time, the insert keeps the last_updated
        // value the dive object already carries. A dive built elsewhere with an older stamp is
        // inserted with that older value, and getDivesAfterLastChanged compares against it.
        values.put("last_updated",  Util.getDateForDB(_dive.getLastUpdated()));
        // The dive date is passed on as the object holds it. Unlike updateDive, there is no
        // separate null branch here.
        values.put("date_dive",  Util.getDateForDB(_dive.getDateDive()));

        // get values from dive object
        values = setCoreValues( _dive, values );

        // insert dive in database and return inserted dive
        long insertId = database.insertOrThrow("dive", null, values);
        // insertOrThrow raises an SQLException instead of returning -1, so insertId is always a
        // real row id by this point. Because it is a long, concatenating it into the selection is
        // safe, and it needs no bound argument.
        Cursor cursor = database.query("dive", null, "_id = " + insertId, null, null, null, null);
        // The moveToFirst result is not checked because the row was just inserted. cursorToDive
        // still guards against an empty cursor and would return a blank Dive rather than null.
        // date_created was written above but is never read back by cursorToDive, so the returned
        // object does not carry it.
        cursor.moveToFirst();
        Dive newDive = cursorToDive(cursor);
        // Closed before returning, because the Dive holds copies of the values and no longer needs
        // the cursor.
        cursor.close();
        return newDive;
    }

    /**
     * Rewrites every core column of the row whose _id equals the dive's id and returns how many
     * rows changed; it returns 0 when no row has that id, and nothing is inserted in that case.
     * date_created is not in the values, so the original creation stamp survives every update.
     */
    public int updateDive ( Dive _dive ){
        // get values from objects
        ContentValues values = new ContentValues();

        // set date last updated
        values.put("last_updated",  Util.getDateForDB(new Date()));

        // The date is cleared explicitly with putNull so that a dive whose date was removed really
        // stores NULL. Such rows sort after dated ones in getAllDives' descending order, and they
        // add nothing to the month counts in getFavoriteMonth.
        if( _dive.getDateDive() == null){
            values.putNull("date_dive");
        }else{
            values.put("date_dive", Util.getDateForDB(_dive.getDateDive()));
        }

        // get values from dive object
        values = setCoreValues( _dive, values );

        // update dive in db
        String strFilter = "_id =  ? ";
        // The id is bound as a string argument. A String.valueOf of a missing id gives the text
        // "null", which the filter compares like any other value.
        String[] diveID = { String.valueOf(_dive.getId()) };
        // last_updated was set to the current time above, whatever the dive object carried. Any
        // successful update therefore makes the row visible to a later getDivesAfterLastChanged
        // call that uses an earlier cutoff.
        int iNumRowsUpdated = database.update("dive", values, strFilter, diveID);
        return iNumRowsUpdated;
    }

    /**
     * Copies every persisted field except _id and the three date columns into values and returns
     * that same instance, so reassigning the result is optional. createDive and updateDive both
     * depend on it. A column added here is written by both paths, but it survives a round trip
     * only if cursorToDive also reads it.
     */
    private ContentValues setCoreValues ( Dive _dive, ContentValues values ){
        // get values from object
        values.put("sId", _dive.getServerId());
        values.put("tId", _dive.getTempId());
        values.put("spot", _dive.getSpot());
        values.put("buddy", _dive.getBuddy());
        // Duration is averaged and summed by getStatsForDives, so its unit carries straight
        // through to those statistics.
        values.put("duration", _dive.getDuration());
        values.put("note",_dive.getNote());
        values.put("score",_dive.getScore());
        values.put("signature",_dive.getSignature());
        values.put("diveType",_dive.getDiveType());
        values.put("diveNumber",_dive.getDiveNumber());
        // The delete flag is copied from the object. Saving a soft-deleted dive through updateDive
        // keeps it deleted, and saving it with 0 makes it visible again in
        // getAllDivesWithoutDelete.
        values.put("isDeleted",_dive.getIsDeleted());

        // The confirmation fields that follow are stored exactly as the object holds them. Nothing
        // in this class validates or links them.
        values.put("center_confirmed",_dive.getDiveCenterConfirmed());
        values.put("center_confirmed_id",_dive.getConfirmationDiveCenterId());
        values.put("odin_user_log_divecenter_confirmed_name",_dive.getOdin_user_log_divecenter_confirmed_name());
        values.put("odin_user_log_leader_confirmed_id",_dive.getOdin_user_log_leader_confirmed_id());
        values.put("odin_user_log_leader_confirmed_name",_dive.getOdin_user_log_leader_confirmed_name());
        values.put("odin_user_log_var_water_body_id",_dive.getOdin_user_log_var_water_body_id());
        values.put("odin_user_log_var_watertype_id",_dive.getOdin_user_log_var_watertype_id());
        values.put("odin_user_log_var_entry_id",_dive.getOdin_user_log_var_entry_id());
        values.put("odin_user_log_var_current_id",_dive.getOdin_user_log_var_current_id());
        values.put("odin_user_log_var_surface_id",_dive.getOdin_user_log_var_surface_id());
        values.put("odin_user_log_var_weather_id",_dive.getOdin_user_log_var_weather_id());
        values.put("odin_user_log_var_tanktype_id",_dive.getOdin_user_log_var_tanktype_id());
        // Metric and imperial values are stored as separate columns, and nothing here converts one
        // into the other. For example, a depth of 30 in the metre column leaves the feet column at
        // whatever the object already held.
        values.put("odin_user_log_depth_m",_dive.getOdin_user_log_depth_m());
        values.put("odin_user_log_depth_ft",_dive.getOdin_user_log_depth_ft());
        values.put("odin_user_log_watertemp_c",_dive.getOdin_user_log_watertemp_c());
        values.put("odin_user_log_watertemp_f",_dive.getOdin_user_log_watertemp_f());
        values.put("odin_user_log_airtemp_c",_dive.getOdin_user_log_airtemp_c());
        values.put("odin_user_log_airtemp_f",_dive.getOdin_user_log_airtemp_f());
        values.put("odin_user_log_vis_m",_dive.getOdin_user_log_vis_m());
        values.put("odin_user_log_vis_ft",_dive.getOdin_user_log_vis_ft());
        values.put("odin_user_log_tank_vol_l",_dive.getOdin_user_log_tank_vol_l());
        values.put("odin_user_log_tank_vol_cuft",_dive.getOdin_user_log_tank_vol_cuft());
        values.put("odin_user_log_weight_kg",_dive.getOdin_user_log_weight_kg());
        values.put("odin_user_log_weight_lb",_dive.getOdin_user_log_weight_lb());
        // The stored percent is the object's current value. After cursorToDive a stored 0 or NULL
        // has already become 32, so reading a dive and saving it unchanged writes 32 back.
        values.put("odin_user_log_ean",_dive.getOdin_user_log_ean());
        values.put("odin_user_log_ean_percent",_dive.getOdin_user_log_ean_percent());
        values.put("odin_user_log_var_divetype_id",_dive.getOdin_user_log_var_divetype_id());
        values.put("odin_user_log_var_specialdive_id",_dive.getOdin_user_log_var_specialdive_id());
        values.put("odin_user_log_pressure_start_bar",_dive.getOdin_user_log_pressure_start_bar());
        values.put("odin_user_log_pressure_end_bar",_dive.getOdin_user_log_pressure_end_bar());
        values.put("odin_user_log_pressure_start_psi",_dive.getOdin_user_log_pressure_start_psi());
        values.put("odin_user_log_pressure_end_psi",_dive.getOdin_user_log_pressure_end_psi());
        values.put("odin_user_log_amv_l",_dive.getOdin_user_log_amv_l());
        values.put("odin_user_log_amv_psi",_dive.getOdin_user_log_amv_psi());
        // The xr columns below, like the frd and frddisc groups further down, are written whether
        // or not the dive's type uses them. Unused ones hold whatever default the Dive object has.
        values.put("odin_user_log_xr_divetype_id",_dive.getOdin_user_log_xr_divetype_id());
        values.put("odin_user_log_xr_gas_bottom",_dive.getOdin_user_log_xr_gas_bottom());
        values.put("odin_user_log_xr_gas_bottom_mod_m",_dive.getOdin_user_log_xr_gas_bottom_mod_m());
        values.put("odin_user_log_xr_gas_bottom_mod_ft",_dive.getOdin_user_log_xr_gas_bottom_mod_ft());
        values.put("odin_user_log_xr_gas_deco_1",_dive.getOdin_user_log_xr_gas_deco_1());
        values.put("odin_user_log_xr_gas_deco_1_mod_m",_dive.getOdin_user_log_xr_gas_deco_1_mod_m());
        values.put("odin_user_log_xr_gas_deco_1_mod_ft",_dive.getOdin_user_log_xr_gas_deco_1_mod_ft());
        values.put("odin_user_log_xr_gas_deco_2",_dive.getOdin_user_log_xr_gas_deco_2());
        values.put("odin_user_log_xr_gas_deco_2_mod_m",_dive.getOdin_user_log_xr_gas_deco_2_mod_m());
        values.put("odin_user_log_xr_gas_deco_2_mod_ft",_dive.getOdin_user_log_xr_gas_deco_2_mod_ft());
        values.put("odin_user_log_xr_ppo2_max",_dive.getOdin_user_log_xr_ppo2_max());
        values.put("odin_user_log_xr_total_cns_percent",_dive.getOdin_user_log_xr_total_cns_percent());
        values.put("odin_user_log_xr_ccr_scrubber",_dive.getOdin_user_log_xr_ccr_scrubber());
        values.put("odin_user_log_xr_stop_3",_dive.getOdin_user_log_xr_stop_3());
        values.put("odin_user_log_xr_stop_6",_dive.getOdin_user_log_xr_stop_6());
        values.put("odin_user_log_xr_stop_9",_dive.getOdin_user_log_xr_stop_9());
        values.put("odin_user_log_xr_stop_12",_dive.getOdin_user_log_xr_stop_12());
        values.put("odin_user_log_xr_stop_15",_dive.getOdin_user_log_xr_stop_15());
        values.put("odin_user_log_xr_stop_18",_dive.getOdin_user_log_xr_stop_18());
        values.put("odin_user_log_xr_stop_21",_dive.getOdin_user_log_xr_stop_21());
        // The frd_suit value is text. It is read back with getString in cursorToDive, so the
        // getter and setter types must keep matching.
        values.put("odin_user_log_frd_suit",_dive.getOdin_user_log_frd_suit());
        values.put("odin_user_log_frd_weight_kg",_dive.getOdin_user_log_frd_weight_kg());
        values.put("odin_user_log_frd_weight_lb",_dive.getOdin_user_log_frd_weight_lb());
        values.put("odin_user_log_frd_neutral_m",_dive.getOdin_user_log_frd_neutral_m());
        values.put("odin_user_log_frd_neutral_ft",_dive.getOdin_user_log_frd_neutral_ft());
        values.put("odin_user_log_frd_divetype_id",_dive.getOdin_user_log_frd_divetype_id());
        values.put("odin_user_log_frdwater_body_id",_dive.getOdin_user_log_frdwater_body_id());
        // In the frddisc groups, most values are read back as integers, but the STA_MAX, STA_CT,
        // STATT_MAX and WAPN_MAX columns are read as text. A type change here has to be mirrored
        // in cursorToDive.
        values.put("odin_user_log_frddisc_STA",_dive.getOdin_user_log_frddisc_STA());
        values.put("odin_user_log_frddisc_STA_WU",_dive.getOdin_user_log_frddisc_STA_WU());
        values.put("odin_user_log_frddisc_STA_MAX",_dive.getOdin_user_log_frddisc_STA_MAX());
        values.put("odin_user_log_frddisc_STA_CT",_dive.getOdin_user_log_frddisc_STA_CT());
        values.put("odin_user_log_frddisc_STATT",_dive.getOdin_user_log_frddisc_STATT());
        values.put("odin_user_log_frddisc_STATT_RP",_dive.getOdin_user_log_frddisc_STATT_RP());
        values.put("odin_user_log_frddisc_STATT_MAX",_dive.getOdin_user_log_frddisc_STATT_MAX());
        values.put("odin_user_log_frddisc_WAPN",_dive.getOdin_user_log_frddisc_WAPN());
        values.put("odin_user_log_frddisc_WAPN_WU",_dive.getOdin_user_log_frddisc_WAPN_WU());
        values.put("odin_user_log_frddisc_WAPN_MAX",_dive.getOdin_user_log_frddisc_WAPN_MAX());
        values.put("odin_user_log_frddisc_DNF",_dive.getOdin_user_log_frddisc_DNF());
        values.put("odin_user_log_frddisc_DNF_WU",_dive.getOdin_user_log_frddisc_DNF_WU());
        values.put("odin_user_log_frddisc_DNF_MAX_m",_dive.getOdin_user_log_frddisc_DNF_MAX_m());
        values.put("odin_user_log_frddisc_DNF_MAX_ft",_dive.getOdin_user_log_frddisc_DNF_MAX_ft());
        values.put("odin_user_log_frddisc_DYN",_dive.getOdin_user_log_frddisc_DYN());
        values.put("odin_user_log_frddisc_DYN_WU",_dive.getOdin_user_log_frddisc_DYN_WU());
        values.put("odin_user_log_frddisc_DYN_MAX_m",_dive.getOdin_user_log_frddisc_DYN_MAX_m());
        values.put("odin_user_log_frddisc_DYN_MAX_ft",_dive.getOdin_user_log_frddisc_DYN_MAX_ft());
        values.put("odin_user_log_frddisc_DYNTT",_dive.getOdin_user_log_frddisc_DYNTT());
        values.put("odin_user_log_frddisc_DYNTT_RP",_dive.getOdin_user_log_frddisc_DYNTT_RP());
        values.put("odin_user_log_frddisc_DYNTT_MAX_m",_dive.getOdin_user_log_frddisc_DYNTT_MAX_m());
        values.put("odin_user_log_frddisc_DYNTT_MAX_ft",_dive.getOdin_user_log_frddisc_DYNTT_MAX_ft());
        values.put("odin_user_log_frddisc_FIM",_dive.getOdin_user_log_frddisc_FIM());
        values.put("odin_user_log_frddisc_FIM_WU",_dive.getOdin_user_log_frddisc_FIM_WU());
        values.put("odin_user_log_frddisc_FIM_MAX_m",_dive.getOdin_user_log_frddisc_FIM_MAX_m());
        values.put("odin_user_log_frddisc_FIM_MAX_ft",_dive.getOdin_user_log_frddisc_FIM_MAX_ft());
        values.put("odin_user_log_frddisc_FIM_TIME",_dive.getOdin_user_log_frddisc_FIM_TIME());
        values.put("odin_user_log_frddisc_CWT",_dive.getOdin_user_log_frddisc_CWT());
        values.put("odin_user_log_frddisc_CWT_WU",_dive.getOdin_user_log_frddisc_CWT_WU());
        values.put("odin_user_log_frddisc_CWT_MAX_m",_dive.getOdin_user_log_frddisc_CWT_MAX_m());
        values.put("odin_user_log_frddisc_CWT_MAX_ft",_dive.getOdin_user_log_frddisc_CWT_MAX_ft());
        values.put("odin_user_log_frddisc_CWT_TIME",_dive.getOdin_user_log_frddisc_CWT_TIME());
        values.put("odin_user_log_frddisc_CNF",_dive.getOdin_user_log_frddisc_CNF());
        values.put("odin_user_log_frddisc_CNF_WU",_dive.getOdin_user_log_frddisc_CNF_WU());
        values.put("odin_user_log_frddisc_CNF_MAX_m",_dive.getOdin_user_log_frddisc_CNF_MAX_m());
        values.put("odin_user_log_frddisc_CNF_MAX_ft",_dive.getOdin_user_log_frddisc_CNF_MAX_ft());
        values.put("odin_user_log_frddisc_CNF_TIME",_dive.getOdin_user_log_frddisc_CNF_TIME());
        values.put("odin_user_log_frddisc_VWT",_dive.getOdin_user_log_frddisc_VWT());
        values.put("odin_user_log_frddisc_VWT_WU",_dive.getOdin_user_log_frddisc_VWT_WU());
        values.put("odin_user_log_frddisc_VWT_MAX_m",_dive.getOdin_user_log_frddisc_VWT_MAX_m());
        values.put("odin_user_log_frddisc_VWT_MAX_ft",_dive.getOdin_user_log_frddisc_VWT_MAX_ft());
        values.put("odin_user_log_frddisc_VWT_TIME",_dive.getOdin_user_log_frddisc_VWT_TIME());
        values.put("odin_user_log_frddisc_FRC",_dive.getOdin_user_log_frddisc_FRC());
        values.put("odin_user_log_frddisc_FRC_RP",_dive.getOdin_user_log_frddisc_FRC_RP());
        values.put("odin_user_log_frddisc_FRC_MAX_m",_dive.getOdin_user_log_frddisc_FRC_MAX_m());
        values.put("odin_user_log_frddisc_FRC_MAX_ft",_dive.getOdin_user_log_frddisc_FRC_MAX_ft());
        // The last column written. Its counterpart is the last column read in cursorToDive, so
        // both lists can be compared end to end when adding fields.
        values.put("odin_user_log_frd_NOTES",_dive.getOdin_user_log_frd_NOTES());

        // This is the same ContentValues instance the caller passed in, now holding the core
        // columns added to any date columns the caller already put in.
        return values;
    }

    /**
     * Re-points dives from one spot value to another: every row whose spot equals _tempId gets
     * _id, and the number of changed rows is returned. For example, three dives with spot 17 and a
     * call with (17, 42) move those dives to spot 42 and return 3. last_updated is not touched, so
     * this change alone does not make the rows show up in getDivesAfterLastChanged.
     */
    public int updateSpotId( Long _tempId, Long _id ){
        String strFilter = "spot =  ? ";
        // String.valueOf turns a null _tempId into the text "null" rather than SQL NULL. The
        // filter therefore never works as an IS NULL test.
        String[] tempId = { String.valueOf(_tempId) };

        ContentValues values = new ContentValues();
        // Only the spot column is in the values, so every other column of the matched rows keeps
        // its value.
        values.put("spot", _id);

        // Soft-deleted rows match too, because the filter does not check isDeleted.
        int iNumRowsUpdated = database.update("dive", values, strFilter, tempId);

        return iNumRowsUpdated;
    }

    /**
     * Searches both the sId and tId columns for the same value, so a single call finds a dive by
     * either identifier. It returns the first matching row, or null when nothing matches.
     * Soft-deleted dives are included. With no ORDER BY, which row comes first when several match
     * is left to SQLite.
     */
    public Dive getDiveBySId (Long _sId ) {
        Dive retrieve;
        // The value is bound twice, once for each placeholder. A null argument becomes the text
        // "null" for both.
        Cursor cursor = database.query("dive", null, "sId = ? OR tId = ?", new String[] {String.valueOf(_sId), String.valueOf(_sId)}, null, null, null);

        // The count is checked first, so an absent dive yields null here instead of the blank Dive
        // that cursorToDive would build from an empty cursor.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            retrieve = cursorToDive(cursor);
            cursor.close();
        }else{
            // The cursor is closed in both branches before returning, so neither path leaves it
            // open.
            retrieve = null;
            cursor.close();
        }

        return retrieve;
    }

    /**
     * Soft delete: the row stays in the table with its flag set, and the return value is the
     * number of rows flagged, 0 when no row has the dive's id. getAllDives and the aggregate
     * statistics still see the row; only getAllDivesWithoutDelete hides it.
     */
    public int deleteDive (Dive _dive ){
        String strFilter = "_id =  ? ";
        String[] diveID = { String.valueOf(_dive.getId()) };

        ContentValues values = new ContentValues();
        // Stored as the integer 1. getAllDivesWithoutDelete selects only rows equal to 0, so any
        // non-zero value hides the dive there.
        values.put("isDeleted", 1);
        // The fresh stamp makes the deletion appear in getDivesAfterLastChanged, so a change query
        // run after this call reports the removed dive like any other change.
        values.put("last_updated",  Util.getDateForDB(new Date()));
        int iNumRowsTotal = database.update("dive", values, strFilter, diveID);

        return iNumRowsTotal;
    }

    /**
     * Returns every row, soft-deleted ones included, newest dive date first. An empty table gives
     * an empty list, never null.
     */
    public ArrayList<Dive> getAllDives() {
        ArrayList<Dive> dives = new ArrayList<Dive>();
        // In SQLite NULL sorts below every value, so with descending order dives without a date
        // come after all dated ones.
        Cursor cursor = database.query("dive", null, null, null, null, null, "date_dive desc ");

        // On an empty cursor moveToFirst fails and leaves the cursor after its last row. The loop
        // below then never runs, and the empty list is returned.
        cursor.moveToFirst();

        // Each pass maps the current row and then advances. cursorToDive reads only the current
        // position and never moves the cursor itself.
        while (!cursor.isAfterLast()) {
            Dive dive = cursorToDive(cursor);
            dives.add(dive);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return dives;
    }

    // get the dives which were updated after the given time
    public ArrayList<Dive> getDivesAfterLastChanged( Long lastChanged ) {
        // Uses a strict greater-than, so a dive stamped exactly at lastChanged is left out.
        // Passing the newest last_updated from an earlier result therefore does not return that
        // dive again. Soft-deleted rows qualify too, because deleteDive refreshes their stamp.
        // There is no ORDER BY, so the list comes back in whatever order SQLite yields.
        Log.d("DDS", "getDivesAfterLastChanged " + lastChanged );
        ArrayList<Dive> dives = new ArrayList<Dive>();
        // The cutoff is bound as a string. How it compares with the stored stamps depends on the
        // column's declared type in the table schema.
        Cursor cursor = database.query("dive", null, "last_updated > ?", new String[] {String.valueOf(lastChanged)}, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Dive dive = cursorToDive(cursor);
            dives.add(dive);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return dives;
    }

    /**
     * Returns only dives not flagged as deleted, ordered by dive number and then by date, for
     * lists that should hide removed entries. An empty result is an empty list.
     */
    public ArrayList<Dive> getAllDivesWithoutDelete() {
        ArrayList<Dive> dives = new ArrayList<Dive>();
        // The filter is an equality test, so rows whose isDeleted is NULL are excluded along with
        // flagged ones. Dive date breaks ties: with numbers 12, 12 and 9, the two twelves come
        // first, the later-dated one leading, then 9.
        Cursor cursor = database.query("dive", null, "isDeleted = ?", new String[] {String.valueOf(0)}, null, null, "diveNumber desc,  date_dive desc");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Dive dive = cursorToDive(cursor);
            dives.add(dive);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return dives;
    }

    /**
     * Physically removes every row, soft-deleted ones included, and returns how many were removed.
     * Unlike deleteDive, it leaves nothing behind for getDivesAfterLastChanged to report.
     */
    public int deleteAllDives() {
        int iNumRowsDeleted = database.delete("dive", null, null);
        iNumRowsDeleted += database.delete("dive", null, null);

        return iNumRowsDeleted;
    }

    /**
     * Returns the largest diveNumber in the table, soft-deleted rows included. Callers that number
     * a new dive from it therefore never reuse a number held by a deleted entry.
     */
    public int getHighestDiveNumber(){
        String strMaxDiveNumber = "MAX(diveNumber)";
        String[] strMaxDiveNumberArray = new String[]{strMaxDiveNumber};
        // The aggregate has no alias, so SQLite names the result column after the expression text.
        // That is why the same string is used below to look the column up.
        Cursor cursor = database.query("dive", strMaxDiveNumberArray, null, null, null, null, null);
        // This default is returned only if the query yields no row at all.
        int maxDiveNumber = 1;

        // An aggregate without GROUP BY always returns exactly one row, even on an empty table, so
        // this branch is taken every time.
        if(cursor.getCount() > 0){
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(strMaxDiveNumber);
                // On an empty table MAX gives NULL, and the result is whatever getInt returns for
                // a NULL column, not the default of 1 set above.
                maxDiveNumber = cursor.getInt( columnIndex );
        }
        cursor.close();
        return maxDiveNumber;
    }

    /**
     * Builds a Dive from the cursor's current row without moving the cursor. getColumnIndexOrThrow
     * raises IllegalArgumentException for any missing column, so the table must contain every
     * column named here, including depth. Columns that are NULL skip their setter, and the Dive
     * keeps its own defaults for them.
     */
    private Dive cursorToDive(Cursor cursor) {
        Dive dive = new Dive();
        // An empty or null cursor returns a blank Dive, not null. Callers that need to know
        // whether a row exists must check the count first, as getDiveBySId does.
        if (cursor != null && cursor.getCount() > 0){
            dive.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            // last_updated is read without a null check. Both write paths always set it, and a
            // Date is built from its value taken as epoch milliseconds.
            dive.setLastUpdated(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_updated"))));
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("sId"))) {
                dive.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("sId")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("tId"))) {
                dive.setTempId(cursor.getLong(cursor.getColumnIndexOrThrow("tId")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("spot"))) {
                dive.setSpot(cursor.getLong(cursor.getColumnIndexOrThrow("spot")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("buddy"))) {
                dive.setBuddy(cursor.getLong(cursor.getColumnIndexOrThrow("buddy")));
            }
            // The depth column is read first, and the odin_user_log_depth_m check further down
            // overwrites it when that column is not NULL. For example, depth 18 with
            // odin_user_log_depth_m 20 yields 20; depth 18 with odin_user_log_depth_m NULL yields
            // 18. setCoreValues never writes depth, so only rows that already hold it feed this
            // fallback.
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("depth"))) {
                dive.setOdin_user_log_depth_m(cursor.getInt(cursor.getColumnIndexOrThrow("depth")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("duration"))) {
                dive.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("note"))) {
                dive.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("score"))) {
                // Score is read as a double, and the signature is read as raw bytes with getBlob,
                // so both setters must keep accepting those types.
                dive.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("score")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("signature"))) {
                dive.setSignature(cursor.getBlob(cursor.getColumnIndexOrThrow("signature")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("diveType"))) {
                dive.setDiveType(cursor.getInt(cursor.getColumnIndexOrThrow("diveType")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("diveNumber"))) {
                dive.setDiveNumber(cursor.getInt(cursor.getColumnIndexOrThrow("diveNumber")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("date_dive"))) {
                // The dive date is read as epoch milliseconds, the same interpretation
                // getFavoriteMonth relies on when it divides by 1000.
                dive.setDateDive(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_dive"))));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("isDeleted"))) {
                // A NULL flag leaves the Dive's default in place. Such a row is still excluded by
                // getAllDivesWithoutDelete, because its SQL filter does not match NULL.
                dive.setIsDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("center_confirmed"))) {
                dive.setDiveCenterConfirmed(cursor.getInt(cursor.getColumnIndexOrThrow("center_confirmed")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("center_confirmed_id"))) {
                // Although named like an id, this value is read as text.
                dive.setConfirmationDiveCenterId(cursor.getString(cursor.getColumnIndexOrThrow("center_confirmed_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_divecenter_confirmed_name"))) {
                dive.setOdin_user_log_divecenter_confirmed_name(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_divecenter_confirmed_name")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_leader_confirmed_id"))) {
                dive.setOdin_user_log_leader_confirmed_id(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_leader_confirmed_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_leader_confirmed_name"))) {
                dive.setOdin_user_log_leader_confirmed_name(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_leader_confirmed_name")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_water_body_id"))) {
                dive.setOdin_user_log_var_water_body_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_water_body_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_watertype_id"))) {
                dive.setOdin_user_log_var_watertype_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_watertype_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_entry_id"))) {
                dive.setOdin_user_log_var_entry_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_entry_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_current_id"))) {
                dive.setOdin_user_log_var_current_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_current_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_surface_id"))) {
                dive.setOdin_user_log_var_surface_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_surface_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_weather_id"))) {
                dive.setOdin_user_log_var_weather_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_weather_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_tanktype_id"))) {
                dive.setOdin_user_log_var_tanktype_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_tanktype_id")));
            }
            // Applied after the depth fallback above, so this column wins whenever it holds a
            // value.
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_depth_m"))) {
                dive.setOdin_user_log_depth_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_depth_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_depth_ft"))) {
                dive.setOdin_user_log_depth_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_depth_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_watertemp_c"))) {
                dive.setOdin_user_log_watertemp_c(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_watertemp_c")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_watertemp_f"))) {
                dive.setOdin_user_log_watertemp_f(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_watertemp_f")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_airtemp_c"))) {
                dive.setOdin_user_log_airtemp_c(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_airtemp_c")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_airtemp_f"))) {
                dive.setOdin_user_log_airtemp_f(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_airtemp_f")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_vis_m"))) {
                dive.setOdin_user_log_vis_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_vis_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_vis_ft"))) {
                dive.setOdin_user_log_vis_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_vis_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_tank_vol_l"))) {
                dive.setOdin_user_log_tank_vol_l(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_tank_vol_l")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_tank_vol_cuft"))) {
                dive.setOdin_user_log_tank_vol_cuft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_tank_vol_cuft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_weight_kg"))) {
                dive.setOdin_user_log_weight_kg(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_weight_kg")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_weight_lb"))) {
                dive.setOdin_user_log_weight_lb(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_weight_lb")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_vis_ft"))) {
                dive.setOdin_user_log_vis_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_vis_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_vis_ft"))) {
                dive.setOdin_user_log_vis_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_vis_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_ean"))) {
                dive.setOdin_user_log_ean(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_ean")));
            }
            // default to 32 percent when no nitrox percentage is stored
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_ean_percent")) && cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_ean_percent"))!=0) {
                // A stored 0 is treated the same as NULL. A row holding 36 yields 36, while a row
                // holding 0 or NULL yields 32, so the Dive never carries a zero percent after a
                // read.
                dive.setOdin_user_log_ean_percent(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_ean_percent")));
            }else{
                dive.setOdin_user_log_ean_percent(32);
            }

            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_divetype_id"))) {
                dive.setOdin_user_log_var_divetype_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_var_divetype_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_var_specialdive_id"))) {
                // Read as text, unlike the neighbouring numeric id columns, so a change of its
                // type must also change the setter.
                dive.setOdin_user_log_var_specialdive_id(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_var_specialdive_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_pressure_start_bar"))) {
                dive.setOdin_user_log_pressure_start_bar(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_pressure_start_bar")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_pressure_end_bar"))) {
                dive.setOdin_user_log_pressure_end_bar(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_pressure_end_bar")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_pressure_start_psi"))) {
                dive.setOdin_user_log_pressure_start_psi(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_pressure_start_psi")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_pressure_end_psi"))) {
                dive.setOdin_user_log_pressure_end_psi(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_pressure_end_psi")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_amv_l"))) {
                dive.setOdin_user_log_amv_l(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_amv_l")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_amv_psi"))) {
                dive.setOdin_user_log_amv_psi(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_amv_psi")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_divetype_id"))) {
                dive.setOdin_user_log_xr_divetype_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_divetype_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_bottom"))) {
                // The gas columns are read as text, while their depth companions are read as
                // integers.
                dive.setOdin_user_log_xr_gas_bottom(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_bottom")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_bottom_mod_m"))) {
                dive.setOdin_user_log_xr_gas_bottom_mod_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_bottom_mod_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_bottom_mod_ft"))) {
                dive.setOdin_user_log_xr_gas_bottom_mod_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_bottom_mod_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_1"))) {
                dive.setOdin_user_log_xr_gas_deco_1(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_1")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_1_mod_m"))) {
                dive.setOdin_user_log_xr_gas_deco_1_mod_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_1_mod_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_1_mod_ft"))) {
                dive.setOdin_user_log_xr_gas_deco_1_mod_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_1_mod_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_2"))) {
                dive.setOdin_user_log_xr_gas_deco_2(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_2")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_2_mod_m"))) {
                dive.setOdin_user_log_xr_gas_deco_2_mod_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_2_mod_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_2_mod_ft"))) {
                dive.setOdin_user_log_xr_gas_deco_2_mod_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_gas_deco_2_mod_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_ppo2_max"))) {
                dive.setOdin_user_log_xr_ppo2_max(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_ppo2_max")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_total_cns_percent"))) {
                dive.setOdin_user_log_xr_total_cns_percent(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_total_cns_percent")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_ccr_scrubber"))) {
                dive.setOdin_user_log_xr_ccr_scrubber(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_ccr_scrubber")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_3"))) {
                dive.setOdin_user_log_xr_stop_3(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_3")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_6"))) {
                dive.setOdin_user_log_xr_stop_6(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_6")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_9"))) {
                dive.setOdin_user_log_xr_stop_9(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_9")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_12"))) {
                dive.setOdin_user_log_xr_stop_12(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_12")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_15"))) {
                dive.setOdin_user_log_xr_stop_15(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_15")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_18"))) {
                dive.setOdin_user_log_xr_stop_18(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_18")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_21"))) {
                dive.setOdin_user_log_xr_stop_21(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_xr_stop_21")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_suit"))) {
                dive.setOdin_user_log_frd_suit(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_frd_suit")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_weight_kg"))) {
                dive.setOdin_user_log_frd_weight_kg(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frd_weight_kg")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_weight_lb"))) {
                dive.setOdin_user_log_frd_weight_lb(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frd_weight_lb")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_neutral_m"))) {
                dive.setOdin_user_log_frd_neutral_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frd_neutral_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_neutral_ft"))) {
                dive.setOdin_user_log_frd_neutral_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frd_neutral_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_divetype_id"))) {
                dive.setOdin_user_log_frd_divetype_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frd_divetype_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frdwater_body_id"))) {
                dive.setOdin_user_log_frdwater_body_id(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frdwater_body_id")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA"))) {
                dive.setOdin_user_log_frddisc_STA(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA_WU"))) {
                dive.setOdin_user_log_frddisc_STA_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA_MAX"))) {
                // The max and time-like STA, STATT and WAPN entries are read as text, while their
                // siblings are integers. This mirrors how setCoreValues stores them through the
                // getters.
                dive.setOdin_user_log_frddisc_STA_MAX(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA_MAX")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA_CT"))) {
                dive.setOdin_user_log_frddisc_STA_CT(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STA_CT")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STATT"))) {
                dive.setOdin_user_log_frddisc_STATT(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STATT")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STATT_RP"))) {
                dive.setOdin_user_log_frddisc_STATT_RP(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STATT_RP")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STATT_MAX"))) {
                dive.setOdin_user_log_frddisc_STATT_MAX(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_STATT_MAX")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_WAPN"))) {
                dive.setOdin_user_log_frddisc_WAPN(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_WAPN")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_WAPN_WU"))) {
                dive.setOdin_user_log_frddisc_WAPN_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_WAPN_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_WAPN_MAX"))) {
                dive.setOdin_user_log_frddisc_WAPN_MAX(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_WAPN_MAX")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF"))) {
                dive.setOdin_user_log_frddisc_DNF(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF_WU"))) {
                dive.setOdin_user_log_frddisc_DNF_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF_MAX_m"))) {
                dive.setOdin_user_log_frddisc_DNF_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_DNF_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DNF_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN"))) {
                dive.setOdin_user_log_frddisc_DYN(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN_WU"))) {
                dive.setOdin_user_log_frddisc_DYN_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN_MAX_m"))) {
                dive.setOdin_user_log_frddisc_DYN_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_DYN_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYN_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT"))) {
                dive.setOdin_user_log_frddisc_DYNTT(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT_RP"))) {
                dive.setOdin_user_log_frddisc_DYNTT_RP(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT_RP")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT_MAX_m"))) {
                dive.setOdin_user_log_frddisc_DYNTT_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_DYNTT_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_DYNTT_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM"))) {
                dive.setOdin_user_log_frddisc_FIM(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_WU"))) {
                dive.setOdin_user_log_frddisc_FIM_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_MAX_m"))) {
                dive.setOdin_user_log_frddisc_FIM_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_FIM_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_TIME"))) {
                dive.setOdin_user_log_frddisc_FIM_TIME(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FIM_TIME")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT"))) {
                dive.setOdin_user_log_frddisc_CWT(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_WU"))) {
                dive.setOdin_user_log_frddisc_CWT_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_MAX_m"))) {
                dive.setOdin_user_log_frddisc_CWT_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_CWT_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_TIME"))) {
                dive.setOdin_user_log_frddisc_CWT_TIME(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CWT_TIME")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF"))) {
                dive.setOdin_user_log_frddisc_CNF(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_WU"))) {
                dive.setOdin_user_log_frddisc_CNF_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_MAX_m"))) {
                dive.setOdin_user_log_frddisc_CNF_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_CNF_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_TIME"))) {
                dive.setOdin_user_log_frddisc_CNF_TIME(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_CNF_TIME")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT"))) {
                dive.setOdin_user_log_frddisc_VWT(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_WU"))) {
                dive.setOdin_user_log_frddisc_VWT_WU(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_WU")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_MAX_m"))) {
                dive.setOdin_user_log_frddisc_VWT_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_VWT_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_TIME"))) {
                dive.setOdin_user_log_frddisc_VWT_TIME(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_VWT_TIME")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC"))) {
                dive.setOdin_user_log_frddisc_FRC(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC_RP"))) {
                dive.setOdin_user_log_frddisc_FRC_RP(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC_RP")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC_MAX_m"))) {
                dive.setOdin_user_log_frddisc_FRC_MAX_m(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC_MAX_m")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC_MAX_ft"))) {
                dive.setOdin_user_log_frddisc_FRC_MAX_ft(cursor.getInt(cursor.getColumnIndexOrThrow("odin_user_log_frddisc_FRC_MAX_ft")));
            }
            if(!cursor.isNull(cursor.getColumnIndexOrThrow("odin_user_log_frd_NOTES"))) {
                // The last field read. It matches the last column written in setCoreValues.
                dive.setOdin_user_log_frd_NOTES(cursor.getString(cursor.getColumnIndexOrThrow("odin_user_log_frd_NOTES")));
            }
        }
        // Always returns a non-null Dive, blank when the cursor was empty.
        return dive;
    }

    /**
     * Computes depth and duration figures over every row, soft-deleted dives included. AVG ignores
     * NULL values, so dives without a depth do not pull the average down. For example, depths 10,
     * 20 and 25 give an average of about 18.3, truncated to 18, a sum of 55 and a maximum of 25.
     */
    public DiveStats getStatsForDives(){
        // get global dive stats
        String strDiveStats =
                "SELECT AVG(odin_user_log_depth_m) AS avgDepth, " +
                "SUM(odin_user_log_depth_m) AS sumDepth, " +
                "MAX(odin_user_log_depth_m) AS maxDepth, " +
                "AVG(duration) AS avgDuration, " +
                "SUM(duration) AS sumDuration " +
                        "FROM dive";
        // The SQL is fixed text with no arguments, so no binding is needed.
        Cursor cursor = database.rawQuery(strDiveStats, null);
        DiveStats diveStats = null;
        // The aggregate without GROUP BY always produces one row, even on an empty table.
        // diveStats is therefore built whenever the query succeeds, and the null start value is
        // not returned then.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            // The cast truncates toward zero, so 18.9 becomes 18. On an empty table each aggregate
            // is NULL, and the value is whatever getFloat returns for NULL.
            int iAvgDepth = (int)cursor.getFloat(cursor.getColumnIndexOrThrow("avgDepth"));
            int iSumDepth = (int)cursor.getFloat(cursor.getColumnIndexOrThrow("sumDepth"));
            int iMaxDepth = (int)cursor.getFloat(cursor.getColumnIndexOrThrow("maxDepth"));
            int iAvgDuration = (int)cursor.getFloat(cursor.getColumnIndexOrThrow("avgDuration"));
            int iSumDuration = (int)cursor.getFloat(cursor.getColumnIndexOrThrow("sumDuration"));

            // The constructor takes the duration figures before the depth figures, which is a
            // different order from the SELECT list. Keep this order when editing either side.
            diveStats = new DiveStats(iAvgDuration, iSumDuration, iAvgDepth, iSumDepth,iMaxDepth);
        }
        cursor.close();
        return diveStats;
    }

    /**
     * Returns the spot value with the most dives, soft-deleted ones included. It returns null only
     * when the table has no rows, because grouping an empty table yields no groups.
     */
    public Long getFavoriteSpotId(){
        // get the spot with the most dives
        String strFavoriteSpotId =
                "SELECT spot, COUNT(spot) AS countSpot " +
                        "FROM dive " +
                        "GROUP BY spot " +
                        "ORDER BY countSpot DESC " +
                        "LIMIT 1";
        // COUNT(spot) ignores NULLs, so the group of dives without a spot counts 0 and wins only
        // if it is the sole group. On a tie, LIMIT 1 keeps whichever tied group SQLite lists
        // first.
        Cursor cursor = database.rawQuery(strFavoriteSpotId, null);
        Long lFavoritSpotId = null;
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            // Read as a long into a boxed Long, so the result can be unboxed by callers without
            // another lookup.
            lFavoritSpotId = cursor.getLong(cursor.getColumnIndexOrThrow("spot"));
        }
        cursor.close();
        return  lFavoritSpotId;
    }

    /**
     * Returns the month, 1 to 12, in which the most dives took place, soft-deleted ones included.
     * It falls back to 1 when the table is empty and the query returns no groups.
     */
    public int getFavoriteMonth(){
        int iFavoriteMonth = 1;
        // get the month with the most dives
        String strFavoriteMonth =
                "SELECT strftime('%m', date_dive/ 1000, 'unixepoch') AS date_dive_month, " +
                "COUNT(strftime('%m', date_dive/ 1000, 'unixepoch')) AS date_dive_month_count " +
                        "FROM dive " +
                        "GROUP BY date_dive_month " +
                        "ORDER BY date_dive_month_count DESC " +
                        "LIMIT 1";
        // date_dive is in milliseconds, so the query divides by 1000 before treating it as Unix
        // seconds. With no localtime modifier, the month is taken in UTC. For example, 86400000
        // becomes 86400 seconds, which strftime renders as month text 01.
        Cursor cursor = database.rawQuery(strFavoriteMonth, null);
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            // strftime yields two-digit text such as 01 or 11, which getInt reads as 1 or 11.
            // Dives with a NULL date form a group whose count is 0, so they win only when no dated
            // dive exists.
            iFavoriteMonth = cursor.getInt(cursor.getColumnIndexOrThrow("date_dive_month"));
        }
        cursor.close();
        // Returns 1 both for an empty table and for dives in the first month. Callers cannot tell
        // those two cases apart from this value alone.
        return iFavoriteMonth;
    }
}
