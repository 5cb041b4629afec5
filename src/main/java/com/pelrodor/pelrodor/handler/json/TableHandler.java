/*
 * Refreshes the stored diving tables in two stages. startRefreshingTables checks connectivity,
 * shows progress on the optional delegate and starts a JSON request; the body comes back through
 * processJSONResponse, which parses every table and hands the list to StoreTablesTask. Off the
 * main thread, the task deletes all stored tables, inserts the new ones, downloads each table's
 * page images and reports progress counted in tables. A failed download or parse hides the
 * progress and keeps the old data, while a finished store also calls onTablesRefreshed.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.db.TableDataSource;
import com.pelrodor.pelrodor.fragments.TablesInterface;
import com.pelrodor.pelrodor.model.Table;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the diving tables into the local diving_table / table_url tables and their page images
 * into Util.getTablesFolder() as "<fileId>-<n>.jpg" (n from 1, in the order of "images").
 *
 * GET Util.getTablesURL(ctx) answers with every key present:
 * {"tables":[{"id":7,                      file id (long)
 *             "name":"Air table",
 *             "type":"air",
 *             "pages":2,                   (int)
 *             "orientation":"portrait",
 *             "units":"metric",
 *             "description":"...",
 *             "sort":1,                    (int)
 *             "active":true,               (boolean)
 *             "timestamp":1500000000,      last change, unix seconds (long)
 *             "images":["https://.../7-1.jpg","https://.../7-2.jpg"]}]}
 */
public class TableHandler implements JSONRequestTask.JSONResponse {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * The activity supplies the context, toasts and the tables folder. The delegate may be null,
     * and each use of it is guarded.
     */
    private Activity activity;
    private TablesInterface delegate;

    public TableHandler(Activity _activity, TablesInterface _delegate) {
        this.activity = _activity;
        this.delegate = _delegate;
    }

