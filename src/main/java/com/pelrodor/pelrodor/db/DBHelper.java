/*
 * Creates and migrates the app's local SQLite database, one file holding dive log, buddy, spot,
 * certification, course, quiz, localization, signal and dive-table data. Callers share one helper
 * obtained through getInstance. Android's SQLiteOpenHelper then calls onCreate on a fresh
 * database, which runs all eighteen CREATE statements, or calls onUpgrade when the stored version
 * is below DATABASE_VERSION. onUpgrade picks a starting step from the old version and falls
 * through the remaining upgradeToVn methods in order. Each step adds tables or columns, using the
 * same CREATE strings as onCreate plus ALTER TABLE statements. Only upgradeToV11 inspects the
 * existing schema, through hasColumn, before it alters anything.
 */
package com.pelrodor.pelrodor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each CREATE_ string serves both onCreate and an upgrade step, and every one uses IF NOT EXISTS.
 * Run against a table that already exists, it does nothing and never adds the columns it lists. A
 * new column therefore has to appear in its CREATE_ string, for fresh installs, and in an ALTER
 * TABLE inside a new upgrade step, for existing installs, with DATABASE_VERSION raised to match.
 */
public class DBHelper extends SQLiteOpenHelper {

    // Database version
    private static final int DATABASE_VERSION = 17;

    // database file name
    private static final String DATABASE_NAME = "pelrodor.db";

    // single db instance
    private static DBHelper sInstance = null;

