/*
 * Downloads a course archive in the chosen quality, or reuses the cached one, and unpacks it into
 * the course's installation folder on a background thread. doInBackground picks the source and
 * records the quality and timestamp to store. downloadCourse streams the archive to a temp file,
 * checks its length, swaps it in as the cached archive and saves the course, then hands off to
 * extractCourse, which unzips it with zip4j. Progress from both phases reaches the Course and the
 * delegate through onProgressUpdate. onPostExecute stores the installed quality and timestamp and
 * starts the DC info package download, while failures and onCancelled reset the Course's
 * downloading state.
 */
package com.pelrodor.pelrodor.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.CourseDataSource;
import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.handler.json.CourseHandler;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.SSIHubCourse;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.commons.io.IOUtils;

/**
 * On success the result data is the installation folder name. The Course is shared with the UI, so
 * its flags are set in onPreExecute and cleared in onPostExecute or onCancelled.
 */
public class DownloadTask extends AsyncTask<Void, Integer, AsyncTaskResult> {

    private final String TAG = this.getClass().getSimpleName();
    private Activity mActivity;
    private Course mCourse;
    private CoursesFragment.DownloadTaskQuality mQuality;
    /**
     * Written to the Course only after a successful install. It starts as the course's current
     * values and doInBackground overwrites it for the chosen source.
     */
    private Course.CourseQuality mInstalledQuality;
    private Long mDownloadedCourseTimestamp;
    private CourseHandler.IRefreshHandler mDelegate;
    /**
     * Last percent passed to the Course, so repeated values from the download and unzip loops
     * don't trigger refreshes.
     */
    private int mLastProgress;

    public DownloadTask(Activity _activity, Course _course, CoursesFragment.DownloadTaskQuality _quality, CourseHandler.IRefreshHandler _delegate) {
        this.mActivity = _activity;
        this.mCourse = _course;
        this.mQuality = _quality;
        this.mDelegate = _delegate;
        this.mInstalledQuality = mCourse.getInstalledQuality();
        this.mDownloadedCourseTimestamp = this.mCourse.getLocalArchiveTimestamp();
    }

    /**
     * Defaults the quality to STANDARD.
     */
    public DownloadTask(Activity _activity, Course _course, CourseHandler.IRefreshHandler _delegate) {
        this(
                _activity,
                _course,
                CoursesFragment.DownloadTaskQuality.STANDARD,
                _delegate);
    }

