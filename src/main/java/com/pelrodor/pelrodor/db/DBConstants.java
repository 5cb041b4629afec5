/*
 * Holds the table names, column names and CREATE TABLE statements of a local SQLite database for
 * dives, spots, buddies, certifications, courses, quizzes, signals and lookup data. The column
 * constants are grouped by table. Each CREATE_* string is built by concatenating those constants,
 * so a name used in a query and the name in the schema come from the same field. No code here runs
 * the statements. Each statement begins with CREATE TABLE IF NOT EXISTS, so running it against a
 * database that already has the table does nothing, and columns added to a statement later never
 * reach an existing table.
 */
package com.pelrodor.pelrodor.db;

/**
 * Every member is a public static final String, so there is no mutable state and no required call
 * order. Each value is a compile-time constant that javac copies into any class reading it, so a
 * changed value reaches other classes only after they are recompiled.
 */
public class DBConstants {

    /**
     * AppDiver Table Names.
     */
    public static final String TABLE_DIVE = "dive";
    /**
     * The TABLE_ values name the tables built by the CREATE statements below, and each of these 18
     * names has exactly one CREATE statement. Renaming a value renames the table only in databases
     * created afterwards, because IF NOT EXISTS leaves an existing table under its old name.
     */
    public static final String TABLE_SPOT = "spot";
    public static final String TABLE_BUDDY = "buddy";
    public static final String TABLE_CERT = "certification";
    /**
     * The value is mixed-case, but SQLite matches table names without regard to case, so a new
     * table named logbookvars would clash with this one.
     */
    public static final String TABLE_LOGBOOK_VAR = "logbookVars";
    public static final String TABLE_LOCAL = "localization";
    public static final String TABLE_TRANSLATION = "translation";
    public static final String TABLE_QUIZ = "quiz";
    public static final String TABLE_SIGNAL = "signal";
    public static final String TABLE_UCP = "user_course_permission";
    public static final String TABLE_COURSE = "course";
    /**
     * The constant TABLE_TABLES holds diving_table. Its statement is CREATE_TABLE_TABLE and its
     * columns are the COLUMN_TABLE_ constants, so search under those names when changing this
     * table.
     */
    public static final String TABLE_TABLES = "diving_table";
    public static final String TABLE_TABLE_URL = "table_url";
    public static final String TABLE_COURSE_PROGRESS = "course_progress";
    /**
     * Holds the same string as COLUMN_COURSE_COURSE_IMAGE, a column of the course table. The two
     * constants are independent, so renaming one leaves the other unchanged.
     */
    public static final String TABLE_COURSE_IMAGE = "course_image";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_DIVE_TO_BUDDY = "dive_to_buddy";
    public static final String TABLE_LAST_READING_POSITION = "last_reading_position";


    /**
     * AppDiver Generic Fields.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * COLUMN_ID, declared just above, is the INTEGER PRIMARY KEY AUTOINCREMENT column of every
     * table except translation, logbookVars, table_url and signal. Because of AUTOINCREMENT,
     * SQLite never hands out again the id of a deleted row.
     */
    public static final String COLUMN_DATE_CREATED = "date_created";
    /**
     * date_created and last_updated exist only in the localization, certification, buddy, spot,
     * dive, user_course_permission and diving_table tables, typed INTEGER. No default is declared,
     * so they stay NULL unless an insert sets them.
     */
    public static final String COLUMN_LAST_UPDATED = "last_updated";
    /**
     * The dive, spot and buddy temp-id constants all hold tId, the server-id constants all hold
     * sId, and the isDeleted constants all hold isDeleted, so any of the three produces the same
     * SQL. Changing one value renames the column only in its own table's CREATE statement.
     */
    public static final String COLUMN_DIVE_TEMP_ID = "tId";
    /**
     * sId is a plain INTEGER in each of the three tables with no uniqueness rule, so two local
     * rows may carry the same server id.
     */
    public static final String COLUMN_DIVE_SERVER_ID = "sId";
    public static final String COLUMN_SPOT_TEMP_ID = "tId";
    public static final String COLUMN_SPOT_SERVER_ID = "sId";
    public static final String COLUMN_BUDDY_TEMP_ID = "tId";
    public static final String COLUMN_BUDDY_SERVER_ID = "sId";
    /**
     * The schema attaches no behaviour to this INTEGER column. A row with it set is still returned
     * by any query that does not filter on it.
     */
    public static final String COLUMN_DIVE_ISDELETED = "isDeleted";
    public static final String COLUMN_SPOT_ISDELETED = "isDeleted";
    public static final String COLUMN_BUDDY_ISDELETED = "isDeleted";

    /**
     * AppDiver Translation Table - TABLE_TRANSLATION
     */
    public static final String COLUMN_TRANSLATION_LOC_ID = "localization_id";
    /**
     * CREATE_TRANSLATION_TABLE declares no key or uniqueness rule. The same localization_id and
     * translation_key pair can therefore be stored twice, and a lookup may then return several
     * values.
     */
    public static final String COLUMN_TRANSLATION_KEY = "translation_key";
    /**
     * translation_value is TEXT while localization_id is INTEGER. No foreign key ties
     * localization_id to the localization table's _id.
     */
    public static final String COLUMN_TRANSLATION_VALUE = "translation_value";

    /**
     * Appdiver Logbook Vars Table - TABLE_LOGBOOK_VAR
     */
    public static final String COLUMN_LOGBOOK_VAR_ID = "logbook_var_id";
    /**
     * logbookVars has no _id column. logbook_var_id, declared just above, is a plain INTEGER that
     * is neither a key nor kept unique, so repeated inserts of one id sit side by side.
     */
    public static final String COLUMN_LOGBOOK_VAR_VALUE = "logbook_var_value";
    /**
     * A TEXT column. SQLite's default BINARY collation makes = on it case-sensitive, so a category
     * lookup must match the stored spelling exactly.
     */
    public static final String COLUMN_LOGBOOK_VAR_CATEGORY = "logbook_var_category";

    /**
     * AppDiver Dive Table Fields - TABLE_DIVE
     */
    public static final String COLUMN_DIVE_DATE_DIVE = "date_dive";
    /**
     * date_dive, declared just above, is the only column in any statement of this class marked NOT
     * NULL. An insert into dive without it fails with a constraint error, while every other column
     * may be left out.
     */
    public static final String COLUMN_DIVE_SPOT = "spot";
    /**
     * spot, just above, is declared TEXT, so under SQLite type affinity a number written to it is
     * stored as text. buddy is INTEGER, and the dive_to_buddy table holds a separate set of
     * dive-buddy links.
     */
    public static final String COLUMN_DIVE_BUDDY = "buddy";
    /**
     * depth and duration are REAL. The separate odin_user_log_depth_m and _ft columns further down
     * are stored independently, and the schema derives none of them from another.
     */
    public static final String COLUMN_DIVE_DEPTH = "depth";
    public static final String COLUMN_DIVE_DURATION = "duration";
    public static final String COLUMN_DIVE_NOTE = "note";
    /**
     * score is REAL, so a fractional value such as 3.5 is kept as written.
     */
    public static final String COLUMN_DIVE_SCORE = "score";
    /**
     * diveType has the same value as COLUMN_SPOT_DIVETYPE and is a different column from
     * COLUMN_DIVE_TYPE_ID. SQLite column names ignore case, so a new column spelled divetype would
     * collide with it in either table.
     */
    public static final String COLUMN_DIVE_DIVETYPE = "diveType";
    // additional Fields
    public static final String COLUMN_DIVE_DATE_DIVE_MONTH = "date_dive_month";
    /**
     * None of the eight names from date_dive_month through countSpot is a column in
     * CREATE_DIVE_TABLE. A plain SELECT * on dive does not return them; a cursor carries them only
     * when a query produces a result column under that name.
     */
    public static final String COLUMN_DIVE_DATE_DIVE_MONTH_COUNT = "date_dive_month_count";
    public static final String COLUMN_DIVE_SUM_DURATION = "sumDuration";
    public static final String COLUMN_DIVE_SUM_DEPTH = "sumDepth";
    public static final String COLUMN_DIVE_MAX_DEPTH = "maxDepth";
    public static final String COLUMN_DIVE_AVG_DURATION = "avgDuration";
    public static final String COLUMN_DIVE_AVG_DEPTH = "avgDepth";
    public static final String COLUMN_DIVE_COUNT_SPOT = "countSpot";
    /**
     * signature is the last column of CREATE_DIVE_TABLE and is declared BLOB, so SQLite stores the
     * bound bytes without conversion.
     */
    public static final String COLUMN_DIVE_SIGNATURE = "signature";
    /**
     * center_confirmed is INTEGER, but the center_confirmed_id column after it is TEXT, so ids
     * written there come back as strings.
     */
    public static final String COLUMN_DIVE_CENTER_CONFIRMED = "center_confirmed";
    public static final String COLUMN_DIVE_CENTER_CONFIRMED_ID = "center_confirmed_id";
    /**
     * From here the constant names and their values diverge: LEADER_CONFIRMED_ID maps to
     * odin_user_log_leader_nr, and the three constants below take the odin_user_log_ prefix.
     * Queries should use the constants rather than retyping the strings.
     */
    public static final String COLUMN_DIVE_LEADER_CONFIRMED_ID = "odin_user_log_leader_nr";
    public static final String COLUMN_DIVE_CENTER_CONFIRMED_NAME = "odin_user_log_divecenter_confirmed_name";
    public static final String COLUMN_DIVE_USER_LEADER_CONFIRMED_ID = "odin_user_log_leader_confirmed_id";
    public static final String COLUMN_DIVE_USER_LEADER_CONFIRMED_NAME = "odin_user_log_leader_confirmed_name";
    /**
     * diveNumber is a plain INTEGER with no uniqueness rule, so two dives can share a number.
     * Nothing in the schema assigns it.
     */
    public static final String COLUMN_DIVE_DIVENUMBER = "diveNumber";

