/*
 * Holds one logbook dive as a mutable record and converts it to and from the org.json objects
 * exchanged under odin_user_log_* keys. Measurements are kept as separate metric and imperial int
 * fields. The plain setters change one side only, while each *_metric_imperial setter also fills
 * the other unit through the MeasureUtils types. The setters that change duration, metric depth,
 * litre tank volume or bar pressure rerun computeAMV, so the stored AMV follows those inputs until
 * something overwrites it. toJson uses mDiveType to choose which field groups to emit, and both
 * toJson and fromJSON read or write buddy links through DiveToBuddyDataSource, so they need a live
 * Activity or Context.
 */
package com.pelrodor.pelrodor.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pelrodor.pelrodor.db.DiveToBuddyDataSource;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.MeasureUtils.AMV;
import com.pelrodor.pelrodor.util.MeasureUtils.Distance;
import com.pelrodor.pelrodor.util.MeasureUtils.Pressure;
import com.pelrodor.pelrodor.util.MeasureUtils.Temperature;
import com.pelrodor.pelrodor.util.MeasureUtils.Volume;
import com.pelrodor.pelrodor.util.MeasureUtils.Weight;
import com.pelrodor.pelrodor.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dive can be known by three ids at once: the local mId, the mServerId from the JSON
 * odin_user_log_id, and a random mTempId made in the constructor. getBestAvailableId and toJson
 * each pick among them with their own rules, so a change to one id field must be checked against
 * both.
 */
public class Dive {


    /**
     * Local id, set only through setId. It is the last fallback in getBestAvailableId, used when
     * neither a server id nor a temp id is present.
     */
    private Long mId;
    private Integer mDiveNumber;
    /**
     * toJson treats null and 0 alike as having no server id: both get a fresh temp_id instead of
     * an odin_user_log_id. The buddy lookup in toJson, however, tests only for null.
     */
    private Long mServerId;
    /**
     * Filled with newTempId() when the object is built. fromJSON first copies odin_user_log_id
     * into it and then replaces it with temp_id when that key yields a value.
     */
    private Long mTempId;
    /**
     * fromJSON sets this once per buddy in the array, so after loading it holds the last buddy id
     * listed, or keeps its old value when the array is empty.
     */
    private Long mBuddy;

    /**
     * Boxed, but its setter takes an int, so any value passed in is unboxed first. toJson writes
     * it twice under the same key; the second put replaces the first with the same value.
     */
    private Integer diveCenterConfirmed;
    private String confirmationDiveCenterId;

    /**
     * The constructor and copyDive set all three dates to the moment of the call. toJson formats
     * them with the device's default locale.
     */
    private Date mDateCreated;
    private Date mLastUpdated;
    private Date mDateDive;
    /**
     * A null spot is sent as -1 in odin_user_log_dive_sites_id.
     */
    private Long mSpot;
    /**
     * Minutes or any other unit is not checked here; computeAMV divides by it, which is why that
     * method returns early when it is null or 0.
     */
    private Integer mDuration;
    /**
     * Kept as a Double but sent by toJson as its intValue, so 4.7 goes out as 4.
     */
    private Double mScore;
    private String mNote = "";
    /**
     * Only toString reads the signature here; toJson and fromJSON do not carry it.
     */
    private byte[] mSignature;

    /**
     * 0 after construction. copyDive sets 1 on the copy. The value goes out as
     * odin_user_log_deleted.
     */
    private Integer mIsDeleted;

    /**
     * Chooses which field groups toJson writes: 0 to 3 get the shared fields, 0 and 1 the tank and
     * AMV fields, 2 and 3 the xr fields, 6 and 7 the frd fields. setDiveType turns null into 0.
     */
    private Integer mDiveType;


    // Standard
    private int odin_user_log_var_surface_id;       // Id of entry
    private int odin_user_log_var_watertype_id;       // Id of entry
    private int odin_user_log_var_entry_id;       // Id of entry
    private int odin_user_log_var_current_id;       // Id of entry
    /**
     * Each measurement below comes as a metric/imperial pair of ints. The two sides are only
     * brought into line by the matching *_metric_imperial setter, so they can disagree after a
     * plain setter or after fromJSON loads both from JSON.
     */
    private int odin_user_log_vis_m;
    private int odin_user_log_vis_ft;
    private int odin_user_log_var_divetype_id;
    /**
     * One of the four inputs to computeAMV, together with the duration, the two bar pressures and
     * the litre volume. The feet value is never read by that calculation.
     */
    private int odin_user_log_depth_m;
    private int odin_user_log_depth_ft;
    /**
     * Comma-separated list of selected ids built by setLogbookValueMultipleForCategory, for
     * example "3,7,12". An empty string means nothing selected.
     */
    private String odin_user_log_var_specialdive_id = "";
    private int odin_user_log_var_water_body_id;
    private int odin_user_log_var_tanktype_id;
    /**
     * Litre volume feeds computeAMV; the cubic-foot twin does not.
     */
    private int odin_user_log_tank_vol_l;
    private int odin_user_log_tank_vol_cuft;
    private int odin_user_log_ean;
    private int odin_user_log_ean_percent;

    /**
     * Start and end bar pressures feed computeAMV as a plain difference. The psi twins are display
     * and transport values only.
     */
    private int odin_user_log_pressure_start_bar;
    private int odin_user_log_pressure_end_bar;
    private int odin_user_log_pressure_start_psi;
    private int odin_user_log_pressure_end_psi;
    /**
     * Either computed by computeAMV or loaded from JSON. Whichever of the two happens last decides
     * the value.
     */
    private int odin_user_log_amv_l;
    private int odin_user_log_amv_psi;
    private int odin_user_log_weight_kg;
    private int odin_user_log_weight_lb;
    private int odin_user_log_watertemp_c;
    private int odin_user_log_watertemp_f;
    private int odin_user_log_airtemp_c;
    private int odin_user_log_airtemp_f;
    private int odin_user_log_var_weather_id;


    //Rebreather
    private int odin_user_log_xr_divetype_id;
    /**
     * The xr gas names are free strings with "" as default, while their _mod_m and _mod_ft depths
     * are int pairs that follow the same metric/imperial rule as the other measurements.
     */
    private String odin_user_log_xr_gas_bottom = "";
    private int odin_user_log_xr_gas_bottom_mod_m;
    private int odin_user_log_xr_gas_bottom_mod_ft;
    private String odin_user_log_xr_gas_deco_1 = "";
    private int odin_user_log_xr_gas_deco_1_mod_m;
    private int odin_user_log_xr_gas_deco_1_mod_ft;
    private String odin_user_log_xr_gas_deco_2 = "";
    private int odin_user_log_xr_gas_deco_2_mod_m;
    private int odin_user_log_xr_gas_deco_2_mod_ft;
    private int odin_user_log_xr_ppo2_max;
    private int odin_user_log_xr_total_cns_percent;
    private int odin_user_log_xr_ccr_scrubber;
    /**
     * The seven stop fields are plain ints with no unit twin and no conversion. They are written
     * only for dive types 2 and 3.
     */
    private int odin_user_log_xr_stop_3;
    private int odin_user_log_xr_stop_6;
    private int odin_user_log_xr_stop_9;
    private int odin_user_log_xr_stop_12;
    private int odin_user_log_xr_stop_15;
    private int odin_user_log_xr_stop_18;
    private int odin_user_log_xr_stop_21;


    // Freediving
    private String odin_user_log_frd_suit = "";
    private int odin_user_log_frd_weight_kg;
    private int odin_user_log_frd_weight_lb;
    private int odin_user_log_frd_neutral_m;
    private int odin_user_log_frd_neutral_ft;
    private int odin_user_log_frd_divetype_id;
    private int odin_user_log_frdwater_body_id;
    /**
     * For each frddisc discipline, the bare field and its _WU and _RP variants are plain ints. The
     * _MAX values are either a String or an m/ft pair, depending on the discipline.
     */
    private int odin_user_log_frddisc_STA;
    private int odin_user_log_frddisc_STA_WU;
    /**
     * Kept as a String rather than an int, unlike the metric _MAX pairs further down, so it is
     * passed through unparsed.
     */
    private String odin_user_log_frddisc_STA_MAX = "";
    private String odin_user_log_frddisc_STA_CT = "";
    private int odin_user_log_frddisc_STATT;
    private int odin_user_log_frddisc_STATT_RP;
    private String odin_user_log_frddisc_STATT_MAX = "";
    private int odin_user_log_frddisc_WAPN;
    private int odin_user_log_frddisc_WAPN_WU;
    private String odin_user_log_frddisc_WAPN_MAX = "";
    private int odin_user_log_frddisc_DNF;
    private int odin_user_log_frddisc_DNF_WU;
    private int odin_user_log_frddisc_DNF_MAX_m;
    private int odin_user_log_frddisc_DNF_MAX_ft;
    private int odin_user_log_frddisc_DYN;
    private int odin_user_log_frddisc_DYN_WU;
    private int odin_user_log_frddisc_DYN_MAX_m;
    private int odin_user_log_frddisc_DYN_MAX_ft;
    private int odin_user_log_frddisc_DYNTT;
    private int odin_user_log_frddisc_DYNTT_RP;
    private int odin_user_log_frddisc_DYNTT_MAX_m;
    private int odin_user_log_frddisc_DYNTT_MAX_ft;
    private int odin_user_log_frddisc_FIM;
    private int odin_user_log_frddisc_FIM_WU;
    private int odin_user_log_frddisc_FIM_MAX_m;
    private int odin_user_log_frddisc_FIM_MAX_ft;
    private int odin_user_log_frddisc_FIM_TIME;      // Seconds
    private int odin_user_log_frddisc_CWT;
    private int odin_user_log_frddisc_CWT_WU;
    private int odin_user_log_frddisc_CWT_MAX_m;
    private int odin_user_log_frddisc_CWT_MAX_ft;
    /**
     * Like FIM_TIME, this holds a count of seconds. It is converted to and from a time string by
     * Util during serialization.
     */
    private int odin_user_log_frddisc_CWT_TIME;
    private int odin_user_log_frddisc_CNF;
    private int odin_user_log_frddisc_CNF_WU;
    private int odin_user_log_frddisc_CNF_MAX_m;
    private int odin_user_log_frddisc_CNF_MAX_ft;
    private int odin_user_log_frddisc_CNF_TIME;
    private int odin_user_log_frddisc_VWT;
    private int odin_user_log_frddisc_VWT_WU;
    private int odin_user_log_frddisc_VWT_MAX_m;
    private int odin_user_log_frddisc_VWT_MAX_ft;
    private int odin_user_log_frddisc_VWT_TIME;
    private int odin_user_log_frddisc_FRC;
    private int odin_user_log_frddisc_FRC_RP;
    private int odin_user_log_frddisc_FRC_MAX_m;
    private int odin_user_log_frddisc_FRC_MAX_ft;

    /**
     * Sent with the frd group only, so a dive of any other type does not carry it in toJson.
     */
    private String odin_user_log_frd_NOTES = "";

    /**
     * No default value, so it stays null until a setter or fromJSON fills it. toJson then puts
     * null, which removes the key.
     */
    private String odin_user_log_divecenter_confirmed_name;
    private String odin_user_log_leader_confirmed_id;
    private String odin_user_log_leader_confirmed_name;


    /**
     * Every new dive starts with the current time as created, updated and dive date, a fresh
     * random temp id, not-deleted and dive type 0. All other boxed fields, including mDuration and
     * mServerId, start as null.
     */
    public Dive() {
        // Dive extends only Object, so this call does nothing beyond the implicit default.
        super();
        mDateCreated = new Date();
        mLastUpdated = new Date();
        mDateDive = new Date();
        mIsDeleted = 0;
        // Gives an unsaved dive an id right away, so getBestAvailableId and the buddy lookup in
        // toJson have something to use before a server id exists.
        mTempId = newTempId();
        mDiveType = 0;
    }

