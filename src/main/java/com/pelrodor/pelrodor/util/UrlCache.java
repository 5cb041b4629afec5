/*
 * Serves one cached HTML page to a WebView as a WebResourceResponse, with the cache file chosen by
 * whether a login token is present, and refreshes it from the network on background threads. load
 * opens the cache file if it exists and, when internet is available, starts downloadAndStore if
 * the file is missing or older than five minutes. downloadAndStore writes to a "_temp" sibling and
 * then renames it over the real file, so load only opens a finished download. Both methods share
 * the cache directory held in rootDir.
 */
package com.pelrodor.pelrodor.util;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class UrlCache {

    private static final String TAG = "UrlCache";

    /**
     * Durations in milliseconds, the unit of System.currentTimeMillis and File.lastModified;
     * ONE_DAY is 86,400,000.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;

    protected Activity activity = null;
    protected File rootDir = null;

    public UrlCache(Activity activity) {
        this.activity = activity;
        rootDir = this.activity.getCacheDir();
    }

    /**
     * Returns a stream over the cached page, or null when no cache file could be opened. Any
     * refresh runs on a new thread, so the caller never waits for a download. The url decides only
     * what is downloaded, not which file is read.
     */
    public WebResourceResponse load(final String url, final boolean hasInternet) {

        String cacheFileName = "notLoggedIn.html";
        if(Util.getToken(activity)!=null
                && !Util.getToken(activity).isEmpty()){
            // Logged-in users get a file per token prefix, so a page stored under one token is not
            // served for another; the first five characters of the token choose the name.
            cacheFileName = "loggedIn"+ Util.getToken(activity).substring(0, 5)+".html";
        }

        Log.d(TAG, "load "+"cacheFileName "+cacheFileName);

        WebResourceResponse response = null;
        final File cachedFile = new File(rootDir.getPath() + File.separator + cacheFileName);

        // check if cache file exists
        if (cachedFile.exists()) {

            Log.d(TAG, "try loading from cache: "+cacheFileName);
            InputStream fis = null;
            try {
                fis = new FileInputStream(cachedFile);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "Error loading cached file: " + cachedFile.getPath() + " : " + e.getMessage(), e);
            }
            // If opening failed, response stays null, but the expiry check below still runs.
            if (fis != null) {
                Log.d(TAG, "Loaded from cache, fis!=null");
                response = new WebResourceResponse("text/html", "UTF-8", fis);
            }

            Log.d(TAG, "...checking if cache file is expired");
            // Without internet a stale file is kept and served, however old it is.
            if (hasInternet) {
                Log.d(TAG, "...checking if cache file is expired, has internet");
                // Age in milliseconds since the file was last written. For example, a file written
                // six minutes ago gives 360,000, which is above the 300,000 limit, so it is
                // deleted and refreshed.
                long cacheEntryAge = System.currentTimeMillis() - cachedFile.lastModified();
                Log.d(TAG, "...checking if cache file is expired, has internet, "+cacheEntryAge+" > "+(ONE_MINUTE * 5));
                if (cacheEntryAge > ONE_MINUTE * 5) {
                    Log.d(TAG, "...checking if cache file is expired, has internet, delete...");
                    // Expired. Delete old cache file, the already opened stream is still returned.
                    cachedFile.delete();

                    Log.d(TAG, "Deleting from cache: " + cacheFileName + " now load and write new...");

                    // load all new
                    final String finalCacheFileName = cacheFileName;
                    (new Thread(new Runnable() {
                        public void run() {
                            try {

                                // Failures are only logged; the file was already deleted, so the
                                // next load with internet finds no cache file and starts another
                                // download.
                                downloadAndStore(url, finalCacheFileName);

                            } catch (Exception e) {
                                Log.d(TAG, "Error reading file over network: " + cachedFile.getPath(), e);
                            }
                        }
                    })).start();
                } else {
                    Log.d(TAG, "...checking if cache file is expired, NOT expired");
                }
            } else {
                Log.d(TAG, "...not internet, so no expire check");
            }

            Log.d(TAG, "return cached response");

        } else {

            Log.d(TAG, "no cache file");

            if (hasInternet) {

                Log.d(TAG, "no cache file, has internet, start loading...");

                // load all new
                final String finalCacheFileName1 = cacheFileName;
                (new Thread(new Runnable() {
                    public void run() {
                        try {

                            // A failure leaves no cache file, so a later load with internet
                            // retries the download.
                            downloadAndStore(url, finalCacheFileName1);

                        } catch (Exception e) {
                            Log.d(TAG, "Error reading file over network: " + cachedFile.getPath(), e);
                        }
                    }
                })).start();
            }

            Log.d(TAG, "no cache file, has internet, start loading... return NULL");
            // return null on purpose
        }

        return response;
    }

    /**
     * Download url and store to file (in current thread)
     */
    private void downloadAndStore(String url, String cachedFileName) throws IOException {

        Log.d(TAG, "downloadAndStore -> "+cachedFileName);

        // The connection is opened and the request made before the temp-file check, even when the
        // download is then skipped.
        URL urlObject = new URL(url);
        URLConnection ucon = urlObject.openConnection();
        InputStream urlInput = ucon.getInputStream();



        // write file to cache
        File tempCachedFile = new File(rootDir.getPath() + File.separator + cachedFileName+"_temp");
        // An existing temp file is treated as a download of the same name already in progress;
        // this call then only closes its input.
        if(!tempCachedFile.exists()) {
            Log.d(TAG, "downloadAndStore: tempCachedFile "+tempCachedFile);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(tempCachedFile, false);
                // Copies one byte per read call until read returns -1 at the end of the stream.
                for (int data = urlInput.read(); data != -1; data = urlInput.read()) {
                    fileOutputStream.write(data);
                }
                urlInput.close();

                fileOutputStream.close();
            } catch (IOException e) {
                IOUtils.closeQuietly(urlInput);
                IOUtils.closeQuietly(fileOutputStream);
                // Removing the partial temp file keeps later downloads from being skipped by the
                // check above. The exception is rethrown to the worker thread, which logs it.
                tempCachedFile.delete();
                throw e;
            }


            if (tempCachedFile.exists()) {
                Log.d(TAG, "Cache file: tempCachedFile "+ tempCachedFile+" exists -> rename to -> "+cachedFileName);
                File movedCachedFile = new File(rootDir.getPath() + File.separator + cachedFileName);
                // The rename publishes the finished file under the name load opens. The delete
                // after it only has an effect if the rename failed, and then clears the temp file
                // so later downloads are not blocked.
                tempCachedFile.renameTo(movedCachedFile);
                tempCachedFile.delete();

                Log.d(TAG, "Cache file: " + cachedFileName + " renamed. ");
            }


            Log.d(TAG, "Cache file: " + cachedFileName + " stored. ");
        } else {
            urlInput.close();
        }

    }
}