    @Override
    protected void onPreExecute() {
        this.mCourse.setDownloadProgress(0.0f);
        this.mCourse.setIsDownloading(true);
        // Lets the Course hold this task without keeping it alive. It is set back to null in
        // onPostExecute and onCancelled.
        this.mCourse.setDownloadTask(new WeakReference<>(this));
        this.mLastProgress = 0;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {

        AsyncTaskResult result;
            switch (this.mQuality) {
                case LOCAL:
                    String archiveFileName = mCourse.getCachedArchiveName();
                    File archives = Util.getArchivesFolder(mActivity);
                    File cachedCourseArchive = new File(archives, archiveFileName);

                    // LOCAL reinstalls from the cached archive, so the quality and timestamp come
                    // from that archive rather than from the remote values.
                    if (cachedCourseArchive.exists()) {
                        mInstalledQuality = mCourse.getLocalArchiveQuality();
                        mDownloadedCourseTimestamp = mCourse.getLocalArchiveTimestamp();
                        result = this.extractCourse();
                    } else {
                        result = new AsyncTaskResult(false, mActivity.getResources().getString(R.string.courses_uncache_error_not_found), null);
                    }
                    break;
                case STANDARD:
                    mInstalledQuality = Course.CourseQuality.SQ;
                    mDownloadedCourseTimestamp = this.mCourse.getRemoteTimestampSQ();
                    result = this.downloadCourse(mQuality);
                    break;
                case NO_VIDEOS:
                    mInstalledQuality = Course.CourseQuality.NO;
                    mDownloadedCourseTimestamp = this.mCourse.getRemoteTimestampNO();
                    result = this.downloadCourse(mQuality);
                    break;
                case HQ_VIDEOS:
                    mInstalledQuality = Course.CourseQuality.HQ;
                    mDownloadedCourseTimestamp = this.mCourse.getRemoteTimestampHQ();
                    result = this.downloadCourse(mQuality);
                    break;
                // When its hub course is null, a hub case has no break and falls through to the
                // next hub quality. A HUB_STANDARD request with no SQ hub course tries NO, then
                // HQ, and ends at default with a failure if none exists.
                case HUB_STANDARD:
                    if (this.mCourse.getSqHubCourse() != null) {
                        mInstalledQuality = Course.CourseQuality.SQ;
                        mDownloadedCourseTimestamp = this.mCourse.getSqHubCourse().getTimestamp();
                        result = this.downloadCourse(mQuality);
                        break;
                    }
                case HUB_NO_VIDEOS:
                    if (this.mCourse.getNoHubCourse() != null) {
                        mInstalledQuality = Course.CourseQuality.NO;
                        mDownloadedCourseTimestamp = this.mCourse.getNoHubCourse().getTimestamp();
                        result = this.downloadCourse(CoursesFragment.DownloadTaskQuality.HUB_NO_VIDEOS);
                        break;
                    }
                case HUB_HQ_VIDEOS:
                    if (this.mCourse.getHqHubCourse() != null) {
                        mInstalledQuality = Course.CourseQuality.HQ;
                        mDownloadedCourseTimestamp = this.mCourse.getHqHubCourse().getTimestamp();
                        result = this.downloadCourse(CoursesFragment.DownloadTaskQuality.HUB_HQ_VIDEOS);
                        break;
                    }
                // Reached when no hub course was found or the quality has no case.
                default:
                    String failedString = LanguageHandler.getInstance(mActivity).getStringForKey("download_failed");
                    result = new AsyncTaskResult(false, failedString, null);
            }
        return result;
    }

    /**
     * Clears the old cached archive so the new download can take its name.
     */
    private void deleteCachedArchive() {
        CourseHandler ch = new CourseHandler(mActivity, null);
        ch.uncacheCourse(mCourse);
    }

    private void deletePreviousInstallationData() {
        CourseHandler ch = new CourseHandler(mActivity, null);
        ch.uninstallCourse(mCourse);
    }

    /**
     * Returns a cancel, corrupt or failed result, or else the result of extractCourse on the newly
     * cached archive.
     */
    private AsyncTaskResult downloadCourse(CoursesFragment.DownloadTaskQuality _quality) {
        AsyncTaskResult result;
        if ( this.isCancelled() ) {
            LanguageHandler languageHandler = LanguageHandler.getInstance(this.mActivity);
            String canceledString = languageHandler.getStringForKey("download_canceled");
            result = new AsyncTaskResult(false, canceledString, null);
        } else {
            String urlString = "";
            File internalArchives = Util.getArchivesFolder(this.mActivity);
            String folderName = this.mCourse.generateInstallationFolderName();
            String tempFileName = folderName + ".temp";
            // The download goes to a .temp file, so a partial file never carries the cached
            // archive name.
            File tempFile = new File(internalArchives, tempFileName);
            String tempFilePath = tempFile.getPath();
            String archiveFileName = this.mCourse.generateCachedArchiveName();
            int lenghtOfFile = 0;
            boolean downloadFailed = false;
            URL url = null;
            URLConnection con = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                // Plain qualities use a stored URL, while hub qualities use the connection the hub
                // course provides. If the hub course is missing, url stays null, and new URL on
                // the empty urlString throws MalformedURLException, which marks the download as
                // failed.
                switch (_quality) {
                    case STANDARD:
                        urlString = this.mCourse.getCourseURLSQ();
                        break;
                    case NO_VIDEOS:
                        urlString = this.mCourse.getCourseURLNO();
                        break;
                    case HQ_VIDEOS:
                        urlString = this.mCourse.getCourseURLHQ();
                        break;
                    case HUB_STANDARD:
                        SSIHubCourse sqHubCourse = this.mCourse.getSqHubCourse();
                        if (sqHubCourse != null) {
                            con = sqHubCourse.getFile();
                            url = con.getURL();
                        }
                        break;
                    case HUB_NO_VIDEOS:
                        SSIHubCourse noHubCourse = this.mCourse.getNoHubCourse();
                        if (noHubCourse != null) {
                            con = noHubCourse.getFile();
                            url = con.getURL();
                        }
                        break;
                    case HUB_HQ_VIDEOS:
                        SSIHubCourse hqHubCourse = this.mCourse.getHqHubCourse();
                        if (hqHubCourse != null) {
                            con = hqHubCourse.getFile();
                            url = con.getURL();
                        }
                        break;
                }

                if (url == null || con == null) {
                    url = new URL(urlString);
                    con = url.openConnection();
                }

                con.connect();
                // URLConnection reports -1 when the length is unknown. The length check below
                // then only needs a finished download.
                lenghtOfFile = con.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(tempFilePath);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {

                    // Leaving the loop on cancel keeps the partial temp file. The isCancelled
                    // branch below deletes it.
                    if ( isCancelled() ) {
                        break;
                    }

                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) {
                        // Percent of bytes received: 512,000 of 1,024,000 gives 512000*100/1024000
                        // = 50. total is a long, so total*100 does not overflow for large files.
                        this.publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch ( MalformedURLException e) {
                e.printStackTrace();
                downloadFailed = true;
            }  catch( IOException e) {
                e.printStackTrace();
                downloadFailed = true;
            } finally {
                // Closes the streams again on the exception path. closeQuietly ignores null and
                // already closed streams.
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }

            // Cancel is checked first, so a cancelled partial download reports "canceled" and not
            // "corrupt".
            if (this.isCancelled() ) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                LanguageHandler languageHandler = LanguageHandler.getInstance(this.mActivity);
                String canceledString = languageHandler.getStringForKey("download_canceled");
                result = new AsyncTaskResult(false, canceledString, null);

            } else if ( downloadFailed || (lenghtOfFile >= 0 && tempFile.length() != lenghtOfFile) ) {
                // Reached on an exception, or when the server gave a length that the file size
                // doesn't match, e.g. 1,000 bytes expected but 900 written.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                LanguageHandler languageHandler = LanguageHandler.getInstance(this.mActivity);
                String corruptString = languageHandler.getStringForKey("download_corrupt");
                result = new AsyncTaskResult(false, corruptString, null);
            } else {

                // Taken before the move so the copy can be checked against it.
                long downloadedLength = tempFile.length();
                /// delete old archive
                this.deleteCachedArchive();
                // moveFile only logs its errors, so the size comparison below is what catches a
                // failed copy.
                this.moveFile(internalArchives.toString(), tempFileName, internalArchives.toString(), archiveFileName);
                if (new File(internalArchives, archiveFileName).length() != downloadedLength) {
                    String failedString = LanguageHandler.getInstance(this.mActivity).getStringForKey("download_failed");
                    return new AsyncTaskResult(false, failedString, null);
                }

                // Saved before extraction because extractCourse reads the archive name back from
                // the Course.
                this.mCourse.setCachedArchiveName(archiveFileName);
                CourseDataSource cds = new CourseDataSource(this.mActivity);
                cds.open();
                cds.update(this.mCourse);
                cds.close();
                result = this.extractCourse();
            }
        }
        return result;
    }

    /**
     * Unpacks the archive named by the Course's cached archive name. On success it returns the
     * installation folder name as data; on any zip error it returns an "installation_failed"
     * result.
     */
    private AsyncTaskResult extractCourse() {
        AsyncTaskResult result;

        if ( this.isCancelled() ) {
            LanguageHandler languageHandler = LanguageHandler.getInstance(this.mActivity);
            String canceledString = languageHandler.getStringForKey("download_canceled");
            result = new AsyncTaskResult(false, canceledString, null);
        } else {

            File archives = Util.getArchivesFolder(this.mActivity);
            File courses = Util.getCoursesFolder(this.mActivity);

            String folderName = this.mCourse.generateInstallationFolderName();
            String archiveFileName = this.mCourse.getCachedArchiveName();
            File cachedCourseArchive = new File(archives, archiveFileName);
            File courseFolder = new File(courses, folderName);

            this.deletePreviousInstallationData();

            try {
                // The same progress field serves both download and unpack, so it restarts at 0 for
                // extraction.
                this.mCourse.setDownloadProgress(0.0f);
                this.mCourse.setIsInstalling(true);

                ZipFile archiveFile = new ZipFile(cachedCourseArchive);
                if (archiveFile.isEncrypted()) {
                    archiveFile.setPassword(Util.getCourseArchivePassword());
                }
                ProgressMonitor progressMonitor = archiveFile.getProgressMonitor();
                // With run-in-thread set, extractAll returns at once and zip4j extracts on its own
                // thread. That is why the monitor is polled below.
                archiveFile.setRunInThread(true);

                // Runs before extractAll, so nothing is written if any entry would resolve outside
                // the course folder.
                this.checkEntriesInsideFolder(archiveFile, courseFolder);
                archiveFile.extractAll(courseFolder.getAbsolutePath());

                // poll the extraction thread until it finishes
                while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                    this.publishProgress(progressMonitor.getPercentDone());
                }
                // The monitor holds the outcome of the background extraction. A non-success result
                // takes the same failure path as other zip errors.
                if (progressMonitor.getResult() != ProgressMonitor.RESULT_SUCCESS) {
                    throw new ZipException("extraction did not complete");
                }

                String completeString = LanguageHandler.getInstance(this.mActivity).getStringForKey("installation_complete");
                result = new AsyncTaskResult(true, completeString, folderName);
            } catch (ZipException e) {
                Log.d("ZIP UTILL", e.toString());
                String failedString = LanguageHandler.getInstance(this.mActivity).getStringForKey("installation_failed");
                result = new AsyncTaskResult(false, failedString, null);
            }
        }

        return result;
    }