    /**
     * Makes a copy by round-tripping through JSON: toJson in copy mode, then fromJSON into a new
     * Dive. Buddy links are therefore copied as database rows, and the copy gets new dates. The
     * activity is needed for the buddy data source on both sides.
     */
    public Dive copyDive(Activity activity) {
        Dive newDive = new Dive();
        try {
            // Passing true forces a new temp_id and leaves odin_user_log_id out of the JSON, so
            // the copy does not take over the source's server id.
            JSONObject json = toJson(activity, true);
            // fromJSON also writes DiveToBuddy rows for every buddy id in the JSON, so copying has
            // a database side effect.
            newDive.fromJSON(json, activity);
            // The dates are reset after fromJSON, so whatever date keys the JSON held have no
            // effect on the copy.
            newDive.mDateCreated = new Date();
            newDive.mLastUpdated = new Date();
            newDive.mDateDive = new Date();
            // The copy leaves here marked with the deleted value 1, not the 0 that the constructor
            // sets.
            newDive.mIsDeleted = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newDive;
    }

    public Long getServerId() {
        return mServerId;
    }

    public void setServerId(Long serverId) {
        mServerId = serverId;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        mDateCreated = dateCreated;
    }

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public Date getDateDive() {
        return mDateDive;
    }

    public void setDateDive(Date dateDive) {
        mDateDive = dateDive;
    }

    public Long getSpot() {
        return mSpot;
    }

    public void setSpot(Long spot) {
        mSpot = spot;
    }

    public Long getBuddy() {
        return mBuddy;
    }

    public void setBuddy(Long buddy) {
        mBuddy = buddy;
    }

    public Integer getDuration() {
        return mDuration;
    }

    /**
     * Storing the duration triggers computeAMV. With a null or 0 duration, the AMV fields keep
     * their previous values.
     */
    public void setDuration(Integer duration) {
        mDuration = duration;
        computeAMV();
    }

    public Double getScore() {
        return mScore;
    }

    public void setScore(Double score) {
        mScore = score;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public byte[] getSignature() {
        return mSignature;
    }

    public void setSignature(byte[] signature) {
        mSignature = signature;
    }

    public Integer getDiveType() {
        return mDiveType;
    }

    /**
     * Normalizes null to 0, which keeps mDiveType non-null for the type checks in toJson once the
     * constructor has run.
     */
    public void setDiveType(Integer mdiveType) {
        if (mdiveType == null) {
            this.mDiveType = 0;
        } else {
            this.mDiveType = mdiveType;
        }
    }

    public Integer getDiveNumber() {
        return mDiveNumber;
    }

    public void setDiveNumber(Integer mdiveNumber) {
        this.mDiveNumber = mdiveNumber;
    }

    public Long getTempId() {
        return mTempId;
    }

    public void setTempId(Long mTempId) {
        this.mTempId = mTempId;
    }

    public Integer getIsDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(Integer mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }

    /**
     * The int field is autoboxed on return, so these Integer getters never return null. Callers
     * such as getLogbookValueSingleForCategory compare them against 0 to mean unset.
     */
    public Integer getOdin_user_log_var_divetype_id() {
        return odin_user_log_var_divetype_id;
    }

    /**
     * Plain setters for the _id fields take int. The fromJSON calls that pass an Integer from
     * JSONHelper are unboxed at the call.
     */
    public void setOdin_user_log_var_divetype_id(int odin_user_log_var_divetype_id) {
        this.odin_user_log_var_divetype_id = odin_user_log_var_divetype_id;
    }

    public Integer getOdin_user_log_var_water_body_id() {
        return odin_user_log_var_water_body_id;
    }

    public void setOdin_user_log_var_water_body_id(int odin_user_log_var_water_body_id) {
        this.odin_user_log_var_water_body_id = odin_user_log_var_water_body_id;
    }

    public Integer getOdin_user_log_var_watertype_id() {
        return odin_user_log_var_watertype_id;
    }

    public void setOdin_user_log_var_watertype_id(int odin_user_log_var_watertype_id) {
        this.odin_user_log_var_watertype_id = odin_user_log_var_watertype_id;
    }

    public Integer getOdin_user_log_var_entry_id() {
        return odin_user_log_var_entry_id;
    }

    public void setOdin_user_log_var_entry_id(int odin_user_log_var_entry_id) {
        this.odin_user_log_var_entry_id = odin_user_log_var_entry_id;
    }

    public Integer getOdin_user_log_var_current_id() {
        return odin_user_log_var_current_id;
    }

    public void setOdin_user_log_var_current_id(int odin_user_log_var_current_id) {
        this.odin_user_log_var_current_id = odin_user_log_var_current_id;
    }

    public Integer getOdin_user_log_var_surface_id() {
        return odin_user_log_var_surface_id;
    }

    public void setOdin_user_log_var_surface_id(int odin_user_log_var_surface_id) {
        this.odin_user_log_var_surface_id = odin_user_log_var_surface_id;
    }

    public Integer getOdin_user_log_var_weather_id() {
        return odin_user_log_var_weather_id;
    }

    public void setOdin_user_log_var_weather_id(int odin_user_log_var_weather_id) {
        this.odin_user_log_var_weather_id = odin_user_log_var_weather_id;
    }

    public Integer getOdin_user_log_var_tanktype_id() {
        return odin_user_log_var_tanktype_id;
    }

    public void setOdin_user_log_var_tanktype_id(int odin_user_log_var_tanktype_id) {
        this.odin_user_log_var_tanktype_id = odin_user_log_var_tanktype_id;
    }

    public Integer getOdin_user_log_depth_m() {
        return odin_user_log_depth_m;
    }

    /**
     * Changes only the metric depth, but still reruns computeAMV because the calculation reads
     * depth_m.
     */
    public void setOdin_user_log_depth_m(int odin_user_log_depth_m) {
        this.odin_user_log_depth_m = odin_user_log_depth_m;
        computeAMV();
    }

    /**
     * Sets metres, derives feet through Distance, then recomputes AMV. The order keeps the AMV
     * based on the new metric depth.
     */
    public void setOdin_user_log_depth_m_metric_imperial(int odin_user_log_depth_m) {
        this.odin_user_log_depth_m = odin_user_log_depth_m;
        this.odin_user_log_depth_ft = new Distance().initWithMetric(odin_user_log_depth_m).getImperial();
        computeAMV();
    }

    public Integer getOdin_user_log_depth_ft() {
        return odin_user_log_depth_ft;
    }

    /**
     * Feet are not an AMV input, so this plain setter skips computeAMV and leaves depth_m
     * untouched.
     */
    public void setOdin_user_log_depth_ft(int odin_user_log_depth_ft) {
        this.odin_user_log_depth_ft = odin_user_log_depth_ft;
    }

    /**
     * Feet are the given value here, and metres are derived from them through Distance. Because
     * depth_m changes, the AMV is recomputed.
     */
    public void setOdin_user_log_depth_ft_metric_imperial(int odin_user_log_depth_ft) {
        this.odin_user_log_depth_ft = odin_user_log_depth_ft;
        this.odin_user_log_depth_m = new Distance().initWithImperial(odin_user_log_depth_ft).getMetric();
        computeAMV();
    }

    public Integer getOdin_user_log_watertemp_c() {
        return odin_user_log_watertemp_c;
    }

    public void setOdin_user_log_watertemp_c(int odin_user_log_watertemp_c) {
        this.odin_user_log_watertemp_c = odin_user_log_watertemp_c;
    }


    /**
     * Temperatures are not AMV inputs, so neither temperature conversion setter calls computeAMV.
     */
    public void setOdin_user_log_watertemp_c_metric_imperial(int odin_user_log_watertemp_c) {
        this.odin_user_log_watertemp_c = odin_user_log_watertemp_c;
        this.odin_user_log_watertemp_f = new Temperature().initWithMetric(odin_user_log_watertemp_c).getImperial();
    }

    public Integer getOdin_user_log_watertemp_f() {
        return odin_user_log_watertemp_f;
    }

    public void setOdin_user_log_watertemp_f(int odin_user_log_watertemp_f) {
        this.odin_user_log_watertemp_f = odin_user_log_watertemp_f;
    }

    /**
     * Converts in the opposite direction through Temperature.initWithImperial, overwriting any
     * Celsius value set earlier.
     */
    public void setOdin_user_log_watertemp_f_metric_imperial(int odin_user_log_watertemp_f) {
        this.odin_user_log_watertemp_f = odin_user_log_watertemp_f;
        this.odin_user_log_watertemp_c = new Temperature().initWithImperial(odin_user_log_watertemp_f).getMetric();
    }

    public Integer getOdin_user_log_airtemp_c() {
        return odin_user_log_airtemp_c;
    }

    public void setOdin_user_log_airtemp_c(int odin_user_log_airtemp_c) {
        this.odin_user_log_airtemp_c = odin_user_log_airtemp_c;
    }

    /**
     * Air temperature follows the same pattern as water temperature, with the Celsius value as the
     * source here.
     */
    public void setOdin_user_log_airtemp_c_metric_imperial(int odin_user_log_airtemp_c) {
        this.odin_user_log_airtemp_c = odin_user_log_airtemp_c;
        this.odin_user_log_airtemp_f = new Temperature().initWithMetric(odin_user_log_airtemp_c).getImperial();
    }

    public Integer getOdin_user_log_airtemp_f() {
        return odin_user_log_airtemp_f;
    }

    public void setOdin_user_log_airtemp_f(int odin_user_log_airtemp_f) {
        this.odin_user_log_airtemp_f = odin_user_log_airtemp_f;
    }

    public void setOdin_user_log_airtemp_f_metric_imperial(int odin_user_log_airtemp_f) {
        this.odin_user_log_airtemp_f = odin_user_log_airtemp_f;
        this.odin_user_log_airtemp_c = new Temperature().initWithImperial(odin_user_log_airtemp_f).getMetric();
    }

    public Integer getOdin_user_log_vis_m() {
        return odin_user_log_vis_m;
    }

    public void setOdin_user_log_vis_m(int odin_user_log_vis_m) {
        this.odin_user_log_vis_m = odin_user_log_vis_m;
    }

    /**
     * Visibility uses the Distance converter, the same one used for depth and the _MAX distances.
     */
    public void setOdin_user_log_vis_m_metric_imperial(int odin_user_log_vis_m) {
        this.odin_user_log_vis_m = odin_user_log_vis_m;
        this.odin_user_log_vis_ft = new Distance().initWithMetric(odin_user_log_vis_m).getImperial();
    }

    public Integer getOdin_user_log_vis_ft() {
        return odin_user_log_vis_ft;
    }

    public void setOdin_user_log_vis_ft(int odin_user_log_vis_ft) {
        this.odin_user_log_vis_ft = odin_user_log_vis_ft;
    }

    public void setOdin_user_log_vis_ft_metric_imperial(int odin_user_log_vis_ft) {
        this.odin_user_log_vis_ft = odin_user_log_vis_ft;
        this.odin_user_log_vis_m = new Distance().initWithImperial(odin_user_log_vis_ft).getMetric();
    }

    public Integer getOdin_user_log_weight_kg() {
        return odin_user_log_weight_kg;
    }

    public void setOdin_user_log_weight_kg(int odin_user_log_weight_kg) {
        this.odin_user_log_weight_kg = odin_user_log_weight_kg;
    }

    /**
     * Weight pairs go through MeasureUtils.Weight. The frd weight pair below uses the same
     * converter on its own fields.
     */
    public void setOdin_user_log_weight_kg_metric_imperial(int odin_user_log_weight_kg) {
        this.odin_user_log_weight_kg = odin_user_log_weight_kg;
        this.odin_user_log_weight_lb = new Weight().initWithMetric(odin_user_log_weight_kg).getImperial();
    }

    public Integer getOdin_user_log_weight_lb() {
        return odin_user_log_weight_lb;
    }

    public void setOdin_user_log_weight_lb(int odin_user_log_weight_lb) {
        this.odin_user_log_weight_lb = odin_user_log_weight_lb;
    }

    public void setOdin_user_log_weight_lb_metric_imperial(int odin_user_log_weight_lb) {
        this.odin_user_log_weight_lb = odin_user_log_weight_lb;
        this.odin_user_log_weight_kg = new Weight().initWithImperial(odin_user_log_weight_lb).getMetric();
    }

    public Integer getOdin_user_log_tank_vol_l() {
        return odin_user_log_tank_vol_l;
    }

    /**
     * Litres are an AMV input, so even this plain setter recomputes it.
     */
    public void setOdin_user_log_tank_vol_l(int odin_user_log_tank_vol_l) {
        this.odin_user_log_tank_vol_l = odin_user_log_tank_vol_l;
        computeAMV();
    }

    public void setOdin_user_log_tank_vol_l_metric_imperial(int odin_user_log_tank_vol_l) {
        this.odin_user_log_tank_vol_l = odin_user_log_tank_vol_l;
        this.odin_user_log_tank_vol_cuft = new Volume().initWithMetric(odin_user_log_tank_vol_l).getImperial();
        computeAMV();
    }

    public Integer getOdin_user_log_tank_vol_cuft() {
        return odin_user_log_tank_vol_cuft;
    }

    /**
     * Cubic feet are not read by computeAMV, so this setter neither recomputes the AMV nor touches
     * the litre value.
     */
    public void setOdin_user_log_tank_vol_cuft(int odin_user_log_tank_vol_cuft) {
        this.odin_user_log_tank_vol_cuft = odin_user_log_tank_vol_cuft;
    }

    /**
     * The litre value is derived from the cubic-foot input, and that derived value is what
     * computeAMV then uses.
     */
    public void setOdin_user_log_tank_vol_cuft_metric_imperial(int odin_user_log_tank_vol_cuft) {
        this.odin_user_log_tank_vol_cuft = odin_user_log_tank_vol_cuft;
        this.odin_user_log_tank_vol_l = new Volume().initWithImperial(odin_user_log_tank_vol_cuft).getMetric();
        computeAMV();
    }

    public Integer getOdin_user_log_ean() {
        return odin_user_log_ean;
    }

    /**
     * Neither ean field has a unit twin or a conversion. Both are sent only for dive types 0 and
     * 1.
     */
    public void setOdin_user_log_ean(int odin_user_log_ean) {
        this.odin_user_log_ean = odin_user_log_ean;
    }

    public Integer getOdin_user_log_ean_percent() {
        return odin_user_log_ean_percent;
    }

    public void setOdin_user_log_ean_percent(int odin_user_log_ean_percent) {
        this.odin_user_log_ean_percent = odin_user_log_ean_percent;
    }

    public String getOdin_user_log_var_specialdive_id() {
        return odin_user_log_var_specialdive_id;
    }

    /**
     * Expects the comma-joined id string produced by setLogbookValueMultipleForCategory; the value
     * is stored as given.
     */
    public void setOdin_user_log_var_specialdive_id(String odin_user_log_var_specialdive_id) {
        this.odin_user_log_var_specialdive_id = odin_user_log_var_specialdive_id;
    }

    public Integer getOdin_user_log_pressure_start_bar() {
        return odin_user_log_pressure_start_bar;
    }

    /**
     * Any change to the start pressure in bar shifts the pressure drop used by computeAMV, so it
     * recomputes at once.
     */
    public void setOdin_user_log_pressure_start_bar(int odin_user_log_pressure_start_bar) {
        this.odin_user_log_pressure_start_bar = odin_user_log_pressure_start_bar;
        computeAMV();
    }

    public void setOdin_user_log_pressure_start_bar_metric_imperial(int odin_user_log_pressure_start_bar) {
        this.odin_user_log_pressure_start_bar = odin_user_log_pressure_start_bar;
        this.odin_user_log_pressure_start_psi = new Pressure().initWithMetric(odin_user_log_pressure_start_bar).getImperial();
        computeAMV();
    }

    public Integer getOdin_user_log_pressure_end_bar() {
        return odin_user_log_pressure_end_bar;
    }

    public void setOdin_user_log_pressure_end_bar(int odin_user_log_pressure_end_bar) {
        this.odin_user_log_pressure_end_bar = odin_user_log_pressure_end_bar;
        computeAMV();
    }

    public void setOdin_user_log_pressure_end_bar_metric_imperial(int odin_user_log_pressure_end_bar) {
        this.odin_user_log_pressure_end_bar = odin_user_log_pressure_end_bar;
        this.odin_user_log_pressure_end_psi = new Pressure().initWithMetric(odin_user_log_pressure_end_bar).getImperial();
        computeAMV();
    }

    public Integer getOdin_user_log_pressure_start_psi() {
        return odin_user_log_pressure_start_psi;
    }

    /**
     * The psi values are not read by computeAMV, so this plain setter leaves the AMV and the bar
     * twin as they were.
     */
    public void setOdin_user_log_pressure_start_psi(int odin_user_log_pressure_start_psi) {
        this.odin_user_log_pressure_start_psi = odin_user_log_pressure_start_psi;
    }

    /**
     * Derives bar from psi through Pressure and then recomputes the AMV from the new bar value.
     */
    public void setOdin_user_log_pressure_start_psi_metric_imperial(int odin_user_log_pressure_start_psi) {
        this.odin_user_log_pressure_start_psi = odin_user_log_pressure_start_psi;
        this.odin_user_log_pressure_start_bar = new Pressure().initWithImperial(odin_user_log_pressure_start_psi).getMetric();
        computeAMV();
    }

    public Integer getOdin_user_log_pressure_end_psi() {
        return odin_user_log_pressure_end_psi;
    }

    public void setOdin_user_log_pressure_end_psi(int odin_user_log_pressure_end_psi) {
        this.odin_user_log_pressure_end_psi = odin_user_log_pressure_end_psi;
    }

    public void setOdin_user_log_pressure_end_psi_metric_imperial(int odin_user_log_pressure_end_psi) {
        this.odin_user_log_pressure_end_psi = odin_user_log_pressure_end_psi;
        this.odin_user_log_pressure_end_bar = new Pressure().initWithImperial(odin_user_log_pressure_end_psi).getMetric();
        computeAMV();
    }


    public Integer getOdin_user_log_amv_l() {
        return odin_user_log_amv_l;
    }

    /**
     * A value set here lasts only until the next setter that calls computeAMV, as long as the
     * duration is non-zero.
     */
    public void setOdin_user_log_amv_l(int odin_user_log_amv_l) {
        this.odin_user_log_amv_l = odin_user_log_amv_l;
    }

    /**
     * Fills the psi-based twin through MeasureUtils.AMV. computeAMV performs the same conversion
     * after it calculates litres.
     */
    public void setOdin_user_log_amv_l_metric_imperial(int odin_user_log_amv_l) {
        this.odin_user_log_amv_l = odin_user_log_amv_l;
        this.odin_user_log_amv_psi = new AMV().initWithMetric(odin_user_log_amv_l).getImperial();
    }

    public Integer getOdin_user_log_amv_psi() {
        return odin_user_log_amv_psi;
    }

    public void setOdin_user_log_amv_psi(int odin_user_log_amv_psi) {
        this.odin_user_log_amv_psi = odin_user_log_amv_psi;
    }

    /**
     * Goes the other way: the litre value is derived from the psi figure through
     * AMV.initWithImperial.
     */
    public void setOdin_user_log_amv_psi_metric_imperial(int odin_user_log_amv_psi) {
        this.odin_user_log_amv_psi = odin_user_log_amv_psi;
        this.odin_user_log_amv_l = new AMV().initWithImperial(odin_user_log_amv_psi).getMetric();
    }



    // Gas used per minute, scaled to surface pressure by depth
    private void computeAMV() {
        // Returning here avoids dividing by zero. The earlier amv values stay in place until a
        // duration is set.
        if (mDuration == null || mDuration == 0) return;
        // Every operand is an int, so both divisions truncate before the result becomes a double.
        // For example, start 200, end 50, tank 12, duration 45 and depth 15 give (150*12) /
        // (45*25/10) = 1800 / 112 = 16. The same dive at depth 0 gives 1800 / 45 = 40.
        double amv = (this.odin_user_log_pressure_start_bar - this.odin_user_log_pressure_end_bar) * this.odin_user_log_tank_vol_l / (mDuration * (odin_user_log_depth_m + 10) / 10);
        // The cast keeps the whole-number result of the integer arithmetic; since the divisions
        // already truncated, nothing further is lost here.
        this.odin_user_log_amv_l = (int)amv;
        // The psi twin is always derived from the truncated litre value, keeping both sides
        // consistent after each recompute.
        this.odin_user_log_amv_psi = new AMV().initWithMetric(odin_user_log_amv_l).getImperial();
    }


    public Integer getOdin_user_log_xr_divetype_id() {
        return odin_user_log_xr_divetype_id;
    }

    public void setOdin_user_log_xr_divetype_id(int odin_user_log_xr_divetype_id) {
        this.odin_user_log_xr_divetype_id = odin_user_log_xr_divetype_id;
    }

    public String getOdin_user_log_xr_gas_bottom() {
        return odin_user_log_xr_gas_bottom;
    }

    public void setOdin_user_log_xr_gas_bottom(String odin_user_log_xr_gas_bottom) {
        this.odin_user_log_xr_gas_bottom = odin_user_log_xr_gas_bottom;
    }

    public Integer getOdin_user_log_xr_gas_bottom_mod_m() {
        return odin_user_log_xr_gas_bottom_mod_m;
    }

    public void setOdin_user_log_xr_gas_bottom_mod_m(int odin_user_log_xr_gas_bottom_mod_m) {
        this.odin_user_log_xr_gas_bottom_mod_m = odin_user_log_xr_gas_bottom_mod_m;
    }

    /**
     * The xr maximum-depth pairs follow the same Distance conversion pattern as depth and
     * visibility, but no AMV is involved.
     */
    public void setOdin_user_log_xr_gas_bottom_mod_m_metric_imperial(int odin_user_log_xr_gas_bottom_mod_m) {
        this.odin_user_log_xr_gas_bottom_mod_m = odin_user_log_xr_gas_bottom_mod_m;
        this.odin_user_log_xr_gas_bottom_mod_ft = new Distance().initWithMetric(odin_user_log_xr_gas_bottom_mod_m).getImperial();
    }

    public Integer getOdin_user_log_xr_gas_bottom_mod_ft() {
        return odin_user_log_xr_gas_bottom_mod_ft;
    }

    public void setOdin_user_log_xr_gas_bottom_mod_ft(int odin_user_log_xr_gas_bottom_mod_ft) {
        this.odin_user_log_xr_gas_bottom_mod_ft = odin_user_log_xr_gas_bottom_mod_ft;
    }

    public void setOdin_user_log_xr_gas_bottom_mod_ft_metric_imperial(int odin_user_log_xr_gas_bottom_mod_ft) {
        this.odin_user_log_xr_gas_bottom_mod_ft = odin_user_log_xr_gas_bottom_mod_ft;
        this.odin_user_log_xr_gas_bottom_mod_m = new Distance().initWithImperial(odin_user_log_xr_gas_bottom_mod_ft).getMetric();
    }

    public String getOdin_user_log_xr_gas_deco_1() {
        return odin_user_log_xr_gas_deco_1;
    }

    public void setOdin_user_log_xr_gas_deco_1(String odin_user_log_xr_gas_deco_1) {
        this.odin_user_log_xr_gas_deco_1 = odin_user_log_xr_gas_deco_1;
    }

    public Integer getOdin_user_log_xr_gas_deco_1_mod_m() {
        return odin_user_log_xr_gas_deco_1_mod_m;
    }

    public void setOdin_user_log_xr_gas_deco_1_mod_m(int odin_user_log_xr_gas_deco_1_mod_m) {
        this.odin_user_log_xr_gas_deco_1_mod_m = odin_user_log_xr_gas_deco_1_mod_m;
    }

    public void setOdin_user_log_xr_gas_deco_1_mod_m_metric_imperial(int odin_user_log_xr_gas_deco_1_mod_m) {
        this.odin_user_log_xr_gas_deco_1_mod_m = odin_user_log_xr_gas_deco_1_mod_m;
        this.odin_user_log_xr_gas_deco_1_mod_ft = new Distance().initWithMetric(odin_user_log_xr_gas_deco_1_mod_m).getImperial();
    }

    public Integer getOdin_user_log_xr_gas_deco_1_mod_ft() {
        return odin_user_log_xr_gas_deco_1_mod_ft;
    }

    public void setOdin_user_log_xr_gas_deco_1_mod_ft(int odin_user_log_xr_gas_deco_1_mod_ft) {
        this.odin_user_log_xr_gas_deco_1_mod_ft = odin_user_log_xr_gas_deco_1_mod_ft;
    }

    public void setOdin_user_log_xr_gas_deco_1_mod_ft_metric_imperial(int odin_user_log_xr_gas_deco_1_mod_ft) {
        this.odin_user_log_xr_gas_deco_1_mod_ft = odin_user_log_xr_gas_deco_1_mod_ft;
        this.odin_user_log_xr_gas_deco_1_mod_m = new Distance().initWithImperial(odin_user_log_xr_gas_deco_1_mod_ft).getMetric();
    }

    public String getOdin_user_log_xr_gas_deco_2() {
        return odin_user_log_xr_gas_deco_2;
    }

    public void setOdin_user_log_xr_gas_deco_2(String odin_user_log_xr_gas_deco_2) {
        this.odin_user_log_xr_gas_deco_2 = odin_user_log_xr_gas_deco_2;
    }

    public Integer getOdin_user_log_xr_gas_deco_2_mod_m() {
        return odin_user_log_xr_gas_deco_2_mod_m;
    }

    public void setOdin_user_log_xr_gas_deco_2_mod_m(int odin_user_log_xr_gas_deco_2_mod_m) {
        this.odin_user_log_xr_gas_deco_2_mod_m = odin_user_log_xr_gas_deco_2_mod_m;
    }

    public void setOdin_user_log_xr_gas_deco_2_mod_m_metric_imperial(int odin_user_log_xr_gas_deco_2_mod_m) {
        this.odin_user_log_xr_gas_deco_2_mod_m = odin_user_log_xr_gas_deco_2_mod_m;
        this.odin_user_log_xr_gas_deco_2_mod_ft = new Distance().initWithMetric(odin_user_log_xr_gas_deco_2_mod_m).getImperial();
    }

    public Integer getOdin_user_log_xr_gas_deco_2_mod_ft() {
        return odin_user_log_xr_gas_deco_2_mod_ft;
    }

    public void setOdin_user_log_xr_gas_deco_2_mod_ft(int odin_user_log_xr_gas_deco_2_mod_ft) {
        this.odin_user_log_xr_gas_deco_2_mod_ft = odin_user_log_xr_gas_deco_2_mod_ft;
    }

    public void setOdin_user_log_xr_gas_deco_2_mod_ft_metric_imperial(int odin_user_log_xr_gas_deco_2_mod_ft) {
        this.odin_user_log_xr_gas_deco_2_mod_ft = odin_user_log_xr_gas_deco_2_mod_ft;
        this.odin_user_log_xr_gas_deco_2_mod_m = new Distance().initWithImperial(odin_user_log_xr_gas_deco_2_mod_ft).getMetric();
    }





    /**
     * Besides its own key in JSON, this field is set by the xr_ppo2 category in
     * setLogbookValueSingleForCategory, so it stores a picked logbook id.
     */
    public Integer getOdin_user_log_xr_ppo2_max() {
        return odin_user_log_xr_ppo2_max;
    }

    public void setOdin_user_log_xr_ppo2_max(int odin_user_log_xr_ppo2_max) {
        this.odin_user_log_xr_ppo2_max = odin_user_log_xr_ppo2_max;
    }

    public Integer getOdin_user_log_xr_total_cns_percent() {
        return odin_user_log_xr_total_cns_percent;
    }

    public void setOdin_user_log_xr_total_cns_percent(int odin_user_log_xr_total_cns_percent) {
        this.odin_user_log_xr_total_cns_percent = odin_user_log_xr_total_cns_percent;
    }

    public Integer getOdin_user_log_xr_ccr_scrubber() {
        return odin_user_log_xr_ccr_scrubber;
    }

    public void setOdin_user_log_xr_ccr_scrubber(int odin_user_log_xr_ccr_scrubber) {
        this.odin_user_log_xr_ccr_scrubber = odin_user_log_xr_ccr_scrubber;
    }

    /**
     * The stop setters are plain stores and have no metric_imperial variants.
     */
    public Integer getOdin_user_log_xr_stop_3() {
        return odin_user_log_xr_stop_3;
    }

    public void setOdin_user_log_xr_stop_3(int odin_user_log_xr_stop_3) {
        this.odin_user_log_xr_stop_3 = odin_user_log_xr_stop_3;
    }

    public Integer getOdin_user_log_xr_stop_6() {
        return odin_user_log_xr_stop_6;
    }

    public void setOdin_user_log_xr_stop_6(int odin_user_log_xr_stop_6) {
        this.odin_user_log_xr_stop_6 = odin_user_log_xr_stop_6;
    }

    public Integer getOdin_user_log_xr_stop_9() {
        return odin_user_log_xr_stop_9;
    }

    public void setOdin_user_log_xr_stop_9(int odin_user_log_xr_stop_9) {
        this.odin_user_log_xr_stop_9 = odin_user_log_xr_stop_9;
    }

    public Integer getOdin_user_log_xr_stop_12() {
        return odin_user_log_xr_stop_12;
    }

    public void setOdin_user_log_xr_stop_12(int odin_user_log_xr_stop_12) {
        this.odin_user_log_xr_stop_12 = odin_user_log_xr_stop_12;
    }

    public Integer getOdin_user_log_xr_stop_15() {
        return odin_user_log_xr_stop_15;
    }

    public void setOdin_user_log_xr_stop_15(int odin_user_log_xr_stop_15) {
        this.odin_user_log_xr_stop_15 = odin_user_log_xr_stop_15;
    }

    public Integer getOdin_user_log_xr_stop_18() {
        return odin_user_log_xr_stop_18;
    }

    public void setOdin_user_log_xr_stop_18(int odin_user_log_xr_stop_18) {
        this.odin_user_log_xr_stop_18 = odin_user_log_xr_stop_18;
    }

    public Integer getOdin_user_log_xr_stop_21() {
        return odin_user_log_xr_stop_21;
    }

    public void setOdin_user_log_xr_stop_21(int odin_user_log_xr_stop_21) {
        this.odin_user_log_xr_stop_21 = odin_user_log_xr_stop_21;
    }

    public String getOdin_user_log_frd_suit() {
        return odin_user_log_frd_suit;
    }

    public void setOdin_user_log_frd_suit(String odin_user_log_frd_suit) {
        this.odin_user_log_frd_suit = odin_user_log_frd_suit;
    }

    public Integer getOdin_user_log_frd_weight_kg() {
        return odin_user_log_frd_weight_kg;
    }

    public void setOdin_user_log_frd_weight_kg(int odin_user_log_frd_weight_kg) {
        this.odin_user_log_frd_weight_kg = odin_user_log_frd_weight_kg;
    }

    /**
     * Uses the same Weight conversion as the main weight pair but writes only to the frd fields.
     */
    public void setOdin_user_log_frd_weight_kg_metric_imperial(int odin_user_log_frd_weight_kg) {
        this.odin_user_log_frd_weight_kg = odin_user_log_frd_weight_kg;
        this.odin_user_log_frd_weight_lb = new Weight().initWithMetric(odin_user_log_frd_weight_kg).getImperial();
    }

    public Integer getOdin_user_log_frd_weight_lb() {
        return odin_user_log_frd_weight_lb;
    }

    public void setOdin_user_log_frd_weight_lb(int odin_user_log_frd_weight_lb) {
        this.odin_user_log_frd_weight_lb = odin_user_log_frd_weight_lb;
    }

    public void setOdin_user_log_frd_weight_lb_metric_imperial(int odin_user_log_frd_weight_lb) {
        this.odin_user_log_frd_weight_lb = odin_user_log_frd_weight_lb;
        this.odin_user_log_frd_weight_kg = new Weight().initWithImperial(odin_user_log_frd_weight_lb).getMetric();
    }

    public Integer getOdin_user_log_frd_neutral_m() {
        return odin_user_log_frd_neutral_m;
    }

    public void setOdin_user_log_frd_neutral_m(int odin_user_log_frd_neutral_m) {
        this.odin_user_log_frd_neutral_m = odin_user_log_frd_neutral_m;
    }

    /**
     * The neutral m/ft pair is kept in sync only through these two converting setters.
     */
    public void setOdin_user_log_frd_neutral_m_metric_imperial(int odin_user_log_frd_neutral_m) {
        this.odin_user_log_frd_neutral_m = odin_user_log_frd_neutral_m;
        this.odin_user_log_frd_neutral_ft = new Distance().initWithMetric(odin_user_log_frd_neutral_m).getImperial();
    }


    public Integer getOdin_user_log_frd_neutral_ft() {
        return odin_user_log_frd_neutral_ft;
    }

    public void setOdin_user_log_frd_neutral_ft(int odin_user_log_frd_neutral_ft) {
        this.odin_user_log_frd_neutral_ft = odin_user_log_frd_neutral_ft;
    }

    public void setOdin_user_log_frd_neutral_ft_metric_imperial(int odin_user_log_frd_neutral_ft) {
        this.odin_user_log_frd_neutral_ft = odin_user_log_frd_neutral_ft;
        this.odin_user_log_frd_neutral_m = new Distance().initWithImperial(odin_user_log_frd_neutral_ft).getMetric();
    }

    public Integer getOdin_user_log_frd_divetype_id() {
        return odin_user_log_frd_divetype_id;
    }

    public void setOdin_user_log_frd_divetype_id(int odin_user_log_frd_divetype_id) {
        this.odin_user_log_frd_divetype_id = odin_user_log_frd_divetype_id;
    }

    public Integer getOdin_user_log_frdwater_body_id() {
        return odin_user_log_frdwater_body_id;
    }

    public void setOdin_user_log_frdwater_body_id(int odin_user_log_frdwater_body_id) {
        this.odin_user_log_frdwater_body_id = odin_user_log_frdwater_body_id;
    }

    public Integer getOdin_user_log_frddisc_STA() {
        return odin_user_log_frddisc_STA;
    }

    /**
     * The discipline fields are stored exactly as given; toJson and fromJSON move them unchanged.
     */
    public void setOdin_user_log_frddisc_STA(int odin_user_log_frddisc_STA) {
        this.odin_user_log_frddisc_STA = odin_user_log_frddisc_STA;
    }

    public Integer getOdin_user_log_frddisc_STA_WU() {
        return odin_user_log_frddisc_STA_WU;
    }

    public void setOdin_user_log_frddisc_STA_WU(int odin_user_log_frddisc_STA_WU) {
        this.odin_user_log_frddisc_STA_WU = odin_user_log_frddisc_STA_WU;
    }

    public String getOdin_user_log_frddisc_STA_MAX() {
        return odin_user_log_frddisc_STA_MAX;
    }

    /**
     * Stored as a String, so fromJSON reads it with getItemAsString and toJson writes the text
     * back unchanged.
     */
    public void setOdin_user_log_frddisc_STA_MAX(String odin_user_log_frddisc_STA_MAX) {
        this.odin_user_log_frddisc_STA_MAX = odin_user_log_frddisc_STA_MAX;
    }

    public String getOdin_user_log_frddisc_STA_CT() {
        return odin_user_log_frddisc_STA_CT;
    }

    public void setOdin_user_log_frddisc_STA_CT(String odin_user_log_frddisc_STA_CT) {
        this.odin_user_log_frddisc_STA_CT = odin_user_log_frddisc_STA_CT;
    }

    public Integer getOdin_user_log_frddisc_STATT() {
        return odin_user_log_frddisc_STATT;
    }

    public void setOdin_user_log_frddisc_STATT(int odin_user_log_frddisc_STATT) {
        this.odin_user_log_frddisc_STATT = odin_user_log_frddisc_STATT;
    }

    public Integer getOdin_user_log_frddisc_STATT_RP() {
        return odin_user_log_frddisc_STATT_RP;
    }

    public void setOdin_user_log_frddisc_STATT_RP(int odin_user_log_frddisc_STATT_RP) {
        this.odin_user_log_frddisc_STATT_RP = odin_user_log_frddisc_STATT_RP;
    }

    public String getOdin_user_log_frddisc_STATT_MAX() {
        return odin_user_log_frddisc_STATT_MAX;
    }

    public void setOdin_user_log_frddisc_STATT_MAX(String odin_user_log_frddisc_STATT_MAX) {
        this.odin_user_log_frddisc_STATT_MAX = odin_user_log_frddisc_STATT_MAX;
    }

    public Integer getOdin_user_log_frddisc_WAPN() {
        return odin_user_log_frddisc_WAPN;
    }

    public void setOdin_user_log_frddisc_WAPN(int odin_user_log_frddisc_WAPN) {
        this.odin_user_log_frddisc_WAPN = odin_user_log_frddisc_WAPN;
    }

    public Integer getOdin_user_log_frddisc_WAPN_WU() {
        return odin_user_log_frddisc_WAPN_WU;
    }

    public void setOdin_user_log_frddisc_WAPN_WU(int odin_user_log_frddisc_WAPN_WU) {
        this.odin_user_log_frddisc_WAPN_WU = odin_user_log_frddisc_WAPN_WU;
    }

    public String getOdin_user_log_frddisc_WAPN_MAX() {
        return odin_user_log_frddisc_WAPN_MAX;
    }

    public void setOdin_user_log_frddisc_WAPN_MAX(String odin_user_log_frddisc_WAPN_MAX) {
        this.odin_user_log_frddisc_WAPN_MAX = odin_user_log_frddisc_WAPN_MAX;
    }

    public Integer getOdin_user_log_frddisc_DNF() {
        return odin_user_log_frddisc_DNF;
    }

    public void setOdin_user_log_frddisc_DNF(int odin_user_log_frddisc_DNF) {
        this.odin_user_log_frddisc_DNF = odin_user_log_frddisc_DNF;
    }

    public Integer getOdin_user_log_frddisc_DNF_WU() {
        return odin_user_log_frddisc_DNF_WU;
    }

    public void setOdin_user_log_frddisc_DNF_WU(int odin_user_log_frddisc_DNF_WU) {
        this.odin_user_log_frddisc_DNF_WU = odin_user_log_frddisc_DNF_WU;
    }

    public Integer getOdin_user_log_frddisc_DNF_MAX_m() {
        return odin_user_log_frddisc_DNF_MAX_m;
    }

    public void setOdin_user_log_frddisc_DNF_MAX_m(int odin_user_log_frddisc_DNF_MAX_m) {
        this.odin_user_log_frddisc_DNF_MAX_m = odin_user_log_frddisc_DNF_MAX_m;
    }

    /**
     * Each frddisc _MAX distance has converting setters in both directions built on Distance, like
     * the other distance pairs.
     */
    public void setOdin_user_log_frddisc_DNF_MAX_m_metric_imperial(int odin_user_log_frddisc_DNF_MAX_m) {
        this.odin_user_log_frddisc_DNF_MAX_m = odin_user_log_frddisc_DNF_MAX_m;
        this.odin_user_log_frddisc_DNF_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_DNF_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_DNF_MAX_ft() {
        return odin_user_log_frddisc_DNF_MAX_ft;
    }

    public void setOdin_user_log_frddisc_DNF_MAX_ft(int odin_user_log_frddisc_DNF_MAX_ft) {
        this.odin_user_log_frddisc_DNF_MAX_ft = odin_user_log_frddisc_DNF_MAX_ft;
    }

    public void setOdin_user_log_frddisc_DNF_MAX_ft_metric_imperial(int odin_user_log_frddisc_DNF_MAX_ft) {
        this.odin_user_log_frddisc_DNF_MAX_ft = odin_user_log_frddisc_DNF_MAX_ft;
        this.odin_user_log_frddisc_DNF_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_DNF_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_DYN() {
        return odin_user_log_frddisc_DYN;
    }

    public void setOdin_user_log_frddisc_DYN(int odin_user_log_frddisc_DYN) {
        this.odin_user_log_frddisc_DYN = odin_user_log_frddisc_DYN;
    }

    public Integer getOdin_user_log_frddisc_DYN_WU() {
        return odin_user_log_frddisc_DYN_WU;
    }

    public void setOdin_user_log_frddisc_DYN_WU(int odin_user_log_frddisc_DYN_WU) {
        this.odin_user_log_frddisc_DYN_WU = odin_user_log_frddisc_DYN_WU;
    }

    public Integer getOdin_user_log_frddisc_DYN_MAX_m() {
        return odin_user_log_frddisc_DYN_MAX_m;
    }

    public void setOdin_user_log_frddisc_DYN_MAX_m(int odin_user_log_frddisc_DYN_MAX_m) {
        this.odin_user_log_frddisc_DYN_MAX_m = odin_user_log_frddisc_DYN_MAX_m;
    }

    public void setOdin_user_log_frddisc_DYN_MAX_m_metric_imperial(int odin_user_log_frddisc_DYN_MAX_m) {
        this.odin_user_log_frddisc_DYN_MAX_m = odin_user_log_frddisc_DYN_MAX_m;
        this.odin_user_log_frddisc_DYN_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_DYN_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_DYN_MAX_ft() {
        return odin_user_log_frddisc_DYN_MAX_ft;
    }

    public void setOdin_user_log_frddisc_DYN_MAX_ft(int odin_user_log_frddisc_DYN_MAX_ft) {
        this.odin_user_log_frddisc_DYN_MAX_ft = odin_user_log_frddisc_DYN_MAX_ft;
    }

    public void setOdin_user_log_frddisc_DYN_MAX_ft_metric_imperial(int odin_user_log_frddisc_DYN_MAX_ft) {
        this.odin_user_log_frddisc_DYN_MAX_ft = odin_user_log_frddisc_DYN_MAX_ft;
        this.odin_user_log_frddisc_DYN_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_DYN_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_DYNTT() {
        return odin_user_log_frddisc_DYNTT;
    }

    public void setOdin_user_log_frddisc_DYNTT(int odin_user_log_frddisc_DYNTT) {
        this.odin_user_log_frddisc_DYNTT = odin_user_log_frddisc_DYNTT;
    }

    public Integer getOdin_user_log_frddisc_DYNTT_RP() {
        return odin_user_log_frddisc_DYNTT_RP;
    }

    public void setOdin_user_log_frddisc_DYNTT_RP(int odin_user_log_frddisc_DYNTT_RP) {
        this.odin_user_log_frddisc_DYNTT_RP = odin_user_log_frddisc_DYNTT_RP;
    }

    public Integer getOdin_user_log_frddisc_DYNTT_MAX_m() {
        return odin_user_log_frddisc_DYNTT_MAX_m;
    }

    public void setOdin_user_log_frddisc_DYNTT_MAX_m(int odin_user_log_frddisc_DYNTT_MAX_m) {
        this.odin_user_log_frddisc_DYNTT_MAX_m = odin_user_log_frddisc_DYNTT_MAX_m;
    }

    public void setOdin_user_log_frddisc_DYNTT_MAX_m_metric_imperial(int odin_user_log_frddisc_DYNTT_MAX_m) {
        this.odin_user_log_frddisc_DYNTT_MAX_m = odin_user_log_frddisc_DYNTT_MAX_m;
        this.odin_user_log_frddisc_DYNTT_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_DYNTT_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_DYNTT_MAX_ft() {
        return odin_user_log_frddisc_DYNTT_MAX_ft;
    }

    public void setOdin_user_log_frddisc_DYNTT_MAX_ft(int odin_user_log_frddisc_DYNTT_MAX_ft) {
        this.odin_user_log_frddisc_DYNTT_MAX_ft = odin_user_log_frddisc_DYNTT_MAX_ft;
    }

    public void setOdin_user_log_frddisc_DYNTT_MAX_ft_metric_imperial(int odin_user_log_frddisc_DYNTT_MAX_ft) {
        this.odin_user_log_frddisc_DYNTT_MAX_ft = odin_user_log_frddisc_DYNTT_MAX_ft;
        this.odin_user_log_frddisc_DYNTT_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_DYNTT_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_FIM() {
        return odin_user_log_frddisc_FIM;
    }

    public void setOdin_user_log_frddisc_FIM(int odin_user_log_frddisc_FIM) {
        this.odin_user_log_frddisc_FIM = odin_user_log_frddisc_FIM;
    }

    public Integer getOdin_user_log_frddisc_FIM_WU() {
        return odin_user_log_frddisc_FIM_WU;
    }

    public void setOdin_user_log_frddisc_FIM_WU(int odin_user_log_frddisc_FIM_WU) {
        this.odin_user_log_frddisc_FIM_WU = odin_user_log_frddisc_FIM_WU;
    }

    public Integer getOdin_user_log_frddisc_FIM_MAX_m() {
        return odin_user_log_frddisc_FIM_MAX_m;
    }

    public void setOdin_user_log_frddisc_FIM_MAX_m(int odin_user_log_frddisc_FIM_MAX_m) {
        this.odin_user_log_frddisc_FIM_MAX_m = odin_user_log_frddisc_FIM_MAX_m;
    }

    public void setOdin_user_log_frddisc_FIM_MAX_m_metric_imperial(int odin_user_log_frddisc_FIM_MAX_m) {
        this.odin_user_log_frddisc_FIM_MAX_m = odin_user_log_frddisc_FIM_MAX_m;
        this.odin_user_log_frddisc_FIM_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_FIM_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_FIM_MAX_ft() {
        return odin_user_log_frddisc_FIM_MAX_ft;
    }

    public void setOdin_user_log_frddisc_FIM_MAX_ft(int odin_user_log_frddisc_FIM_MAX_ft) {
        this.odin_user_log_frddisc_FIM_MAX_ft = odin_user_log_frddisc_FIM_MAX_ft;
    }

    public void setOdin_user_log_frddisc_FIM_MAX_ft_metric_imperial(int odin_user_log_frddisc_FIM_MAX_ft) {
        this.odin_user_log_frddisc_FIM_MAX_ft = odin_user_log_frddisc_FIM_MAX_ft;
        this.odin_user_log_frddisc_FIM_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_FIM_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_FIM_TIME() {
        return odin_user_log_frddisc_FIM_TIME;
    }

    /**
     * Stored as a count of seconds. toJson turns it into text with Util.getTimeStringForSeconds,
     * and fromJSON reverses that with Util.getSecondsFromTimeString.
     */
    public void setOdin_user_log_frddisc_FIM_TIME(int odin_user_log_frddisc_FIM_TIME) {
        this.odin_user_log_frddisc_FIM_TIME = odin_user_log_frddisc_FIM_TIME;
    }

    public Integer getOdin_user_log_frddisc_CWT() {
        return odin_user_log_frddisc_CWT;
    }

    public void setOdin_user_log_frddisc_CWT(int odin_user_log_frddisc_CWT) {
        this.odin_user_log_frddisc_CWT = odin_user_log_frddisc_CWT;
    }

    public Integer getOdin_user_log_frddisc_CWT_WU() {
        return odin_user_log_frddisc_CWT_WU;
    }

    public void setOdin_user_log_frddisc_CWT_WU(int odin_user_log_frddisc_CWT_WU) {
        this.odin_user_log_frddisc_CWT_WU = odin_user_log_frddisc_CWT_WU;
    }

    public Integer getOdin_user_log_frddisc_CWT_MAX_m() {
        return odin_user_log_frddisc_CWT_MAX_m;
    }

    public void setOdin_user_log_frddisc_CWT_MAX_m(int odin_user_log_frddisc_CWT_MAX_m) {
        this.odin_user_log_frddisc_CWT_MAX_m = odin_user_log_frddisc_CWT_MAX_m;
    }

    public void setOdin_user_log_frddisc_CWT_MAX_m_metric_imperial(int odin_user_log_frddisc_CWT_MAX_m) {
        this.odin_user_log_frddisc_CWT_MAX_m = odin_user_log_frddisc_CWT_MAX_m;
        this.odin_user_log_frddisc_CWT_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_CWT_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_CWT_MAX_ft() {
        return odin_user_log_frddisc_CWT_MAX_ft;
    }

    public void setOdin_user_log_frddisc_CWT_MAX_ft(int odin_user_log_frddisc_CWT_MAX_ft) {
        this.odin_user_log_frddisc_CWT_MAX_ft = odin_user_log_frddisc_CWT_MAX_ft;
    }

    public void setOdin_user_log_frddisc_CWT_MAX_ft_metric_imperial(int odin_user_log_frddisc_CWT_MAX_ft) {
        this.odin_user_log_frddisc_CWT_MAX_ft = odin_user_log_frddisc_CWT_MAX_ft;
        this.odin_user_log_frddisc_CWT_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_CWT_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_CWT_TIME() {
        return odin_user_log_frddisc_CWT_TIME;
    }

    /**
     * Same seconds-to-text conversion on send and on load as FIM_TIME.
     */
    public void setOdin_user_log_frddisc_CWT_TIME(int odin_user_log_frddisc_CWT_TIME) {
        this.odin_user_log_frddisc_CWT_TIME = odin_user_log_frddisc_CWT_TIME;
    }

    public Integer getOdin_user_log_frddisc_CNF() {
        return odin_user_log_frddisc_CNF;
    }

    public void setOdin_user_log_frddisc_CNF(int odin_user_log_frddisc_CNF) {
        this.odin_user_log_frddisc_CNF = odin_user_log_frddisc_CNF;
    }

    public Integer getOdin_user_log_frddisc_CNF_WU() {
        return odin_user_log_frddisc_CNF_WU;
    }

    public void setOdin_user_log_frddisc_CNF_WU(int odin_user_log_frddisc_CNF_WU) {
        this.odin_user_log_frddisc_CNF_WU = odin_user_log_frddisc_CNF_WU;
    }

    public Integer getOdin_user_log_frddisc_CNF_MAX_m() {
        return odin_user_log_frddisc_CNF_MAX_m;
    }

    public void setOdin_user_log_frddisc_CNF_MAX_m(int odin_user_log_frddisc_CNF_MAX_m) {
        this.odin_user_log_frddisc_CNF_MAX_m = odin_user_log_frddisc_CNF_MAX_m;
    }

    public void setOdin_user_log_frddisc_CNF_MAX_m_metric_imperial(int odin_user_log_frddisc_CNF_MAX_m) {
        this.odin_user_log_frddisc_CNF_MAX_m = odin_user_log_frddisc_CNF_MAX_m;
        this.odin_user_log_frddisc_CNF_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_CNF_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_CNF_MAX_ft() {
        return odin_user_log_frddisc_CNF_MAX_ft;
    }

    public void setOdin_user_log_frddisc_CNF_MAX_ft(int odin_user_log_frddisc_CNF_MAX_ft) {
        this.odin_user_log_frddisc_CNF_MAX_ft = odin_user_log_frddisc_CNF_MAX_ft;
    }

    public void setOdin_user_log_frddisc_CNF_MAX_ft_metric_imperial(int odin_user_log_frddisc_CNF_MAX_ft) {
        this.odin_user_log_frddisc_CNF_MAX_ft = odin_user_log_frddisc_CNF_MAX_ft;
        this.odin_user_log_frddisc_CNF_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_CNF_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_CNF_TIME() {
        return odin_user_log_frddisc_CNF_TIME;
    }

    public void setOdin_user_log_frddisc_CNF_TIME(int odin_user_log_frddisc_CNF_TIME) {
        this.odin_user_log_frddisc_CNF_TIME = odin_user_log_frddisc_CNF_TIME;
    }

    public Integer getOdin_user_log_frddisc_VWT() {
        return odin_user_log_frddisc_VWT;
    }

    public void setOdin_user_log_frddisc_VWT(int odin_user_log_frddisc_VWT) {
        this.odin_user_log_frddisc_VWT = odin_user_log_frddisc_VWT;
    }

    public Integer getOdin_user_log_frddisc_VWT_WU() {
        return odin_user_log_frddisc_VWT_WU;
    }

    public void setOdin_user_log_frddisc_VWT_WU(int odin_user_log_frddisc_VWT_WU) {
        this.odin_user_log_frddisc_VWT_WU = odin_user_log_frddisc_VWT_WU;
    }

    public Integer getOdin_user_log_frddisc_VWT_MAX_m() {
        return odin_user_log_frddisc_VWT_MAX_m;
    }

    public void setOdin_user_log_frddisc_VWT_MAX_m(int odin_user_log_frddisc_VWT_MAX_m) {
        this.odin_user_log_frddisc_VWT_MAX_m = odin_user_log_frddisc_VWT_MAX_m;
    }

    public void setOdin_user_log_frddisc_VWT_MAX_m_metric_imperial(int odin_user_log_frddisc_VWT_MAX_m) {
        this.odin_user_log_frddisc_VWT_MAX_m = odin_user_log_frddisc_VWT_MAX_m;
        this.odin_user_log_frddisc_VWT_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_VWT_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_VWT_MAX_ft() {
        return odin_user_log_frddisc_VWT_MAX_ft;
    }

    public void setOdin_user_log_frddisc_VWT_MAX_ft(int odin_user_log_frddisc_VWT_MAX_ft) {
        this.odin_user_log_frddisc_VWT_MAX_ft = odin_user_log_frddisc_VWT_MAX_ft;
    }

    public void setOdin_user_log_frddisc_VWT_MAX_ft_metric_imperial(int odin_user_log_frddisc_VWT_MAX_ft) {
        this.odin_user_log_frddisc_VWT_MAX_ft = odin_user_log_frddisc_VWT_MAX_ft;
        this.odin_user_log_frddisc_VWT_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_VWT_MAX_ft).getMetric();
    }

    public Integer getOdin_user_log_frddisc_VWT_TIME() {
        return odin_user_log_frddisc_VWT_TIME;
    }

    public void setOdin_user_log_frddisc_VWT_TIME(int odin_user_log_frddisc_VWT_TIME) {
        this.odin_user_log_frddisc_VWT_TIME = odin_user_log_frddisc_VWT_TIME;
    }

    public Integer getOdin_user_log_frddisc_FRC() {
        return odin_user_log_frddisc_FRC;
    }

    public void setOdin_user_log_frddisc_FRC(int odin_user_log_frddisc_FRC) {
        this.odin_user_log_frddisc_FRC = odin_user_log_frddisc_FRC;
    }

    public Integer getOdin_user_log_frddisc_FRC_RP() {
        return odin_user_log_frddisc_FRC_RP;
    }

    public void setOdin_user_log_frddisc_FRC_RP(int odin_user_log_frddisc_FRC_RP) {
        this.odin_user_log_frddisc_FRC_RP = odin_user_log_frddisc_FRC_RP;
    }

    public Integer getOdin_user_log_frddisc_FRC_MAX_m() {
        return odin_user_log_frddisc_FRC_MAX_m;
    }

    public void setOdin_user_log_frddisc_FRC_MAX_m(int odin_user_log_frddisc_FRC_MAX_m) {
        this.odin_user_log_frddisc_FRC_MAX_m = odin_user_log_frddisc_FRC_MAX_m;
    }

    /**
     * This is the last _MAX pair. Only the _m and _ft sides exist for FRC, with no TIME field.
     */
    public void setOdin_user_log_frddisc_FRC_MAX_m_metric_imperial(int odin_user_log_frddisc_FRC_MAX_m) {
        this.odin_user_log_frddisc_FRC_MAX_m = odin_user_log_frddisc_FRC_MAX_m;
        this.odin_user_log_frddisc_FRC_MAX_ft = new Distance().initWithMetric(odin_user_log_frddisc_FRC_MAX_m).getImperial();
    }

    public Integer getOdin_user_log_frddisc_FRC_MAX_ft() {
        return odin_user_log_frddisc_FRC_MAX_ft;
    }

    public void setOdin_user_log_frddisc_FRC_MAX_ft(int odin_user_log_frddisc_FRC_MAX_ft) {
        this.odin_user_log_frddisc_FRC_MAX_ft = odin_user_log_frddisc_FRC_MAX_ft;
    }

    public void setOdin_user_log_frddisc_FRC_MAX_ft_metric_imperial(int odin_user_log_frddisc_FRC_MAX_ft) {
        this.odin_user_log_frddisc_FRC_MAX_ft = odin_user_log_frddisc_FRC_MAX_ft;
        this.odin_user_log_frddisc_FRC_MAX_m = new Distance().initWithImperial(odin_user_log_frddisc_FRC_MAX_ft).getMetric();
    }

    public String getOdin_user_log_frd_NOTES() {
        return odin_user_log_frd_NOTES;
    }

    public void setOdin_user_log_frd_NOTES(String odin_user_log_frd_NOTES) {
        this.odin_user_log_frd_NOTES = odin_user_log_frd_NOTES;
    }

    public Integer getDiveCenterConfirmed() {
        return diveCenterConfirmed;
    }

    /**
     * Takes an int although the field is boxed. fromJSON passes the Integer from JSONHelper, which
     * is unboxed at the call.
     */
    public void setDiveCenterConfirmed(int diveCenterConfirmed) {
        this.diveCenterConfirmed = diveCenterConfirmed;
    }

    public String getConfirmationDiveCenterId() {
        return confirmationDiveCenterId;
    }

    /**
     * toJson sends this value under two keys, odin_user_log_confirmation_divecenter_id and
     * odin_user_log_divecenter_confirmed_id; fromJSON reads only the second.
     */
    public void setConfirmationDiveCenterId(String confirmationDiveCenterID) {
        this.confirmationDiveCenterId = confirmationDiveCenterID;
    }

    public String getOdin_user_log_divecenter_confirmed_name() {
        return odin_user_log_divecenter_confirmed_name;
    }

    public void setOdin_user_log_divecenter_confirmed_name(String odin_user_log_divecenter_confirmed_name) {
        this.odin_user_log_divecenter_confirmed_name = odin_user_log_divecenter_confirmed_name;
    }


    public String getOdin_user_log_leader_confirmed_id() {
        return odin_user_log_leader_confirmed_id;
    }

    public void setOdin_user_log_leader_confirmed_id(String odin_user_log_leader_confirmed_id) {
        this.odin_user_log_leader_confirmed_id = odin_user_log_leader_confirmed_id;
    }

    public String getOdin_user_log_leader_confirmed_name() {
        return odin_user_log_leader_confirmed_name;
    }

    public void setOdin_user_log_leader_confirmed_name(String odin_user_log_leader_confirmed_name) {
        this.odin_user_log_leader_confirmed_name = odin_user_log_leader_confirmed_name;
    }

    /**
     * Prefers the server id, then the temp id, then the local id. For example, server null, temp
     * 308641 and local 5 give 308641.
     */
    public Long getBestAvailableId() {
        return mServerId != null ? mServerId : mTempId != null ? mTempId : mId;
    }


    /**
     * Routes one picked logbook entry into the field for its category, storing its id narrowed
     * with intValue. A category that no case names is ignored and changes nothing.
     */
    public void setLogbookValueSingleForCategory(String category, LogbookVar logbookVar) {
        // Logs under the tag "DIVE" before the switch, so calls with unknown categories also show
        // up in the log.
        Log.d("DIVE", "setLogbookValueForCategory " + category);
        switch (category) {
            case "surface":
                this.setOdin_user_log_var_surface_id(logbookVar.getId().intValue());
                break;
            case "water_body":
                this.setOdin_user_log_var_water_body_id(logbookVar.getId().intValue());
                break;
            case "entry":
                this.setOdin_user_log_var_entry_id(logbookVar.getId().intValue());
                break;
            case "divetype":
                this.setOdin_user_log_var_divetype_id(logbookVar.getId().intValue());
                break;
            case "tanktype":
                this.setOdin_user_log_var_tanktype_id(logbookVar.getId().intValue());
                break;
            case "current":
                this.setOdin_user_log_var_current_id(logbookVar.getId().intValue());
                break;
            case "watertype":
                this.setOdin_user_log_var_watertype_id(logbookVar.getId().intValue());
                break;
            case "weather":
                this.setOdin_user_log_var_weather_id(logbookVar.getId().intValue());
                break;

            case "xr_divetype":
                this.setOdin_user_log_xr_divetype_id(logbookVar.getId().intValue());
                break;

            case "frd_divetype":
                this.setOdin_user_log_frd_divetype_id(logbookVar.getId().intValue());
                break;

            case "frd_water_body":
                this.setOdin_user_log_frdwater_body_id(logbookVar.getId().intValue());
                break;

            // This category fills the ppo2 max field with the picked entry's id rather than a
            // measured value.
            case "xr_ppo2":
                this.setOdin_user_log_xr_ppo2_max(logbookVar.getId().intValue());
                break;
        }
    }

    /**
     * Only the specialdive category is handled here. Any other category falls out of the switch
     * and leaves the dive unchanged.
     */
    public void setLogbookValueMultipleForCategory(String category, ArrayList<LogbookVar> logbookVars) {
        switch (category) {
            case "specialdive":
                String concatenatedSelectedItems = "";
                boolean first = true;
                for (LogbookVar logbookVar : logbookVars) {
                    if (!first) {
                        // A comma goes before every id except the first, so ids 3, 7 and 12 become
                        // "3,7,12", and an empty list leaves "".
                        concatenatedSelectedItems += ",";
                    }
                    concatenatedSelectedItems += logbookVar.getId().toString();
                    first = false;

                }
                // Replaces the whole previous selection rather than adding to it.
                this.setOdin_user_log_var_specialdive_id(concatenatedSelectedItems);
                break;
        }
    }


    /**
     * Reverse of setLogbookValueSingleForCategory. The value 0 is read as nothing picked and
     * returned as null; any other stored id is widened to Long, so a stored 4 comes back as 4L.
     */
    public Long getLogbookValueSingleForCategory(String category) {
        Long id;
        switch (category) {
            case "surface":
                // The getter autoboxes an int, so the comparison with 0 always has a value to
                // check and never meets a null.
                id = this.getOdin_user_log_var_surface_id() != 0 ? (long) this.getOdin_user_log_var_surface_id() : null;
                break;
            case "water_body":
                id = this.getOdin_user_log_var_water_body_id() != 0 ? (long) this.getOdin_user_log_var_water_body_id() : null;
                break;
            case "entry":
                id = this.getOdin_user_log_var_entry_id() != 0 ? (long) this.getOdin_user_log_var_entry_id() : null;
                break;
            case "divetype":
                id = this.getOdin_user_log_var_divetype_id() != 0 ? (long) this.getOdin_user_log_var_divetype_id() : null;
                break;
            case "tanktype":
                id = this.getOdin_user_log_var_tanktype_id() != 0 ? (long) this.getOdin_user_log_var_tanktype_id() : null;
                break;
            case "current":
                id = this.getOdin_user_log_var_current_id() != 0 ? (long) this.getOdin_user_log_var_current_id() : null;
                break;
            case "watertype":
                id = this.getOdin_user_log_var_watertype_id() != 0 ? (long) this.getOdin_user_log_var_watertype_id() : null;
                break;
            case "weather":
                id = this.getOdin_user_log_var_weather_id() != 0 ? (long) this.getOdin_user_log_var_weather_id() : null;
                break;

            case "xr_divetype":
                id = this.getOdin_user_log_xr_divetype_id() != 0 ? (long) this.getOdin_user_log_xr_divetype_id() : null;
                break;

            case "frd_divetype":
                id = this.getOdin_user_log_frd_divetype_id() != 0 ? (long) this.getOdin_user_log_frd_divetype_id() : null;
                break;

            case "frd_water_body":
                id = this.getOdin_user_log_frdwater_body_id() != 0 ? (long) this.getOdin_user_log_frdwater_body_id() : null;
                break;

            case "xr_ppo2":
                id = this.getOdin_user_log_xr_ppo2_max() != 0 ? (long) this.getOdin_user_log_xr_ppo2_max() : null;
                break;

            // Unknown categories return null, the same as an unset one, so callers cannot tell the
            // two apart.
            default:
                id = null;
                break;
        }

        return id;
    }


    /**
     * Returns the stored comma-joined string for specialdive and "" for any other category. It
     * does not split the string into ids.
     */
    public String getLogbookValueMultipleForCategory(String category) {
        String ids;
        switch (category) {
            case "specialdive":
                ids = this.getOdin_user_log_var_specialdive_id();
                break;
            default:
                ids = "";
                break;
        }

        return ids;
    }


    @Override
    public String toString() {
        // Lists mServerId, mTempId and mDiveNumber twice and prints the signature bytes through
        // Arrays.toString. Most measurement fields are left out.
        return "Dive{" +
                "mId=" + mId +
                ", mDiveNumber=" + mDiveNumber +
                ", mServerId=" + mServerId +
                ", mTempId=" + mTempId +
                ", mBuddy=" + mBuddy +
                ", diveTypeId=" + odin_user_log_var_divetype_id +
                ", odin_user_log_var_tanktype_id=" + odin_user_log_var_tanktype_id +
                ", eanPercent=" + odin_user_log_ean +
                ", diveCenterConfirmed=" + diveCenterConfirmed +
                ", confirmationDiveCenterID=" + this.getConfirmationDiveCenterId() +
                ", odin_user_log_divecenter_confirmed_name=" + this.getOdin_user_log_divecenter_confirmed_name() +
                ", odin_user_log_leader_confirmed_id=" + this.getOdin_user_log_leader_confirmed_id() +
                ", odin_user_log_leader_confirmed_name=" + this.getOdin_user_log_leader_confirmed_name() +
                ", mServerId=" + mServerId +
                ", mTempId=" + mTempId +
                ", mDateCreated=" + mDateCreated +
                ", mLastUpdated=" + mLastUpdated +
                ", mDateDive=" + mDateDive +
                ", mSpot=" + mSpot +
                ", mDepth=" + odin_user_log_depth_m +
                ", mDepthFT=" + odin_user_log_depth_ft +
                ", mDuration=" + mDuration +
                ", mScore=" + mScore +
                ", mNote='" + mNote + '\'' +
                ", mSignature=" + Arrays.toString(mSignature) +
                ", mDiveType=" + mDiveType +
                ", mDiveNumber=" + mDiveNumber +
                '}';
    }

    // JSON

    public JSONObject toJson(Activity activity, boolean isCopy) throws JSONException {
        // Three formatters built per call with the default locale: date alone, time alone, and
        // date plus time for the created and changed stamps.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        JSONObject jo = new JSONObject();

        // With no server id, a server id of 0, or a copy, the JSON gets a fresh newTempId() value,
        // not the stored mTempId. Two calls therefore give different temp_id values.
        if (getServerId() == null || getServerId() == 0 || isCopy) {
            jo.put("temp_id", newTempId());
        } else {
            // A dive that is already on the server sends its id and an empty temp_id string.
            jo.put("odin_user_log_id", getServerId());
            jo.put("temp_id", "");
        }

        // The dive date is split into separate date and time keys using the two formatters above.
        jo.put("odin_user_log_date", getDateDive() != null ? dateFormat.format(getDateDive()) : null);
        jo.put("odin_user_log_entry_time", getDateDive() != null ? timeFormat.format(getDateDive()) : null);
        jo.put("odin_user_log_crdate", getDateCreated() != null ? dateTimeFormat.format(getDateCreated()) : null);
        jo.put("odin_user_log_comment", getNote() != null ? getNote() : "");
        // The rating is sent as an int when present and as an empty string when null, so the key's
        // JSON type varies.
        jo.put("odin_user_log_rating", getScore() != null ? getScore().intValue() : "");
        jo.put("odin_user_log_dive_type", getDiveType() != null ? getDiveType().intValue() : 1);
        // A missing spot is sent as -1.
        jo.put("odin_user_log_dive_sites_id", getSpot() != null ? getSpot() : -1);
        // A dive number that is null or 0 is sent as 1.
        jo.put("odin_user_log_nr", getDiveNumber() != null && getDiveNumber() != 0 ? getDiveNumber() : 1);
        // In org.json, putting null removes the key, so a null duration leaves
        // odin_user_log_divetime out entirely.
        jo.put("odin_user_log_divetime", getDuration() != null ? getDuration() : null);

        jo.put("odin_user_log_last_changed", getLastUpdated() != null ? dateTimeFormat.format(getLastUpdated()) : null);

        JSONArray ja = new JSONArray();
        // Opened and closed inside this call, so toJson touches the database each time it runs.
        DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(activity);
        d2bds.open();
        ArrayList<DiveToBuddy> divebuddies;
        // The buddy rows are looked up by temp id only when the server id is null; a server id of
        // 0 is used as the key.
        if (getServerId() == null) {
            divebuddies = d2bds.getById(this.getTempId());

        } else {
            divebuddies = d2bds.getById(this.getServerId());
        }
        d2bds.close();

        // Each buddy row adds its getBId value to the array. No rows produce an empty array, which
        // is still written.
        for (DiveToBuddy diveToBuddy : divebuddies) {
            ja.put(diveToBuddy.getBId());
        }
        jo.put("odin_user_log_buddy_ids", ja);
        // The deleted flag and the confirmation fields go out for every dive type, before the
        // type-specific groups.
        jo.put("odin_user_log_deleted", this.getIsDeleted());
        jo.put("odin_user_log_divecenter_confirmed", this.getDiveCenterConfirmed());
        // Sent under this key here and again under odin_user_log_divecenter_confirmed_id further
        // down.
        jo.put("odin_user_log_confirmation_divecenter_id", this.getConfirmationDiveCenterId());


        // Dive type
        if (this.getDiveType() != null && (this.getDiveType() == 0 || this.getDiveType() == 1 || this.getDiveType() == 2 || this.getDiveType() == 3)) {
            // Types 0 to 3 share these environment and unit-pair fields; types 6 and 7 and any
            // other type skip them.
            jo.put("odin_user_log_var_water_body_id", this.getOdin_user_log_var_water_body_id());
            jo.put("odin_user_log_var_watertype_id", this.getOdin_user_log_var_watertype_id());
            jo.put("odin_user_log_var_entry_id", this.getOdin_user_log_var_entry_id());
            jo.put("odin_user_log_var_current_id", this.getOdin_user_log_var_current_id());
            jo.put("odin_user_log_var_surface_id", this.getOdin_user_log_var_surface_id());
            jo.put("odin_user_log_var_weather_id", this.getOdin_user_log_var_weather_id());
            jo.put("odin_user_log_var_tanktype_id", this.getOdin_user_log_var_tanktype_id());
            jo.put("odin_user_log_depth_ft", this.getOdin_user_log_depth_ft());
            jo.put("odin_user_log_depth_m", this.getOdin_user_log_depth_m());
            jo.put("odin_user_log_watertemp_c", this.getOdin_user_log_watertemp_c());
            jo.put("odin_user_log_watertemp_f", this.getOdin_user_log_watertemp_f());
            jo.put("odin_user_log_airtemp_c", this.getOdin_user_log_airtemp_c());
            jo.put("odin_user_log_airtemp_f", this.getOdin_user_log_airtemp_f());
            jo.put("odin_user_log_vis_m", this.getOdin_user_log_vis_m());
            jo.put("odin_user_log_vis_ft", this.getOdin_user_log_vis_ft());
            jo.put("odin_user_log_weight_kg", this.getOdin_user_log_weight_kg());
            jo.put("odin_user_log_weight_lb", this.getOdin_user_log_weight_lb());
        }


        // Only types 0 and 1 carry tank, ean, special-dive, pressure and AMV data.
        if (this.getDiveType() != null && (this.getDiveType() == 0 || this.getDiveType() == 1)) {
            jo.put("odin_user_log_tank_vol_l", this.getOdin_user_log_tank_vol_l());
            jo.put("odin_user_log_tank_vol_cuft", this.getOdin_user_log_tank_vol_cuft());
            jo.put("odin_user_log_ean", this.getOdin_user_log_ean());
            jo.put("odin_user_log_ean_percent", this.getOdin_user_log_ean_percent());
            jo.put("odin_user_log_var_divetype_id", this.getOdin_user_log_var_divetype_id());
            jo.put("odin_user_log_var_specialdive_id", this.getOdin_user_log_var_specialdive_id());
            jo.put("odin_user_log_pressure_start_bar", this.getOdin_user_log_pressure_start_bar());
            jo.put("odin_user_log_pressure_end_bar", this.getOdin_user_log_pressure_end_bar());
            jo.put("odin_user_log_pressure_start_psi", this.getOdin_user_log_pressure_start_psi());
            jo.put("odin_user_log_pressure_end_psi", this.getOdin_user_log_pressure_end_psi());
            // getOdin_user_log_amv_l autoboxes an int, so the null branch never applies and the
            // value is always put.
            jo.put("odin_user_log_amv_l", this.getOdin_user_log_amv_l() != null ? this.getOdin_user_log_amv_l() : null);
            jo.put("odin_user_log_amv_psi", this.getOdin_user_log_amv_psi());
        }

        // Types 2 and 3 carry the xr fields. Type 1 and types 4 and 5 do not.
        if (this.getDiveType() != null && (this.getDiveType() == 2 || this.getDiveType() == 3)) {
            jo.put("odin_user_log_xr_divetype_id", this.getOdin_user_log_xr_divetype_id());
            jo.put("odin_user_log_xr_gas_bottom", this.getOdin_user_log_xr_gas_bottom());
            jo.put("odin_user_log_xr_gas_bottom_mod_m", this.getOdin_user_log_xr_gas_bottom_mod_m());
            jo.put("odin_user_log_xr_gas_bottom_mod_ft", this.getOdin_user_log_xr_gas_bottom_mod_ft());
            jo.put("odin_user_log_xr_gas_deco_1", this.getOdin_user_log_xr_gas_deco_1());
            jo.put("odin_user_log_xr_gas_deco_1_mod_m", this.getOdin_user_log_xr_gas_deco_1_mod_m());
            jo.put("odin_user_log_xr_gas_deco_1_mod_ft", this.getOdin_user_log_xr_gas_deco_1_mod_ft());
            jo.put("odin_user_log_xr_gas_deco_2", this.getOdin_user_log_xr_gas_deco_2());
            jo.put("odin_user_log_xr_gas_deco_2_mod_m", this.getOdin_user_log_xr_gas_deco_2_mod_m());
            jo.put("odin_user_log_xr_gas_deco_2_mod_ft", this.getOdin_user_log_xr_gas_deco_2_mod_ft());
            jo.put("odin_user_log_xr_ppo2_max", this.getOdin_user_log_xr_ppo2_max());
            jo.put("odin_user_log_xr_total_cns_percent", this.getOdin_user_log_xr_total_cns_percent());
            jo.put("odin_user_log_xr_ccr_scrubber", this.getOdin_user_log_xr_ccr_scrubber());
            jo.put("odin_user_log_xr_stop_3", this.getOdin_user_log_xr_stop_3());
            jo.put("odin_user_log_xr_stop_6", this.getOdin_user_log_xr_stop_6());
            jo.put("odin_user_log_xr_stop_9", this.getOdin_user_log_xr_stop_9());
            jo.put("odin_user_log_xr_stop_12", this.getOdin_user_log_xr_stop_12());
            jo.put("odin_user_log_xr_stop_15", this.getOdin_user_log_xr_stop_15());
            jo.put("odin_user_log_xr_stop_18", this.getOdin_user_log_xr_stop_18());
            jo.put("odin_user_log_xr_stop_21", this.getOdin_user_log_xr_stop_21());
        }

         // Only types 6 and 7 carry the frd fields. Of the type groups in this method, types 4 and
         // 5 match none.
         if (this.getDiveType() != null && (this.getDiveType() == 6 || this.getDiveType() == 7)) {
            jo.put("odin_user_log_frd_suit", this.getOdin_user_log_frd_suit());
            jo.put("odin_user_log_frd_weight_kg", this.getOdin_user_log_frd_weight_kg());
            jo.put("odin_user_log_frd_weight_lb", this.getOdin_user_log_frd_weight_lb());
            jo.put("odin_user_log_frd_neutral_m", this.getOdin_user_log_frd_neutral_m());
            jo.put("odin_user_log_frd_neutral_ft", this.getOdin_user_log_frd_neutral_ft());
            jo.put("odin_user_log_frd_divetype_id", this.getOdin_user_log_frd_divetype_id());
            jo.put("odin_user_log_frdwater_body_id", this.getOdin_user_log_frdwater_body_id());
            jo.put("odin_user_log_frddisc_STA", this.getOdin_user_log_frddisc_STA());
            jo.put("odin_user_log_frddisc_STA_WU", this.getOdin_user_log_frddisc_STA_WU());
            jo.put("odin_user_log_frddisc_STA_MAX", this.getOdin_user_log_frddisc_STA_MAX());
            jo.put("odin_user_log_frddisc_STA_CT", this.getOdin_user_log_frddisc_STA_CT());
            jo.put("odin_user_log_frddisc_STATT", this.getOdin_user_log_frddisc_STATT());
            jo.put("odin_user_log_frddisc_STATT_RP", this.getOdin_user_log_frddisc_STATT_RP());
            jo.put("odin_user_log_frddisc_STATT_MAX", this.getOdin_user_log_frddisc_STATT_MAX());
            jo.put("odin_user_log_frddisc_WAPN", this.getOdin_user_log_frddisc_WAPN());
            jo.put("odin_user_log_frddisc_WAPN_WU", this.getOdin_user_log_frddisc_WAPN_WU());
            jo.put("odin_user_log_frddisc_WAPN_MAX", this.getOdin_user_log_frddisc_WAPN_MAX());
            jo.put("odin_user_log_frddisc_DNF", this.getOdin_user_log_frddisc_DNF());
            jo.put("odin_user_log_frddisc_DNF_WU", this.getOdin_user_log_frddisc_DNF_WU());
            jo.put("odin_user_log_frddisc_DNF_MAX_m", this.getOdin_user_log_frddisc_DNF_MAX_m());
            jo.put("odin_user_log_frddisc_DNF_MAX_ft", this.getOdin_user_log_frddisc_DNF_MAX_ft());
            jo.put("odin_user_log_frddisc_DYN", this.getOdin_user_log_frddisc_DYN());
            jo.put("odin_user_log_frddisc_DYN_WU", this.getOdin_user_log_frddisc_DYN_WU());
            jo.put("odin_user_log_frddisc_DYN_MAX_m", this.getOdin_user_log_frddisc_DYN_MAX_m());
            jo.put("odin_user_log_frddisc_DYN_MAX_ft", this.getOdin_user_log_frddisc_DYN_MAX_ft());
            jo.put("odin_user_log_frddisc_DYNTT", this.getOdin_user_log_frddisc_DYNTT());
            jo.put("odin_user_log_frddisc_DYNTT_RP", this.getOdin_user_log_frddisc_DYNTT_RP());
            jo.put("odin_user_log_frddisc_DYNTT_MAX_m", this.getOdin_user_log_frddisc_DYNTT_MAX_m());
            jo.put("odin_user_log_frddisc_DYNTT_MAX_ft", this.getOdin_user_log_frddisc_DYNTT_MAX_ft());
            jo.put("odin_user_log_frddisc_FIM", this.getOdin_user_log_frddisc_FIM());
            jo.put("odin_user_log_frddisc_FIM_WU", this.getOdin_user_log_frddisc_FIM_WU());
            jo.put("odin_user_log_frddisc_FIM_MAX_m", this.getOdin_user_log_frddisc_FIM_MAX_m());
            jo.put("odin_user_log_frddisc_FIM_MAX_ft", this.getOdin_user_log_frddisc_FIM_MAX_ft());
            // The TIME fields are sent as strings built from their stored seconds by
            // Util.getTimeStringForSeconds.
            jo.put("odin_user_log_frddisc_FIM_TIME", Util.getTimeStringForSeconds(this.getOdin_user_log_frddisc_FIM_TIME()));
            jo.put("odin_user_log_frddisc_CWT", this.getOdin_user_log_frddisc_CWT());
            jo.put("odin_user_log_frddisc_CWT_WU", this.getOdin_user_log_frddisc_CWT_WU());
            jo.put("odin_user_log_frddisc_CWT_MAX_m", this.getOdin_user_log_frddisc_CWT_MAX_m());
            jo.put("odin_user_log_frddisc_CWT_MAX_ft", this.getOdin_user_log_frddisc_CWT_MAX_ft());
            jo.put("odin_user_log_frddisc_CWT_TIME", Util.getTimeStringForSeconds(this.getOdin_user_log_frddisc_CWT_TIME()));
            jo.put("odin_user_log_frddisc_CNF", this.getOdin_user_log_frddisc_CNF());
            jo.put("odin_user_log_frddisc_CNF_WU", this.getOdin_user_log_frddisc_CNF_WU());
            jo.put("odin_user_log_frddisc_CNF_MAX_m", this.getOdin_user_log_frddisc_CNF_MAX_m());
            jo.put("odin_user_log_frddisc_CNF_MAX_ft", this.getOdin_user_log_frddisc_CNF_MAX_ft());
            jo.put("odin_user_log_frddisc_CNF_TIME", Util.getTimeStringForSeconds(this.getOdin_user_log_frddisc_CNF_TIME()));
            jo.put("odin_user_log_frddisc_VWT", this.getOdin_user_log_frddisc_VWT());
            jo.put("odin_user_log_frddisc_VWT_WU", this.getOdin_user_log_frddisc_VWT_WU());
            jo.put("odin_user_log_frddisc_VWT_MAX_m", this.getOdin_user_log_frddisc_VWT_MAX_m());
            jo.put("odin_user_log_frddisc_VWT_MAX_ft", this.getOdin_user_log_frddisc_VWT_MAX_ft());
            jo.put("odin_user_log_frddisc_VWT_TIME", Util.getTimeStringForSeconds(this.getOdin_user_log_frddisc_VWT_TIME()));
            jo.put("odin_user_log_frddisc_FRC", this.getOdin_user_log_frddisc_FRC());
            jo.put("odin_user_log_frddisc_FRC_RP", this.getOdin_user_log_frddisc_FRC_RP());
            jo.put("odin_user_log_frddisc_FRC_MAX_m", this.getOdin_user_log_frddisc_FRC_MAX_m());
            jo.put("odin_user_log_frddisc_FRC_MAX_ft", this.getOdin_user_log_frddisc_FRC_MAX_ft());
            jo.put("odin_user_log_frd_NOTES", this.getOdin_user_log_frd_NOTES());
        }




        // Repeats the confirmed flag put earlier under the same key; the later put replaces it
        // with the same value.
        jo.put("odin_user_log_divecenter_confirmed", this.getDiveCenterConfirmed());
        // The confirmation id is sent a second time here under the key that fromJSON reads.
        jo.put("odin_user_log_divecenter_confirmed_id", this.getConfirmationDiveCenterId());
        jo.put("odin_user_log_divecenter_confirmed_name", this.getOdin_user_log_divecenter_confirmed_name());
        jo.put("odin_user_log_leader_confirmed_id", this.getOdin_user_log_leader_confirmed_id());
        jo.put("odin_user_log_leader_confirmed_name", this.getOdin_user_log_leader_confirmed_name());

        // Returns the filled object; no field is validated before it is sent.
        return jo;
    }

    /**
     * Loads every known key into this instance whatever the dive type, writes buddy links to the
     * database, and returns this for chaining. Values are taken through JSONHelper, so how missing
     * keys behave depends on that helper.
     */
    public Dive fromJSON(JSONObject item, Context context) throws JSONException {
        // The server id comes from odin_user_log_id; a copy's JSON made by toJson(…, true) has no
        // such key.
        this.setServerId(JSONHelper.getItemAsLong(item, "odin_user_log_id"));
        this.setDiveNumber(JSONHelper.getItemAsInteger(item, "odin_user_log_nr"));
        this.setDiveType(JSONHelper.getItemAsInteger(item, "odin_user_log_dive_type"));
        this.setSpot(JSONHelper.getItemAsLong(item, "odin_user_log_dive_sites_id"));
        // Set before the measurements, so this computeAMV runs on whatever metric values the
        // object already holds; the setters that follow recompute it several times.
        this.setDuration(JSONHelper.getItemAsInteger(item, "odin_user_log_divetime"));
        // The temp id is first taken from odin_user_log_id, then replaced by temp_id on the next
        // lines when that key yields a value.
        this.setTempId(JSONHelper.getItemAsLong(item, "odin_user_log_id"));

        // toJson writes "" for temp_id on dives that already have a server id, so this step
        // matters for that case.
        if (JSONHelper.getItemAsLong(item, "temp_id") != null) {
            this.setTempId(JSONHelper.getItemAsLong(item, "temp_id"));
        }

        //Buddy
        JSONArray jsonBuddyArray = item.getJSONArray("odin_user_log_buddy_ids");

        // getJSONArray throws a JSONException when the key is missing or not an array, so fromJSON
        // requires odin_user_log_buddy_ids in every item.
        DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(context);
        d2bds.open();
        // One DiveToBuddy row is created per array entry. Each entry is read as a string and
        // parsed with Long.valueOf, so non-numeric text throws NumberFormatException.
        for (int z = 0; z < jsonBuddyArray.length(); z++) {
            // Rows are keyed by odin_user_log_id when the helper yields one, and otherwise by
            // temp_id, the same preference used for mTempId above.
            if (JSONHelper.getItemAsLong(item, "odin_user_log_id") != null) {
                d2bds.create(JSONHelper.getItemAsLong(item, "odin_user_log_id"), Long.valueOf(jsonBuddyArray.getString(z)));
            } else {
                d2bds.create(JSONHelper.getItemAsLong(item, "temp_id"), Long.valueOf(jsonBuddyArray.getString(z)));
            }
            // Overwritten on each pass, so mBuddy keeps only the last id in the array.
            this.setBuddy(Long.valueOf(jsonBuddyArray.getString(z)));
        }
        d2bds.close();

        this.setNote(JSONHelper.getItemAsString(item, "odin_user_log_comment"));
        this.setScore(JSONHelper.getItemAsDouble(item, "odin_user_log_rating"));

        // The last-updated time is read from "timestamp", while toJson writes
        // odin_user_log_last_changed.
        this.setLastUpdated(JSONHelper.getItemAsDateTime(item, "timestamp"));
        this.setDateCreated(JSONHelper.getItemAsDateTime(item, "odin_user_log_crdate"));
        this.setIsDeleted(JSONHelper.getItemAsInteger(item, "odin_user_log_deleted"));
        // The dive date is read from a single odin_user_log_datetime key, while toJson writes
        // separate date and time keys.
        this.setDateDive(JSONHelper.getItemAsDateTime(item, "odin_user_log_datetime"));
        // The Integer from JSONHelper is unboxed to int by this setter, like the other int setters
        // below.
        this.setDiveCenterConfirmed(JSONHelper.getItemAsInteger(item, "odin_user_log_divecenter_confirmed"));
        this.setConfirmationDiveCenterId(JSONHelper.getItemAsString(item, "odin_user_log_divecenter_confirmed_id"));

        this.setOdin_user_log_divecenter_confirmed_name(JSONHelper.getItemAsString(item, "odin_user_log_divecenter_confirmed_name"));

        this.setOdin_user_log_leader_confirmed_id(JSONHelper.getItemAsString(item, "odin_user_log_leader_confirmed_id"));
        this.setOdin_user_log_leader_confirmed_name(JSONHelper.getItemAsString(item, "odin_user_log_leader_confirmed_name"));

        this.setOdin_user_log_var_divetype_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_divetype_id"));
        this.setOdin_user_log_var_water_body_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_water_body_id"));
        this.setOdin_user_log_var_watertype_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_watertype_id"));
        this.setOdin_user_log_var_entry_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_entry_id"));
        this.setOdin_user_log_var_current_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_current_id"));
        this.setOdin_user_log_var_surface_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_surface_id"));
        this.setOdin_user_log_var_weather_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_weather_id"));
        this.setOdin_user_log_var_tanktype_id(JSONHelper.getItemAsInteger(item, "odin_user_log_var_tanktype_id"));


        // Plain setters are used for every unit pair, so both sides are taken from the JSON as
        // sent and not recomputed from each other. The depth, litre and bar setters still rerun
        // computeAMV along the way.
        this.setOdin_user_log_depth_m(JSONHelper.getItemAsInteger(item, "odin_user_log_depth_m"));
        this.setOdin_user_log_depth_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_depth_ft"));
        this.setOdin_user_log_watertemp_c(JSONHelper.getItemAsInteger(item, "odin_user_log_watertemp_c"));
        this.setOdin_user_log_watertemp_f(JSONHelper.getItemAsInteger(item, "odin_user_log_watertemp_f"));

        this.setOdin_user_log_airtemp_c(JSONHelper.getItemAsInteger(item, "odin_user_log_airtemp_c"));
        this.setOdin_user_log_airtemp_f(JSONHelper.getItemAsInteger(item, "odin_user_log_airtemp_f"));
        this.setOdin_user_log_vis_m(JSONHelper.getItemAsInteger(item, "odin_user_log_vis_m"));
        this.setOdin_user_log_vis_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_vis_ft"));
        // Litre volume is loaded before the pressures, so the computeAMV run here uses the start
        // and end bar values the object held before loading.
        this.setOdin_user_log_tank_vol_l(JSONHelper.getItemAsInteger(item, "odin_user_log_tank_vol_l"));
        this.setOdin_user_log_tank_vol_cuft(JSONHelper.getItemAsInteger(item, "odin_user_log_tank_vol_cuft"));
        this.setOdin_user_log_weight_kg(JSONHelper.getItemAsInteger(item, "odin_user_log_weight_kg"));
        this.setOdin_user_log_weight_lb(JSONHelper.getItemAsInteger(item, "odin_user_log_weight_lb"));
        this.setOdin_user_log_ean(JSONHelper.getItemAsInteger(item, "odin_user_log_ean"));
        this.setOdin_user_log_ean_percent(JSONHelper.getItemAsInteger(item, "odin_user_log_ean_percent"));
        this.setOdin_user_log_var_specialdive_id(JSONHelper.getItemAsString(item, "odin_user_log_var_specialdive_id"));

        // Each bar setter reruns computeAMV with the pressures loaded so far.
        this.setOdin_user_log_pressure_start_bar(JSONHelper.getItemAsInteger(item, "odin_user_log_pressure_start_bar"));
        this.setOdin_user_log_pressure_end_bar(JSONHelper.getItemAsInteger(item, "odin_user_log_pressure_end_bar"));
        this.setOdin_user_log_pressure_start_psi(JSONHelper.getItemAsInteger(item, "odin_user_log_pressure_start_psi"));
        this.setOdin_user_log_pressure_end_psi(JSONHelper.getItemAsInteger(item, "odin_user_log_pressure_end_psi"));
        // Loaded after all AMV inputs, so the stored amv pair ends up as the JSON value, not the
        // last computed one.
        this.setOdin_user_log_amv_l(JSONHelper.getItemAsInteger(item, "odin_user_log_amv_l"));
        this.setOdin_user_log_amv_psi(JSONHelper.getItemAsInteger(item, "odin_user_log_amv_psi"));


        // The xr fields are read for every dive type, unlike toJson, which writes them only for
        // types 2 and 3.
        this.setOdin_user_log_xr_divetype_id(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_divetype_id"));
        this.setOdin_user_log_xr_gas_bottom(JSONHelper.getItemAsString(item, "odin_user_log_xr_gas_bottom"));
        this.setOdin_user_log_xr_gas_bottom_mod_m(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_gas_bottom_mod_m"));
        this.setOdin_user_log_xr_gas_bottom_mod_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_gas_bottom_mod_ft"));

        this.setOdin_user_log_xr_gas_deco_1(JSONHelper.getItemAsString(item, "odin_user_log_xr_gas_deco_1"));
        this.setOdin_user_log_xr_gas_deco_1_mod_m(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_gas_deco_1_mod_m"));
        this.setOdin_user_log_xr_gas_deco_1_mod_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_gas_deco_1_mod_ft"));
        this.setOdin_user_log_xr_gas_deco_2(JSONHelper.getItemAsString(item, "odin_user_log_xr_gas_deco_2"));
        this.setOdin_user_log_xr_gas_deco_2_mod_m(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_gas_deco_2_mod_m"));
        this.setOdin_user_log_xr_gas_deco_2_mod_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_gas_deco_2_mod_ft"));
        this.setOdin_user_log_xr_ppo2_max(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_ppo2_max"));

        this.setOdin_user_log_xr_total_cns_percent(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_total_cns_percent"));
        this.setOdin_user_log_xr_ccr_scrubber(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_ccr_scrubber"));
        this.setOdin_user_log_xr_stop_3(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_3"));
        this.setOdin_user_log_xr_stop_6(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_6"));
        this.setOdin_user_log_xr_stop_9(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_9"));
        this.setOdin_user_log_xr_stop_12(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_12"));
        this.setOdin_user_log_xr_stop_15(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_15"));
        this.setOdin_user_log_xr_stop_18(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_18"));
        this.setOdin_user_log_xr_stop_21(JSONHelper.getItemAsInteger(item, "odin_user_log_xr_stop_21"));

        // The frd fields are likewise read for any type and left as the helper returns them for
        // absent keys.
        this.setOdin_user_log_frd_suit(JSONHelper.getItemAsString(item, "odin_user_log_frd_suit"));
        this.setOdin_user_log_frd_weight_kg(JSONHelper.getItemAsInteger(item, "odin_user_log_frd_weight_kg"));
        this.setOdin_user_log_frd_weight_lb(JSONHelper.getItemAsInteger(item, "odin_user_log_frd_weight_lb"));
        this.setOdin_user_log_frd_neutral_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frd_neutral_m"));
        this.setOdin_user_log_frd_neutral_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frd_neutral_ft"));

        this.setOdin_user_log_frd_divetype_id(JSONHelper.getItemAsInteger(item, "odin_user_log_frd_divetype_id"));
        this.setOdin_user_log_frdwater_body_id(JSONHelper.getItemAsInteger(item, "odin_user_log_frdwater_body_id"));
        this.setOdin_user_log_frddisc_STA(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_STA"));
        this.setOdin_user_log_frddisc_STA_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_STA_WU"));
        this.setOdin_user_log_frddisc_STA_MAX(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_STA_MAX"));
        this.setOdin_user_log_frddisc_STA_CT(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_STA_CT"));

        this.setOdin_user_log_frddisc_STATT(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_STATT"));
        this.setOdin_user_log_frddisc_STATT_RP(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_STATT_RP"));
        this.setOdin_user_log_frddisc_STATT_MAX(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_STATT_MAX"));

        this.setOdin_user_log_frddisc_WAPN(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_WAPN"));
        this.setOdin_user_log_frddisc_WAPN_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_WAPN_WU"));
        this.setOdin_user_log_frddisc_WAPN_MAX(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_WAPN_MAX"));

        this.setOdin_user_log_frddisc_DNF(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DNF"));
        this.setOdin_user_log_frddisc_DNF_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DNF_WU"));
        this.setOdin_user_log_frddisc_DNF_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DNF_MAX_m"));
        this.setOdin_user_log_frddisc_DNF_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DNF_MAX_ft"));

        this.setOdin_user_log_frddisc_DYN(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYN"));
        this.setOdin_user_log_frddisc_DYN_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYN_WU"));
        this.setOdin_user_log_frddisc_DYN_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYN_MAX_m"));
        this.setOdin_user_log_frddisc_DYN_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYN_MAX_ft"));

        this.setOdin_user_log_frddisc_DYNTT(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYNTT"));
        this.setOdin_user_log_frddisc_DYNTT_RP(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYNTT_RP"));
        this.setOdin_user_log_frddisc_DYNTT_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYNTT_MAX_m"));
        this.setOdin_user_log_frddisc_DYNTT_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_DYNTT_MAX_ft"));

        this.setOdin_user_log_frddisc_FIM(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FIM"));
        this.setOdin_user_log_frddisc_FIM_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FIM_WU"));
        this.setOdin_user_log_frddisc_FIM_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FIM_MAX_m"));
        this.setOdin_user_log_frddisc_FIM_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FIM_MAX_ft"));
        // The time string is turned back into seconds with Util.getSecondsFromTimeString, the
        // reverse of what toJson does.
        this.setOdin_user_log_frddisc_FIM_TIME(Util.getSecondsFromTimeString(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_FIM_TIME")));

        this.setOdin_user_log_frddisc_CWT(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CWT"));
        this.setOdin_user_log_frddisc_CWT_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CWT_WU"));
        this.setOdin_user_log_frddisc_CWT_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CWT_MAX_m"));
        this.setOdin_user_log_frddisc_CWT_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CWT_MAX_ft"));
        this.setOdin_user_log_frddisc_CWT_TIME(Util.getSecondsFromTimeString(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_CWT_TIME")));

        this.setOdin_user_log_frddisc_CNF(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CNF"));
        this.setOdin_user_log_frddisc_CNF_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CNF_WU"));
        this.setOdin_user_log_frddisc_CNF_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CNF_MAX_m"));
        this.setOdin_user_log_frddisc_CNF_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_CNF_MAX_ft"));
        this.setOdin_user_log_frddisc_CNF_TIME(Util.getSecondsFromTimeString(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_CNF_TIME")));

        this.setOdin_user_log_frddisc_VWT(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_VWT"));
        this.setOdin_user_log_frddisc_VWT_WU(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_VWT_WU"));
        this.setOdin_user_log_frddisc_VWT_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_VWT_MAX_m"));
        this.setOdin_user_log_frddisc_VWT_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_VWT_MAX_ft"));
        this.setOdin_user_log_frddisc_VWT_TIME(Util.getSecondsFromTimeString(JSONHelper.getItemAsString(item, "odin_user_log_frddisc_VWT_TIME")));

        this.setOdin_user_log_frddisc_FRC(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FRC"));
        this.setOdin_user_log_frddisc_FRC_RP(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FRC_RP"));
        this.setOdin_user_log_frddisc_FRC_MAX_m(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FRC_MAX_m"));
        this.setOdin_user_log_frddisc_FRC_MAX_ft(JSONHelper.getItemAsInteger(item, "odin_user_log_frddisc_FRC_MAX_ft"));

        // This is the last field loaded; the confirmation and identity fields were set near the
        // top.
        this.setOdin_user_log_frd_NOTES(JSONHelper.getItemAsString(item, "odin_user_log_frd_NOTES"));

        // Returns the same instance, which lets copyDive and other callers chain the call.
        return this;
    }


    /**
     * Draws a pseudo-random long from a new Random on each call. The result lies from 0 up to
     * 1234566, since nextDouble stays below 1 and the cast truncates.
     */
    public static long newTempId() {
        long range = 1234567L;
        Random r = new Random();
        // For example, nextDouble returning 0.25 gives 0.25 * 1234567 = 308641.75, which the cast
        // turns into 308641.
        long number = (long) (r.nextDouble() * range);
        return number;
    }
}
