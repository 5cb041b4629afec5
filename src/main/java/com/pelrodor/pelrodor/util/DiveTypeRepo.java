/*
 * Builds and caches, once per process, the list of dive types the app offers. Each type pairs a
 * localized title and a representing number with the array of form-field descriptors that type
 * uses. A lazily created singleton holds the list: the first getDiveTypes call with a Context runs
 * generateDiveTypes, which looks titles up through LanguageHandler and fills the list, and every
 * later call reuses it. Lookups by representing number and two title arrays are derived from that
 * cached list. Three descriptor arrays are defined, each shared by a pair of types: scuba (0, 1),
 * extended range (2, 3) and freediving (6, 7).
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.util.Log;

import com.pelrodor.pelrodor.model.DiveFormTypeCategory;
import com.pelrodor.pelrodor.model.DiveFormTypeGeneral;
import com.pelrodor.pelrodor.model.DiveFormTypeMetricImperial;
import com.pelrodor.pelrodor.model.DiveFormTypeSwitchForVisibility;
import com.pelrodor.pelrodor.model.DiveFormTypesType;
import com.pelrodor.pelrodor.model.DiveType;

import java.util.ArrayList;

/**
 * Holds no state beyond the cached list, and the private constructor means every caller reaches it
 * through getInstance.
 */
public class DiveTypeRepo {

    /**
     * The single shared instance, created on the first getInstance call and then returned to every
     * caller.
     */
    private static DiveTypeRepo uniqInstance;
    /**
     * Cached dive types in insertion order, with representing numbers 0, 1, 2, 3, 6, 7. It is null
     * until generateDiveTypes runs and is never rebuilt after that, because nothing sets it back
     * to null.
     */
    private ArrayList<DiveType> diveTypes;