    // SQL statements to create DB
    private static final String CREATE_DIVE =
            "CREATE TABLE IF NOT EXISTS dive(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, " +
                    "sId INTEGER, tId INTEGER, isDeleted INTEGER, date_dive INTEGER NOT NULL, " +
                    "spot TEXT, buddy INTEGER, depth REAL, duration REAL, note TEXT, " +
                    "score REAL, diveType INTEGER, " +
                    "odin_user_log_var_water_body_id INTEGER, " +
                    "odin_user_log_var_watertype_id INTEGER, " +
                    "odin_user_log_var_entry_id INTEGER, " +
                    "odin_user_log_var_current_id INTEGER, " +
                    "odin_user_log_var_surface_id INTEGER, " +
                    "odin_user_log_var_weather_id INTEGER, " +
                    "odin_user_log_var_tanktype_id INTEGER, " +
                    "odin_user_log_depth_m REAL, " +
                    "odin_user_log_depth_ft REAL, " +
                    "odin_user_log_watertemp_c REAL, " +
                    "odin_user_log_watertemp_f REAL, " +
                    "odin_user_log_airtemp_c REAL, " +
                    "odin_user_log_airtemp_f REAL, " +
                    "odin_user_log_vis_m REAL, " +
                    "odin_user_log_vis_ft REAL, " +
                    "odin_user_log_tank_vol_l REAL, " +
                    "odin_user_log_tank_vol_cuft REAL, " +
                    "odin_user_log_weight_kg REAL, " +
                    "odin_user_log_weight_lb REAL, " +
                    "odin_user_log_ean INTEGER, " +
                    "odin_user_log_ean_percent REAL, " +
                    "odin_user_log_var_divetype_id INTEGER, " +
                    "odin_user_log_var_specialdive_id TEXT, " +
                    "odin_user_log_pressure_start_bar REAL, " +
                    "odin_user_log_pressure_end_bar REAL, " +
                    "odin_user_log_pressure_start_psi REAL, " +
                    "odin_user_log_pressure_end_psi REAL, " +
                    "odin_user_log_amv_l REAL, " +
                    "odin_user_log_amv_psi REAL, " +
                    "odin_user_log_xr_divetype_id INTEGER, " +
                    "odin_user_log_xr_gas_bottom TEXT, " +
                    "odin_user_log_xr_gas_bottom_mod_m REAL, " +
                    "odin_user_log_xr_gas_bottom_mod_ft REAL, " +
                    "odin_user_log_xr_gas_deco_1 TEXT, " +
                    "odin_user_log_xr_gas_deco_1_mod_m REAL, " +
                    "odin_user_log_xr_gas_deco_1_mod_ft REAL, " +
                    "odin_user_log_xr_gas_deco_2 TEXT, " +
                    "odin_user_log_xr_gas_deco_2_mod_m REAL, " +
                    "odin_user_log_xr_gas_deco_2_mod_ft REAL, " +
                    "odin_user_log_xr_ppo2_max INTEGER, " +
                    "odin_user_log_xr_total_cns_percent INTEGER, " +
                    "odin_user_log_xr_ccr_scrubber INTEGER, " +
                    "odin_user_log_xr_stop_3 INTEGER, " +
                    "odin_user_log_xr_stop_6 INTEGER, " +
                    "odin_user_log_xr_stop_9 INTEGER, " +
                    "odin_user_log_xr_stop_12 INTEGER, " +
                    "odin_user_log_xr_stop_15 INTEGER, " +
                    "odin_user_log_xr_stop_18 INTEGER, " +
                    "odin_user_log_xr_stop_21 INTEGER, " +
                    "odin_user_log_frd_suit TEXT, " +
                    "odin_user_log_frd_weight_kg REAL, " +
                    "odin_user_log_frd_weight_lb REAL, " +
                    "odin_user_log_frd_neutral_m REAL, " +
                    "odin_user_log_frd_neutral_ft REAL, " +
                    "odin_user_log_frd_divetype_id INTEGER, " +
                    "odin_user_log_frdwater_body_id INTEGER, " +
                    "odin_user_log_frddisc_STA INTEGER, " +
                    "odin_user_log_frddisc_STA_WU INTEGER, " +
                    "odin_user_log_frddisc_STA_MAX TEXT, " +
                    "odin_user_log_frddisc_STA_CT TEXT, " +
                    "odin_user_log_frddisc_STATT INTEGER, " +
                    "odin_user_log_frddisc_STATT_RP INTEGER, " +
                    "odin_user_log_frddisc_STATT_MAX TEXT, " +
                    "odin_user_log_frddisc_WAPN INTEGER, " +
                    "odin_user_log_frddisc_WAPN_WU INTEGER, " +
                    "odin_user_log_frddisc_WAPN_MAX TEXT, " +
                    "odin_user_log_frddisc_DNF INTEGER, " +
                    "odin_user_log_frddisc_DNF_WU INTEGER, " +
                    "odin_user_log_frddisc_DNF_MAX_m REAL, " +
                    "odin_user_log_frddisc_DNF_MAX_ft REAL, " +
                    "odin_user_log_frddisc_DYN INTEGER, " +
                    "odin_user_log_frddisc_DYN_WU INTEGER, " +
                    "odin_user_log_frddisc_DYN_MAX_m REAL, " +
                    "odin_user_log_frddisc_DYN_MAX_ft REAL, " +
                    "odin_user_log_frddisc_DYNTT INTEGER, " +
                    "odin_user_log_frddisc_DYNTT_RP INTEGER, " +
                    "odin_user_log_frddisc_DYNTT_MAX_m REAL, " +
                    "odin_user_log_frddisc_DYNTT_MAX_ft REAL, " +
                    "odin_user_log_frddisc_FIM INTEGER, " +
                    "odin_user_log_frddisc_FIM_WU INTEGER, " +
                    "odin_user_log_frddisc_FIM_MAX_m REAL, " +
                    "odin_user_log_frddisc_FIM_MAX_ft REAL, " +
                    "odin_user_log_frddisc_FIM_TIME INTEGER, " +
                    "odin_user_log_frddisc_CWT INTEGER, " +
                    "odin_user_log_frddisc_CWT_WU INTEGER, " +
                    "odin_user_log_frddisc_CWT_MAX_m REAL, " +
                    "odin_user_log_frddisc_CWT_MAX_ft REAL, " +
                    "odin_user_log_frddisc_CWT_TIME INTEGER, " +
                    "odin_user_log_frddisc_CNF INTEGER, " +
                    "odin_user_log_frddisc_CNF_WU INTEGER, " +
                    "odin_user_log_frddisc_CNF_MAX_m REAL, " +
                    "odin_user_log_frddisc_CNF_MAX_ft REAL, " +
                    "odin_user_log_frddisc_CNF_TIME INTEGER, " +
                    "odin_user_log_frddisc_VWT INTEGER, " +
                    "odin_user_log_frddisc_VWT_WU INTEGER, " +
                    "odin_user_log_frddisc_VWT_MAX_m REAL, " +
                    "odin_user_log_frddisc_VWT_MAX_ft REAL, " +
                    "odin_user_log_frddisc_VWT_TIME INTEGER, " +
                    "odin_user_log_frddisc_FRC INTEGER, " +
                    "odin_user_log_frddisc_FRC_RP INTEGER, " +
                    "odin_user_log_frddisc_FRC_MAX_m REAL, " +
                    "odin_user_log_frddisc_FRC_MAX_ft REAL, " +
                    "odin_user_log_frd_NOTES TEXT, " +
                    "center_confirmed INTEGER, " +
                    "center_confirmed_id TEXT, " +
                    "odin_user_log_leader_nr TEXT, " +
                    "odin_user_log_divecenter_confirmed_name TEXT, " +
                    "odin_user_log_leader_confirmed_id TEXT, " +
                    "odin_user_log_leader_confirmed_name TEXT, " +
                    "diveNumber INTEGER, signature BLOB); ";