    /**
     * Odin user log columns from table dive
     */

    public static final String COLUMN_DIVE_ENTRY_ID = "odin_user_log_var_entry_id";
    /**
     * The var_*_id columns here and further down are INTEGER in CREATE_DIVE_TABLE, except
     * var_specialdive_id, which is TEXT.
     */
    public static final String COLUMN_DIVE_CURRENT_ID = "odin_user_log_var_current_id";
    public static final String COLUMN_DIVE_SURFACE_ID = "odin_user_log_var_surface_id";
    public static final String COLUMN_DIVE_WEATHER_ID = "odin_user_log_var_weather_id";
    public static final String COLUMN_DIVE_TANK_TYPE_ID = "odin_user_log_var_tanktype_id";

    /**
     * Measurements come as metric and imperial pairs (m/ft, c/f, l/cuft, kg/lb, bar/psi, l/psi),
     * each its own REAL column. Writing one side of a pair leaves the other unchanged, so code
     * that keeps both must write both.
     */
    public static final String COLUMN_DIVE_DEPTH_M = "odin_user_log_depth_m";
    public static final String COLUMN_DIVE_DEPTH_FT = "odin_user_log_depth_ft";
    public static final String COLUMN_DIVE_WATER_TEMP_C = "odin_user_log_watertemp_c";
    public static final String COLUMN_DIVE_WATER_TEMP_F = "odin_user_log_watertemp_f";
    public static final String COLUMN_DIVE_AIR_TEMP_C = "odin_user_log_airtemp_c";
    public static final String COLUMN_DIVE_AIR_TEMP_F = "odin_user_log_airtemp_f";
    public static final String COLUMN_DIVE_VIS_M = "odin_user_log_vis_m";
    public static final String COLUMN_DIVE_VIS_FT = "odin_user_log_vis_ft";
    public static final String COLUMN_DIVE_TANK_VOL_L = "odin_user_log_tank_vol_l";
    public static final String COLUMN_DIVE_TANK_VOL_CUFT = "odin_user_log_tank_vol_cuft";
    public static final String COLUMN_DIVE_WEIGHT_KG = "odin_user_log_weight_kg";
    public static final String COLUMN_DIVE_WEIGHT_LB = "odin_user_log_weight_lb";
    /**
     * ean is INTEGER while ean_percent, on the next line, is REAL.
     */
    public static final String COLUMN_DIVE_EAN = "odin_user_log_ean";
    public static final String COLUMN_DIVE_EAN_PERCENT = "odin_user_log_ean_percent";
    /**
     * var_divetype_id is a different column from the older diveType column and from
     * frd_divetype_id further down. All three are INTEGER.
     */
    public static final String COLUMN_DIVE_TYPE_ID = "odin_user_log_var_divetype_id";
    public static final String COLUMN_DIVE_WATER_BODY_ID = "odin_user_log_var_water_body_id";
    public static final String COLUMN_DIVE_WATER_TYPE_ID = "odin_user_log_var_watertype_id";
    /**
     * Unlike the other var_ ids this column is TEXT, so whatever is bound here is read back as a
     * string.
     */
    public static final String COLUMN_DIVE_SPECIAL_DIVE_ID = "odin_user_log_var_specialdive_id";
    /**
     * Start and end pressures in bar and psi are four REAL columns. The schema checks no relation
     * between start and end.
     */
    public static final String COLUMN_DIVE_PRESSURE_START_BAR = "odin_user_log_pressure_start_bar";
    public static final String COLUMN_DIVE_PRESSURE_END_BAR = "odin_user_log_pressure_end_bar";
    public static final String COLUMN_DIVE_PRESSURE_START_PSI = "odin_user_log_pressure_start_psi";
    public static final String COLUMN_DIVE_PRESSURE_END_PSI = "odin_user_log_pressure_end_psi";
    public static final String COLUMN_DIVE_AMV_L = "odin_user_log_amv_l";
    public static final String COLUMN_DIVE_AMV_PSI = "odin_user_log_amv_psi";

    /**
     * The xr_ gas columns form three entries: bottom, deco 1 and deco 2. In CREATE_DIVE_TABLE each
     * is a TEXT value followed by its REAL mod_m and mod_ft columns.
     */
    public static final String COLUMN_DIVE_XR_DIVETYPE_ID = "odin_user_log_xr_divetype_id";
    /**
     * The order of these declarations differs from the column order in CREATE_DIVE_TABLE, where
     * each gas is followed by its two mod columns. SELECT * returns columns in CREATE order, so
     * look up cursor positions by name.
     */
    public static final String COLUMN_DIVE_XR_GAS_BOTTOM = "odin_user_log_xr_gas_bottom";
    public static final String COLUMN_DIVE_XR_GAS_DECO1 = "odin_user_log_xr_gas_deco_1";
    public static final String COLUMN_DIVE_XR_GAS_DECO2 = "odin_user_log_xr_gas_deco_2";
    public static final String COLUMN_DIVE_XR_GAS_BOTTOM_M = "odin_user_log_xr_gas_bottom_mod_m";
    public static final String COLUMN_DIVE_XR_GAS_BOTTOM_FT = "odin_user_log_xr_gas_bottom_mod_ft";
    public static final String COLUMN_DIVE_XR_GAS_DECO1_M = "odin_user_log_xr_gas_deco_1_mod_m";
    public static final String COLUMN_DIVE_XR_GAS_DECO1_FT = "odin_user_log_xr_gas_deco_1_mod_ft";
    public static final String COLUMN_DIVE_XR_GAS_DECO2_M = "odin_user_log_xr_gas_deco_2_mod_m";
    public static final String COLUMN_DIVE_XR_GAS_DECO2_FT = "odin_user_log_xr_gas_deco_2_mod_ft";
    /**
     * ppo2_max, total_cns_percent and ccr_scrubber are all INTEGER.
     */
    public static final String COLUMN_DIVE_XR_PPO2_MAX = "odin_user_log_xr_ppo2_max";
    public static final String COLUMN_DIVE_XR_TOTAL_CNS_PERCENT = "odin_user_log_xr_total_cns_percent";
    public static final String COLUMN_DIVE_XR_CCR_SCRUBBER = "odin_user_log_xr_ccr_scrubber";
    /**
     * Seven INTEGER columns whose name suffixes run from 3 to 21 in steps of 3. The suffix is only
     * part of the column name; no row stores it.
     */
    public static final String COLUMN_DIVE_XR_STOP_3 = "odin_user_log_xr_stop_3";
    public static final String COLUMN_DIVE_XR_STOP_6 = "odin_user_log_xr_stop_6";
    public static final String COLUMN_DIVE_XR_STOP_9 = "odin_user_log_xr_stop_9";
    public static final String COLUMN_DIVE_XR_STOP_12 = "odin_user_log_xr_stop_12";
    public static final String COLUMN_DIVE_XR_STOP_15 = "odin_user_log_xr_stop_15";
    public static final String COLUMN_DIVE_XR_STOP_18 = "odin_user_log_xr_stop_18";
    public static final String COLUMN_DIVE_XR_STOP_21 = "odin_user_log_xr_stop_21";

