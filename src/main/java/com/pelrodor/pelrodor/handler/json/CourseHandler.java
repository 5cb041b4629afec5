/*
 * Keeps the local course list in line with the server and manages each course's files on the
 * device. startRefreshingCourses sends an asynchronous JSON request, and its answer comes back
 * through processJSONResponse. That method clears and refills the user's permission rows, creates
 * or updates course rows, starts image downloads and finally starts the bookmark, quiz and
 * progress handlers. A course seen for the first time is matched against files in the courses and
 * archives folders named courseId_timestamp_language_rest, and a match is renamed to the name the
 * course now generates. The other public methods start downloads or delete installed folders and
 * cached archives, and every callback this class makes to its IRefreshHandler is first checked for
 * null.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.db.CourseDataSource;
import com.pelrodor.pelrodor.db.CourseImageDataSource;
import com.pelrodor.pelrodor.db.UserCoursePermissionDataSource;
import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.Course.CourseQuality;
import com.pelrodor.pelrodor.model.CourseImage;
import com.pelrodor.pelrodor.model.UserCoursePermission;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.DownloadDCInfoPackageTask;
import com.pelrodor.pelrodor.tasks.DownloadTask;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to JSONRequestTask as the response callback, so the result of
 * startRefreshingCourses comes back to processJSONResponse on this same instance, with the same
 * activity and delegate.
 */
public class CourseHandler implements JSONRequestTask.JSONResponse {

    /**
     * Log tag from the runtime class name. It is public and not final, so other code can reassign
     * it.
     */
    public String TAG = this.getClass().getSimpleName();

    /**
     * Callbacks to the screen that owns the handler. showProgress is paired with hideProgress
     * around a refresh. onCoursesRefreshed follows any change to stored courses or images, and
     * onCourseProgressChanged is sent right after a download task is started.
     */
    public interface IRefreshHandler {
        public void showProgress();
        public void hideProgress();
        public void onCoursesRefreshed();
        public void onCourseProgressChanged();
    }

    /**
     * Serves as the Context for the data sources, folder lookups, toasts and tasks started here,
     * and for the login and master id checks made during parsing.
     */
    private Activity activity;
    /**
     * May be null. It is handed to the image, course and DC info download tasks, so they report to
     * the same receiver as the refresh.
     */
    private IRefreshHandler delegate;

    public CourseHandler(Activity _activity, IRefreshHandler _delegate) {
        super();
        this.activity = _activity;
        this.delegate = _delegate;
    }

    //####################################
    //Public functions
    //####################################
    public void startRefreshingCourses() {
        Log.d(TAG, "startRefreshingCourses");

        // When offline, only a toast is shown and progress is never started, so no hideProgress or
        // onCoursesRefreshed follows. Without a LanguageHandler the toast text is empty.
        if (!Util.isInternetAvailable(this.activity)) {
            String downloadOfflineString = "";
            LanguageHandler languageHandler = LanguageHandler.getInstance(this.activity);
            if (languageHandler != null) {
                downloadOfflineString = languageHandler.getStringForKey("download_failed");
            }
            Toast.makeText(this.activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
            return;
        }

        // Progress shown here is hidden in processJSONResponse once the response arrives, whatever
        // its outcome.
        if (this.delegate != null) {
            this.delegate.showProgress();
        }

        // The COURSES type tags the result so that processJSONResponse parses it as the course
        // list. The task runs asynchronously, so this method returns before any data arrives.
        JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResponseType.COURSES);
        Log.d(TAG, "startRefreshingCourses - url " + Util.getUserCoursesURI(this.activity));
        task.execute(Util.getUserCoursesURI(this.activity));
    }

