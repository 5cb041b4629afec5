/*
 * Lists an SMB directory with jcifs off the UI thread and turns each file whose name has the form
 * lang_uid_timestamp_quality into an SSIHubCourse. onPreExecute reports the start. If the
 * directory cannot be opened, mHaveErrors is set and the task is cancelled, so onCancelled reports
 * failure and onPostExecute stays silent. A bad single file is skipped and does not fail the load.
 */
package com.pelrodor.pelrodor.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrodor.pelrodor.listeners.ISSIHubCourseLoadingListener;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.SSIHubCourse;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.io.FilenameUtils;

public class SSIHubCoursesLoader extends AsyncTask<Void, Void, List<SSIHubCourse>> {

	private final static String LOG_TAG = SSIHubCoursesLoader.class.getSimpleName();
	
	private ISSIHubCourseLoadingListener mListener;
	private String mPathUrl;
	/**
	 * Set only on the background thread and read afterwards in onCancelled and onPostExecute; it
	 * is the sole condition that decides between the failed and finished callbacks.
	 */
	private boolean mHaveErrors = false;

	private final static boolean DEBUG = false;

	public SSIHubCoursesLoader(String pathUrl, ISSIHubCourseLoadingListener listener) {
		mPathUrl = pathUrl;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onCourseLoadingStarts();
		}
	}

	@Override
	protected List<SSIHubCourse> doInBackground(Void... params) {
		// Stays null when the directory cannot be listed, and a null list is what reaches
		// onCourseLoadingFinished in the not-a-directory case.
		List<SSIHubCourse> courses = null;
		SmbFile[] files = null;
		SmbFile courseDir;
		try {		
			courseDir = new SmbFile(mPathUrl);

			// check if file is directory in processable format
			if (courseDir.isDirectory()) {
				// get list of files
				files = courseDir.listFiles();
			} else {
				// Not counted as an error: files stays null and the listener later gets a null
				// list through onCourseLoadingFinished.
				Log.w(LOG_TAG, "Something went wrong. File is not a directory.");
			}
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Loading files failed.");
			mHaveErrors = true;
			// cancel(false) does not stop this method; it still returns null, but AsyncTask then
			// calls onCancelled instead of onPostExecute.
			cancel(false);
		} catch (SmbException e) {
			Log.e(LOG_TAG, "Loading files failed.");
			mHaveErrors = true;
			cancel(false);
		}

		if (files != null) {
			courses = new ArrayList<SSIHubCourse>();
			for (SmbFile file : files) {
				String fileName = file.getName();
				if (fileName == null || fileName.isEmpty()) {
					Log.e(LOG_TAG, "empty filename of hub's file");
					continue;
				}
				// remove extension
				fileName = FilenameUtils.removeExtension(fileName);
				// split loaded data
				String[] nameSplit = fileName.split("_");
				// Names with fewer than four parts are skipped, and parts beyond the fourth are
				// ignored, e.g. "de_12_345_Q.zip" gives lang "de", uid 12, timestamp 345 and
				// quality "Q".
				if (nameSplit == null || nameSplit.length < 4) {
					continue;
				}

				String lang = nameSplit[0];
				try {
					Long uid = Long.valueOf(nameSplit[1]);
					Long timestamp = Long.valueOf(nameSplit[2]);
					String quality = nameSplit[3];

					SSIHubCourse course = new SSIHubCourse();
					course.setUid(uid);
					course.setTimestamp(timestamp);
					course.setLanguage(lang);
					// The result is discarded; the call only checks that the quality text exactly
					// matches a CourseQuality constant, and an unknown name throws
					// IllegalArgumentException, which drops the file below.
					Course.CourseQuality.valueOf(Course.CourseQuality.class, quality);
					course.setQuality(quality);
					// Reading the size over SMB can throw SmbException, which skips the file.
					course.setSize(file.length());
					course.setFile(file);

					courses.add(course);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (SmbException e) {
					Log.e(LOG_TAG, "Get size of file failed.");
				} catch (IllegalArgumentException e) {
					Log.e(LOG_TAG, "Unknown quality type.");
				}
			}
		} else {
			Log.w(LOG_TAG, "No courses were found.");
		}
		return courses;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null && mHaveErrors) {
			mListener.onCourseLoadingFailed();
		}
	}

	@Override
	protected void onPostExecute(List<SSIHubCourse> result) {
		super.onPostExecute(result);
		if (!mHaveErrors && mListener != null) {
			mListener.onCourseLoadingFinished(result);
		}
	}

	/**
	 * Replaces the listener, or removes it with null; every callback checks for null first.
	 */
	public void setListener(ISSIHubCourseLoadingListener listener) {
		this.mListener = listener;
	}
}