    /**
     * In CREATE_DIVE_TABLE the frd columns follow the xr stops, starting with frd_suit, which is
     * TEXT. Weight and neutral come as kg/lb and m/ft REAL pairs.
     */
    public static final String COLUMN_DIVE_FRD_WEIGHT_KG = "odin_user_log_frd_weight_kg";
    public static final String COLUMN_DIVE_FRD_WEIGHT_LB = "odin_user_log_frd_weight_lb";
    public static final String COLUMN_DIVE_FRD_NEUTRAL_M = "odin_user_log_frd_neutral_m";
    public static final String COLUMN_DIVE_FRD_NEUTRAL_FT = "odin_user_log_frd_neutral_ft";
    public static final String COLUMN_DIVE_FRD_SUIT = "odin_user_log_frd_suit";
    public static final String COLUMN_DIVE_FRD_DIVETYPE_ID = "odin_user_log_frd_divetype_id";
    /**
     * This value has no underscore between frd and water, unlike COLUMN_DIVE_WATER_BODY_ID and the
     * other frd names. CREATE_DIVE_TABLE uses the constant, so reads and writes must go through it
     * too.
     */
    public static final String COLUMN_DIVE_FRD_WATERBODY_ID = "odin_user_log_frdwater_body_id";
    /**
     * Each frddisc discipline starts with a bare INTEGER column, then a WU or RP INTEGER column.
     * After that come MAX, CT, m/ft or TIME columns: STA_MAX, STA_CT, STATT_MAX and WAPN_MAX are
     * TEXT, the _m and _ft maxima are REAL, and the _TIME columns are INTEGER.
     */
    public static final String COLUMN_DIVE_FRD_STA = "odin_user_log_frddisc_STA";
    public static final String COLUMN_DIVE_FRD_STA_WU = "odin_user_log_frddisc_STA_WU";
    public static final String COLUMN_DIVE_FRD_STA_MAX = "odin_user_log_frddisc_STA_MAX";
    public static final String COLUMN_DIVE_FRD_STA_CT = "odin_user_log_frddisc_STA_CT";
    /**
     * The upper-case parts of these values are stored as written. SQLite matches column names
     * case-insensitively, so odin_user_log_frddisc_statt in a query finds the same column.
     */
    public static final String COLUMN_DIVE_FRD_STATT = "odin_user_log_frddisc_STATT";
    /**
     * STATT, DYNTT and FRC carry an _RP column where the other disciplines carry _WU. Both kinds
     * are INTEGER.
     */
    public static final String COLUMN_DIVE_FRD_STATT_RP = "odin_user_log_frddisc_STATT_RP";
    public static final String COLUMN_DIVE_FRD_STATT_MAX = "odin_user_log_frddisc_STATT_MAX";
    public static final String COLUMN_DIVE_FRD_WAPN = "odin_user_log_frddisc_WAPN";
    public static final String COLUMN_DIVE_FRD_WAPN_WU = "odin_user_log_frddisc_WAPN_WU";
    public static final String COLUMN_DIVE_FRD_WAPN_MAX = "odin_user_log_frddisc_WAPN_MAX";
    public static final String COLUMN_DIVE_FRD_DNF = "odin_user_log_frddisc_DNF";
    public static final String COLUMN_DIVE_FRD_DNF_WU = "odin_user_log_frddisc_DNF_WU";
    /**
     * The constant names end in _M and _FT, but the stored values end in lower-case _m and _ft.
     */
    public static final String COLUMN_DIVE_FRD_DNF_MAX_M = "odin_user_log_frddisc_DNF_MAX_m";
    public static final String COLUMN_DIVE_FRD_DNF_MAX_FT = "odin_user_log_frddisc_DNF_MAX_ft";
    public static final String COLUMN_DIVE_FRD_DYN = "odin_user_log_frddisc_DYN";
    public static final String COLUMN_DIVE_FRD_DYN_WU = "odin_user_log_frddisc_DYN_WU";
    public static final String COLUMN_DIVE_FRD_DYN_MAX_M = "odin_user_log_frddisc_DYN_MAX_m";
    /**
     * This constant's name breaks the FRD_ pattern of its neighbours, yet its value is
     * odin_user_log_frddisc_DYN_MAX_ft, the feet partner of COLUMN_DIVE_FRD_DYN_MAX_M. Search for
     * it by this exact name when changing the DYN columns.
     */
    public static final String COLUMN_DIVE_FR_DYND_MAX_FT = "odin_user_log_frddisc_DYN_MAX_ft";
    public static final String COLUMN_DIVE_FRD_DYNTT = "odin_user_log_frddisc_DYNTT";
    public static final String COLUMN_DIVE_FRD_DYNTT_RP = "odin_user_log_frddisc_DYNTT_RP";
    public static final String COLUMN_DIVE_FRD_DYNTT_MAX_M = "odin_user_log_frddisc_DYNTT_MAX_m";
    public static final String COLUMN_DIVE_FRD_DYNTT_MAX_FT = "odin_user_log_frddisc_DYNTT_MAX_ft";
    public static final String COLUMN_DIVE_FRD_FIM = "odin_user_log_frddisc_FIM";
    public static final String COLUMN_DIVE_FRD_FIM_WU = "odin_user_log_frddisc_FIM_WU";
    public static final String COLUMN_DIVE_FRD_FIM_MAX_M = "odin_user_log_frddisc_FIM_MAX_m";
    public static final String COLUMN_DIVE_FRD_FIM_MAX_FT = "odin_user_log_frddisc_FIM_MAX_ft";
    /**
     * Only FIM, CWT, CNF and VWT have a _TIME column, each INTEGER. STA, STATT, WAPN, DNF, DYN,
     * DYNTT and FRC have none.
     */
    public static final String COLUMN_DIVE_FRD_FIM_TIME = "odin_user_log_frddisc_FIM_TIME";
    public static final String COLUMN_DIVE_FRD_CWT = "odin_user_log_frddisc_CWT";
    public static final String COLUMN_DIVE_FRD_CWT_WU = "odin_user_log_frddisc_CWT_WU";
    public static final String COLUMN_DIVE_FRD_CWT_MAX_M = "odin_user_log_frddisc_CWT_MAX_m";
    public static final String COLUMN_DIVE_FRD_CWT_MAX_FT = "odin_user_log_frddisc_CWT_MAX_ft";
    public static final String COLUMN_DIVE_FRD_CWT_TIME = "odin_user_log_frddisc_CWT_TIME";
    public static final String COLUMN_DIVE_FRD_CNF = "odin_user_log_frddisc_CNF";
    public static final String COLUMN_DIVE_FRD_CNF_WU = "odin_user_log_frddisc_CNF_WU";
    public static final String COLUMN_DIVE_FRD_CNF_MAX_M = "odin_user_log_frddisc_CNF_MAX_m";
    public static final String COLUMN_DIVE_FRD_CNF_MAX_FT = "odin_user_log_frddisc_CNF_MAX_ft";
    public static final String COLUMN_DIVE_FRD_CNF_TIME = "odin_user_log_frddisc_CNF_TIME";
    public static final String COLUMN_DIVE_FRD_VWT = "odin_user_log_frddisc_VWT";
    public static final String COLUMN_DIVE_FRD_VWT_WU = "odin_user_log_frddisc_VWT_WU";
    public static final String COLUMN_DIVE_FRD_VWT_MAX_M = "odin_user_log_frddisc_VWT_MAX_m";
    public static final String COLUMN_DIVE_FRD_VWT_MAX_FT = "odin_user_log_frddisc_VWT_MAX_ft";
    public static final String COLUMN_DIVE_FRD_VWT_TIME = "odin_user_log_frddisc_VWT_TIME";
    /**
     * FRC has an RP column and m/ft maxima but no WU or TIME column.
     */
    public static final String COLUMN_DIVE_FRD_FRC = "odin_user_log_frddisc_FRC";
    public static final String COLUMN_DIVE_FRD_FRC_RP = "odin_user_log_frddisc_FRC_RP";
    public static final String COLUMN_DIVE_FRD_FRC_MAX_M = "odin_user_log_frddisc_FRC_MAX_m";
    public static final String COLUMN_DIVE_FRD_FRC_MAX_FT = "odin_user_log_frddisc_FRC_MAX_ft";
    /**
     * This TEXT column is separate from the dive's general note column. In CREATE_DIVE_TABLE it is
     * followed by the confirmation columns, diveNumber and finally signature.
     */
    public static final String COLUMN_DIVE_FRD_NOTES = "odin_user_log_frd_NOTES";

