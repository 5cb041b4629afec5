package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.db.LogbookVarsDataSource;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.LogbookVar;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads logbook vars at most once per day and replaces the local table with them. It then
 * reports LOGBOOKVARS so the caller can start the next step.
 */
public class LogbookVarsSyncHandler implements JSONRequestTask.JSONResponse {
    public final String TAG = this.getClass().getSimpleName();
    private Activity activity; // for strings and handler
    private ProgressInterface delegate;
    private ArrayList<LogbookVar> logbookVars = new ArrayList<LogbookVar>();

    /* init method for passing the activty and the callback delegate */
    public LogbookVarsSyncHandler(Activity _activity, ProgressInterface _delegate) {
        this.activity = _activity;
        this.delegate = _delegate;
    }

    /* start the download of the LOGBOOKVARS */
    public void startRefreshingLogbookVars() {
        LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
        if (!Util.isInternetAvailable(activity)) {
            String downloadOfflineString = "";
            if (languageHandler != null) {
                downloadOfflineString = languageHandler.getStringForKey("download_failed");
            }

            // When offline, only a toast is shown and the delegate is not called, so a chain
            // waiting for LOGBOOKVARS does not continue.
            Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "startRefreshingLogbookVars: we have internet");

            // 86400 s is 24 h, and multiplying by 1000L gives 86,400,000 ms to compare with
            // millisecond timestamps. A stored value of 0 means never updated, which always forces
            // a download. Otherwise the download is skipped, but LOGBOOKVARS is still reported.
            int updateInterval = 86400; // default: update every day (seconds)

            // check if update is neccesary
            if ((Util.getPrefLong(activity, "lastLogbookVarsUpdateKey") != 0 &&
                    System.currentTimeMillis() - Util.getPrefLong(activity, "lastLogbookVarsUpdateKey") <= updateInterval * 1000L)) {
                // hide progress
                delegate.hideProgress();
                // skip the download and give notice to follow work
                delegate.onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType.LOGBOOKVARS);
            } else {
                // Download path; the body comes back through processJSONResponse with type
                // LOGBOOKVARS.
                if (delegate != null) {
                    delegate.showProgress(1, "synchronize_logbookvars");
                }
                JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResult.AsyncTaskResponseType.LOGBOOKVARS);
                String logbookVarsURL = Util.getLogbookVarsDownloaddURL();
                Log.d(TAG, "SYNCING begin logbookvars down");
                task.execute(logbookVarsURL);
            }
        }
    }

    /* process JSON response for the logbookvars download */
    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        try {
            // The task data is expected to be a String array whose first element holds the body.
            String jsonResponse = ((String[]) _response.getData())[0];
            Log.d(TAG, "processJSONResponse jsonResponse " + jsonResponse + " _response " + _response);
            // check for response
            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                // A null or empty body stores nothing, sets no timestamp and is handled as a
                // sync error.
                JSONObject jsonObj = new JSONObject(jsonResponse);

                // Getting JSON objects for logbook vars
                if (jsonObj != null && _response.getType() == AsyncTaskResult.AsyncTaskResponseType.LOGBOOKVARS) {
                    Log.d(TAG, "SYNCING begin logbookvars from JSON  ");
                    // Expected shape is {"logbook_vars": {category: {id: value}}}. For example,
                    // {"gas": {"12": "Air"}} becomes a LogbookVar with id 12, category "gas" and
                    // value "Air".
                    JSONObject json_logbookVars = jsonObj.getJSONObject("logbook_vars");

                    Iterator<String> keys = json_logbookVars.keys();
                    Log.d(TAG, "SYNCING begin logbookvars from JSON  " + json_logbookVars.length());

                    // iterate through categories
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject logbookvarCategory = json_logbookVars.getJSONObject(key);
                        Iterator<String> keysCat = logbookvarCategory.keys();

                        // iterate through logbookvars for each category
                        while (keysCat.hasNext()) {
                            String keyCat = keysCat.next();
                            String catvar = logbookvarCategory.getString(keyCat);

                            LogbookVar logbookvar = new LogbookVar(Long.valueOf(keyCat), key, catvar);
                            logbookVars.add(logbookvar);
                        }
                    }

                    // store the logbookvars in the background
                    LogbookVarTask logbookVarTask = new LogbookVarTask();
                    logbookVarTask.execute(logbookVars);
                    // The timestamp is written when the insert task starts, not when it finishes,
                    // and this restarts the one-day window.
                    Util.setPrefLong(activity, "lastLogbookVarsUpdateKey", System.currentTimeMillis());
                }
            } else {
                syncError();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            syncError();
        }
    }

    /**
     * Hides progress and shows a long toast. No LOGBOOKVARS report is sent, so the chain stops
     * here.
     */
    private void syncError() {
        delegate.hideProgress();
        String downloadString = LanguageHandler.getInstance(activity).getStringForKey("download_failed");
        Toast.makeText(activity, downloadString, Toast.LENGTH_LONG).show();
    }

    /* AsyncTask to insert LogbookVars into sqlite database in background */
    private class LogbookVarTask extends AsyncTask<ArrayList<LogbookVar>, Integer, Boolean> {
        /**
         * Returns true on every path, so onPostExecute always hides progress and reports
         * LOGBOOKVARS.
         */
        @Override
        protected Boolean doInBackground(ArrayList<LogbookVar>... params) {
            Log.d(TAG, "size: " + params[0].size());

            // check result
            if (params[0].size() > 0) {
                Log.d(TAG, "SYNCING begin logbookvars to DB");

                // set progress max
                delegate.setProgressMax(params[0].size());

                // Delete-then-insert means the table holds only the latest download.
                LogbookVarsDataSource lvds = new LogbookVarsDataSource(activity);
                lvds.open();
                // first delete all logbookvars from local database
                lvds.deleteAllLogbookVars();

                // then create logbookvars
                for (LogbookVar logbookvar : params[0]) {
                    // create database entry
                    lvds.createLogbookVar(logbookvar);

                    // run the callback delegate to update the progress
                    publishProgress(params[0].indexOf(logbookvar));
                }

                // close sqlite instance
                lvds.close();
                Log.d(TAG, "SYNCING end logbookvars");
            } else{
                // With an empty list, the progress max is 0 and the stored rows are left as they
                // were.
                delegate.setProgressMax(0);
                publishProgress(0);
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // call the callback delegate
            delegate.setProgressBar(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute " + result);

            if (result) {
                delegate.hideProgress();
                // give notice to follow work
                delegate.onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType.LOGBOOKVARS);
            }
        }
    }
}