    /**
     * On a database that went through upgradeToV9, migrated dive rows refer to buddies by this
     * table's tId, not by the AUTOINCREMENT _id, which stays a separate local key.
     */
    private static final String CREATE_BUDDY =
            "CREATE TABLE IF NOT EXISTS buddy(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, " +
                    "image_timestamp INTEGER, image BLOB, " +
                    "fname TEXT, mname TEXT, " +
                    "lname TEXT, address TEXT, comment TEXT, " +
                    "email TEXT, phone TEXT, dob INTEGER, " +
                    "isDeleted INTEGER, gender INTEGER, sId INTEGER, " +
                    "tId INTEGER, mId INTEGER, age INTEGER); ";

    /**
     * After upgradeToV9, the value stored in dive.spot for migrated rows matches spot.tId, not
     * spot._id.
     */
    private static final String CREATE_SPOT =
            "CREATE TABLE IF NOT EXISTS spot(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, " +
                    "name TEXT, altitude INTEGER, comment TEXT, diveType INTEGER, " +
                    "favorite INTEGER, image BLOB, latitude REAL, " +
                    "longitude REAL, metaAddress TEXT, metaArea2 TEXT, metaCountry TEXT, " +
                    "metaRegion TEXT, myAverageDiveTime INTEGER, " +
                    "myAverageMaxDepth INTEGER, myAverageRating REAL, " +
                    "myLoggedDives INTEGER, globalAverageDiveTime INTEGER, " +
                    "globalAverageMaxDepth INTEGER, globalAverageRating REAL, " +
                    "globalDescription TEXT, globalLoggedDives INTEGER, sId INTEGER, " +
                    "tId INTEGER, tempWaterMax REAL, tempWaterMin REAL, isDeleted INTEGER, isPrivate2 TEXT, " +
                    "isGeoLocked INTEGER, timezone INTEGER); ";

    /**
     * Created in full by onCreate; no upgrade step in this class creates or alters this table, so
     * onUpgrade never adds it to a database that lacks it.
     */
    private static final String CREATE_CERTIFICATION =
            "CREATE TABLE IF NOT EXISTS certification(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, " +
                    "uid TEXT, image_front BLOB, image_back BLOB, " +
                    "course_name TEXT, course_short TEXT, course_id TEXT, dives INTEGER, " +
                    "issued TEXT, expires TEXT, instructor_number TEXT, instructor_name TEXT, " +
                    "divecenter_number TEXT, divecenter_name TEXT, divecenter_city TEXT, " +
                    "divecenter_country TEXT); ";

    /**
     * Fresh installs get all columns here; older databases receive is_locked, max_video_quality
     * and valid_till through upgradeToV3 and lang_short through upgradeToV4.
     */
    private static final String CREATE_USER_COURSE_PERMISSIONS =
            "CREATE TABLE IF NOT EXISTS user_course_permission(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, " +
                    "master_id TEXT, course_id INTEGER, lang_short TEXT, is_locked INTEGER, " +
                    "access_level INTEGER, max_video_quality INTEGER, valid_till INTEGER); ";