    /**
     * AppDiver Spot Table Fields - TABLE_SPOT
     */
    public static final String COLUMN_SPOT_LATITUDE = "latitude";
    /**
     * latitude, just above, and longitude are REAL columns. The schema sets no range on either, so
     * any value written is stored as given.
     */
    public static final String COLUMN_SPOT_LONGITUDE = "longitude";
    /**
     * Holds the same value, name, as COLUMN_LOCAL_NAME and COLUMN_TABLE_NAME. A join across those
     * tables must qualify the column with its table, or SQLite reports an ambiguous column name.
     */
    public static final String COLUMN_SPOT_NAME = "name";
    /**
     * altitude is INTEGER, so a whole number is expected. SQLite still keeps a bound value such as
     * 12.5 as REAL rather than truncating it.
     */
    public static final String COLUMN_SPOT_ALTITUDE = "altitude";
    /**
     * Holds the same value, comment, as COLUMN_BUDDY_COMMENT, so the qualifying rule for joins
     * applies here too.
     */
    public static final String COLUMN_SPOT_COMMENT = "comment";
    /**
     * A BLOB column whose value, image, is shared with COLUMN_BUDDY_IMAGE and
     * COLUMN_COURSE_IMAGE_IMAGE.
     */
    public static final String COLUMN_SPOT_IMAGE = "image";
    public static final String COLUMN_SPOT_META_COUNTRY = "metaCountry";
    public static final String COLUMN_SPOT_META_REGION = "metaRegion";
    // additional Fields
    public static final String COLUMN_SPOT_META_ADDRESS = "metaAddress";
    /**
     * The value carries a trailing 2 that the constant name lacks, and only the value reaches SQL.
     * COLUMN_SPOT_IS_PRIVATE further down follows the same pattern.
     */
    public static final String COLUMN_SPOT_META_AREA = "metaArea2";
    public static final String COLUMN_SPOT_DIVETYPE = "diveType";
    /**
     * favorite is INTEGER. The schema gives it no default, so rows inserted without it hold NULL,
     * not 0.
     */
    public static final String COLUMN_SPOT_FAVORITE = "favorite";
    /**
     * tempWaterMax and tempWaterMin are REAL. No rule keeps the minimum at or below the maximum.
     */
    public static final String COLUMN_SPOT_TEMPWATERMAX = "tempWaterMax";
    public static final String COLUMN_SPOT_TEMPWATERMIN = "tempWaterMin";
    /**
     * The my* and global* columns come in matching sets: average dive time and max depth as
     * INTEGER, rating as REAL, and logged dives as INTEGER. Under SQLite affinity an INTEGER
     * column keeps a bound 12.5 as 12.5 rather than rounding it.
     */
    public static final String COLUMN_SPOT_MY_AVERAGE_DIVETIME = "myAverageDiveTime";
    public static final String COLUMN_SPOT_MY_AVERAGE_MAXDEPTH = "myAverageMaxDepth";
    public static final String COLUMN_SPOT_MY_AVERAGE_RATING = "myAverageRating";
    public static final String COLUMN_SPOT_MY_LOGGED_DIVES = "myLoggedDives";
    public static final String COLUMN_SPOT_GLOBAL_AVERAGE_DIVETIME = "globalAverageDiveTime";
    public static final String COLUMN_SPOT_GLOBAL_AVERAGE_MAXDEPTH = "globalAverageMaxDepth";
    public static final String COLUMN_SPOT_GLOBAL_AVERAGE_RATING = "globalAverageRating";
    public static final String COLUMN_SPOT_GLOBAL_LOGGED_DIVES = "globalLoggedDives";
    public static final String COLUMN_SPOT_GLOBAL_DESCRIPTION = "globalDescription";
    /**
     * distance is not a column of CREATE_SPOT_TABLE, so it appears only in results that select a
     * value under this name.
     */
    public static final String COLUMN_SPOT_DISTANCE = "distance";
    /**
     * timezone is INTEGER and is the last column of CREATE_SPOT_TABLE.
     */
    public static final String COLUMN_SPOT_TIMEZONE = "timezone";
    /**
     * isPrivate2 is declared TEXT while isGeoLocked beside it is INTEGER. An integer 1 bound here
     * is stored and read back as the string 1.
     */
    public static final String COLUMN_SPOT_IS_PRIVATE = "isPrivate2";
    public static final String COLUMN_SPOT_ISGEOLOCKED = "isGeoLocked";

    /**
     * AppDiver Buddy Table Fields - TABLE_BUDDY
     */
    public static final String COLUMN_BUDDY_FIRST_NAME = "fname";
    /**
     * fname, just above, and lname are TEXT. COLUMN_BUDDY_NICKNAME further down maps to mname and
     * COLUMN_BUDDY_MASTER_ID to mId, so go through the constants rather than guessing from the
     * values.
     */
    public static final String COLUMN_BUDDY_LAST_NAME = "lname";
    /**
     * email and phone are TEXT with no uniqueness rule, so two buddies may share either.
     */
    public static final String COLUMN_BUDDY_EMAIL = "email";
    public static final String COLUMN_BUDDY_PHONE = "phone";
    /**
     * gender is INTEGER. This class defines no codes for its values.
     */
    public static final String COLUMN_BUDDY_GENDER = "gender";
    public static final String COLUMN_BUDDY_IMAGE = "image";
    // new Buddy Entity
    public static final String COLUMN_BUDDY_DOB = "dob";
    /**
     * dob, just above, is INTEGER, and age further down is a separate INTEGER column. The schema
     * computes neither from the other, so age stays at whatever was last written.
     */
    public static final String COLUMN_BUDDY_ADDRESS = "address";
    public static final String COLUMN_BUDDY_COMMENT = "comment";
    // additional Fields
    public static final String COLUMN_BUDDY_NICKNAME = "mname";
    public static final String COLUMN_BUDDY_MASTER_ID = "mId";
    public static final String COLUMN_BUDDY_AGE = "age";
    /**
     * image_timestamp is INTEGER and comes before the image BLOB in CREATE_BUDDY_TABLE.
     */
    public static final String COLUMN_BUDDY_IMAGE_TIMESTAMP = "image_timestamp";

    /**
     * AppDiver Certification Table Fields - TABLE_CERT
     * <p/>
     */
    public static final String COLUMN_CERT_UID = "uid";
    /**
     * uid, just above, is TEXT in the certification table but INTEGER in the course table,
     * although both constants hold the same value.
     */
    public static final String COLUMN_CERT_IMAGE_FRONT = "image_front";
    /**
     * The front and back images are both BLOB columns and may be left NULL.
     */
    public static final String COLUMN_CERT_IMAGE_BACK = "image_back";
    public static final String COLUMN_CERT_COURSE_NAME = "course_name";
    public static final String COLUMN_CERT_COURSE_SHORT = "course_short";
    /**
     * course_id is TEXT here and in quiz and course_progress, but INTEGER in
     * user_course_permission, course_image and last_reading_position. Comparisons across those
     * tables therefore meet different storage types.
     */
    public static final String COLUMN_CERT_COURSE_ID = "course_id";
    /**
     * dives is INTEGER.
     */
    public static final String COLUMN_CERT_DIVES = "dives";
    /**
     * issued and expires are TEXT, so ORDER BY or less-than on them compares character by
     * character, not by calendar order.
     */
    public static final String COLUMN_CERT_ISSUED = "issued";
    public static final String COLUMN_CERT_EXPIRES = "expires";
    /**
     * The instructor and dive-center fields are all TEXT, numbers included, so leading zeros are
     * kept.
     */
    public static final String COLUMN_CERT_INSTRUCTOR_NUMBER = "instructor_number";
    public static final String COLUMN_CERT_INSTRUCTOR_NAME = "instructor_name";
    public static final String COLUMN_CERT_DIVECENTER_NUMBER = "divecenter_number";
    public static final String COLUMN_CERT_DIVECENTER_NAME = "divecenter_name";
    public static final String COLUMN_CERT_DIVECENTER_CITY = "divecenter_city";
    public static final String COLUMN_CERT_DIVECENTER_COUNTRY = "divecenter_country";


    /**
     * AppDiver Localization Table
     */
    public static final String COLUMN_LOCAL_ISO2 = "iso2";
    /**
     * iso2, just above, and iso3 are TEXT with no length check, so codes of any length are
     * accepted.
     */
    public static final String COLUMN_LOCAL_ISO3 = "iso3";
    public static final String COLUMN_LOCAL_NAME = "name";
    /**
     * portal_cultures_name and cultures_name are two separate TEXT columns, and the schema keeps
     * them independent.
     */
    public static final String COLUMN_LOCAL_PORTAL_CNAME = "portal_cultures_name";
    public static final String COLUMN_LOCAL_CNAME = "cultures_name";
    /**
     * app_status is TEXT and the last column of CREATE_LOCAL_TABLE.
     */
    public static final String COLUMN_LOCAL_APP_STATUS = "app_status";

