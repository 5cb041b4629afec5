/*
 * Gathers stateless static helpers around one private preference file: the token and master id
 * stored there feed isLoggedIn and the URL builders, which is why most URL methods take a Context,
 * and the 31-slot profile list kept there as a JSON array feeds the beta and rental flags, the
 * personal QR string and the derived language key. Date helpers convert between Date, epoch
 * milliseconds and display text, file helpers create, measure and empty folders under the app's
 * files directory, and network helpers ask ConnectivityManager. Every server URL is service(what)
 * followed by URL-encoded "&name=value" pairs.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.Course;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Static helpers shared by the whole app: preferences and session, dates, formatting, files,
 * network state and the server URLs.
 */
public final class Util {

    private static final String TAG = "Util";

    /**
     * Every key below lives in this one private preference file, so deleting or renaming it loses
     * the session, profile and language together.
     */
    private static final String PREFS_NAME = "com.pelrodor.pelrodor";
    private static final String PREF_TOKEN = "ssi_token";
    private static final String PREF_MASTER_ID = "ssi_master_id";
    private static final String PREF_IMPERIAL = "user_imperial";
    private static final String PREF_LANGUAGE = "user_language";
    /**
     * Only removed here, in deleteLanguageSetting, together with the derived language key.
     */
    private static final String PREF_SETTED_LANGUAGE = "user_setted_language";
    private static final String PREF_PROFILE_DATA = "user_profile_data";

    // Positions in the profile list (see ProfileRequestTask), 31 entries in all.
    private static final int PROFILE_SIZE = 31;
    /**
     * Indexes into the list loadProfileData returns; each must stay below PROFILE_SIZE or get()
     * throws.
     */
    private static final int PROFILE_FORENAME = 0;
    private static final int PROFILE_LASTNAME = 2;
    private static final int PROFILE_LANGUAGE = 17;
    private static final int PROFILE_LEADER_NR = 24;
    private static final int PROFILE_BETA = 26;
    private static final int PROFILE_RENTAL = 27;

    /**
     * Subfolder names created under the app's files directory by getFolder.
     */
    private static final String FOLDER_ARCHIVES = "archives";
    private static final String FOLDER_COURSES = "courses";
    private static final String FOLDER_TABLES = "tables";
    private static final String FOLDER_DC_INFO = "dc_info";

    private static final String COURSE_ARCHIVE_PASSWORD = "pd-course-archive-7f3k";

    /**
     * Private so the class is only used through its static methods.
     */
    private Util() {
    }

    // ---------------------------------------------------------------------------------------
    // Preferences and session
    // ---------------------------------------------------------------------------------------

    private static SharedPreferences getPrefs(Context context) {
        // Looked up on each call; the system returns the same SharedPreferences instance for the
        // same name within a process.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key) {
        // A missing key reads as an empty string, so absent and empty values are
        // indistinguishable; isLoggedIn relies on this.
        return getPrefs(context).getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void setPrefString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read already sees the change.
        editor.apply();
    }

    public static long getPrefLong(Context context, String key) {
        // A missing key reads as 0.
        return getPrefs(context).getLong(key, 0L);
    }

