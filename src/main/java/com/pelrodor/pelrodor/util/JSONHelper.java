/*
 * Null-safe readers for org.json objects: each getter reads a key only when it exists and is not
 * JSON null, and otherwise returns a fixed default instead of throwing. The default depends on the
 * type: null for Long, Object and both Date readers, "" for String, and zero for Integer, Double
 * and Float. A value that is present but of the wrong type still makes the underlying org.json
 * getter throw JSONException. Both date formats are shared static instances, built once with the
 * default locale when the class loads.
 */
package com.pelrodor.pelrodor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    private static String TAG = JSONHelper.class.getSimpleName();
    /**
     * This date-and-minute pattern is tried first by getItemAsDateTime. DateFormat.parse(String)
     * reads from the start and ignores trailing text, so a value with seconds after the minutes
     * still parses here.
     */
    private static SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static Long getItemAsLong(JSONObject item, String key) throws JSONException {
        Long value = null;
        if (item.has(key) && !item.isNull(key)) {
            value = item.getLong(key);
        }
        return value;
    }

    public static Object getItemAsObject(JSONObject item, String key) throws JSONException {
        Object value = null;
        if (item.has(key) && !item.isNull(key)) {
            value = item.get(key);
        }
        return value;
    }

    public static String getItemAsString(JSONObject item, String key) throws JSONException {
        String value = "";
        if (item.has(key) && !item.isNull(key)) {
            value = item.getString(key);
        }
        return value;
    }

    public static Integer getItemAsInteger(JSONObject item, String key) throws JSONException {
        Integer value = 0;
        if (item.has(key) && !item.isNull(key)) {
            value = item.getInt(key);
        }
        return value;
    }

    public static Double getItemAsDouble(JSONObject item, String key) throws JSONException {
        Double value = 0.0;
        if (item.has(key) && !item.isNull(key)) {
            value = item.getDouble(key);
        }
        return value;
    }

    public static Float getItemAsFloat(JSONObject item, String key) throws JSONException {
        Float value = 0.0f;
        if (item.has(key) && !item.isNull(key)) {
            // The value is read as a double and narrowed, because org.json has no float getter, so
            // precision beyond float is lost.
            value = (float)item.getDouble(key);
        }
        return value;
    }

    /**
     * An empty string returns null before any parse is tried. Otherwise the two patterns are tried
     * in turn, then a numeric read. For example, "1500" fails both patterns at the missing dash
     * after the year and becomes 1,500,000 ms after the epoch. Text that fits none of the three
     * makes getLong throw JSONException to the caller.
     */
    public static Date getItemAsDateTime(JSONObject item, String key) throws JSONException {
        Date value = null;
        if (item.has(key) && !item.isNull(key) && !item.getString(key).isEmpty()) {
            try {
                value = dtf.parse(item.getString(key));

            } catch (ParseException e) {
                try {
                    value = df.parse(item.getString(key));
                } catch (ParseException e1) {
                    // fall back to a unix timestamp in seconds
                    value = new Date(item.getLong(key) * 1000);
                }
            }
        }

        return value;
    }

    /**
     * Only the date-only pattern is used. A ParseException is swallowed, so unparsable text gives
     * null rather than an error.
     */
    public static Date getItemAsDate(JSONObject item, String key) throws JSONException {
        Date value = null;
        try {
            if (item.has(key) && !item.isNull(key)) {
                value = df.parse(item.getString(key));
            }
        } catch (ParseException e1) {
        }

        return value;
    }
}