    /**
     * AppDiver Quiz Table
     *
     */
    public static final String COLUMN_QUIZ_MASTER_ID = "master_id";
    /**
     * Every quiz column except _id is TEXT, including passed and percent. Numbers bound there are
     * stored as text, so ORDER BY percent puts "100" before "90".
     */
    public static final String COLUMN_QUIZ_COURSE_ID = "course_id";
    public static final String COLUMN_QUIZ_QUIZ_ID = "quiz_id";
    public static final String COLUMN_QUIZ_PASSED = "passed";
    public static final String COLUMN_QUIZ_PERCENT = "percent";

    /**
     * AppDiver Diving Table
     *
     */
    public static final String COLUMN_TABLE_FILE_ID = "file_id";
    /**
     * name is TEXT in diving_table and shares its value with the spot and localization name
     * columns.
     */
    public static final String COLUMN_TABLE_NAME = "name";
    /**
     * type is TEXT while pages is INTEGER.
     */
    public static final String COLUMN_TABLE_TYPE = "type";
    public static final String COLUMN_TABLE_PAGES = "pages";
    /**
     * orientation and units are TEXT, and the schema keeps no list of allowed values.
     */
    public static final String COLUMN_TABLE_ORIENTATION = "orientation";
    public static final String COLUMN_TABLE_UNITS = "units";
    public static final String COLUMN_TABLE_DESCRIPTION = "description";
    /**
     * sort_order is INTEGER, so ORDER BY on it is numeric: 9 sorts before 10.
     */
    public static final String COLUMN_TABLE_SORT_ORDER = "sort_order";
    /**
     * active is INTEGER, with no default declared.
     */
    public static final String COLUMN_TABLE_ACTIVE = "active";
    /**
     * timestamp is INTEGER and shares its value with COLUMN_COURSE_TIMESTAMP and
     * COLUMN_COURSE_IMAGE_TIMESTAMP.
     */
    public static final String COLUMN_TABLE_TIMESTAMP = "timestamp";

    // table_url
    public static final String COLUMN_TABLE_URL_TABLE_ID = "table_id";
    /**
     * url is TEXT. A table_url row is just a table_id and a url, with no _id of its own.
     */
    public static final String COLUMN_TABLE_URL_URL = "url";

    /**
     * AppDiver Signal Table
     *
     */
    public static final String COLUMN_SIGNAL_KEY = "signal_key";
    /**
     * signal_key, just above, is the TEXT PRIMARY KEY of the signal table, which has no _id
     * column. Inserting a second row with the same key fails unless the insert tells SQLite to
     * replace or ignore on conflict.
     */
    public static final String COLUMN_SIGNAL_TITLE = "signal_title";
    public static final String COLUMN_SIGNAL_DESCR = "signal_description";
    /**
     * The _400 and _1000 constants map to thumb and image names: URL_400 to signal_thumb_url,
     * IMAGE_400 to signal_thumb, URL_1000 to signal_image_url and IMAGE_1000 to signal_image. The
     * URL columns are TEXT and the image columns BLOB.
     */
    public static final String COLUMN_SIGNAL_URL_400 = "signal_thumb_url";
    public static final String COLUMN_SIGNAL_IMAGE_400 = "signal_thumb";
    public static final String COLUMN_SIGNAL_URL_1000 = "signal_image_url";
    public static final String COLUMN_SIGNAL_IMAGE_1000 = "signal_image";
    /**
     * signal_sort is INTEGER, so ordering by it is numeric.
     */
    public static final String COLUMN_SIGNAL_SORT = "signal_sort";

   /*UCP Columns*/
    public static final String COLUMN_UCP_MASTER_ID = "master_id";
    /**
     * master_id, just above, is TEXT, while course_id is INTEGER in user_course_permission.
     */
    public static final String COLUMN_UCP_COURSE_ID = "course_id";
    public static final String COLUMN_UCP_LANG_SHORT = "lang_short";
    /**
     * is_locked and access_level are INTEGER.
     */
    public static final String COLUMN_UCP_IS_LOCKED = "is_locked";
    public static final String COLUMN_UCP_ACCESS_LEVEL = "access_level";
    /**
     * The constant name says MAX_QUALITY but the column is max_video_quality, typed INTEGER.
     */
    public static final String COLUMN_UCP_MAX_QUALITY = "max_video_quality";
    /**
     * valid_till is INTEGER and the last column of CREATE_UCP_TABLE.
     */
    public static final String COLUMN_UCP_VALID_TILL = "valid_till";

    /****
     *
     * Course table columns
     */
    public static final String COLUMN_COURSE_UID = "uid";
    /**
     * uid, just above, is INTEGER in the course table. timestamp shares its value with the
     * diving_table and course_image timestamp constants.
     */
    public static final String COLUMN_COURSE_TIMESTAMP = "timestamp";
    /**
     * lang_short has the same value as COLUMN_UCP_LANG_SHORT; both are TEXT.
     */
    public static final String COLUMN_COURSE_LANG_SHORT = "lang_short";
    public static final String COLUMN_COURSE_LANG_FULL = "lang_full";
    public static final String COLUMN_COURSE_TITLE = "title";
    public static final String COLUMN_COURSE_QUALITY = "quality";
    /**
     * Three parallel sets keyed sq, no and hq hold remote timestamps, URLs and sizes. The size
     * constants spell the first key std (size_std_vid) rather than sq.
     */
    public static final String COLUMN_COURSE_REMOTE_TIMESTAMP_SQ = "remote_timestamp_sq";
    public static final String COLUMN_COURSE_REMOTE_TIMESTAMP_NO = "remote_timestamp_no";
    public static final String COLUMN_COURSE_REMOTE_TIMESTAMP_HQ = "remote_timestamp_hq";
    /**
     * local_archive_timestamp and local_archive_quality are INTEGER.
     */
    public static final String COLUMN_COURSE_LOCAL_ARCHIVE_TIMESTAMP = "local_archive_timestamp";
    public static final String COLUMN_COURSE_LOCAL_ARCHIVE_QUALITY = "local_archive_quality";
    /**
     * folder_name and archive_name are TEXT.
     */
    public static final String COLUMN_COURSE_FOLDER_NAME = "folder_name";
    public static final String COLUMN_COURSE_ARCHIVE_NAME = "archive_name";
    /**
     * course_image is an INTEGER column of the course table. It shares its string with
     * TABLE_COURSE_IMAGE but is otherwise unrelated to it in the schema.
     */
    public static final String COLUMN_COURSE_COURSE_IMAGE = "course_image";
    /**
     * SQLite INTEGER holds up to 8 bytes, so a size above 2147483647 fits in the column but not in
     * a Java int.
     */
    public static final String COLUMN_COURSE_SIZE_STD_VID = "size_std_vid";
    public static final String COLUMN_COURSE_SIZE_NO_VID = "size_no_vid";
    public static final String COLUMN_COURSE_SIZE_HQ_VID = "size_hq_vid";
    public static final String COLUMN_COURSE_URL_SQ = "course_url_sq";
    public static final String COLUMN_COURSE_URL_NO = "course_url_no";
    public static final String COLUMN_COURSE_URL_HQ = "course_url_hq";
    /**
     * dc_info_url is TEXT, while dc_info_size and dc_info_timestamp are INTEGER.
     */
    public static final String COLUMN_COURSE_DC_INFO_URL = "dc_info_url";
    public static final String COLUMN_COURSE_DC_INFO_SIZE = "dc_info_size";
    public static final String COLUMN_COURSE_DC_INFO_TIMESTAMP = "dc_info_timestamp";
    /**
     * local_dc_info_timestamp is INTEGER and sits beside the remote dc_info_timestamp.
     */
    public static final String COLUMN_COURSE_LOCAL_DC_INFO_TIMESTAMP = "local_dc_info_timestamp";
    /**
     * course_sort_num is declared TEXT, as the last column of CREATE_COURSE_TABLE. ORDER BY on it
     * compares strings, so "10" sorts before "9" unless the query casts it.
     */
    public static final String COLUMN_COURSE_SORT_NUM = "course_sort_num";

    /****
     *
     * Course Image table columns
     */
    public static final String COLUMN_COURSE_IMAGE_COURSE_ID = "course_id";
    /**
     * The course_image table has no uniqueness rule on course_id, so several images can be stored
     * for one course.
     */
    public static final String COLUMN_COURSE_IMAGE_TIMESTAMP = "timestamp";
    public static final String COLUMN_COURSE_IMAGE_IMAGE = "image";