    public static void setPrefLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means only that a non-empty token is stored; the token is not checked against
        // the server here.
        return !getToken(context).isEmpty();
    }

    public static String getToken(Context context) {
        return getPrefString(context, PREF_TOKEN);
    }

    public static String getMasterId(Context context) {
        return getPrefString(context, PREF_MASTER_ID);
    }

    public static boolean getProfileImperial(Context context) {
        // A missing key reads as false.
        return getPrefs(context).getBoolean(PREF_IMPERIAL, false);
    }

    public static void setProfileImperial(Context context, boolean imperial) {
        getPrefs(context).edit().putBoolean(PREF_IMPERIAL, imperial).apply();
    }

    /**
     * Stores the positional profile list and takes the profile language (index 17) as the ISO
     * 639-2 code LanguageHandler reads from "user_language".
     */
    public static void setProfileData(Context context, ArrayList<String> profileData) {
        // The stored array always has exactly PROFILE_SIZE entries: a shorter or null list is
        // padded with empty strings, extra entries are dropped and null entries become empty
        // strings. E.g. a 5-entry list yields entries 5 to 30 as empty strings.
        JSONArray array = new JSONArray();
        for (int i = 0; i < PROFILE_SIZE; i++) {
            String value = null;
            if (profileData != null && i < profileData.size()) {
                value = profileData.get(i);
            }
            array.put(value == null ? "" : value);
        }
        getPrefs(context).edit().putString(PREF_PROFILE_DATA, array.toString()).apply();

        // E.g. "en-GB" at index 17 gives "eng"; an empty entry gives an empty code.
        String iso3 = toIso3Language(array.optString(PROFILE_LANGUAGE, ""));
        // An empty code removes the key instead of storing "", so no stale language remains from
        // an earlier profile.
        setPrefString(context, PREF_LANGUAGE, iso3.isEmpty() ? null : iso3);
        Log.d(TAG, "setProfileData language " + iso3);
    }

    /**
     * Always 31 non-null entries; empty strings when nothing is stored.
     */
    public static ArrayList<String> loadProfileData(Context context) {
        ArrayList<String> profileData = new ArrayList<>();
        String stored = getPrefString(context, PREF_PROFILE_DATA);
        JSONArray array = null;
        // Corrupt JSON is logged and leaves array null, which the loop below treats like nothing
        // stored.
        if (!stored.isEmpty()) {
            try {
                array = new JSONArray(stored);
            } catch (JSONException e) {
                Log.d(TAG, "loadProfileData " + e.getMessage());
            }
        }
        for (int i = 0; i < PROFILE_SIZE; i++) {
            String value = "";
            // A stored array shorter than PROFILE_SIZE is padded with empty strings, so fixed
            // indexes are always in range.
            if (array != null && i < array.length()) {
                value = array.optString(i, "");
            }
            profileData.add(value);
        }
        return profileData;
    }

    public static boolean isBetaUser(Context context) {
        // Reloads and parses the whole profile on every call; the flag is true only for "1",
        // "true" or "yes".
        return isTruthy(loadProfileData(context).get(PROFILE_BETA));
    }

    public static boolean isRentalUser(Context context) {
        return isTruthy(loadProfileData(context).get(PROFILE_RENTAL));
    }

    public static void deleteProfileData(Context context) {
        // Also clears the imperial setting; the derived language keys stay until
        // deleteLanguageSetting runs.
        getPrefs(context).edit().remove(PREF_PROFILE_DATA).remove(PREF_IMPERIAL).apply();
    }

    public static void deleteLanguageSetting(Context context) {
        getPrefs(context).edit().remove(PREF_LANGUAGE).remove(PREF_SETTED_LANGUAGE).apply();
    }

    /**
     * "<qr_buddy>;<masterId>[;<qr_leader>:<leaderNr>][;<qr_firstName>:<first>][;<qr_lastName>:<last>]"
     */
    public static String getMyQRCodeString(Context context) {
        ArrayList<String> profileData = loadProfileData(context);
        // Every field goes through qrValue, which strips ';' and ':', so a value cannot add or
        // split fields; e.g. a last name "O;Neil" becomes "ONeil".
        String leaderNr = qrValue(profileData.get(PROFILE_LEADER_NR));
        String firstName = qrValue(profileData.get(PROFILE_FORENAME));
        String lastName = qrValue(profileData.get(PROFILE_LASTNAME));

        // The master id part is always present, even when empty; the other three parts are added
        // only when non-empty.
        String qrString = context.getResources().getString(R.string.qr_buddy) + ";" + qrValue(getMasterId(context));
        if (!leaderNr.isEmpty()) {
            qrString = qrString + ";" + context.getResources().getString(R.string.qr_leader) + ":" + leaderNr;
        }
        if (!firstName.isEmpty()) {
            qrString = qrString + ";" + context.getResources().getString(R.string.qr_firstName) + ":" + firstName;
        }
        if (!lastName.isEmpty()) {
            qrString = qrString + ";" + context.getResources().getString(R.string.qr_lastName) + ":" + lastName;
        }
        return qrString;
    }

    private static String qrValue(String value) {
        // Input is never null here: loadProfileData and getPrefString both return empty strings
        // instead.
        return value.replace(";", "").replace(":", "").trim();
    }

    private static boolean isTruthy(String value) {
        // Trims and compares case-insensitively, so " TRUE " counts; null or any other text,
        // including "0", is false.
        return value != null && (value.trim().equals("1")
                || value.trim().equalsIgnoreCase("true")
                || value.trim().equalsIgnoreCase("yes"));
    }

    /**
     * "de", "de_DE" or "de-DE" give "deu"; a three-letter code is kept.
     */
    private static String toIso3Language(String language) {
        if (language == null) {
            return "";
        }
        // Only the part before the first '_' or '-' is kept and lowercased, e.g. "EN_us" becomes
        // "en".
        String code = language.trim().split("[_-]")[0].toLowerCase(Locale.US);
        // Codes of any other length, such as "deu" or "", are returned unchanged.
        if (code.length() == 2) {
            try {
                // getISO3Language throws MissingResourceException when no three-letter code
                // exists; the two-letter code is then returned as is.
                code = new Locale(code).getISO3Language();
            } catch (MissingResourceException e) {
                Log.d(TAG, "toIso3Language no ISO3 code for " + code);
            }
        }
        return code;
    }

    // ---------------------------------------------------------------------------------------
    // Dates and times
    // ---------------------------------------------------------------------------------------

    /**
     * Epoch milliseconds, or null for null.
     */
    public static Long getDateForDB(Date date) {
        return date == null ? null : date.getTime();
    }

    public static String getDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // Uses the device's short date format from the user's settings, unlike getDateForHuman.
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    public static String getTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public static String getDateForHuman(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // MEDIUM style in the default locale, independent of the context passed.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    /**
     * Epoch milliseconds as digits: no ':' or ';', and the exact inverse of getDateDateForQR.
     */
    public static String getDateStringForQR(Date date) {
        return String.valueOf(date.getTime());
    }

    public static Date getDateDateForQR(String dateString) {
        try {
            // Trims before parsing; unreadable text yields null, so callers must check the result.
            return new Date(Long.parseLong(dateString.trim()));
        } catch (NumberFormatException e) {
            Log.d(TAG, "getDateDateForQR unreadable " + dateString);
            return null;
        }
    }

    /**
     * Seconds as "mm:ss" (minutes may pass 59); null is 0.
     */
    public static String getTimeStringForSeconds(Integer seconds) {
        int value = seconds == null ? 0 : seconds;
        // Minutes are not wrapped into hours: 3725 seconds give "62:05".
        return String.format(Locale.US, "%02d:%02d", value / 60, value % 60);
    }

    /**
     * Reads "mm:ss", "hh:mm:ss" or plain seconds; null, empty or unreadable text is 0.
     */
    public static int getSecondsFromTimeString(String timeString) {
        if (timeString == null || timeString.trim().isEmpty()) {
            return 0;
        }
        int seconds = 0;
        try {
            // Each part multiplies the running total by 60 before adding, so "1:02:03" gives ((1 *
            // 60) + 2) * 60 + 3 = 3723, "02:30" gives 150 and "90" gives 90.
            for (String part : timeString.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part, e.g. "ab:10", makes the whole result 0 rather than a partial
            // sum.
            Log.d(TAG, "getSecondsFromTimeString unreadable " + timeString);
            return 0;
        }
        return seconds;
    }

    // ---------------------------------------------------------------------------------------
    // Formatting and UI
    // ---------------------------------------------------------------------------------------

    public static int dpToPx(Context context, int dp) {
        // E.g. 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDistanceFormatted(LanguageHandler languageHandler, int metres) {
        // Always appends the metric unit key; the value is not converted.
        return metres + " " + languageHandler.getStringForKey("depth_unit_metric");
    }

    /**
     * E.g. 1505 minutes give "1 d 1 h 5 <duration_unit>"; leading zero parts are left out.
     */
    public static String getDaysHoursMinutes(LanguageHandler languageHandler, int minutes) {
        int days = minutes / (24 * 60);
        int hours = (minutes % (24 * 60)) / 60;
        int mins = minutes % 60;
        String result = "";
        // Hours are shown once days are, even when zero: 1440 minutes give "1 d 0 h 0
        // <duration_unit>", while 59 gives "59 <duration_unit>".
        if (days > 0) {
            result = days + " d ";
        }
        if (days > 0 || hours > 0) {
            result = result + hours + " h ";
        }
        return result + mins + " " + languageHandler.getStringForKey("duration_unit");
    }

    public static String getSizeFromBytes(long bytes) {
        // Below 1024 the exact byte count is shown without decimals.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024d;
        int unit = 0;
        // Divides by 1024 until under 1024 or at TB: 1536 gives "1.5 KB", 1048576 gives "1.0 MB";
        // larger sizes stay in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        // The default locale decides the decimal separator, so the text may read "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    public static void updateBackgroundResourceWithRetainedPadding(View view, int drawableRes) {
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the four values are saved first and restored after.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(drawableRes);
        view.setPadding(left, top, right, bottom);
    }

    public static Bitmap getBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray also returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so decoding the result with getBitmap gives back the same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null is false; otherwise the whole text must match Android's EMAIL_ADDRESS pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------------------------------
    // Files: <filesDir>/archives, <filesDir>/courses/<uid>_<lang>[/dc_info], <filesDir>/tables
    // ---------------------------------------------------------------------------------------

    private static File getFolder(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        // Creates missing folders on demand; when mkdirs fails the failure is only logged and the
        // File is returned anyway.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d(TAG, "could not create " + folder.getPath());
        }
        return folder;
    }

    public static File getArchivesFolder(Context context) {
        return getFolder(context, FOLDER_ARCHIVES);
    }

    public static File getCoursesFolder(Context context) {
        return getFolder(context, FOLDER_COURSES);
    }

    public static File getTablesFolder(Context context) {
        return getFolder(context, FOLDER_TABLES);
    }

    /**
     * The dc_info folder inside the course's installation folder, or null when it is absent.
     */
    public static File getDCInfoFolderForCourse(Context context, Course course) {
        String installationFolder = course.getInstallationFolderName();
        // Without an installation folder name there is no path to check, so null is returned.
        if (installationFolder == null || installationFolder.isEmpty()) {
            return null;
        }
        File dcFolder = new File(new File(getCoursesFolder(context), installationFolder), FOLDER_DC_INFO);
        // Null also when the path is missing or names a plain file.
        return dcFolder.isDirectory() ? dcFolder : null;
    }

    /**
     * Deletes the contents of the course's dc_info folder and keeps the folder itself.
     */
    public static void clearDCInfoFolderForCourse(Context context, Course course) {
        File dcFolder = getDCInfoFolderForCourse(context, course);
        // A missing folder makes this a no-op.
        if (dcFolder != null) {
            deleteContents(dcFolder);
        }
    }

    public static void moveFile(String inDir, String inName, String outDir, String outName) {
        File source = new File(inDir, inName);
        File target = new File(outDir, outName);
        // An existing target is deleted first so the rename replaces it.
        if (target.exists()) {
            target.delete();
        }
        // A failed rename is only logged; the caller gets no signal and the source stays in place.
        if (!source.renameTo(target)) {
            Log.d(TAG, "moveFile failed " + source.getPath() + " -> " + target.getPath());
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are removed first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            deleteContents(fileOrDirectory);
        }
        fileOrDirectory.delete();
    }

    private static void deleteContents(File directory) {
        // listFiles returns null for a non-directory or on an I/O error; both leave nothing to
        // delete.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
    }

    /**
     * Byte size of a file or of a folder with all its contents.
     */
    public static Long getFolderSize(File folder) {
        long size = 0;
        // Sums file lengths recursively; directories add nothing themselves, and a missing path
        // yields 0 because File.length returns 0 for it.
        if (folder.isDirectory()) {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getFolderSize(child);
                }
            }
        } else {
            size = folder.length();
        }
        return size;
    }

    /**
     * Human-readable size of the folder at path.
     */
    public static String getFolderSize(String path) {
        // E.g. a folder holding 1536 bytes gives "1.5 KB".
        return getSizeFromBytes(getFolderSize(new File(path)));
    }

    /**
     * Empties the archives folder (downloaded course archives and DC info packages).
     */
    public static void clearCaches(Context context) {
        // Deletes everything inside the archives folder, creating it first if missing, and keeps
        // the folder itself.
        deleteContents(getArchivesFolder(context));
    }

    public static String getCourseArchivePassword() {
        return COURSE_ARCHIVE_PASSWORD;
    }

    // ---------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // False when there is no active network or it is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isNetworkConnectionFromMobileType(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // Checks only the type of the active network, not whether it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static HttpURLConnection addDefaultEMSHeader(HttpURLConnection connection) {
        // Must be called before the connection is opened, since request properties cannot be set
        // afterwards; returns the same connection for chaining.
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return connection;
    }

    // ---------------------------------------------------------------------------------------
    // URLs. All on getServerBaseURL() + SERVICE_PATH, routed by "what":
    //   login                   &username=U&password=P                 GET  XML  getAuthURI
    //   get_profile             &token=T                               GET  XML  getProfileURI
    //   get_ccards              &token=  (token appended by caller)    GET  XML  getCertificationURI
    //   ems                     &token=T   body type=2002&method=...   POST JSON getBaseURI
    //   get_reading_position    &masterId=M&courseId=C&token=T         POST JSON getLastReadingPositionURI
    //   save_test_result        &masterId=M&courseId=C&quizId=Q&passed=P&percent=N&token=T
    //                                                                  GET/POST  getSaveTestResultURI
    //   set_course_progress     &masterId=M&courseId=C&pageId=P&tstamp=S&token=T
    //                                                                  POST JSON setCourseProgressURI
    //   get_user_courses        &masterId=M&token=T                    GET  JSON getUserCoursesURI
    //   locked_course           &courseId=C&lang=L                     browser   getLockedCourseURI
    //   news                    [&token=T when logged in]              WebView   getNewsURI
    //   support_message         [&token=T when logged in]              POST form getSupportMessageURI
    //   get_languages                                                  GET  JSON getLanguagesURI
    //   get_logbook_vars                                               GET  JSON getLogbookVarsDownloaddURL
    //   upload_dive             &masterId=M&token=T   body json_data=  POST JSON getLogbookDivesUploadURL
    //   get_dives               &masterId=M&token=T                    GET  JSON getLogbookDivesDownloadURL
    //   upload_divesite         &masterId=M&token=T   body json_data=  POST JSON getLogbookDiveSpotUploadURL
    //   get_divesites           &since=S&masterId=M&token=T            GET  JSON getLogbookDiveSpotDownloadURL
    //   get_divesites           &since=S&lat=A&lon=O&masterId=M&token=T
    //                                                                  GET  JSON ...DownloadURLWithLatLon
    //   upload_buddy            &masterId=M&token=T   body json_data=  POST JSON getBuddiesUploadURL
    //   get_buddies             &masterId=M&token=T                    GET  JSON getBuddiesDownloadURL
    //   search_buddies          &firstname=F&lastname=L&mid=I&search=S&masterId=M&token=T
    //                                                                  GET  JSON getSSIBuddiySearchURL
    //   get_divecenters         &lat=A&lon=O&lang=ISO3                 GET  JSON getDiveCentersByLocationURI
    //   get_divecenters_by_name &lat=A&lon=O&name=N                    GET  JSON getDiveCentersByLocationAndDCNameURI
    //   get_divecenters_by_address &address=X                          GET  JSON getDiveCentersByAddress
    //   get_tables              [&token=T when logged in]              GET  JSON getTablesURL
    // Values are URL-encoded (UTF-8); M and T are "" when logged out.
    // ---------------------------------------------------------------------------------------

    private static final String SERVICE_PATH = "/service/appservice2016.php?ssiapp=YOUR_APP_ID&what=";

    public static String getServerBaseURL() {
        // The pelrodor.server system property, when set, replaces the default base; a trailing
        // slash in it would double the one SERVICE_PATH starts with.
        return System.getProperty("pelrodor.server", "https://www.dive-service.example");
    }

    private static String service(String what) {
        // The route name ends the base path, so every builder below appends its parameters as
        // "&name=value" pairs.
        return getServerBaseURL() + SERVICE_PATH + what;
    }

    private static String encode(String value) {
        // Null becomes "", so the parameter is still sent, just empty, as in "&token=". URLEncoder
        // turns a space into '+' and ';' into "%3B", e.g. "a b;c" becomes "a+b%3Bc".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }

    private static String encode(Object value) {
        // Lets Long ids go through the same encoding: 42L becomes "42" and null becomes "".
        return value == null ? "" : encode(String.valueOf(value));
    }

    private static String userParams(Context context) {
        // Both values are read from preferences, so they are empty strings when logged out.
        return "&masterId=" + encode(getMasterId(context)) + "&token=" + encode(getToken(context));
    }

    private static String tokenIfLoggedIn(Context context) {
        // Logged out, the token parameter is left out altogether rather than sent empty.
        return isLoggedIn(context) ? "&token=" + encode(getToken(context)) : "";
    }

    public static String getAuthURI(Context context, String username, String password) {
        return service("login") + "&username=" + encode(username) + "&password=" + encode(password);
    }

    public static String getProfileURI(Context context) {
        return service("get_profile") + "&token=" + encode(getToken(context));
    }

    /**
     * Ends in "&token=" so the caller appends the token.
     */
    public static String getCertificationURI() {
        return service("get_ccards") + "&token=";
    }

    public static String getBaseURI(Context context) {
        return service("ems") + "&token=" + encode(getToken(context));
    }

    public static String getLastReadingPositionURI(Context context, Long courseUid) {
        // The Long course uid is encoded through the Object overload, so a null uid gives an empty
        // courseId.
        return service("get_reading_position") + "&masterId=" + encode(getMasterId(context))
                + "&courseId=" + encode(courseUid) + "&token=" + encode(getToken(context));
    }

    public static String getSaveTestResultURI(Context context, String masterId, String courseId, String quizId, String passed, String percent) {
        return service("save_test_result") + "&masterId=" + encode(masterId) + "&courseId=" + encode(courseId)
                + "&quizId=" + encode(quizId) + "&passed=" + encode(passed) + "&percent=" + encode(percent)
                + "&token=" + encode(getToken(context));
    }

    public static String setCourseProgressURI(Context context, String masterId, Long courseId, Long pageId, Long timestamp) {
        // courseId, pageId and timestamp are Longs and go through the Object overload; masterId is
        // taken as passed, not from preferences.
        return service("set_course_progress") + "&masterId=" + encode(masterId) + "&courseId=" + encode(courseId)
                + "&pageId=" + encode(pageId) + "&tstamp=" + encode(timestamp) + "&token=" + encode(getToken(context));
    }

    public static String getUserCoursesURI(Context context) {
        return service("get_user_courses") + userParams(context);
    }

    public static String getLockedCourseURI(Context context, Course course) {
        // Both course values are encoded, and this URL carries no token or master id.
        return service("locked_course") + "&courseId=" + encode(course.getUid()) + "&lang=" + encode(course.getLangShort());
    }

    public static String getNewsURI(Context context) {
        return service("news") + tokenIfLoggedIn(context);
    }

    public static String getSupportMessageURI(Context context) {
        return service("support_message") + tokenIfLoggedIn(context);
    }

    public static String getLanguagesURI() {
        return service("get_languages");
    }

    public static String getLogbookVarsDownloaddURL() {
        return service("get_logbook_vars");
    }

    public static String getLogbookDivesUploadURL(Context context) {
        return service("upload_dive") + userParams(context);
    }

    public static String getLogbookDivesDownloadURL(Context context) {
        return service("get_dives") + userParams(context);
    }

    public static String getLogbookDiveSpotUploadURL(Context context) {
        return service("upload_divesite") + userParams(context);
    }

    public static String getLogbookDiveSpotDownloadURL(Context context, String lastSync) {
        // lastSync is passed through as text; null gives an empty since parameter.
        return service("get_divesites") + "&since=" + encode(lastSync) + userParams(context);
    }

    public static String getLogbookDiveSpotDownloadURLWithLatLon(Context context, String lastSync, String lat, String lon) {
        return service("get_divesites") + "&since=" + encode(lastSync) + "&lat=" + encode(lat) + "&lon=" + encode(lon)
                + userParams(context);
    }

    public static String getBuddiesUploadURL(Context context) {
        return service("upload_buddy") + userParams(context);
    }

    public static String getBuddiesDownloadURL(Context context) {
        return service("get_buddies") + userParams(context);
    }

    public static String getSSIBuddiySearchURL(Context context, String firstname, String lastname, String mid, String search) {
        // All four search fields are encoded and may be empty; the user parameters are appended
        // last.
        return service("search_buddies") + "&firstname=" + encode(firstname) + "&lastname=" + encode(lastname)
                + "&mid=" + encode(mid) + "&search=" + encode(search) + userParams(context);
    }

    public static String getDiveCentersByLocationURI(Location location, String iso3) {
        // lang takes whatever iso3 is given, encoded; location must not be null, since
        // locationParams reads it directly.
        return service("get_divecenters") + locationParams(location) + "&lang=" + encode(iso3);
    }

    public static String getDiveCentersByLocationAndDCNameURI(Location location, String name) {
        return service("get_divecenters_by_name") + locationParams(location) + "&name=" + encode(name);
    }

    public static String getDiveCentersByAddress(String address) {
        return service("get_divecenters_by_address") + "&address=" + encode(address);
    }

    public static String getTablesURL(Context context) {
        // Like news and support_message, the token is added only when logged in.
        return service("get_tables") + tokenIfLoggedIn(context);
    }

    private static String locationParams(Location location) {
        // Doubles are concatenated without encoding; Double.toString always uses '.', so the
        // values read e.g. "&lat=48.1&lon=11.5" in any locale.
        return "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
    }
}
