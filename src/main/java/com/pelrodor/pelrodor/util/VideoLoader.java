/*
 * Downloads one URL as an AsyncTask into a folder named after the app on external storage, and
 * reports progress into one row of a VideoListAdapter. doInBackground streams the body in
 * 4096-byte chunks and returns null on success or an error string otherwise. The framework then
 * calls onPostExecute, or onCancelled if the task was cancelled. The adapter's runningDownload
 * flag is polled once per chunk to stop a download. tempFilePath carries the target path from the
 * worker thread to onPostExecute, so a partial file can be removed on failure.
 */
package com.pelrodor.pelrodor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.adapter.VideoListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoLoader extends AsyncTask<String, Integer, String> {
    private static final String TAG = VideoLoader.class.getSimpleName();
    /**
     * This field is static, so each constructor call replaces it for every instance;
     * deleteRecursive uses it when it recurses into directory children.
     */
    private static VideoListAdapter adapter;
    private Activity activity;
    private LanguageHandler languageHandler;
    private String tempFilePath;
    /**
     * Holds the last percentage shown. It starts at 0, so onPreExecute shows 0%, and
     * onProgressUpdate uses it to skip repeated text updates.
     */
    private int counter = 0;

    /**
     * Index of the adapter row whose status text, process state and progress state this task
     * updates.
     */
    private int position;

    //region <Constructor>
    public VideoLoader(final Activity activity, final VideoListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.activity = activity;
        this.position = position;
        this.languageHandler = LanguageHandler.getInstance(activity);
        this.tempFilePath = "";
    }
    //endregion

    //region <Overrides>

    @Override
    protected String doInBackground(String... sUrl) {
        Log.v(TAG, "doInBackground");
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The wake lock keeps the CPU running during the transfer. It is acquired only when all
        // three permissions are granted, and it is released in the finally block.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            wakeLock.acquire();
        } else {
            // Missing permissions are requested and the task ends before the try block, so the
            // lock, which was never acquired, is not released. The returned string sends
            // onPostExecute down its error path.
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25332);
            return "Permissions not granted";
        }

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used.
            URL url = new URL(sUrl[0]);
            Log.d(TAG, "DownloadTask - URL: " + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // The file name is the last path segment of the URL string; for example,
            // .../videos/a.mp4 gives a.mp4.
            File dl = new File(sUrl[0]);
            String fileName = dl.getName();

            String nameOfFolder = activity.getString(R.string.app_name);
            File myNewFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + nameOfFolder);
            File f;
            // mkdirs returns false when the folder already exists. The result is ignored, and a
            // real failure shows up when the stream is opened.
            myNewFolder.mkdirs();
            f = new File(myNewFolder + "/" + fileName);
            // Recorded before the stream is opened, so onPostExecute can delete a partial file
            // after any later error.
            tempFilePath = f.getAbsolutePath();
            try {
                output = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: " + e);
                // The finally block still runs on this return, closing the input, disconnecting
                // and releasing the lock.
                return e.toString();
            }

            if(f.exists()) {
                byte data[] = new byte[4096];
                long total = 0;
                int count;

                // Reads up to 4096 bytes per pass until the end of the stream; the stop flag is
                // checked once per chunk.
                while ((count = input.read(data)) != -1) {
                    // allow downloading
                    if(adapter.runningDownload) {
                        total += count;
                    } else {
                        // Cancelling makes the framework call onCancelled instead of
                        // onPostExecute, so the partial file is deleted here rather than there.
                        cancel(true);
                        f.delete();
                        adapter.updateDownloadProcessState(position, "false");
                        return null;
                    }
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or a read error, becomes the result string,
            // which onPostExecute treats as an error.
            return e.toString();
        } finally {
            // Close errors are swallowed, so the connection is still disconnected and the lock
            // still released.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
            // This is reached only after acquire, because the permission failure returns before
            // the try block.
            wakeLock.release();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.v(TAG, "onPreExecute");

        // counter is still 0 here, so the row first shows 0%.
        adapter.updateStatusText(position, languageHandler.getStringForKey("video_cell_downloading")+" "+counter+"%");
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The text is rebuilt only when the percentage changes, but the row is refreshed on every
        // update.
        if(counter != progress[0]) {
            Log.v(TAG, "Writing file: " + progress[0] + " %");
            counter = progress[0];
            adapter.updateStatusText(position, languageHandler.getStringForKey("video_cell_downloading")+" "+progress[0]+"%");
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        Log.v(TAG, "onPostExecute");
        // A null result means success. Any string, including the permission message, means
        // failure.
        if (errorMsg != null) {
            adapter.updateStatusText(position, languageHandler.getStringForKey("video_download_error"));
            adapter.updateDownloadProcessState(position, "false");
            adapter.notifyItemChanged(position);
            boolean fileExists = adapter.doesFileExist(tempFilePath, null);
            if(fileExists) {
                File tempFile = new File(tempFilePath);
                // Position -1 stops deleteRecursive from resetting the row again, because this
                // branch has already done so.
                deleteRecursive(tempFile, null, adapter, -1);
            }
        } else {
            adapter.updateStatusText(position, languageHandler.getStringForKey("video_cell_downloaded"));
            adapter.updateDownloadProcessState(position, "true");
            adapter.notifyItemChanged(position);
            Log.v(TAG, "Writing file complete");
        }

        // Both outcomes clear the in-progress flag. The adapter states are passed as the strings
        // "true" and "false".
        adapter.updateDownloadProgressState(position, "false");
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onCancelled(String output) {
        // Runs after cancel(true) in doInBackground, in place of onPostExecute. It returns the row
        // to its not-downloaded state with empty text.
        super.onCancelled(output);

        adapter.updateDownloadProcessState(position, "false");
        adapter.updateDownloadProgressState(position, "false");
        adapter.updateStatusText(position, "");
        adapter.notifyItemChanged(position);
    }

    /**
     * Deletes a file, or every file beneath a directory while leaving the directories themselves.
     * When a file is deleted, item is hidden. If adapter is given and position is at least 0, that
     * row's text and process state are also reset.
     */
    public static void deleteRecursive(File fileOrDirectory, View item, VideoListAdapter adapter, int position) {
        if (fileOrDirectory.exists()) {
            Log.v(TAG, fileOrDirectory.getName() + " exists");
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    // Children get the static adapter and position -1, so only a top-level file
                    // call can reset a row, while item is hidden for every child file deleted.
                    deleteRecursive(child, item, VideoLoader.adapter, -1);
                }
            } else {
                Log.d(TAG, "Deleting... "+fileOrDirectory.getName());
                if (fileOrDirectory.delete()) {
                    Log.d(TAG, fileOrDirectory.getName() + " has been deleted");
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }
                    if(adapter != null && position > -1) {
                        adapter.updateStatusText(position, "");
                        adapter.updateDownloadProcessState(position, "false");
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    Log.d(TAG, fileOrDirectory.getName() + " hasn't been deleted!");
                }
            }
        } else {
            Log.v(TAG, fileOrDirectory.getName() + " doesn't exist");
        }
    }

    //endregion
}