    /**
     * Course Progress Table
     */
    public static final String COLUMN_COURSE_PROGRESS_MASTER_ID = "master_id";
    /**
     * master_id, just above, is TEXT here, as it is in quiz, bookmark, user_course_permission and
     * last_reading_position.
     */
    public static final String COLUMN_COURSE_PROGRESS_COURSE_ID = "course_id";
    /**
     * course_id and page_id are TEXT in course_progress, with no uniqueness rule, so repeated
     * writes for one page add rows.
     */
    public static final String COLUMN_COURSE_PROGRESS_PAGE_ID = "page_id";
    /**
     * The constant is named TIMESTAMP but the column is last_visited_ts, typed INTEGER.
     * LAST_READING_POSITION_TIMESTAMP has the same value.
     */
    public static final String COLUMN_COURSE_PROGRESS_TIMESTAMP = "last_visited_ts";

    /**
     * Last Reading Position Table
     */
    public static final String COLUMN_LAST_READING_POSITION_MASTER_ID = "master_id";
    /**
     * last_reading_position uses the same four column values as course_progress, but its course_id
     * and page_id are INTEGER, not TEXT.
     */
    public static final String COLUMN_LAST_READING_POSITION_COURSE_ID = "course_id";
    public static final String COLUMN_LAST_READING_POSITION_PAGE_ID = "page_id";
    public static final String COLUMN_LAST_READING_POSITION_TIMESTAMP = "last_visited_ts";

    /**
     * Bookmark Table
     */
    public static final String COLUMN_BOOKMARK_BOOKMARK_ID = "bookmark_id";
    /**
     * bookmark_id, just above, is an INTEGER separate from the table's own _id, and nothing keeps
     * it unique.
     */
    public static final String COLUMN_BOOKMARK_MASTER_ID = "master_id";
    public static final String COLUMN_BOOKMARK_PAGE_ID = "page_id";
    /**
     * created_locally and deleted_locally are INTEGER columns with no default.
     */
    public static final String COLUMN_BOOKMARK_CREATED_LOCALLY = "created_locally";
    public static final String COLUMN_BOOKMARK_DELETED_LOCALLY = "deleted_locally";

    /**
     * Define Dive_TO_BUDDY Table, table definition
     */
    public static final String COLUMN_DIVE_TO_BUDDY_DIVE_ID = "dId";
    /**
     * dId, just above, and bId are plain INTEGER columns. No foreign keys are declared, so
     * deleting a dive or buddy leaves its link rows in place.
     */
    public static final String COLUMN_DIVE_TO_BUDDY_BUDDY_ID = "bId";


    /**
     * Create TABLE Localization
     */
    public static final String CREATE_LOCAL_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_LOCAL + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATE_CREATED + " INTEGER, "
                    + COLUMN_LAST_UPDATED + " INTEGER, "
                    + COLUMN_LOCAL_ISO2 + " TEXT, "
                    + COLUMN_LOCAL_ISO3 + " TEXT, "
                    + COLUMN_LOCAL_NAME + " TEXT, "
                    + COLUMN_LOCAL_PORTAL_CNAME + " TEXT, "
                    + COLUMN_LOCAL_CNAME + " TEXT, "
                    + COLUMN_LOCAL_APP_STATUS + " TEXT); ";

    /**
     * Create TABLE Translation
     */
    public static final String CREATE_TRANSLATION_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_TRANSLATION + "("
                    + COLUMN_TRANSLATION_LOC_ID + " INTEGER, "
                    + COLUMN_TRANSLATION_KEY + " TEXT, "
                    + COLUMN_TRANSLATION_VALUE + " TEXT); ";

    /**
     * Create TABLE Logbook Var
     */
    public static final String CREATE_LOGBOOK_VAR_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_LOGBOOK_VAR + "("
                    + COLUMN_LOGBOOK_VAR_ID + " INTEGER, "
                    + COLUMN_LOGBOOK_VAR_CATEGORY + " TEXT, "
                    + COLUMN_LOGBOOK_VAR_VALUE + " TEXT); ";

    /**
     * Create TABLE Certification
     */
    public static final String CREATE_CERT_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_CERT + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATE_CREATED + " INTEGER, "
                    + COLUMN_LAST_UPDATED + " INTEGER, "
                    + COLUMN_CERT_UID + " TEXT, "
                    + COLUMN_CERT_IMAGE_FRONT + " BLOB, "
                    + COLUMN_CERT_IMAGE_BACK + " BLOB, "
                    + COLUMN_CERT_COURSE_NAME + " TEXT, "
                    + COLUMN_CERT_COURSE_SHORT + " TEXT, "
                    + COLUMN_CERT_COURSE_ID + " TEXT, "
                    + COLUMN_CERT_DIVES + " INTEGER, "
                    + COLUMN_CERT_ISSUED + " TEXT, "
                    + COLUMN_CERT_EXPIRES + " TEXT, "
                    + COLUMN_CERT_INSTRUCTOR_NUMBER + " TEXT, "
                    + COLUMN_CERT_INSTRUCTOR_NAME + " TEXT, "
                    + COLUMN_CERT_DIVECENTER_NUMBER + " TEXT, "
                    + COLUMN_CERT_DIVECENTER_NAME + " TEXT, "
                    + COLUMN_CERT_DIVECENTER_CITY + " TEXT, "
                    + COLUMN_CERT_DIVECENTER_COUNTRY + " TEXT); ";


    /**
     * Create Table Buddy
     */
    public static final String CREATE_BUDDY_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_BUDDY + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATE_CREATED + " INTEGER, "
                    + COLUMN_LAST_UPDATED + " INTEGER, "
                    + COLUMN_BUDDY_IMAGE_TIMESTAMP + " INTEGER, "
                    + COLUMN_BUDDY_IMAGE + " BLOB, "
                    + COLUMN_BUDDY_FIRST_NAME + " TEXT, "
                    + COLUMN_BUDDY_NICKNAME + " TEXT, "
                    + COLUMN_BUDDY_LAST_NAME + " TEXT, "
                    + COLUMN_BUDDY_ADDRESS + " TEXT, "
                    + COLUMN_BUDDY_COMMENT + " TEXT, "
                    + COLUMN_BUDDY_EMAIL + " TEXT, "
                    + COLUMN_BUDDY_PHONE + " TEXT, "
                    + COLUMN_BUDDY_DOB + " INTEGER, "
                    + COLUMN_BUDDY_ISDELETED + " INTEGER, "
                    + COLUMN_BUDDY_GENDER + " INTEGER, "
                    + COLUMN_BUDDY_SERVER_ID + " INTEGER, "          // sId
                    + COLUMN_BUDDY_TEMP_ID + " INTEGER, "           // tId
                    + COLUMN_BUDDY_MASTER_ID + " INTEGER, "         // mId
                    + COLUMN_BUDDY_AGE + " INTEGER); ";   // age

    /**
     * Create Table Spot
     */

    public static final String CREATE_SPOT_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_SPOT + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATE_CREATED + " INTEGER, "
                    + COLUMN_LAST_UPDATED + " INTEGER, "
                    + COLUMN_SPOT_NAME + " TEXT, "
                    + COLUMN_SPOT_ALTITUDE + " INTEGER, "
                    + COLUMN_SPOT_COMMENT + " TEXT, "
                    + COLUMN_SPOT_DIVETYPE + " INTEGER, "
                    + COLUMN_SPOT_FAVORITE + " INTEGER, "
                    + COLUMN_SPOT_IMAGE + " BLOB, "
                    + COLUMN_SPOT_LATITUDE + " REAL, "
                    + COLUMN_SPOT_LONGITUDE + " REAL, "
                    + COLUMN_SPOT_META_ADDRESS + " TEXT, "
                    + COLUMN_SPOT_META_AREA + " TEXT, "
                    + COLUMN_SPOT_META_COUNTRY + " TEXT, "
                    + COLUMN_SPOT_META_REGION + " TEXT, "
                    + COLUMN_SPOT_MY_AVERAGE_DIVETIME + " INTEGER, "
                    + COLUMN_SPOT_MY_AVERAGE_MAXDEPTH + " INTEGER, "
                    + COLUMN_SPOT_MY_AVERAGE_RATING + " REAL, "
                    + COLUMN_SPOT_MY_LOGGED_DIVES + " INTEGER, "
                    + COLUMN_SPOT_GLOBAL_AVERAGE_DIVETIME + " INTEGER, "
                    + COLUMN_SPOT_GLOBAL_AVERAGE_MAXDEPTH + " INTEGER, "
                    + COLUMN_SPOT_GLOBAL_AVERAGE_RATING + " REAL, "
                    + COLUMN_SPOT_GLOBAL_DESCRIPTION + " TEXT, "
                    + COLUMN_SPOT_GLOBAL_LOGGED_DIVES + " INTEGER, "
                    + COLUMN_SPOT_SERVER_ID + " INTEGER, "
                    + COLUMN_SPOT_TEMP_ID + " INTEGER, "
                    + COLUMN_SPOT_TEMPWATERMAX + " REAL, "
                    + COLUMN_SPOT_TEMPWATERMIN + " REAL, "
                    + COLUMN_SPOT_ISDELETED + " INTEGER, "
                    + COLUMN_SPOT_IS_PRIVATE + " TEXT, "
                    + COLUMN_SPOT_ISGEOLOCKED + " INTEGER, "
                    + COLUMN_SPOT_TIMEZONE + " INTEGER); ";

