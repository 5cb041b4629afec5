/*
 * Downloads a course's DC info zip archive to a temporary file, checks its size, renames it,
 * extracts it into the course's dc_info folder and records the new timestamp in the database. The
 * work runs in doInBackground, then downloadDCInfoPackage, then extractDCInfoPackage, with
 * isCancelled checked before each stage and during the copy. The Course object is the shared
 * state: onPreExecute marks it as downloading, progress updates write its percentage, and
 * onPostExecute or onCancelled clear its flags and notify the refresh delegate.
 */
package com.pelrodor.pelrodor.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrodor.pelrodor.db.CourseDataSource;
import com.pelrodor.pelrodor.handler.json.CourseHandler;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.commons.io.IOUtils;

public class DownloadDCInfoPackageTask extends AsyncTask<Void, Integer, AsyncTaskResult> {
	
	private final String TAG = getClass().getSimpleName();
	
	private Course course;
	private Activity activity;
	private CourseHandler.IRefreshHandler delegate;	
	/**
	 * Holds the last published percentage, so repeated updates of the same value can be skipped.
	 */
	private int curProgress;
	private Long timestamp;

	public DownloadDCInfoPackageTask(Activity _activity, Course _course, CourseHandler.IRefreshHandler _delegate ) {
		super();
		activity=_activity;
		course = _course;
		delegate = _delegate;
	}

	/**
	 * Course flags are set on the UI thread before the work starts, and onPostExecute or onCancelled
	 * resets them.
	 * The weak reference lets the course refer to this task without keeping it alive.
	 */
	protected void onPreExecute() {		
		course.setIsDownloading(true);
		course.setIsInstalling(false);
		course.setDownloadProgress( (float) 0);
		course.setDcInfoDownloadTask( new WeakReference<DownloadDCInfoPackageTask> (this));
		super.onPreExecute();
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... arg0) {
		
		AsyncTaskResult result;

			// A null folder ends the task at once with the installation_failed text, before any
			// network access.
			File dcFolder = Util.getDCInfoFolderForCourse(activity.getApplicationContext(), course);
			//check if the dc_info folder exists
			if (dcFolder == null) {
				//failure, installation failed - dc_info folder does not exist
				Log.d(TAG, "No dc_info folder for course " + course.getUid());

				String failedString = LanguageHandler.getInstance(activity).getStringForKey("installation_failed");
				return new AsyncTaskResult(false, failedString, null);
			} else {
				//start downloading package
				result = downloadDCInfoPackage();
			}

		return result;
	}
	
	
	private AsyncTaskResult downloadDCInfoPackage() {
		Log.d(TAG, "DC info package downloadTask started for course " + course.getUid());

		LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
		String cancelledMsg = languageHandler.getStringForKey("download_canceled"); 
		if(isCancelled()){
			Log.d(TAG, "cancelled");
			return new AsyncTaskResult(false, cancelledMsg, null);
		}
		
		AsyncTaskResult result;

		int count;
		File internalArchives = Util.getArchivesFolder(activity);
		String dcFolderName = "dc";
		// For an installation folder name abc, the archive is abc_dc and the download goes to
		// abc_dc.temp in the archives folder. extractDCInfoPackage rebuilds the same abc_dc name,
		// so the two must stay in step.
		String dcArchiveFileName = course.getInstallationFolderName()+"_"+dcFolderName;
		String tempFileName =  dcArchiveFileName + ".temp";
		File tempFile= new File(internalArchives, tempFileName);
		String tempFilePath= tempFile.getPath();
		String urlString = course.getDCInfoURL();
        InputStream input = null;
        OutputStream output = null;
        URL url = null;
        URLConnection con = null;
		int lenghtOfFile = 0;
		boolean downloadFailed = false;
        try {
			// The connection is used only to read the content length. The bytes come from a second
			// stream opened on the same URL.
			url = new URL(urlString);
			con = url.openConnection();
            con.connect();	        
            	//get filesize
            	lenghtOfFile = con.getContentLength(); 	
        	
			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(tempFilePath);
			
			byte data[] = new byte[1024];
			long total = 0;
			while ((count = input.read(data)) != -1) {
				// Cancellation stops the copy early. The partial file is deleted after the streams
				// are closed.
				if(isCancelled()){
					break;
				}
				total += count;
				// publishing the progress....
				if(lenghtOfFile > 0){
					// Progress is published only when the length is known: for example, 512 of
					// 2048 bytes gives 25.
					publishProgress((int) (total * 100 / lenghtOfFile));
				}
				output.write(data, 0, count);
			}
			
			output.flush();
			output.close();
			input.close();
		
		}catch(MalformedURLException e){
		    	Log.d(TAG, "URL not good");
			    e.printStackTrace();
			    downloadFailed = true;
		    }
		    catch(IOException e){
		    	Log.d(TAG, "IO exception!");
		    	e.printStackTrace();
		    	downloadFailed = true;
		    }
		    finally {
		    	// Closing quietly again in finally covers the exception paths, where the explicit
		    	// closes above were skipped.
		    	IOUtils.closeQuietly(output);
		    	IOUtils.closeQuietly(input);
		    }
		
		//test if we were cancelled!
		if(isCancelled()){
			//delete the partial file
			if(tempFile.exists()){
				tempFile.delete();
			}
				
			result = new AsyncTaskResult(false, cancelledMsg, null);
			
		} else {	
			//test if the download is corrupt by checking if the file sizes are equal
			if(downloadFailed || (lenghtOfFile >= 0 && tempFile.length()!=lenghtOfFile)){
				//fail and delete the actual file
				if(tempFile.exists()){
					tempFile.delete();
				}
				
				String corruptString = languageHandler.getStringForKey("download_corrupt");
				result = new AsyncTaskResult(false, corruptString, null);
			}else{
				//remove the temp file ending and extract
				Util.moveFile(internalArchives.toString(), tempFileName, internalArchives.toString(), dcArchiveFileName);
				
				result = extractDCInfoPackage();
			}
		}
	
		return result;
	}
	