    public void startRefreshingTables() {
        if (!Util.isInternetAvailable(activity)) {
            // When offline, the stored tables are not changed.
            Toast.makeText(activity, LanguageHandler.getInstance(activity).getStringForKey("offline"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (delegate != null) {
            delegate.showProgress();
        }

        // The body comes back through processJSONResponse with type TABLES.
        JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResponseType.TABLES);
        Log.d(TAG, "startRefreshingTables - url " + Util.getTablesURL(activity));
        task.execute(Util.getTablesURL(activity));
    }

    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        // Responses of any other type are ignored and leave the delegate's progress as it is.
        if (_response.getType() != AsyncTaskResponseType.TABLES) {
            return;
        }

        // The task's data is a String array whose first element is the response body.
        String jsonString = ((String[]) _response.getData())[0];
        Log.d(TAG, "GetTables JSON Response: " + jsonString);

        // If the download fails, the stored tables stay untouched.
        if (jsonString == null || jsonString.isEmpty()) {
            refreshError();
            return;
        }

        ArrayList<Table> tables = new ArrayList<Table>();
        try {
            // Any missing key or wrong type throws JSONException and discards every table parsed
            // so far, so nothing is stored unless the whole reply parses.
            JSONArray tablesJsonArray = new JSONObject(jsonString).getJSONArray("tables");
            for (int i = 0; i < tablesJsonArray.length(); i++) {
                JSONObject tableJsonObject = tablesJsonArray.getJSONObject(i);

                ArrayList<String> imageURLs = new ArrayList<String>();
                JSONArray imagesJsonArray = tableJsonObject.getJSONArray("images");
                for (int j = 0; j < imagesJsonArray.length(); j++) {
                    imageURLs.add(imagesJsonArray.getString(j));
                }

                // The timestamp arrives in seconds and Date takes milliseconds, so 1500000000
                // becomes 1500000000000.
                Table table = new Table(null,
                        new Date(),
                        new Date(),
                        tableJsonObject.getLong("id"),
                        tableJsonObject.getString("name"),
                        tableJsonObject.getString("type"),
                        tableJsonObject.getInt("pages"),
                        tableJsonObject.getString("orientation"),
                        tableJsonObject.getString("units"),
                        tableJsonObject.getString("description"),
                        tableJsonObject.getInt("sort"),
                        tableJsonObject.getBoolean("active"),
                        new Date(tableJsonObject.getLong("timestamp") * 1000L),
                        imageURLs);
                tables.add(table);
            }
        } catch (JSONException e) {
            // A malformed reply changes nothing.
            e.printStackTrace();
            refreshError();
            return;
        }

        // Storing and the image downloads run off the main thread; the progress stays shown until
        // onPostExecute.
        new StoreTablesTask().execute(tables);
    }

    private void refreshError() {
        if (delegate != null) {
            delegate.hideProgress();
        }
        Toast.makeText(activity, LanguageHandler.getInstance(activity).getStringForKey("download_failed"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the stored tables and downloads their images; progress counts tables.
     */
    private class StoreTablesTask extends AsyncTask<ArrayList<Table>, Integer, AsyncTaskResult> {

        @Override
        protected AsyncTaskResult doInBackground(ArrayList<Table>... params) {
            ArrayList<Table> tables = params[0];
            // The first update sends two values: progress 0 and the table count as the maximum.
            publishProgress(0, tables.size());

            File tablesFolder = Util.getTablesFolder(activity);
            if (!tablesFolder.exists()) {
                // Creates the folder and any missing parents before the first image is written
                // into it.
                tablesFolder.mkdirs();
            }

            TableDataSource tds = new TableDataSource(activity);
            tds.open();
            try {
                // All rows are deleted before any insert, so an empty "tables" array leaves no
                // tables stored.
                tds.deleteAllTables();

                for (int i = 0; i < tables.size(); i++) {
                    // The table returned here is the one used for naming files. When it is null,
                    // that table gets no images.
                    Table table = tds.createTable(tables.get(i));

                    // n counts from 1, as TableViewerActivity expects. A failed download leaves
                    // that page without a file.
                    ArrayList<String> imageURLs = table != null ? table.getImageURLs() : new ArrayList<String>();
                    for (int n = 1; n <= imageURLs.size(); n++) {
                        // The URL at index n - 1 is written as page n, so with file id 7 the
                        // second URL goes to "7-2.jpg".
                        File imageFile = new File(tablesFolder, table.getFileId() + "-" + n + ".jpg");
                        fetchImageToFile(imageURLs.get(n - 1), imageFile);
                    }

                    // This reports tables finished so far; after the third of five tables it sends
                    // 3.
                    publishProgress(i + 1);
                }
            } finally {
                // The data source is closed even when an exception leaves the loop.
                tds.close();
            }

            // The result reports success even when some images failed, because image errors never
            // reach this point.
            return new AsyncTaskResult(true, "", null, AsyncTaskResponseType.TABLES);
        }

        private void fetchImageToFile(String _urlString, File _file) {
            // A null or empty URL writes no file for that page.
            if (_urlString == null || _urlString.isEmpty()) {
                return;
            }

            HttpURLConnection conn = null;
            try {
                URL url = new URL(_urlString);
                conn = (HttpURLConnection) url.openConnection();

                // These timeouts are 10 seconds for reading and 15 seconds for connecting. Hitting
                // one throws an IOException, which the outer catch logs.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // Starts the query
                conn.connect();
                // Any status other than 200 writes nothing for this page.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Failed to download " + _urlString);
                    return;
                }

                InputStream stream = conn.getInputStream();
                OutputStream out = new FileOutputStream(_file);
                try {
                    IOUtils.copy(stream, out);
                } catch (IOException e) {
                    // On a copy failure the partial file is deleted, so no truncated image
                    // remains. The exception then goes on to the outer catch.
                    out.close();
                    _file.delete();
                    throw e;
                } finally {
                    out.close();
                    stream.close();
                }
            } catch (IOException error) {
                // Failures are only logged, and the caller moves on to the next image.
                error.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (delegate != null) {
                // The first update also carries the maximum.
                if (values.length > 1) {
                    // The maximum is set before the value, so the first update is measured against
                    // the new table count.
                    delegate.setProgressMax(values[1]);
                }
                delegate.setProgress(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            // This runs on the main thread after every table has been handled.
            if (delegate != null) {
                delegate.hideProgress();
                delegate.onTablesRefreshed();
            }
            super.onPostExecute(result);
        }
    }
}