    /**
     * Create Table Dive
     */
    public static final String CREATE_DIVE_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_DIVE + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATE_CREATED + " INTEGER, "
                    + COLUMN_LAST_UPDATED + " INTEGER, "
                    + COLUMN_DIVE_SERVER_ID + " INTEGER, "
                    + COLUMN_DIVE_TEMP_ID + " INTEGER, "
                    + COLUMN_DIVE_ISDELETED + " INTEGER, "
                    + COLUMN_DIVE_DATE_DIVE + " INTEGER NOT NULL, "
                    + COLUMN_DIVE_SPOT + " TEXT, "
                    + COLUMN_DIVE_BUDDY + " INTEGER, "
                    + COLUMN_DIVE_DEPTH + " REAL, "
                    + COLUMN_DIVE_DURATION + " REAL, "
                    + COLUMN_DIVE_NOTE + " TEXT, "
                    + COLUMN_DIVE_SCORE + " REAL, "
                    + COLUMN_DIVE_DIVETYPE + " INTEGER, "
                    + COLUMN_DIVE_WATER_BODY_ID + " INTEGER, "
                    + COLUMN_DIVE_WATER_TYPE_ID + " INTEGER, "
                    + COLUMN_DIVE_ENTRY_ID + " INTEGER, "
                    + COLUMN_DIVE_CURRENT_ID + " INTEGER, "
                    + COLUMN_DIVE_SURFACE_ID + " INTEGER, "
                    + COLUMN_DIVE_WEATHER_ID + " INTEGER, "
                    + COLUMN_DIVE_TANK_TYPE_ID + " INTEGER, "
                    + COLUMN_DIVE_DEPTH_M + " REAL, "
                    + COLUMN_DIVE_DEPTH_FT + " REAL, "
                    + COLUMN_DIVE_WATER_TEMP_C + " REAL, "
                    + COLUMN_DIVE_WATER_TEMP_F + " REAL, "
                    + COLUMN_DIVE_AIR_TEMP_C + " REAL, "
                    + COLUMN_DIVE_AIR_TEMP_F + " REAL, "
                    + COLUMN_DIVE_VIS_M + " REAL, "
                    + COLUMN_DIVE_VIS_FT + " REAL, "
                    + COLUMN_DIVE_TANK_VOL_L + " REAL, "
                    + COLUMN_DIVE_TANK_VOL_CUFT + " REAL, "
                    + COLUMN_DIVE_WEIGHT_KG + " REAL, "
                    + COLUMN_DIVE_WEIGHT_LB + " REAL, "
                    + COLUMN_DIVE_EAN + " INTEGER, "
                    + COLUMN_DIVE_EAN_PERCENT + " REAL, "
                    + COLUMN_DIVE_TYPE_ID + " INTEGER, "
                    + COLUMN_DIVE_SPECIAL_DIVE_ID + " TEXT, "
                    + COLUMN_DIVE_PRESSURE_START_BAR + " REAL, "
                    + COLUMN_DIVE_PRESSURE_END_BAR + " REAL, "
                    + COLUMN_DIVE_PRESSURE_START_PSI + " REAL, "
                    + COLUMN_DIVE_PRESSURE_END_PSI + " REAL, "
                    + COLUMN_DIVE_AMV_L + " REAL, "
                    + COLUMN_DIVE_AMV_PSI + " REAL, "
                    + COLUMN_DIVE_XR_DIVETYPE_ID + " INTEGER, "
                    + COLUMN_DIVE_XR_GAS_BOTTOM + " TEXT, "
                    + COLUMN_DIVE_XR_GAS_BOTTOM_M + " REAL, "
                    + COLUMN_DIVE_XR_GAS_BOTTOM_FT + " REAL, "
                    + COLUMN_DIVE_XR_GAS_DECO1 + " TEXT, "
                    + COLUMN_DIVE_XR_GAS_DECO1_M + " REAL, "
                    + COLUMN_DIVE_XR_GAS_DECO1_FT + " REAL, "
                    + COLUMN_DIVE_XR_GAS_DECO2 + " TEXT, "
                    + COLUMN_DIVE_XR_GAS_DECO2_M + " REAL, "
                    + COLUMN_DIVE_XR_GAS_DECO2_FT + " REAL, "
                    + COLUMN_DIVE_XR_PPO2_MAX + " INTEGER, "
                    + COLUMN_DIVE_XR_TOTAL_CNS_PERCENT + " INTEGER, "
                    + COLUMN_DIVE_XR_CCR_SCRUBBER + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_3 + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_6 + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_9 + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_12 + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_15 + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_18 + " INTEGER, "
                    + COLUMN_DIVE_XR_STOP_21 + " INTEGER, "
                    + COLUMN_DIVE_FRD_SUIT + " TEXT, "
                    + COLUMN_DIVE_FRD_WEIGHT_KG + " REAL, "
                    + COLUMN_DIVE_FRD_WEIGHT_LB + " REAL, "
                    + COLUMN_DIVE_FRD_NEUTRAL_M + " REAL, "
                    + COLUMN_DIVE_FRD_NEUTRAL_FT + " REAL, "
                    + COLUMN_DIVE_FRD_DIVETYPE_ID + " INTEGER, "
                    + COLUMN_DIVE_FRD_WATERBODY_ID + " INTEGER, "
                    + COLUMN_DIVE_FRD_STA + " INTEGER, "
                    + COLUMN_DIVE_FRD_STA_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_STA_MAX + " TEXT, "
                    + COLUMN_DIVE_FRD_STA_CT + " TEXT, "
                    + COLUMN_DIVE_FRD_STATT + " INTEGER, "
                    + COLUMN_DIVE_FRD_STATT_RP + " INTEGER, "
                    + COLUMN_DIVE_FRD_STATT_MAX + " TEXT, "
                    + COLUMN_DIVE_FRD_WAPN + " INTEGER, "
                    + COLUMN_DIVE_FRD_WAPN_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_WAPN_MAX + " TEXT, "
                    + COLUMN_DIVE_FRD_DNF + " INTEGER, "
                    + COLUMN_DIVE_FRD_DNF_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_DNF_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_DNF_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_DYN + " INTEGER, "
                    + COLUMN_DIVE_FRD_DYN_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_DYN_MAX_M + " REAL, "
                    + COLUMN_DIVE_FR_DYND_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_DYNTT + " INTEGER, "
                    + COLUMN_DIVE_FRD_DYNTT_RP + " INTEGER, "
                    + COLUMN_DIVE_FRD_DYNTT_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_DYNTT_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_FIM + " INTEGER, "
                    + COLUMN_DIVE_FRD_FIM_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_FIM_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_FIM_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_FIM_TIME + " INTEGER, "
                    + COLUMN_DIVE_FRD_CWT + " INTEGER, "
                    + COLUMN_DIVE_FRD_CWT_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_CWT_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_CWT_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_CWT_TIME + " INTEGER, "
                    + COLUMN_DIVE_FRD_CNF + " INTEGER, "
                    + COLUMN_DIVE_FRD_CNF_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_CNF_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_CNF_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_CNF_TIME + " INTEGER, "
                    + COLUMN_DIVE_FRD_VWT + " INTEGER, "
                    + COLUMN_DIVE_FRD_VWT_WU + " INTEGER, "
                    + COLUMN_DIVE_FRD_VWT_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_VWT_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_VWT_TIME + " INTEGER, "
                    + COLUMN_DIVE_FRD_FRC + " INTEGER, "
                    + COLUMN_DIVE_FRD_FRC_RP + " INTEGER, "
                    + COLUMN_DIVE_FRD_FRC_MAX_M + " REAL, "
                    + COLUMN_DIVE_FRD_FRC_MAX_FT + " REAL, "
                    + COLUMN_DIVE_FRD_NOTES + " TEXT, "
                    + COLUMN_DIVE_CENTER_CONFIRMED + " INTEGER, "
                    + COLUMN_DIVE_CENTER_CONFIRMED_ID + " TEXT, "
                    + COLUMN_DIVE_LEADER_CONFIRMED_ID + " TEXT, "
                    + COLUMN_DIVE_CENTER_CONFIRMED_NAME + " TEXT, "
                    + COLUMN_DIVE_USER_LEADER_CONFIRMED_ID + " TEXT, "
                    + COLUMN_DIVE_USER_LEADER_CONFIRMED_NAME + " TEXT, "
                    + COLUMN_DIVE_DIVENUMBER + " INTEGER, "
                    + COLUMN_DIVE_SIGNATURE + " BLOB); ";