	private AsyncTaskResult extractDCInfoPackage(){
		Log.d(TAG, "extracting dc info for course "+course.getUid() );
		if(isCancelled()){
			LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
			String canceledString = languageHandler.getStringForKey("download_canceled");
			
			return new AsyncTaskResult(false, canceledString, null);
		}
		AsyncTaskResult result;
		
		File archives = Util.getArchivesFolder(activity);
		Util.getCoursesFolder(activity);
		String folderName = course.generateInstallationFolderName();
		String archiveFileName = course.getInstallationFolderName() + "_dc";
		File cachedDCArchive = new File(archives,archiveFileName);
		File dcFolder = Util.getDCInfoFolderForCourse(activity.getApplicationContext(), course);
		//clear the DC info folder
		Util.clearDCInfoFolderForCourse(activity.getApplicationContext(), course);		
		try{
			course.setDownloadProgress(  (float) 0);
			course.setIsInstalling(true);
			ZipFile archiveFile = new ZipFile(cachedDCArchive);
			ProgressMonitor progressMonitor = archiveFile.getProgressMonitor();
			// Runs before extraction, so a bad entry aborts the install before anything is
			// written.
			checkEntriesInsideFolder(archiveFile, dcFolder);
			// With setRunInThread, extractAll returns at once. The loop below polls the progress
			// monitor until it leaves the busy state and publishes its percentage each time.
			archiveFile.setRunInThread(true);
			archiveFile.extractAll(dcFolder.getAbsolutePath());
			int progress = 0;
			while(progressMonitor.getState() == ProgressMonitor.STATE_BUSY){
				progress = progressMonitor.getPercentDone();
				this.publishProgress(progress);
			}
			// A non-success result or a recorded exception is turned into a ZipException, so it
			// takes the same failure path as errors thrown by zip4j.
			if(progressMonitor.getResult() != ProgressMonitor.RESULT_SUCCESS || progressMonitor.getException() != null){
				throw new ZipException("DC info extraction did not complete");
			}
			Log.d(TAG, "DC info package successfully installed");	
						
			// The local timestamp is copied from the course's DC info timestamp and saved, which
			// marks this package version as installed.
			course.setLocalDCInfoTimestamp(course.getDcInfoTimestamp());
			LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
			String completeString = languageHandler.getStringForKey("installation_complete");
			//write to the DB
			CourseDataSource cds = new CourseDataSource(activity);
			cds.open();
			cds.update(course);
			cds.close();
			
			// The payload is the newly generated installation folder name.
			result = new AsyncTaskResult(true, completeString, folderName);						
		} catch (ZipException e) {		
			Log.d("ZIP UTILL", e.toString());
			LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
			String failedString = languageHandler.getStringForKey("installation_failed");
			result = new AsyncTaskResult(false, failedString, null);
		}
		
		return result;
	}

	/**
	 * Rejects any entry whose canonical path leaves the destination. With destination /data/dc,
	 * entry ../x resolves to /data/x and throws. The trailing separator in the prefix keeps a
	 * sibling such as /data/dcx from passing a plain startsWith test.
	 */
	private static void checkEntriesInsideFolder(ZipFile archiveFile, File destination) throws ZipException {
		try {
			String basePath = destination.getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			List<?> headers = archiveFile.getFileHeaders();
			// No header list means there is nothing to check.
			if (headers == null) {
				return;
			}
			for (Object header : headers) {
				String name = ((FileHeader) header).getFileName();
				String entryPath = new File(destination, name).getCanonicalPath();
				if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
					throw new ZipException("Archive entry outside of destination folder: " + name);
				}
			}
		} catch (IOException e) {
			// Path resolution errors are rethrown as ZipException, so extraction reports them as
			// an installation failure.
			throw new ZipException(e.getMessage());
		}
	}

	
	protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
		//check if it was good
		super.onPostExecute(asyncTaskResult);
		
		if(asyncTaskResult.isSuccess()){
			Log.d(TAG, "success");	
		}else{
			Log.d(TAG, "Failed");
		}

		// AsyncTask calls either this method or onCancelled, not both, so both reset the same
		// course flags and drop the weak task reference.
		course.setIsDownloading(false);
		course.setIsInstalling(false);
		course.setDownloadProgress((float) 0);
		course.setDcInfoDownloadTask(null);

		if(delegate!=null){
            delegate.onCoursesRefreshed();
		}


	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		course.setIsDownloading(false);
		course.setIsInstalling(false);
		course.setDownloadProgress((float) 0);
		course.setDcInfoDownloadTask(null);

		if(delegate!=null){
            delegate.onCoursesRefreshed();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only a changed percentage updates the course and notifies the delegate. This matters
		// because the extraction loop publishes the same value many times.
		if(progress[0] != curProgress){
			curProgress = progress[0];
			course.setDownloadProgress((float) curProgress );
			if(delegate != null){
				delegate.onCourseProgressChanged();
			}

		}
	}
	
}