    /**
     * Created by upgradeToV2, the first case in the onUpgrade switch, so every upgrade that starts
     * at id 2 builds it before anything else.
     */
    private static final String CREATE_BOOKMARK =
            "CREATE TABLE IF NOT EXISTS bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "bookmark_id INTEGER, master_id TEXT, page_id INTEGER, created_locally INTEGER, " +
                    "deleted_locally INTEGER); ";

    private static final String CREATE_COURSE_IMAGE =
            "CREATE TABLE IF NOT EXISTS course_image(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "course_id INTEGER, timestamp INTEGER, image BLOB); ";

    /**
     * upgradeToV3 creates this table from this string, so it already contains the four dc_info
     * columns that upgradeToV11 would otherwise add with ALTER TABLE.
     */
    private static final String CREATE_COURSE =
            "CREATE TABLE IF NOT EXISTS course(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uid INTEGER, timestamp INTEGER, lang_short TEXT, lang_full TEXT, " +
                    "title TEXT, folder_name TEXT, archive_name TEXT, quality INTEGER, " +
                    "course_image INTEGER, remote_timestamp_sq INTEGER, remote_timestamp_no INTEGER, " +
                    "remote_timestamp_hq INTEGER, local_archive_timestamp INTEGER, " +
                    "local_archive_quality INTEGER, size_std_vid INTEGER, size_no_vid INTEGER, " +
                    "size_hq_vid INTEGER, course_url_sq TEXT, course_url_no TEXT, course_url_hq TEXT, " +
                    "dc_info_url TEXT, dc_info_size INTEGER, dc_info_timestamp INTEGER, " +
                    "local_dc_info_timestamp INTEGER, course_sort_num TEXT); ";

    private static final String CREATE_QUIZ =
            "CREATE TABLE IF NOT EXISTS quiz(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "master_id TEXT, course_id TEXT, quiz_id TEXT, passed TEXT, " +
                    "percent TEXT); ";

    private static final String CREATE_LOCALIZATION =
            "CREATE TABLE IF NOT EXISTS localization(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, iso2 TEXT, " +
                    "iso3 TEXT, name TEXT, portal_cultures_name TEXT, cultures_name TEXT, " +
                    "app_status TEXT); ";

    /**
     * No primary key or unique constraint is declared, so the table itself accepts repeated
     * localization_id and translation_key pairs.
     */
    private static final String CREATE_TRANSLATION =
            "CREATE TABLE IF NOT EXISTS translation(localization_id INTEGER, translation_key TEXT, " +
                    "translation_value TEXT); ";

    /**
     * signal_key is the TEXT primary key, so a second insert with an existing key fails unless the
     * caller chooses a replace or ignore conflict strategy.
     */
    private static final String CREATE_SIGNAL =
            "CREATE TABLE IF NOT EXISTS signal(signal_key TEXT PRIMARY KEY, " +
                    "signal_title TEXT, signal_description TEXT, signal_thumb_url TEXT, " +
                    "signal_thumb BLOB, signal_image_url TEXT, signal_image BLOB, signal_sort INTEGER); ";

    /**
     * Stores course_id and page_id as TEXT, while last_reading_position below stores the
     * same-named columns as INTEGER.
     */
    private static final String CREATE_COURSE_PROGRESS =
            "CREATE TABLE IF NOT EXISTS course_progress(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "master_id TEXT, course_id TEXT, page_id TEXT, last_visited_ts INTEGER); ";

    private static final String CREATE_LAST_READING_POSITION =
            "CREATE TABLE IF NOT EXISTS last_reading_position(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "master_id TEXT, course_id INTEGER, page_id INTEGER, last_visited_ts INTEGER); ";

    private static final String CREATE_DIVING_TABLE =
            "CREATE TABLE IF NOT EXISTS diving_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_created INTEGER, last_updated INTEGER, file_id INTEGER, " +
                    "name TEXT, type TEXT, pages INTEGER, " +
                    "orientation TEXT, units TEXT, description TEXT, " +
                    "sort_order INTEGER, active INTEGER, " +
                    "timestamp INTEGER); ";

    /**
     * Has no primary key, so several url rows can share one table_id.
     */
    private static final String CREATE_TABLE_URL =
            "CREATE TABLE IF NOT EXISTS table_url(table_id INTEGER, url TEXT); ";

    /**
     * Each row links one dive to one buddy, so a dive can have many buddies. dId holds dive._id,
     * and bId holds the value upgradeToV10 copied from dive.buddy, which after upgradeToV9 is a
     * buddy tId.
     */
    private static final String CREATE_DIVE_TO_BUDDY =
            "CREATE TABLE IF NOT EXISTS dive_to_buddy(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "dId INTEGER, " +
                    "bId INTEGER); ";

    /**
     * Created here for fresh installs and at the end of upgradeToV16 for upgraded ones; like
     * translation, it declares no key.
     */
    private static final String CREATE_LOGBOOKVARS =
            "CREATE TABLE IF NOT EXISTS logbookVars(logbook_var_id INTEGER, " +
                    "logbook_var_category TEXT, " +
                    "logbook_var_value TEXT); ";

    /**
     * Returns the single instance of DbHelper, creates it if it doesn't exists.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // The method is synchronized, so two threads calling at once cannot each construct a
        // helper; the first call fixes the instance, and later context arguments are ignored.
        if (sInstance == null) {
            // The application context is kept instead of the caller's, so the long-lived static
            // instance does not hold on to an Activity or other short-lived context.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private constructor
     */
    private DBHelper(Context _context) {
        // Passing DATABASE_VERSION lets SQLiteOpenHelper compare it with the version stored in the
        // file on first open and choose onCreate or onUpgrade; the null argument selects the
        // default cursor factory.
        super(_context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The empty body leaves the shared connection open when a caller closes the helper, so every
     * user of the singleton keeps working with the same open database.
     */
    @Override
    public synchronized void close() {
        // Nothing at the moment
    }

    /**
     * Creates the tables in the database for the first time
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only for a database with no stored version; these statements build the current
        // schema directly, and SQLiteOpenHelper then records DATABASE_VERSION, so no upgrade step
        // runs for this file.
        database.execSQL(CREATE_DIVE);
        database.execSQL(CREATE_BUDDY);
        database.execSQL(CREATE_SPOT);
        database.execSQL(CREATE_CERTIFICATION);
        database.execSQL(CREATE_USER_COURSE_PERMISSIONS);
        database.execSQL(CREATE_BOOKMARK);
        database.execSQL(CREATE_COURSE_IMAGE);
        database.execSQL(CREATE_COURSE);
        database.execSQL(CREATE_QUIZ);
        database.execSQL(CREATE_LOCALIZATION);
        database.execSQL(CREATE_TRANSLATION);
        database.execSQL(CREATE_SIGNAL);
        database.execSQL(CREATE_COURSE_PROGRESS);
        database.execSQL(CREATE_LAST_READING_POSITION);
        database.execSQL(CREATE_DIVING_TABLE);
        database.execSQL(CREATE_TABLE_URL);
        database.execSQL(CREATE_DIVE_TO_BUDDY);
        database.execSQL(CREATE_LOGBOOKVARS);


    }

    /**
     * Called when the database needs to be upgraded. The method will execute the
     * upgrades in version order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is not used; the fall-through below always ends with upgradeToV17, whatever
        // newVersion is.
        Log.w(DBHelper.class.getName(), "Upgrading database from version " + oldVersion + "...");

        // The first step to run is the one just above the stored version; for example, oldVersion
        // 7 gives id 8, which starts at upgradeToV8.
        int id = oldVersion+1;
        // versions 11 to 15 go straight to the version 16 upgrade
        if (oldVersion < 16 && oldVersion > 10) id = 16;

        // The cases have no break, so control falls through every later case. oldVersion 9 runs
        // upgradeToV10, V11, V16 and V17 in that order; oldVersion 13 becomes id 16 and runs V16
        // and V17; oldVersion 16 runs only V17. Ids 12 to 15 never reach this switch, and an id
        // with no case runs nothing.
        switch (id) {
            // Later steps depend on earlier ones: upgradeToV3 alters user_course_permission, which
            // must already exist, and upgradeToV10 copies the buddy tIds written by upgradeToV9.
            case 2: upgradeToV2(db);
            case 3: upgradeToV3(db);
            case 4: upgradeToV4(db);
            case 5: upgradeToV5(db);
            case 6: upgradeToV6(db);
            case 7: upgradeToV7(db);
            case 8: upgradeToV8(db);
            case 9: upgradeToV9(db);
            case 10: upgradeToV10(db);
            case 11: upgradeToV11(db);
            case 16: upgradeToV16(db);
            // A new version's step belongs after this case, also without a break, so databases at
            // any older version still run it last.
            case 17: upgradeToV17(db);
        }
    }

    /**
     * Upgrades database to version 2.
     */
    public void upgradeToV2(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 2");
        // Like every CREATE_ string, this uses the table's current full definition, not a reduced
        // one for version 2.
        db.execSQL(CREATE_BOOKMARK);
    }
    /**
     * Upgrades database to version 3.
     */
    public void upgradeToV3(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 3");
        db.execSQL(CREATE_COURSE_IMAGE);
        // CREATE_COURSE already includes dc_info_url, dc_info_size, dc_info_timestamp and
        // local_dc_info_timestamp, so a database that passes through this step gets them here.
        db.execSQL(CREATE_COURSE);
        // also add columns to user_course_permission table
        db.execSQL("ALTER TABLE user_course_permission ADD COLUMN is_locked INTEGER;");
        // ALTER TABLE ADD COLUMN fails with a duplicate column error if the column exists.
        // SQLiteOpenHelper runs onUpgrade inside one transaction, so such a failure rolls back the
        // whole upgrade and the stored version stays at oldVersion.
        db.execSQL("ALTER TABLE user_course_permission ADD COLUMN max_video_quality INTEGER;");
        db.execSQL("ALTER TABLE user_course_permission ADD COLUMN valid_till INTEGER;");
    }
    /**
     * Upgrades database to version 4.
     */
    public void upgradeToV4(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 4");
        // Only databases upgraded from below version 4 get lang_short through this ALTER; fresh
        // installs get it from CREATE_USER_COURSE_PERMISSIONS.
        db.execSQL("ALTER TABLE user_course_permission ADD COLUMN lang_short TEXT;");
    }
    /**
     * Upgrades database to version 5.
     */
    public void upgradeToV5(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 5");
        // The four CREATE statements touch separate tables, so their order here does not matter,
        // and each one is skipped if its table already exists.
        db.execSQL(CREATE_QUIZ);
        db.execSQL(CREATE_LOCALIZATION);
        db.execSQL(CREATE_TRANSLATION);
        db.execSQL(CREATE_SIGNAL);
    }
    /**
     * Upgrades database to version 6.
     */
    public void upgradeToV6(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 6");
        db.execSQL(CREATE_COURSE_PROGRESS);
    }
    /**
     * Upgrades database to version 7.
     */
    public void upgradeToV7(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 7");
        db.execSQL(CREATE_LAST_READING_POSITION);
    }
    /**
     * Upgrades database to version 8.
     */
    public void upgradeToV8(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 8");
        db.execSQL(CREATE_DIVING_TABLE);
        db.execSQL(CREATE_TABLE_URL);
    }
    /**
     * Upgrades database to version 9.
     */
    public void upgradeToV9(SQLiteDatabase db) {
        // The ALTER and UPDATE statements below run in sequence inside the upgrade transaction,
        // and each UPDATE needs the column it writes to have been added earlier in this method.
        Log.w(DBHelper.class.getName(),  "-> to version 9");
        // change the structure of the dive, spot and buddy tables
        db.execSQL("ALTER TABLE dive ADD COLUMN sId INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN tId INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN diveType INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN diveNumber INTEGER ");
        // DEFAULT 0 makes isDeleted read as 0, not NULL, on every dive row that already exists.
        db.execSQL("ALTER TABLE dive ADD COLUMN isDeleted INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE spot ADD COLUMN altitude INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN comment TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN diveType INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN favorite INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN metaAddress TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN metaCountry TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN metaRegion TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN myAverageDiveTime INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN myAverageMaxDepth INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN myAverageRating REAL ");
        db.execSQL("ALTER TABLE spot ADD COLUMN myLoggedDives INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN globalAverageDiveTime INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN globalAverageMaxDepth INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN globalAverageRating REAL ");
        db.execSQL("ALTER TABLE spot ADD COLUMN globalDescription TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN globalLoggedDives INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN sId INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN tId INTEGER ");
        db.execSQL("ALTER TABLE spot ADD COLUMN tempWaterMax REAL ");
        db.execSQL("ALTER TABLE spot ADD COLUMN tempWaterMin REAL ");
        db.execSQL("ALTER TABLE spot ADD COLUMN timezone INTEGER ");
        // As with dive.isDeleted, the default gives existing spots 0. The next statements mark
        // every spot as favorite, then give each spot a tId from 0 to 1,234,566. RANDOM() %
        // 1234567 lies between -1,234,566 and 1,234,566, and ABS makes it non-negative. They then
        // rewrite dive.spot from spot _id to that tId: a dive with spot 3, whose row gets tId
        // 845210, ends with spot 845210. A dive whose spot matches no row gets NULL, because the
        // scalar subquery finds nothing.
        db.execSQL("ALTER TABLE spot ADD COLUMN isDeleted INTEGER DEFAULT 0");
        // mark all existing spots as favorite
        db.execSQL("UPDATE spot SET favorite = 1");

        // generate new tIds for all spots
        db.execSQL("UPDATE spot SET tId=ABS(RANDOM() % 1234567)");
        // update as well the spot ids in the dive's table
        db.execSQL("UPDATE dive SET spot=(SELECT tId FROM spot WHERE spot._id=dive.spot)");


        // buddy
        db.execSQL("ALTER TABLE buddy ADD COLUMN address TEXT ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN email TEXT ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN phone TEXT ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN comment TEXT ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN dob INTEGER ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN sId INTEGER ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN tId INTEGER ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN gender INTEGER ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN isDeleted INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buddy ADD COLUMN image_timestamp INTEGER ");
        db.execSQL("ALTER TABLE buddy ADD COLUMN mId INTEGER ");
        // Buddies get tIds the same way as spots, from 0 to 1,234,566. The next statement must
        // come after this one, because it reads buddy.tId to replace each dive.buddy _id. A dive
        // whose buddy matches no row becomes NULL, and running that rewrite a second time would
        // look up tIds as if they were _ids.
        db.execSQL("UPDATE buddy SET tId=ABS(RANDOM() % 1234567)");

        // update as well the buddy ids in the dive's table
        db.execSQL("UPDATE dive SET buddy=(SELECT tId FROM buddy WHERE buddy._id=dive.buddy)");
    }
    /**
     * Upgrades database to version 10.
     */
    public void upgradeToV10(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 10");
        // Create new table for dive to buddy relation and copy the existing links into it
        db.execSQL(CREATE_DIVE_TO_BUDDY);
        // On databases that went through upgradeToV9, bId receives the buddy tId, not the _id.
        // "buddy NOT NULL" is SQLite's postfix form of IS NOT NULL, so dives with a NULL buddy,
        // including those nulled in upgradeToV9, get no link row. dive.buddy itself is left in
        // place.
        db.execSQL("INSERT INTO dive_to_buddy (dId, bId) SELECT _id, buddy FROM dive WHERE buddy NOT NULL");
    }

    /**
     * Upgrades database to version 11.
     */
    public void upgradeToV11(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 11");
        // add columns to course table, unless upgradeToV3 already created it with them
        if (!hasColumn(db, "course", "dc_info_url")) {
            // Only dc_info_url is tested; the four columns are treated as all present or all
            // absent, which is how CREATE_COURSE and this block add them.
            db.execSQL("ALTER TABLE course ADD COLUMN dc_info_url TEXT ");
            db.execSQL("ALTER TABLE course ADD COLUMN dc_info_timestamp INTEGER ");
            db.execSQL("ALTER TABLE course ADD COLUMN dc_info_size INTEGER ");
            db.execSQL("ALTER TABLE course ADD COLUMN local_dc_info_timestamp INTEGER ");
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                if (column.equals(c.getString(nameIndex))) return true;
            }
            return false;
        } finally {
            // The finally block closes the cursor on the early true return, on the false return,
            // and when getColumnIndexOrThrow throws.
            c.close();
        }
    }

    /**
     * Upgrades database to version 16.
     */
    public void upgradeToV16(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 16");
        // change the structure of the spot and dive tables
        db.execSQL("ALTER TABLE spot ADD COLUMN metaArea2 TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN isPrivate2 TEXT ");
        // These dive column names and types repeat entries of CREATE_DIVE, so a change to one list
        // needs the same change in the other.
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_water_body_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_watertype_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_entry_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_current_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_surface_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_weather_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_tanktype_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_depth_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_depth_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_watertemp_c REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_watertemp_f REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_airtemp_c REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_airtemp_f REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_vis_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_vis_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_tank_vol_l REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_tank_vol_cuft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_weight_kg REAL");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_weight_lb REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_ean INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_ean_percent REAL ");

        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_divetype_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_var_specialdive_id TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_pressure_start_bar REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_pressure_end_bar REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_pressure_start_psi REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_pressure_end_psi REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_amv_l REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_amv_psi REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_divetype_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_bottom TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_bottom_mod_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_bottom_mod_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_deco_1 TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_deco_1_mod_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_deco_1_mod_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_deco_2 TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_deco_2_mod_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_gas_deco_2_mod_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_ppo2_max INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_total_cns_percent INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_ccr_scrubber INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_3 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_6 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_9 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_12 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_15 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_18 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_xr_stop_21 INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_suit TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_weight_kg REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_weight_lb REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_neutral_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_neutral_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_divetype_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frdwater_body_id INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STA INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STA_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STA_MAX TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STA_CT TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STATT INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STATT_RP INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_STATT_MAX TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_WAPN INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_WAPN_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_WAPN_MAX TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DNF INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DNF_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DNF_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DNF_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYN INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYN_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYN_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYN_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYNTT INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYNTT_RP INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYNTT_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_DYNTT_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FIM INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FIM_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FIM_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FIM_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FIM_TIME INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CWT INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CWT_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CWT_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CWT_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CWT_TIME INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CNF INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CNF_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CNF_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CNF_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_CNF_TIME INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_VWT INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_VWT_WU INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_VWT_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_VWT_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_VWT_TIME INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FRC INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FRC_RP INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FRC_MAX_m REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frddisc_FRC_MAX_ft REAL ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_frd_NOTES TEXT ");
        // Must follow the ADD COLUMN for odin_user_log_depth_m above. It copies each dive's
        // existing depth into that column, so a dive with depth 18.5 gets odin_user_log_depth_m
        // 18.5, and the depth column is kept.
        db.execSQL("UPDATE dive SET odin_user_log_depth_m=depth");
        db.execSQL("ALTER TABLE dive ADD COLUMN center_confirmed INTEGER ");
        db.execSQL("ALTER TABLE dive ADD COLUMN center_confirmed_id TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_leader_nr TEXT ");
        // logbookVars is created last in this step; if the table already exists, CREATE TABLE IF
        // NOT EXISTS leaves it unchanged.
        db.execSQL(CREATE_LOGBOOKVARS);
    }

    /**
     * Upgrades database to version 17.
     */
    public void upgradeToV17(SQLiteDatabase db) {
        Log.w(DBHelper.class.getName(),  "-> to version 17");
        // Databases at version 16 run only this step; CREATE_DIVE and CREATE_SPOT already hold
        // these four columns for fresh installs.
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_divecenter_confirmed_name TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_leader_confirmed_id TEXT ");
        db.execSQL("ALTER TABLE dive ADD COLUMN odin_user_log_leader_confirmed_name TEXT ");
        db.execSQL("ALTER TABLE spot ADD COLUMN isGeoLocked INTEGER ");
    }
}