    /********************** COURSE - START  *******************/

    /**
     * Create Table Course
     */
    public static final String CREATE_COURSE_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_COURSE + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_COURSE_UID + " INTEGER, "
                    + COLUMN_COURSE_TIMESTAMP + " INTEGER, "
                    + COLUMN_COURSE_LANG_SHORT + " TEXT, "
                    + COLUMN_COURSE_LANG_FULL + " TEXT, "
                    + COLUMN_COURSE_TITLE + " TEXT, "
                    + COLUMN_COURSE_FOLDER_NAME + " TEXT, "
                    + COLUMN_COURSE_ARCHIVE_NAME + " TEXT, "
                    + COLUMN_COURSE_QUALITY + " INTEGER, "
                    + COLUMN_COURSE_COURSE_IMAGE + " INTEGER, "
                    + COLUMN_COURSE_REMOTE_TIMESTAMP_SQ + " INTEGER, "
                    + COLUMN_COURSE_REMOTE_TIMESTAMP_NO + " INTEGER, "
                    + COLUMN_COURSE_REMOTE_TIMESTAMP_HQ + " INTEGER, "
                    + COLUMN_COURSE_LOCAL_ARCHIVE_TIMESTAMP + " INTEGER, "
                    + COLUMN_COURSE_LOCAL_ARCHIVE_QUALITY + " INTEGER, "
                    + COLUMN_COURSE_SIZE_STD_VID + " INTEGER, "
                    + COLUMN_COURSE_SIZE_NO_VID + " INTEGER, "
                    + COLUMN_COURSE_SIZE_HQ_VID + " INTEGER, "
                    + COLUMN_COURSE_URL_SQ + " TEXT, "
                    + COLUMN_COURSE_URL_NO + " TEXT, "
                    + COLUMN_COURSE_URL_HQ + " TEXT, "
                    + COLUMN_COURSE_DC_INFO_URL + " TEXT, "
                    + COLUMN_COURSE_DC_INFO_SIZE + " INTEGER, "
                    + COLUMN_COURSE_DC_INFO_TIMESTAMP + " INTEGER, "
                    + COLUMN_COURSE_LOCAL_DC_INFO_TIMESTAMP + " INTEGER, "
                    + COLUMN_COURSE_SORT_NUM + " TEXT); ";


    /**
     * The CREATE strings must stay below the constants they use, because Java rejects a
     * simple-name reference to a static field declared later in the class.
     */
    public static final String CREATE_COURSE_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE_IMAGE + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_COURSE_IMAGE_COURSE_ID
            + " INTEGER, " + COLUMN_COURSE_IMAGE_TIMESTAMP + " INTEGER, "
            + COLUMN_COURSE_IMAGE_IMAGE + " BLOB); ";

    /**
     * No uniqueness rule covers master_id, course_id and page_id together, so each insert adds a
     * row even for a page already recorded.
     */
    public static final String CREATE_COURSE_PROGRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE_PROGRESS + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_COURSE_PROGRESS_MASTER_ID
            + " TEXT, " + COLUMN_COURSE_PROGRESS_COURSE_ID + " TEXT, "
            + COLUMN_COURSE_PROGRESS_PAGE_ID + " TEXT, "
            + COLUMN_COURSE_PROGRESS_TIMESTAMP + " INTEGER); ";

    /**
     * Nothing here keeps one row per master and course. Keeping a single last position depends on
     * writers updating the existing row instead of inserting a new one.
     */
    public static final String CREATE_LAST_READING_POSITION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LAST_READING_POSITION + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_LAST_READING_POSITION_MASTER_ID
            + " TEXT, " + COLUMN_LAST_READING_POSITION_COURSE_ID + " INTEGER, "
            + COLUMN_LAST_READING_POSITION_PAGE_ID + " INTEGER, "
            + COLUMN_LAST_READING_POSITION_TIMESTAMP + " INTEGER); ";

    /**
     * bookmark_id, master_id and page_id carry no uniqueness rule, so the same bookmark can be
     * inserted twice.
     */
    public static final String CREATE_BOOKMARK_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_BOOKMARK + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_BOOKMARK_BOOKMARK_ID
            + " INTEGER, " + COLUMN_BOOKMARK_MASTER_ID + " TEXT, "
            + COLUMN_BOOKMARK_PAGE_ID + " INTEGER, "
            + COLUMN_BOOKMARK_CREATED_LOCALLY + " INTEGER, "
            + COLUMN_BOOKMARK_DELETED_LOCALLY + " INTEGER); ";


    /**
     * Unlike the other course-related tables, this one has date_created and last_updated columns.
     */
    public static final String CREATE_UCP_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UCP + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATE_CREATED
            + " INTEGER, " + COLUMN_LAST_UPDATED + " INTEGER, "
            + COLUMN_UCP_MASTER_ID + " TEXT, "
            + COLUMN_UCP_COURSE_ID + " INTEGER, "
            + COLUMN_UCP_LANG_SHORT + " TEXT, "
            + COLUMN_UCP_IS_LOCKED + " INTEGER, "
            + COLUMN_UCP_ACCESS_LEVEL + " INTEGER, "
            + COLUMN_UCP_MAX_QUALITY + " INTEGER, "
            + COLUMN_UCP_VALID_TILL + " INTEGER); ";

    /**
     * All columns after _id are TEXT, so numeric quiz values are stored and compared as text.
     */
    public static final String CREATE_QUIZ_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_QUIZ + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_QUIZ_MASTER_ID + " TEXT, "
            + COLUMN_QUIZ_COURSE_ID
            + " TEXT, "
            + COLUMN_QUIZ_QUIZ_ID
            + " TEXT, "
            + COLUMN_QUIZ_PASSED
            + " TEXT, "
            + COLUMN_QUIZ_PERCENT + " TEXT); ";

    /**
     * diving_table is the parent of the rows in table_url, which refer to it through their
     * table_id column.
     */
    public static final String CREATE_TABLE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TABLES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATE_CREATED + " INTEGER, "
            + COLUMN_LAST_UPDATED + " INTEGER, "
            + COLUMN_TABLE_FILE_ID
            + " INTEGER, " + COLUMN_TABLE_NAME + " TEXT, "
            + COLUMN_TABLE_TYPE + " TEXT, "
            + COLUMN_TABLE_PAGES + " INTEGER, "
            + COLUMN_TABLE_ORIENTATION + " TEXT, "
            + COLUMN_TABLE_UNITS + " TEXT, "
            + COLUMN_TABLE_DESCRIPTION + " TEXT, "
            + COLUMN_TABLE_SORT_ORDER + " INTEGER, "
            + COLUMN_TABLE_ACTIVE + " INTEGER, "
            + COLUMN_TABLE_TIMESTAMP + " INTEGER); ";

    /**
     * No key of any kind is declared, so duplicate table_id and url pairs are accepted.
     */
    public static final String CREATE_TABLE_URL_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TABLE_URL + "("
            + COLUMN_TABLE_URL_TABLE_ID
            + " INTEGER, " + COLUMN_TABLE_URL_URL + " TEXT); ";

    /**
     * The only table whose primary key is a TEXT column rather than _id.
     */
    public static final String CREATE_SIGNAL_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_SIGNAL + "("
                    + COLUMN_SIGNAL_KEY + " TEXT PRIMARY KEY, "
                    + COLUMN_SIGNAL_TITLE + " TEXT, "
                    + COLUMN_SIGNAL_DESCR + " TEXT, "
                    + COLUMN_SIGNAL_URL_400 + " TEXT, "
                    + COLUMN_SIGNAL_IMAGE_400 + " BLOB, "
                    + COLUMN_SIGNAL_URL_1000 + " TEXT, "
                    + COLUMN_SIGNAL_IMAGE_1000 + " BLOB, "
                    + COLUMN_SIGNAL_SORT + " INTEGER); ";

    /**
     * No UNIQUE rule covers dId and bId, so linking the same buddy to a dive twice stores two
     * rows.
     */
    public static final String CREATE_TABLE_DIVE_TO_BUDDY =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_DIVE_TO_BUDDY + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DIVE_TO_BUDDY_DIVE_ID + " INTEGER, "
                    + COLUMN_DIVE_TO_BUDDY_BUDDY_ID + " INTEGER); ";

}
