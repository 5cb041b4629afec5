/*
 * Synchronizes dives with the server in two phases. Locally changed dives are posted one per
 * request, and once all upload replies are in, the full logbook is downloaded and replaces both
 * the dive table and the dive-to-buddy links. A global DIVESUP block prevents overlapping runs.
 * DiveTask writes the downloaded dives off the UI thread, and doDoneCallback then ends a
 * successful run by releasing the block, notifying the delegate and recording lastDiveSync.
 * syncError ends a failed run without recording the time.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.DiveToBuddyDataSource;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.tasks.JSONRequestTask.JSONRequestType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask.JSONResponse;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiveSyncHandler implements JSONResponse {

    private String TAG = getClass().getSimpleName();
    private Activity activity;
    /**
     * Number of upload replies still outstanding; the phase decision is taken when it drops below
     * 1.
     */
    private int diveSize = 0;
    /**
     * Set when any upload reply is empty or refused; checked only when the last reply arrives.
     */
    private boolean uploadFailed = false;
    /**
     * Holds the dives selected for upload, then the downloaded dives handed to DiveTask.
     */
    private ArrayList<Dive> dives = new ArrayList<Dive>();
    private ProgressInterface delegate;


    public DiveSyncHandler(Activity _activity, ProgressInterface _delegate){
        this.activity = _activity;
        this.delegate = _delegate;
    }

    /**
     * A call made while a dive sync is blocked still gets onItemsRefreshed, so the caller's
     * refresh state ends. When offline, only a toast is shown and no block is set.
     */
    public void startRefreshingDives() {
        if (!PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.DIVESUP)) {
            LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
            String downloadOfflineString = "";
            if (!Util.isInternetAvailable(activity)) {
                if (languageHandler != null)
                    downloadOfflineString = languageHandler.getStringForKey("download_failed");
                Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
            } else {
                //block further syncs while this one runs
                try {
                    // Set before loading or sending, so a call made while this run is in flight
                    // takes the blocked branch.
                    PelroDorApplication.addSyncBlock(AsyncTaskResult.AsyncTaskResponseType.DIVESUP);

                    if (delegate != null) {
                        delegate.showProgress(1, "synchronize_dives");
                    }
                    DiveDataSource dds = new DiveDataSource(activity);
                    dds.open();
                    dives = dds.getDivesAfterLastChanged(Util.getPrefLong(activity, "lastDiveSync"));
                    dds.close();
                    //start dive upload
                    String diveUploadURI = Util.getLogbookDivesUploadURL(activity);
                    Log.d(TAG, "SYNCING startRefreshingDives");
                    // Set before the first task starts, because replies decrement it; uploadFailed
                    // is reset so an earlier failure does not carry over.
                    diveSize = dives.size();
                    uploadFailed = false;

                    if (diveSize > 0) {
                        Log.d(TAG, "SYNCING begin dives up");
                        for (Dive dive : dives) {
                            // Each dive is posted as the form field json_data holding its JSON
                            // text.
                            String request = "json_data=" + dive.toJson(activity, false).toString();
                            Log.d(TAG, "SYNCING begin dives up request " + request);
                            new JSONRequestTask(this, AsyncTaskResponseType.DIVESUP,
                                    JSONRequestType.POST, request).execute(new String[]{diveUploadURI});
                        }
                    } else {
                        downloadDives();
                    }
                } catch (JSONException je) {
                    Log.d(TAG, "SYNCING begin dives up request  e" + je);
                }
            }
        } else {
            //already doing something
            if(delegate != null){
                delegate.onItemsRefreshed(AsyncTaskResponseType.DIVESDOWN);
            }
        }
    }

    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        // Created up front but opened only in the download branch.
        DiveDataSource dds = new DiveDataSource(activity);
        DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(activity);

        // The body is the first element of a String array; a null or empty body counts as a failed
        // request.
        String jsonResponse = ((String[]) _response.getData())[0];
        if (jsonResponse != null && !jsonResponse.isEmpty()) {
            try {
                // Parsing happens before the type check, so an unparseable upload reply goes to
                // syncError without lowering diveSize.
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (_response.getType() == AsyncTaskResponseType.DIVESUP) {
                    diveSize--;
                    // A reply with a status other than 200 or a message other than "success" is a
                    // refused upload, so the download must not replace the local dives.
                    if (jsonObject.optInt("status", 200) != 200 || !jsonObject.optString("message", "success").equalsIgnoreCase("success")) {
                        uploadFailed = true;
                    }
                    if (diveSize < 1) {
                        if (uploadFailed) {
                            syncError();
                        } else {
                            downloadDives();
                        }
                    }
                } else if(_response.getType() == AsyncTaskResponseType.DIVESDOWN){
                    Log.d(TAG, "SYNCING begin dives delete old");
                    // A reply without logbook_details still ends as a success: doDoneCallback runs
                    // and lastDiveSync is updated with the local tables untouched.
                    if(JSONHelper.getItemAsObject(jsonObject, "logbook_details") != null) {
                        dds.open();
                        // Dives and all dive-to-buddy links are cleared before the items are
                        // parsed, so a JSONException in the loop leaves both tables empty and ends
                        // in syncError.
                        dds.deleteAllDives();
                        dds.close();
                        d2bds.open();
                        d2bds.deleteAll();
                        d2bds.close();
                        dives = new ArrayList<Dive>();
                        JSONArray jsonArray = jsonObject.getJSONArray("logbook_details");
                        Log.d(TAG, "SYNCING begin dives from JSON " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            dives.add(new Dive().fromJSON(item, activity));
                        }
                        // Completion, including the timestamp, happens in DiveTask.onPostExecute
                        // through doDoneCallback.
                        new DiveTask().execute(dives);
                    } else {
                        Log.d(TAG, "SYNCING begin dives delete old -> hideProgress " + delegate);
                        doDoneCallback();
                    }

                }
            } catch (JSONException je) {
                je.printStackTrace();
                syncError();
            }
        } else if (_response.getType() == AsyncTaskResponseType.DIVESUP) {
            uploadFailed = true;
            diveSize--;
            if (diveSize < 1) {
                syncError();
            }
        } else {
            syncError();
        }
    }

    /**
     * Starts the download phase with a DIVESDOWN request whose reply returns to
     * processJSONResponse.
     */
    private void downloadDives(){
        Log.d(TAG, "SYNCING begin dives down");
        JSONRequestTask diveDownloadTask = new JSONRequestTask(this,
                AsyncTaskResponseType.DIVESDOWN);
        String divesDownloadURI = Util.getLogbookDivesDownloadURL(activity);
        diveDownloadTask.execute(divesDownloadURI);
    }

    /**
     * Inserts the downloaded dives on a background thread. Progress values are list positions, so
     * 4 dives report 0 to 3, and an empty list sets the maximum to 0 and reports a single 0.
     */
    private class DiveTask extends AsyncTask<ArrayList<Dive>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(ArrayList<Dive>... params) {
            if(params[0].size() > 0) {
                Log.d(TAG, "SYNCING begin dives to DB");
                delegate.setProgressMax(params[0].size());
                DiveDataSource dds = new DiveDataSource(activity);
                dds.open();
                for (Dive dive : params[0]) {
                    dds.createDive(dive);
                    publishProgress(params[0].indexOf(dive));
                }
                dds.close();
                Log.d(TAG, "SYNCING end dives");
            } else {
                delegate.setProgressMax(0);
                publishProgress(0);
            }
            // Always true; onPostExecute ignores the value apart from logging it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "DiveTask onPostExecute " + result);
            doDoneCallback();
            super.onPostExecute(result);
        }
    }

    /**
     * Shared success end, used by DiveTask and by a download reply without logbook_details.
     * Progress is hidden and the block released before onItemsRefreshed, so a refresh the delegate
     * starts from that callback is not rejected as already running.
     */
    private void doDoneCallback(){
        /* Hide all Ui relevant Sync stuff */
        delegate.hideProgress();
        PelroDorApplication.removeSyncBlock(AsyncTaskResult.AsyncTaskResponseType.DIVESUP);
        //do refresh dives stuff
        delegate.onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType.DIVESDOWN);
        /* Set the timestamp for the last successful sync */
        Util.setPrefLong(activity, "lastDiveSync", new Date().getTime());
    }

    /**
     * Shared failure end for both phases: it hides progress, releases the block so a new sync can
     * start, and shows a long toast. lastDiveSync is not written, so the next run selects the same
     * changed dives again.
     */
    private void syncError(){
        /* Hide all Ui relevant Sync stuff */
        delegate.hideProgress();
        PelroDorApplication.removeSyncBlock(AsyncTaskResult.AsyncTaskResponseType.DIVESUP);
        String downloadOfflineString = LanguageHandler.getInstance(activity).getStringForKey("download_failed");
        Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_LONG).show();
    }

}