    /**
     * Leaves the list null; it is filled on demand because building it needs a Context for the
     * title lookups.
     */
    private DiveTypeRepo() {

    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and create separate
     * instances.
     */
    public static synchronized DiveTypeRepo getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new DiveTypeRepo();
        }
        return uniqInstance;
    }

    /**
     * Builds the list on the first call, using this caller's Context for every title lookup.
     * Contexts passed by later callers are ignored, so titles keep whatever text the handler
     * returned when the list was built.
     */
    public DiveType[] getDiveTypes(Context context) {
        if (diveTypes == null) {
            generateDiveTypes(context);
        }
        // Copies the list into a new array of exact size on each call. Callers can reorder or
        // overwrite array slots without touching the cache, though the DiveType objects themselves
        // are the cached ones.
        return diveTypes.toArray(new DiveType[diveTypes.size()]);
    }

    /**
     * Scans a fresh copy of the list and returns the first type whose representing number matches.
     * Numbers 4, 5 or any other number not assigned in generateDiveTypes return null, so callers
     * must handle null. Calling this also builds the cache if it is still empty.
     */
    public DiveType getDiveTypeWithRepresentingNumber(Context context, int representingNumber) {
        for (DiveType diveType : this.getDiveTypes(context)) {
            if (diveType.getRepresentingNumber() == representingNumber) {
                return diveType;
            }
        }
        return null;
    }

    /**
     * Returns the titles in list order, packed with no gaps. It reads the cached field directly
     * and takes no Context, so getDiveTypes must have run first. While the field is still null,
     * the for-each loop throws a NullPointerException.
     */
    public CharSequence[] getDiveTypeStringsForAlert() {
        ArrayList<CharSequence> diveTypeStrings = new ArrayList<>();
        for (DiveType diveType : this.diveTypes) {
            if (diveType != null) {
                // Debug logging of each representing number; it does not affect the returned
                // titles.
                Log.d("DiveTypeRepo", "diveType.getRepresentingNumber() " + diveType.getRepresentingNumber());
                diveTypeStrings.add(diveType.getTitle());
            }
        }
        // Example: with the six built types the result has length 6. Position 4 holds the
        // freediving title, whose representing number is 6, so a selected position equals the
        // representing number only for positions 0 to 3.
        return diveTypeStrings.toArray(new CharSequence[diveTypeStrings.size()]);
    }

    /**
     * Places each title at the index equal to its representing number, so a selected index can be
     * passed straight to getDiveTypeWithRepresentingNumber. Unlike the alert variant, it builds
     * the cache itself when needed.
     */
    public CharSequence[] getDiveTypeStringsWithCorrectIndex(Context context) {
        // Size 8 covers representing numbers 0 to 7. Numbers 4 and 5 are never assigned, so those
        // slots stay null. Any number of 8 or more would throw ArrayIndexOutOfBoundsException on
        // the store below.
        CharSequence[] diveTypeStrings = new CharSequence[8];
        for (DiveType diveType : this.getDiveTypes(context)) {
            if (diveType != null) {
                Log.d("DiveTypeRepo", "diveType.getRepresentingNumber() " + diveType.getRepresentingNumber());
                // Example: the freediving type, number 6, is stored at index 6, and its training
                // variant, number 7, fills the last slot at index 7.
                diveTypeStrings[diveType.getRepresentingNumber()] = diveType.getTitle();
            }
        }
        // Indices 0 to 3 and 6 to 7 hold titles while 4 and 5 hold null, so any consumer of this
        // array meets null entries.
        return diveTypeStrings;
    }

    /**
     * Fills the cache with six types in a fixed order. Each pair of types receives one descriptor
     * array, so both members of a pair share the same descriptor objects.
     */
    private void generateDiveTypes(Context context) {
        // Assigned before any entry is built, so the field is non-null from here on. If a later
        // step throws, the partly filled list stays cached and getDiveTypes will not try to build
        // it again.
        this.diveTypes = new ArrayList<>();
        // All six titles below come from this handler, keyed by strings such as type_scuba. Their
        // text is whatever the handler returns for those keys at build time.
        LanguageHandler languageHandler = LanguageHandler.getInstance(context);

        // Scuba descriptors: eight single-select pickers, four metric and imperial number fields,
        // an ean switch with its percentage field, a multi-select picker and four more metric and
        // imperial fields. The switch lists odin_user_log_ean_percent, which is the second
        // argument of the entry right after it. That entry alone passes false as its last
        // argument, so renaming the key means changing both places.
        DiveFormTypeGeneral[] diveTypeScubaFormKeys = new DiveFormTypeGeneral[]{
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_divetype_id",   "divetype", "divetype", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_water_body_id", "waterbody", "water_body", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_watertype_id",  "watertype", "watertype", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_entry_id",      "entry_type", "entry", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_current_id",    "current", "current", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_surface_id",    "surface", "surface", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_weather_id",    "weather", "weather", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_tanktype_id",   "tank_type", "tanktype", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_watertemp_c", "temp_water", "odin_user_log_watertemp_f", "temp_water_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_airtemp_c", "temp_air", "odin_user_log_airtemp_f", "temp_air_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_vis_m", "water_vis", "odin_user_log_vis_ft", "water_vis_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_weight_kg", "weight", "odin_user_log_weight_lb", "weight_imperial", true),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_ean", "ean", new String[]{"odin_user_log_ean_percent"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_ean_percent", "eanpercent", false),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_MULTIPLE_SELECT, "odin_user_log_var_specialdive_id",    "specialdive", "specialdive", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_tank_vol_l",       "tank_vol", "odin_user_log_tank_vol_cuft", "tank_vol_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_pressure_start_bar", "pressurebegin", "odin_user_log_pressure_start_psi",       "pressurebegin_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_pressure_end_bar", "pressureend", "odin_user_log_pressure_end_psi",       "pressureend_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_amv_l", "amv", "odin_user_log_amv_psi", "amv_imperial", true)
        };
        // Representing number 0. This number, not the list position, is what the lookup and the
        // indexed title array use.
        DiveType diveTypeScuba = new DiveType(
                languageHandler.getStringForKey("type_scuba"),
                0,
                diveTypeScubaFormKeys);
        this.diveTypes.add(diveTypeScuba);
        // Training variant with number 1, passed the same scuba descriptor array object as the
        // type above.
        DiveType diveTypeScubaTraining = new DiveType(
                languageHandler.getStringForKey("type_scuba_training"),
                1,
                diveTypeScubaFormKeys);
        this.diveTypes.add(diveTypeScubaTraining);

        // Extended range descriptors. The first twelve repeat the scuba entries as new objects
        // with the same keys. They are followed by a picker keyed odin_user_log_xr_divetype_id and
        // bottom, deco 1 and deco 2 text fields, each with a metric and imperial field after it.
        // Then come a picker keyed odin_user_log_xr_ppo2_max, integer fields for total CNS and
        // scrubber, and seven integer stop fields from xr_stop_3 to xr_stop_21. This array has no
        // switch, and every entry passes true as its last argument.
        DiveFormTypeGeneral[] diveTypeXRFormKeys = new DiveFormTypeGeneral[]{
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_divetype_id",       "divetype", "divetype", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_water_body_id",     "waterbody", "water_body", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_watertype_id",      "watertype", "watertype", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_entry_id",          "entry_type", "entry", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_current_id",        "current", "current", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_surface_id",        "surface", "surface", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_weather_id",        "weather", "weather", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_var_tanktype_id",       "tank_type", "tanktype", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_watertemp_c", "temp_water", "odin_user_log_watertemp_f", "temp_water_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_airtemp_c", "temp_air", "odin_user_log_airtemp_f", "temp_air_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_vis_m", "water_vis", "odin_user_log_vis_ft", "water_vis_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_weight_kg", "weight", "odin_user_log_weight_lb", "weight_imperial", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_xr_divetype_id",        "xr_divetype_id", "xr_divetype", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_xr_gas_bottom",              "xr_gas_bottom", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_xr_gas_bottom_mod_m", "xr_gas_bottomod", "odin_user_log_xr_gas_bottom_mod_ft",        "xr_gas_bottom_mod_imperial", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_xr_gas_deco_1",              "xr_gas_deco_1", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_xr_gas_deco_1_mod_m", "xr_gas_deco_1_mod", "odin_user_log_xr_gas_deco_1_mod_ft",        "xr_gas_deco_1_mod_imperial", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_xr_gas_deco_2",              "xr_gas_deco_2", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_xr_gas_deco_2_mod_m", "xr_gas_deco_2_mod", "odin_user_log_xr_gas_deco_2_mod_ft",        "xr_gas_deco_2_mod_imperial", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_xr_ppo2_max",           "xr_ppo2_max", "xr_ppo2", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_total_cns_percent",          "xr_total_cns_percent", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_ccr_scrubber",               "xr_ccr_scrubber", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_3",                     "xr_stop_3", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_6",                     "xr_stop_6", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_9",                     "xr_stop_9", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_12",                    "xr_stop_12", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_15",                    "xr_stop_15", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_18",                    "xr_stop_18", true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_xr_stop_21",                    "xr_stop_21", true)
        };
        // Number 2. Numbers 4 and 5 are skipped, so the next type after the extended range pair is
        // numbered 6.
        DiveType diveTypeXR = new DiveType(
                languageHandler.getStringForKey("type_extendedrange"),
                2,
                diveTypeXRFormKeys);
        this.diveTypes.add(diveTypeXR);
        // Number 3, sharing diveTypeXRFormKeys with the type above.
        DiveType diveTypeXRTraining = new DiveType(
                languageHandler.getStringForKey("type_extendedrange_training"),
                3,
                diveTypeXRFormKeys);
        this.diveTypes.add(diveTypeXRTraining);

        // Freediving descriptors: general fields come first (suit, weight, neutral, and pickers
        // for dive type and water body). Eleven switches follow, each placed directly before the
        // entries whose keys it lists, and a notes field comes last. Every entry that a switch
        // lists passes false as its final argument, and every other entry passes true. For metric
        // and imperial fields the switch names only the metric key, such as
        // odin_user_log_frddisc_DYN_MAX_m, never the _ft key. Label keys like frddisc_warm_ups
        // recur across disciplines.
        DiveFormTypeGeneral[] diveTypeFDFormKeys = new DiveFormTypeGeneral[]{
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_frd_suit", "exposure_protection", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frd_weight_kg", "weight", "odin_user_log_frd_weight_lb", "weight_imperial", true),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frd_neutral_m", "frd_neutral", "odin_user_log_frd_neutral_ft", "frd_neutral_imperial", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_frd_divetype_id", "frd_divetype_id", "frd_divetype", true),
                new DiveFormTypeCategory(DiveFormTypesType.PICKER_SINGLE_SELECT, "odin_user_log_frdwater_body_id", "waterbody", "frd_water_body", true),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_STA", "frddisc_sta", new String[]{"odin_user_log_frddisc_STA_WU", "odin_user_log_frddisc_STA_MAX", "odin_user_log_frddisc_STA_CT"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_STA_WU", "frddisc_warm_ups", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_frddisc_STA_MAX", "frddisc_max_time", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_frddisc_STA_CT", "frddisc_contraction_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_STATT", "frddisc_statt", new String[]{"odin_user_log_frddisc_STATT_RP", "odin_user_log_frddisc_STATT_MAX"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_STATT_RP", "frddisc_repetitions", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_frddisc_STATT_MAX", "frddisc_max_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_WAPN", "frddisc_wapn", new String[]{"odin_user_log_frddisc_WAPN_WU", "odin_user_log_frddisc_WAPN_MAX"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_WAPN_WU", "frddisc_warm_ups", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_frddisc_WAPN_MAX", "frddisc_max_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_DNF", "frddisc_dnf", new String[]{"odin_user_log_frddisc_DNF_WU", "odin_user_log_frddisc_DNF_MAX_m"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_DNF_WU", "frddisc_warm_ups", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_DNF_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_DNF_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_DYN", "frddisc_dyn", new String[]{"odin_user_log_frddisc_DYN_WU", "odin_user_log_frddisc_DYN_MAX_m"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_DYN_WU", "frddisc_warm_ups", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_DYN_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_DYN_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_DYNTT", "frddisc_dyntt", new String[]{"odin_user_log_frddisc_DYNTT_RP", "odin_user_log_frddisc_DYNTT_MAX_m"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_DYNTT_RP", "frddisc_repetitions", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_DYNTT_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_DYNTT_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_FIM", "frddisc_fim", new String[]{"odin_user_log_frddisc_FIM_WU", "odin_user_log_frddisc_FIM_MAX_m", "odin_user_log_frddisc_FIM_TIME"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_FIM_WU", "frddisc_warm_ups", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_FIM_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_FIM_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_FIM_TIME", "frddisc_max_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_CWT", "frddisc_cwt", new String[]{"odin_user_log_frddisc_CWT_WU", "odin_user_log_frddisc_CWT_MAX_m", "odin_user_log_frddisc_CWT_TIME"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_CWT_WU", "frddisc_warm_ups", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_CWT_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_CWT_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_CWT_TIME", "frddisc_max_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_CNF", "frddisc_cnf", new String[]{"odin_user_log_frddisc_CNF_WU", "odin_user_log_frddisc_CNF_MAX_m", "odin_user_log_frddisc_CNF_TIME"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_CNF_WU", "frddisc_warm_ups", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_CNF_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_CNF_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_CNF_TIME", "frddisc_max_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_VWT", "frddisc_vwt", new String[]{"odin_user_log_frddisc_VWT_WU", "odin_user_log_frddisc_VWT_MAX_m", "odin_user_log_frddisc_VWT_TIME"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_VWT_WU", "frddisc_warm_ups", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_VWT_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_VWT_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_VWT_TIME", "frddisc_max_time", false),
                new DiveFormTypeSwitchForVisibility(DiveFormTypesType.SWITCH, "odin_user_log_frddisc_FRC", "frddisc_frc", new String[]{"odin_user_log_frddisc_FRC_RP", "odin_user_log_frddisc_FRC_MAX_m"}, true),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_INT, "odin_user_log_frddisc_FRC_RP", "frddisc_repetitions", false),
                new DiveFormTypeMetricImperial(DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL, "odin_user_log_frddisc_FRC_MAX_m", "frddisc_max_distance", "odin_user_log_frddisc_FRC_MAX_ft", "frddisc_max_distance_imperial", false),
                new DiveFormTypeGeneral(DiveFormTypesType.TEXTFIELD_STRING, "odin_user_log_frd_NOTES", "notes", true)
        };
        // Number 6, the first slot after the unused 4 and 5. getDiveTypeStringsWithCorrectIndex
        // stores its title at index 6, while the alert array places it at position 4.
        DiveType diveTypeFD = new DiveType(
                languageHandler.getStringForKey("type_freediving"),
                6,
                diveTypeFDFormKeys);
        this.diveTypes.add(diveTypeFD);
        // Number 7, the highest assigned and the last index the eight-slot title array can hold. A
        // type numbered 8 or above would overflow that array.
        DiveType diveTypeFDTraining = new DiveType(
                languageHandler.getStringForKey("type_freediving_training"),
                7,
                diveTypeFDFormKeys);
        this.diveTypes.add(diveTypeFDTraining);
    }
}