    /**
     * Throws if any entry's canonical path is neither the destination nor inside it. With
     * destination /courses/a, the entry ../b/x resolves to /courses/b/x and is rejected. Adding
     * the separator to basePath also rejects a sibling like /courses/ab. IO errors while resolving
     * paths become ZipException, so the caller reports a failed installation.
     */
    private void checkEntriesInsideFolder(ZipFile archiveFile, File destination) throws ZipException {
        try {
            String basePath = destination.getCanonicalPath();
            java.util.List headers = archiveFile.getFileHeaders();
            if (headers == null) {
                return;
            }
            for (Object header : headers) {
                String entryName = ((FileHeader) header).getFileName();
                String entryPath = new File(destination, entryName).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    throw new ZipException("archive entry outside of target folder: " + entryName);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * Runs on the UI thread with percents from both the download loop and the extraction poll.
     */
    protected void onProgressUpdate(Integer... progress) {

        // only refresh on change
        if ( progress[0] != this.mLastProgress ) {
            this.mLastProgress = progress[0];
            this.mCourse.setDownloadProgress((float) this.mLastProgress);
            if (mDelegate != null) {
                this.mDelegate.onCourseProgressChanged();
            }
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult result) {

        if (result.isSuccess()) {

            String installationFolderName = (String) result.getData();

            // note:
            // to update installation folder name
            if (installationFolderName != null && !installationFolderName.isEmpty()) {
                this.mCourse.setInstallationFolderName(installationFolderName);

                // The installed course and the cached archive now match, so both get the same
                // quality and timestamp.
                this.mCourse.setInstalledQuality(this.mInstalledQuality);
                this.mCourse.setInstalledTimestamp(this.mDownloadedCourseTimestamp);
                this.mCourse.setLocalArchiveQuality(this.mInstalledQuality);
                this.mCourse.setLocalArchiveTimestamp(this.mDownloadedCourseTimestamp);
                CourseDataSource cds = new CourseDataSource(this.mActivity);
                cds.open();
                cds.update(this.mCourse);
                cds.close();
                Log.d(TAG, "\n ----**** try dc info! ****----\n");
                CourseHandler ch = new CourseHandler(this.mActivity, this.mDelegate);
                // The DC info download continues after this task ends. That is why the Course
                // flags below are left set when a DC info URL exists.
                ch.downloadDCInfoPackage(this.mCourse, this.mDelegate);
            }

        } else {
            Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
        }

        this.mCourse.setDownloadTask(null);
        // only finish here when no DC info package download follows
        if(!result.isSuccess() || this.mCourse.getDCInfoURL() == null) {
            this.mCourse.setIsDownloading(false);
            this.mCourse.setIsInstalling(false);
            this.mCourse.setDownloadProgress(0.0f);
            if (mDelegate != null) {
                this.mDelegate.onCoursesRefreshed();
            }
        }

    }

    @Override
    protected void onCancelled(AsyncTaskResult result) {
        this.mCourse.setDownloadTask(null);
        this.mCourse.setIsDownloading(false);
        this.mCourse.setIsInstalling(false);
        this.mCourse.setDownloadProgress(0.0f);
        if (mDelegate != null) {
            this.mDelegate.onCoursesRefreshed();
        }
    }

    /**
     * Copies in 1 KB chunks, then deletes the source, so the file briefly exists twice. Exceptions
     * are only logged, so callers must check the result themselves.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath, String outputFile) {

        InputStream in = null;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + "/" + inputFile);
            out = new FileOutputStream(outputPath + "/" + outputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath + "/" + inputFile).delete();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

    }

}