    //####################################
    //Inner interface handler
    //####################################
    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        // Only COURSES results are parsed. Their data is read as a String array whose first
        // element is the response body.
        if (_response.getType() == AsyncTaskResponseType.COURSES) {
            String[] responseStrings = (String[])_response.getData();
            String jsonString = responseStrings[0];
            Log.d(TAG, "GetCourses JSON Response: " + jsonString);
            JSONObject json = null;

            try {

                // An empty or null body ends the method here. The progress callbacks still run
                // in the finally block below.
                if (jsonString == null || jsonString.isEmpty()) {
                    return;
                }

                json = new JSONObject(jsonString);

                // The body must carry status 200 and the message 'success', in any case. Otherwise
                // only a log line is written and no local data changes. A missing status or
                // message key throws JSONException, which is caught below.
                int jsonResponseStatus = json.getInt("status");
                Log.d(TAG, "GetCourses JSON jsonResponseStatus: " + jsonResponseStatus);
                if (jsonResponseStatus == 200) {
                    String jsonResponseMessage = json.getString("message");
                    if (jsonResponseMessage.equalsIgnoreCase("success")) {
                        // Nothing is written unless a user is logged in with a non-empty master
                        // id, because every permission row is keyed by it.
                        String masterId = Util.getMasterId(this.activity);
                        if (false == Util.isLoggedIn(this.activity) ||
                                masterId == null ||
                                masterId.isEmpty()) {
                            return;
                        }

                        //parse courses
                        JSONArray jsonCoursesArray = json.getJSONArray("result");

                        // Each of the three data sources is created once, then opened and closed
                        // around each use inside the loop.
                        UserCoursePermissionDataSource ucpds = new UserCoursePermissionDataSource(this.activity);
                        CourseDataSource cds = new CourseDataSource(this.activity);
                        CourseImageDataSource cids = new CourseImageDataSource(this.activity);

                        //1. empty local permission data base table for given master id
                        //2. refill with fresh data
                        ucpds.open();
                        // This runs before any course is parsed. If the loop stops early, the
                        // courses after that point have no permission rows until a later refresh
                        // completes.
                        ucpds.deleteAllWithMasterId(masterId);
                        ucpds.close();

                        // Each array entry is one course in one language. Rows are looked up by
                        // uid and language short code, so one uid can appear once per language.
                        for (int i = 0; i < jsonCoursesArray.length(); i++) {

                            JSONObject courseRow = jsonCoursesArray.getJSONObject(i);
                            // Every field below follows one pattern. A JSON null or an absent key
                            // leaves the value null, and a wrong-typed value throws, is printed
                            // and also leaves null, after which parsing goes on. Fields whose else
                            // branch returns are required; the others are optional.
                            Long uid = null;
                            if(!courseRow.isNull("uid")){
                                try {
                                    uid = courseRow.getLong("uid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Returning here skips the remaining courses and syncronizeData.
                                // Courses handled before this one stay written.
                                Log.d(TAG, "UID is null");
                                return;
                            }

                            //a missing required field aborts the whole refresh
                            String status = null;
                            if(!courseRow.isNull("status")){
                                try {
                                    status = courseRow.getString("status");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            String langShort = null;
                            if(!courseRow.isNull("language_short")){
                                try {
                                    langShort = courseRow.getString("language_short");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            String langFull = null;
                            if(!courseRow.isNull("language_title")){
                                try {
                                    langFull = courseRow.getString("language_title");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            String title = null;
                            if(!courseRow.isNull("title")){
                                try {
                                    title = courseRow.getString("title");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            Long accessLevel = null;
                            if(!courseRow.isNull("access_level")){
                                try {
                                    accessLevel = courseRow.getLong("access_level");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            // The timestamps, sizes and URLs below come in SQ, NO and HQ variants.
                            // All are optional and are stored as null when absent.
                            Long remoteTimestampSQ = null;
                            if(!courseRow.isNull("tstamp")){
                                try {
                                    remoteTimestampSQ = courseRow.getLong("tstamp");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Long remoteTimestampNO = null;
                            if(!courseRow.isNull("tstamp_no_videos")){
                                try {
                                    remoteTimestampNO = courseRow.getLong("tstamp_no_videos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Long remoteTimestampHQ = null;
                            if(!courseRow.isNull("tstamp_hq_videos")){
                                try {
                                    remoteTimestampHQ = courseRow.getLong("tstamp_hq_videos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Long sizeSQ = null;
                            if(!courseRow.isNull("size")){
                                try {
                                    sizeSQ = courseRow.getLong("size");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Long sizeNO = null;
                            if(!courseRow.isNull("size_no_videos")){
                                try {
                                    sizeNO = courseRow.getLong("size_no_videos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Long sizeHQ = null;
                            if(!courseRow.isNull("size_hq_videos")){
                                try {
                                    sizeHQ = courseRow.getLong("size_hq_videos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String urlSQ = null;
                            if(!courseRow.isNull("course_url")){
                                try {
                                    urlSQ = courseRow.getString("course_url");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String courseNOURL = null;
                            if(!courseRow.isNull("course_url_no_videos")){
                                try {
                                    courseNOURL = courseRow.getString("course_url_no_videos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String courseHQURL = null;
                            if(!courseRow.isNull("course_url_hq_videos")){
                                try {
                                    courseHQURL = courseRow.getString("course_url_hq_videos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String courseDCInfoURL = null;
                            // The DC info URL, size and timestamp are optional too. A missing URL
                            // is only logged.
                            if (!courseRow.isNull("dc_info_url")){
                                try {
                                    courseDCInfoURL = courseRow.getString("dc_info_url");
                                } catch (JSONException je) {
                                    Log.d(TAG, "Problem parsing dc_info_url!");
                                    je.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, uid + " dc_info_url is null!");
                            }

                            Long courseDCInfoSize = null;
                            if (!courseRow.isNull("dc_info_size")) {
                                try {
                                    courseDCInfoSize = courseRow.getLong("dc_info_size");
                                } catch(JSONException je) {
                                    Log.d(TAG, "Problem parsing dc_info_size!");
                                    je.printStackTrace();
                                }
                            }

                            Long courseRemoteDCInfoTimestamp = null;
                            if (!courseRow.isNull("dc_info_tstamp")) {
                                try {
                                    courseRemoteDCInfoTimestamp = courseRow.getLong("dc_info_tstamp");
                                } catch (JSONException je) {
                                    Log.d(TAG, "Problem parsing dc_info_tstamp!");
                                    je.printStackTrace();
                                }
                            }

                            Long courseSortNumber = null;
                            // The sort number is required. A course without it ends the refresh in
                            // the same way as the other required fields.
                            if(!courseRow.isNull("rule_sort")){
                                try {
                                    courseSortNumber = courseRow.getLong("rule_sort");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            String courseImageUrl = null;
                            if(!courseRow.isNull("course_image")){
                                try {
                                    courseImageUrl = courseRow.getString("course_image");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Long courseImageTimestamp = null;
                            if(!courseRow.isNull("course_image_ts")){
                                try {
                                    courseImageTimestamp = courseRow.getLong("course_image_ts");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String validUntillRaw = null;
                            // valid_until and max_quality are kept as raw strings here and
                            // converted when the permission row is filled.
                            if(!courseRow.isNull("valid_until")){
                                try {
                                    validUntillRaw = courseRow.getString("valid_until");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String maxQualityRaw = null;
                            if(!courseRow.isNull("max_quality")){
                                try {
                                    maxQualityRaw = courseRow.getString("max_quality");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //Get or download the course image
                            if (isCourseImageURLAndTimestampValid(courseImageUrl, courseImageTimestamp)) {
                                cids.open();
                                CourseImage ci = cids.getByCourseId(uid);
                                cids.close();
                                // A download starts only when no image is stored or the stored one
                                // has an older timestamp. For example, a stored 100 against a
                                // remote 150 starts a download, while a stored 150 does not. A
                                // stored image with a null timestamp is never replaced. The task
                                // writes the image itself, so this loop does not wait for it.
                                if (ci == null || (ci.getTimestamp() != null && ci.getTimestamp() < courseImageTimestamp)) {
                                    //download image
                                    new DownloadImageTask(this.activity, uid, courseImageTimestamp, this.delegate).execute(courseImageUrl);
                                }
                            }
                            else {
                                Log.e(TAG, "Invalid course image url/timestamp for uid ->" + uid);
                            }

                            //synchronize/create user course permission entries
                            ucpds.open();
                            // The permission row is keyed by master id, course uid and language:
                            // the course row's key plus the user.
                            UserCoursePermission ucp = ucpds.getByMasterIdAndCourseIdAndLangShort(masterId, uid, langShort);
                            Boolean isNewUCP = false;
                            if (ucp == null) {
                                isNewUCP = true;
                                // A new row is built from the current date, the master id and the
                                // course uid. Its language, lock flag and the other fields are set
                                // from the response below.
                                ucp = new UserCoursePermission(null, new Date(), null, masterId, uid, null, null, null, null, null);
                            }
                            ucp.setLastUpdated(new Date());
                            ucp.setLangShort(langShort);
                            // Any status other than 'unlocked' (case ignored) locks the course.
                            // For example, 'Unlocked' unlocks it, while 'locked' or 'pending' lock
                            // it. An empty status leaves the lock flag as it was.
                            if (status != null && !status.isEmpty()) {
                                ucp.setIsLocked(!status.equalsIgnoreCase("unlocked"));
                            }

                            // accessLevel can be null here only when access_level held a
                            // non-numeric value. A JSON null has already returned above.
                            if (accessLevel != null) {
                                ucp.setAccessLevel(accessLevel);
                            }
                            else {
                                //access level is needed in any case
                                return;
                            }

                            // Mapped to NO, SQ or HQ with case ignored. An unknown value is
                            // logged, and the row keeps whatever maximum quality it had.
                            if (maxQualityRaw != null && !maxQualityRaw.isEmpty()) {
                                if (maxQualityRaw.equalsIgnoreCase("no")) {
                                    ucp.setMaxVideoQuality(CourseQuality.NO);
                                }
                                else if (maxQualityRaw.equalsIgnoreCase("sq")) {
                                    ucp.setMaxVideoQuality(CourseQuality.SQ);
                                }
                                else if (maxQualityRaw.equalsIgnoreCase("hq")) {
                                    ucp.setMaxVideoQuality(CourseQuality.HQ);
                                }
                                else {
                                    Log.e(TAG, "malformed maxQualityRaw value");
                                }
                            }
                            // Parsed as year-month-day with the US locale. An unparseable value is
                            // printed, and the row keeps its previous date.
                            if (validUntillRaw != null) {
                                Date validUntil = null;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                try {
                                    validUntil = sdf.parse(validUntillRaw);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (validUntil != null) {
                                    ucp.setValidTill(validUntil);
                                }
                            }

                            // create is used for a row built above and update for one found in the
                            // table.
                            if (isNewUCP) {
                                ucpds.create(ucp);
                            }
                            else {
                                ucpds.update(ucp);
                            }
                            ucpds.close();

                            //synchronize/create course
                            cds.open();
                            // Courses are keyed by uid and language short code, the same pair used
                            // for permission rows.
                            Course course = cds.getCourseByUidAndLangShort(uid, langShort);
                            Boolean isNewCourse = false;
                            if (course == null) {
                                isNewCourse = true;
                                course = new Course();
                                course.setUid(uid);
                                course.setLangShort(langShort);
                            }

                            // Every remote field is overwritten, with null when the response omits
                            // it. The installation and archive fields are not set on this path.
                            course.setLangFull(langFull);
                            course.setTitle(title);
                            course.setRemoteTimestampSQ(remoteTimestampSQ);
                            course.setRemoteTimestampNO(remoteTimestampNO);
                            course.setRemoteTimestampHQ(remoteTimestampHQ);
                            course.setSizeSQ(sizeSQ);
                            course.setSizeNO(sizeNO);
                            course.setSizeHQ(sizeHQ);
                            course.setURLSQ(urlSQ);
                            course.setURLNO(courseNOURL);
                            course.setURLHQ(courseHQURL);
                            course.setSortNumber(courseSortNumber);
                            course.setDCInfoURL(courseDCInfoURL);
                            course.setDcInfoSize(courseDCInfoSize);
                            course.setDcInfoTimestamp(courseRemoteDCInfoTimestamp);

                            if (isNewCourse) {
                                // Only a course new to the table is matched against files in the
                                // courses and archives folders. Running the match before create
                                // means any migrated installation or archive fields are saved by
                                // the same insert.
                                this.checkForOldVersionData(course);
                                cds.create(course);
                            }
                            else {
                                cds.update(course);
                            }
                            cds.close();
                        }
                        // Reached only when every entry was processed without an early return.
                        this.syncronizeData();
                    }
                    else {
                        Log.d(TAG, "JSON Response message fail");
                    }
                }
                else {
                    Log.d(TAG, "JSON Response status error");
                }
            }
            catch (JSONException e) {
                // Malformed JSON or a missing key lands here. Courses handled before the error
                // stay written, and syncronizeData is skipped.
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            finally {
                // This runs after success, after each early return and after a caught exception.
                // Together with the type check below, each COURSES response therefore ends with
                // exactly one hideProgress and one onCoursesRefreshed.
                if (this.delegate != null) {
                    this.delegate.hideProgress();
                    this.delegate.onCoursesRefreshed();
                }
            }
        }

        // This is reached for response types other than COURSES, which are not parsed at all.
        if (this.delegate != null && _response.getType() != AsyncTaskResponseType.COURSES) {
            this.delegate.hideProgress();
            this.delegate.onCoursesRefreshed();
        }
    }

    //####################################
    //Private functions
    //####################################
    private void checkForOldVersionData(Course course) {
        // Installation is checked first, then the archive. Each check sets fields only on the
        // course object; the caller stores them with create.
        this.checkForInstallation(course);
        this.checkForArchive(course);
    }

    /**
     * Finds entries in the courses folder that use the id_timestamp_language_rest naming and
     * belong to this course. A match is renamed to the folder name the course now generates, and
     * the result is recorded on the course object only.
     */
    private void checkForInstallation(final Course course) {
        File coursesFolder = Util.getCoursesFolder(this.activity);

        if (coursesFolder.exists() && coursesFolder.isDirectory()) {

            // For example, '12_345_en_intro' gives id '12', timestamp '345' and language 'en'. The
            // lazy language group stops at the first underscore that still lets the rest match, so
            // '12_345_en_us_x' gives language 'en' and rest 'us_x'.
            final Pattern p = Pattern.compile("(\\d+)_(\\d+)_(\\w+?)_(.*)");

            //search for files that represent the course (because it's an old semantic)
            String[] courseFolderNames = coursesFolder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    Matcher m = p.matcher(filename);
                    return m.matches();
                }
            });

            for (String fileName : courseFolderNames) {
                // The filter only reported whether the whole name matched, so a new matcher and
                // find are needed to read the groups.
                Matcher matcher = p.matcher(fileName);
                if (matcher.find()) {
                    // Both the uid and the language must match, with case ignored. Files for other
                    // courses are left in place.
                    String courseIdString = course.getUid().toString();
                    String courseLangShort = course.getLangShort();
                    if (courseIdString.equalsIgnoreCase(matcher.group(1)) &&
                            courseLangShort.equalsIgnoreCase(matcher.group(3))) {
                        String installedTimestampString = matcher.group(2);
                        Long installedTimestamp = null;
                        try {
                            // The digits group can still overflow a long, for example with a
                            // 20-digit stamp. In that case the timestamp falls back to 1 rather
                            // than staying null.
                            installedTimestamp = Long.valueOf(installedTimestampString).longValue();
                        }
                        catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        finally {
                            if (installedTimestamp == null) {
                                installedTimestamp = Long.valueOf(1);
                            }
                        }

                        File oldFile = new File(coursesFolder, fileName);
                        if (oldFile.exists()) {
                            File newFile = new File(coursesFolder, course.generateInstallationFolderName());
                            // Course fields change only when the rename succeeds; a failed rename
                            // leaves them unset. A migrated installation is always recorded as SQ.
                            if (oldFile.renameTo(newFile)) {
                                course.setInstallationFolderName(course.generateInstallationFolderName());
                                course.setInstalledQuality(CourseQuality.SQ);
                                course.setInstalledTimestamp(installedTimestamp);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same migration as checkForInstallation to cached archives. Names must end in
     * .zip, for example '12_345_en_intro.zip', and a match is renamed to the archive name the
     * course now generates.
     */
    private void checkForArchive(final Course course) {
        File archivesFolder = Util.getArchivesFolder(this.activity);

        if (archivesFolder.exists() && archivesFolder.isDirectory()) {

            final Pattern p = Pattern.compile("(\\d+)_(\\d+)_(\\w+?)_(.*)\\.zip");

            //search for .zip files
            String[] archiveFileNames = archivesFolder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    Matcher m = p.matcher(filename);
                    return m.matches();
                }
            });

            for (String fileName : archiveFileNames) {
                Matcher matcher = p.matcher(fileName);
                if (matcher.find()) {
                    String courseIdString = course.getUid().toString();
                    String courseLangShort = course.getLangShort();
                    if (courseIdString.equalsIgnoreCase(matcher.group(1)) &&
                            courseLangShort.equalsIgnoreCase(matcher.group(3))) {
                        String archiveTimestampString = matcher.group(2);
                        Long archiveTimestamp = null;
                        try {
                            // An overflowing or unparseable timestamp falls back to 1, as for
                            // installations.
                            archiveTimestamp = Long.valueOf(archiveTimestampString).longValue();
                        }
                        catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        finally {
                            if (archiveTimestamp == null) {
                                archiveTimestamp = Long.valueOf(1);
                            }
                        }

                        File oldFile = new File(archivesFolder, fileName);
                        if (oldFile.exists()) {
                            File newFile = new File(archivesFolder, course.generateCachedArchiveName());
                            // Archive fields are set only after a successful rename, and a
                            // migrated archive is recorded as SQ.
                            if (oldFile.renameTo(newFile)) {
                                course.setCachedArchiveName(course.generateCachedArchiveName());
                                course.setLocalArchiveQuality(CourseQuality.SQ);
                                course.setLocalArchiveTimestamp(archiveTimestamp);
                            }
                        }
                    }
                }
            }
        }
    }

    //After the courses are processed, start all other handlers
    //to synchronize the data locally with the remote server
    private void syncronizeData() {
        // The three handlers are started in this order, each with only the activity. No result
        // from them is read here.
        Log.d(TAG, "syncronizeData");

        BookmarkHandler bh = new BookmarkHandler(this.activity);
        bh.manageBookmarks();

        QuizHandler qh = new QuizHandler(this.activity);
        qh.manageQuiz();

        CourseProgressHandler cph = new CourseProgressHandler(this.activity);
        cph.manageCourseProgress();
    }

    //Checks that the course image url string and timestamp are present
    private boolean isCourseImageURLAndTimestampValid(String _courseImage, Long _courseImageTimestamp) {
        // Both parts must be present: a null or empty URL, or a null timestamp, gives false. The
        // URL's form is not checked.
        Boolean result = true;
        if (_courseImage == null || _courseImage.isEmpty()) {
            result = false;
        }
        if (_courseImageTimestamp == null) {
            result = false;
        }
        return result;
    }

    //####################################
    //Download Helper Tasks
    //####################################
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Fetches one course image in the background and stores it in the course image table from
         * onPostExecute. As a non-static inner class it also holds a reference to the enclosing
         * handler.
         */
        private final String TAG = this.getClass().getSimpleName();
        Context context;
        /**
         * courseId and timestamp are fixed at construction. They become the key and the timestamp
         * of the stored image row.
         */
        Long courseId;
        Long timestamp;
        IRefreshHandler delegate;

        public DownloadImageTask(Context _context, Long _courseId, Long _timestamp, IRefreshHandler _delegate) {
            this.context = _context;
            this.courseId = _courseId;
            this.timestamp = _timestamp;
            this.delegate = _delegate;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Only the first argument is used, as the image URL.
            String urlString = args[0];
            return this.downloadImage(urlString);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download or undecodable data gives null. Then nothing is stored and the
            // delegate is not called, so the next refresh requests the image again.
            if (result == null) {
                return;
            }
            CourseImageDataSource cids = new CourseImageDataSource(this.context);
            cids.open();
            CourseImage ci = cids.getByCourseId(this.courseId);
            if (ci == null) {
                //independent from the user, if we ever downloaded an image for this course
                //with this timestamp don't ever download it again
                ci = new CourseImage(null, this.courseId, this.timestamp, Util.getBytes(result));
                cids.create(ci);
            }
            else {
                // An existing row gets the new timestamp and image bytes. The older-timestamp
                // check in processJSONResponse then stops requesting this image.
                ci.setTimestamp(this.timestamp);
                ci.setImage(Util.getBytes(result));
                cids.update(ci);
            }
            cids.close();

            //call delegate
            if (delegate != null) {
                // Sent once per stored image, separately from the onCoursesRefreshed that the
                // refresh itself sends.
                delegate.onCoursesRefreshed();
            }
        }

        private Bitmap downloadImage(String urlString) {
            // Any exception, from a malformed URL to a failed connection, returns null. The stream
            // and the connection are released in every case.
            Bitmap result = null;
            HttpURLConnection con = null;
            InputStream is = null;
            try {
                URL url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                is = con.getInputStream();
                // decodeStream returns null when the bytes do not form an image, and onPostExecute
                // treats that like a failure.
                result = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
                if (con != null) {
                    con.disconnect();
                }
            }
            return result;
        }
    }

	/**
	 * The task reports to this handler's delegate. The onCourseProgressChanged call goes to the
	 * passed _delegate as soon as the task is queued, before any download work is done.
	 */
	public void downloadDCInfoPackage(Course _course, IRefreshHandler _delegate) {
	    new DownloadDCInfoPackageTask(this.activity, _course, this.delegate).execute();
		if (_delegate != null) {
			_delegate.onCourseProgressChanged();
		}
	}
	
	/**
	 * Follows the same pattern as downloadDCInfoPackage: the task gets this handler's delegate and
	 * the requested quality, and _delegate is notified as soon as the task is queued.
	 */
	public void downloadCourse(Course _course, IRefreshHandler _delegate, CoursesFragment.DownloadTaskQuality _quality) {
	    new DownloadTask(this.activity, _course, _quality, this.delegate).execute();
		if (_delegate != null) {
			_delegate.onCourseProgressChanged();
		}
	}
	
	/**
	 * Only a course with a recorded folder name is handled. If the folder exists, it is deleted
	 * recursively, and the installation fields and local DC info timestamp are cleared and saved.
	 * If it is missing, a toast reports it and the stored fields stay as they are.
	 */
	public void uninstallCourse(Course _course) {
		if (_course.getInstallationFolderName() != null &&
                !_course.getInstallationFolderName().isEmpty()) {

            File courseInstallationFolder = new File(Util.getCoursesFolder(this.activity), _course.getInstallationFolderName());

			if (courseInstallationFolder.exists()) {
				Util.deleteRecursive(courseInstallationFolder);
				_course.setInstallationFolderName(null);
				_course.setInstalledQuality(null);
				_course.setInstalledSize(null);
				_course.setInstalledTimestamp(null);
                _course.setLocalDCInfoTimestamp(null);

				CourseDataSource cds = new CourseDataSource(this.activity);
				cds.open();
				cds.update(_course);
				cds.close();
			}
			else {
				LanguageHandler languageHandler = LanguageHandler.getInstance(this.activity);
				String uninstallErrorString = "";
				if (languageHandler != null) {
					uninstallErrorString = languageHandler.getStringForKey("courses_uncache_error_not_found");
				}
				Toast.makeText(this.activity, uninstallErrorString, Toast.LENGTH_SHORT).show();
			}
		}
		// Called whether or not anything was removed, including when the course has no folder
		// name.
		if (this.delegate != null) {
			this.delegate.onCoursesRefreshed();
		}
	}
	
	/**
	 * Deletes the cached archive file, and clears and saves the archive fields only after a
	 * successful delete. A failed delete is logged and the fields are kept. A missing file or an
	 * empty name changes nothing and, unlike uninstallCourse, shows no toast.
	 */
	public void uncacheCourse(Course _course) {
		if (_course.getCachedArchiveName() != null &&
                !_course.getCachedArchiveName().isEmpty()) {

			File courseCachedArchiveName = new File(Util.getArchivesFolder(this.activity), _course.getCachedArchiveName());

			if (courseCachedArchiveName.exists()) {
				if (!courseCachedArchiveName.delete()) {
					Log.e(TAG, "Course archive couldn't be deleted -> " + _course.getUid());
				}
				else {
					_course.setCachedArchiveName(null);
					_course.setLocalArchiveTimestamp(null);
					_course.setLocalArchiveQuality(null);

					CourseDataSource cds = new CourseDataSource(this.activity);
					cds.open();
					cds.update(_course);
					cds.close();
				}
			}
		}
		// Notified in every case, as in uninstallCourse.
		if (this.delegate != null) {
			this.delegate.onCoursesRefreshed();
		}
	}
}
