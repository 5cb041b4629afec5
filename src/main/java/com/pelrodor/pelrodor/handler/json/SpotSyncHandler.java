/*
 * Synchronizes dive spots between the local database and the server by uploading locally changed
 * private spots and then downloading spots into the database. startRefreshingSpots sets a SPOTSUP
 * sync block and posts each spot changed since the lastSpotSync preference. processJSONResponse
 * counts those replies down in spotSize, remaps temporary ids to server ids, and calls
 * downloadSpots once the count reaches zero. The SPOTSDOWN reply goes to SpotTask, which inserts
 * unseen spots, updates known ones, stores the sync time and notifies the delegate. The flags
 * updateLastSync and callbackNeeded, set in downloadSpots, decide what SpotTask does at the end.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.tasks.JSONRequestTask.JSONResponse;
import com.pelrodor.pelrodor.util.GPSTracker;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotSyncHandler implements JSONResponse {
    final public String TAG = this.getClass().getSimpleName();

    private ArrayList<Spot> divesites = new ArrayList<>();
    /**
     * Server ids of spots already in the database, filled by SpotTask before it decides insert
     * versus update for each downloaded item.
     */
    private ArrayList<Long> mSpotList = new ArrayList<>();
    /**
     * Number of upload replies still expected; with three changed spots it goes 3, 2, 1, 0, and
     * the download starts at 0.
     */
    private int spotSize = 0;
    /**
     * Set to false by downloadSpots when it queries by location, which stops SpotTask from storing
     * a new lastSpotSync; nothing here sets it back to true.
     */
    boolean updateLastSync = true;
    /**
     * Picks the argument SpotTask passes to onItemsRefreshed: SPOTSDOWN when true, null when
     * false.
     */
    boolean callbackNeeded = false;

    private Activity activity;
    LanguageHandler languageHandler;
    private ProgressInterface delegate;

    String spotsUploadURI;

    public SpotSyncHandler(Activity _activity, ProgressInterface _delegate) {
        activity = _activity;
        delegate = _delegate;
        languageHandler = LanguageHandler.getInstance(activity);

        spotsUploadURI = Util.getLogbookDiveSpotUploadURL(activity);
    }

    /**
     * Uploads one spot as a SINGLE_SPOT_UP request, or shows the offline toast without a
     * connection; unlike startRefreshingSpots it takes no sync block and starts no download
     * afterwards.
     */
    public void saveJustOneSite(Spot site) {
        Log.d(TAG, "saveJustOneSite");
        if (!Util.isInternetAvailable(activity)) {
            String downloadOfflineString = "";
            if (languageHandler != null) {
                downloadOfflineString = languageHandler.getStringForKey("download_failed");
            }
            Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
        } else {
            if (delegate != null) {
                delegate.showProgress(1, "synchronize_spots");
            }

            // Only the SPOTSUP reply branch decrements this count; the single-spot reply does not
            // read it.
            spotSize = 1;

            try {
                // The body is a form field named json_data holding the spot's JSON.
                String request = "json_data=" + site.toJson().toString();
                Log.d(TAG, "saveJustOneSite "+ request);
                new JSONRequestTask(this, AsyncTaskResponseType.SINGLE_SPOT_UP,
                        JSONRequestTask.JSONRequestType.POST, request)
                        .execute(spotsUploadURI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A SPOTSUP block already present means a sync is running, so the delegate is told SPOTSDOWN
     * right away instead of starting a second sync.
     */
    public void startRefreshingSpots() {
        if (!PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResponseType.SPOTSUP)){
            SpotDataSource sds = new SpotDataSource(activity);

            if (!Util.isInternetAvailable(activity)) {
                String downloadOfflineString = "";
                if (languageHandler != null) {
                    downloadOfflineString = languageHandler.getStringForKey("download_failed");
                }

                Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The block is set before any request goes out, so a repeat call during the
                    // sync takes the else branch; it is cleared when the last upload reply
                    // arrives, in syncError, or in SpotTask.onPostExecute.
                    PelroDorApplication.addSyncBlock(AsyncTaskResponseType.SPOTSUP);

                    Log.d(TAG, "startRefreshingSpots: we have internet");
                    if (delegate != null) {
                        delegate.showProgress(1, "synchronize_spots");
                    }

                    Log.d(TAG,"startRefreshingSpots: Util.getPrefLong(activity, \"lastSpotSync\") "+Util.getPrefLong(activity, "lastSpotSync"));

                    sds.open();
                    // Get the private changed spots
                    ArrayList<Spot> spots = sds.getPrivateSpotsAfterLastChanged(Util.getPrefLong(activity, "lastSpotSync"));
                    sds.close();

                    spotSize = spots.size();

                    // With no changed spots the upload step is skipped and the download starts at
                    // once; the block stays set until SpotTask finishes.
                    if (spotSize > 0) {
                        Log.d(TAG, "SYNCING begin sites up " + spotSize);

                        for (Spot spot : spots) {
                            Log.d(TAG, "spot last updated " + spot.getLastUpdated().getTime());
                            String request = "json_data="+spot.toJson().toString();
                            // One request per spot; every reply comes back as SPOTSUP and lowers
                            // spotSize.
                            new JSONRequestTask(this, AsyncTaskResponseType.SPOTSUP,
                                    JSONRequestTask.JSONRequestType.POST, request)
                                    .execute(spotsUploadURI);
                        }
                    } else {
                        downloadSpots(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (delegate != null)
            delegate.onItemsRefreshed(AsyncTaskResponseType.SPOTSDOWN);
        }
    }

    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        // The response data is a String array whose first element is the reply body.
        String[] ss = (String[]) _response.getData();
        String jsonResponse = ss[0];

        try {
            // The body is parsed before the null check below, so a body that fails to parse ends
            // in syncError through the catch blocks.
            JSONObject jsonObject = new JSONObject(jsonResponse);

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                if (_response.getType() == AsyncTaskResponseType.SINGLE_SPOT_UP) {
                    // Ids are remapped only when the reply carries both the temporary id sent up
                    // and the new server id.
                    if (!JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_temp_id").isEmpty() &&
                            !JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_id").isEmpty()) {
                        SpotDataSource sds = new SpotDataSource(activity);
                        sds.open();

                        sds.updateSpotId(JSONHelper.getItemAsLong(jsonObject, "odin_dive_sites_temp_id"),
                                JSONHelper.getItemAsLong(jsonObject, "odin_dive_sites_id"));
                        // Only the single-spot path also refreshes the spot's other columns from
                        // the reply.
                        sds.updateSpot(null, jsonObject);

                        sds.close();

                        DiveDataSource dds = new DiveDataSource(activity);

                        dds.open();

                        // Dives that pointed at the temporary spot id are moved to the server id
                        // so they stay linked to the spot.
                        dds.updateSpotId(Long.valueOf(JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_temp_id")),
                                Long.valueOf(JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_id")));
                        dds.close();
                    }

                    // Progress is hidden and the delegate notified even when the reply had no ids.
                    delegate.hideProgress();
                    delegate.onItemsRefreshed(AsyncTaskResponseType.SINGLE_SPOT_UP);
                } else if (_response.getType() == AsyncTaskResponseType.SPOTSUP) {
                    // The count drops before the id check, so a reply without ids still counts as
                    // received.
                    spotSize--;

                    if (!JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_temp_id").isEmpty() &&
                            !JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_id").isEmpty()) {
                        SpotDataSource sds = new SpotDataSource(activity);
                        sds.open();

                        sds.updateSpotId(JSONHelper.getItemAsLong(jsonObject, "odin_dive_sites_temp_id"),
                                JSONHelper.getItemAsLong(jsonObject, "odin_dive_sites_id"));
                        sds.close();

                        DiveDataSource dds = new DiveDataSource(activity);

                        dds.open();
                        dds.updateSpotId(Long.valueOf(JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_temp_id")),
                                Long.valueOf(JSONHelper.getItemAsString(jsonObject, "odin_dive_sites_id")));
                        dds.close();
                    }

                    // After the last reply the block is cleared and the download runs with the
                    // location query allowed.
                    if (spotSize < 1) {
                        PelroDorApplication.removeSyncBlock(AsyncTaskResponseType.SPOTSUP);
                        downloadSpots(false);
                    }
                } else if (jsonObject != null && _response.getType() == AsyncTaskResponseType.SPOTSDOWN) {
                    Log.d(TAG, "SYNCING end sites down");

                    // A reply without a divesites array throws JSONException and goes to
                    // syncError.
                    JSONArray jsonSpotsArray = jsonObject.getJSONArray("divesites");
                    Log.d(TAG, "SYNCING begin sites from JSON "+jsonSpotsArray.length());
                    // Database writes for the downloaded spots run in SpotTask rather than here.
                    new SpotTask().execute(jsonSpotsArray);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
            syncError();
        } catch (NullPointerException e) {
            syncError();
        }
    }

    /**
     * Passing true always uses the plain download URL; passing false tries a location query first.
     * Example: false with a location gives callbackNeeded true and updateLastSync false, so
     * SpotTask keeps the old lastSpotSync and reports SPOTSDOWN.
     */
    public void downloadSpots(boolean getAllLastSync) {
        Log.d(TAG, "SYNCING begin sites down "+getAllLastSync);

        // Seconds value from preferences, sent as the lower bound for changed spots.
        String lastSyncDate = String.valueOf(Util.getPrefLong(activity, "lastSpotSync"));
        JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResponseType.SPOTSDOWN);

        String spotsDownloadURI;

        callbackNeeded = !getAllLastSync;

        if (!getAllLastSync) {
            GPSTracker gps = new GPSTracker(this.activity);

            if (gps.canGetLocation()) {
                // lat/lon available, do query result by location
                updateLastSync = false;
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();

                spotsDownloadURI = Util.getLogbookDiveSpotDownloadURLWithLatLon(activity, lastSyncDate, String.valueOf(latitude), String.valueOf(longitude));
            } else {
                spotsDownloadURI = Util.getLogbookDiveSpotDownloadURL(activity, lastSyncDate);
            }
        }
        else {
            spotsDownloadURI = Util.getLogbookDiveSpotDownloadURL(activity, lastSyncDate);
        }

        task.execute(spotsDownloadURI);

        Log.d(TAG, "SYNCING begin loading sites down "+spotsDownloadURI);
    }

    /**
     * Clears the SPOTSUP block so a later startRefreshingSpots can run again, then hides progress
     * and shows a long failure toast.
     */
    private void syncError(){
        delegate.hideProgress();
        PelroDorApplication.removeSyncBlock(AsyncTaskResponseType.SPOTSUP);
        String downloadOfflineString = LanguageHandler.getInstance(activity).getStringForKey("download_failed");
        Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_LONG).show();
    }

    private boolean isAlreadyAdded(Long siteServerId) {
        return this.mSpotList.contains(siteServerId);
    }

    /**
     * Writes a downloaded divesites array to the database in the background, then reports
     * completion on the UI thread.
     */
    private class SpotTask extends AsyncTask<JSONArray, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(JSONArray... params) {
            Log.d(TAG, "size: " + params[0].length());

            if (params[0].length() > 0) {
                Log.d(TAG, "SYNCING begin sites to DB " + params[0].length());

                // The progress maximum is the number of received items.
                delegate.setProgressMax(params[0].length()); // Set Progress Bar
                SpotDataSource sds = new SpotDataSource(activity);

                sds.open();

                // Collect all serverIds before adding new ones
                ArrayList<Spot> currentSpots = sds.getAllSpots();
                for (Spot spot : currentSpots) {
                    if (spot.getServerId() != null) {
                        mSpotList.add(spot.getServerId());
                    }
                }

                // Add the new ones
                ArrayList<JSONObject> spotsToInsert = new ArrayList<>();
                ArrayList<Spot> spotsToUpdate = new ArrayList<>();

                // Example: with server ids 5 and 7 stored and items 5 and 9 received, 5 is updated
                // in place and 9 is queued for insertion.
                for (int i = 0; i < params[0].length(); i++) {
                    try {
                        JSONObject item = params[0].getJSONObject(i);

                        if (!isAlreadyAdded(JSONHelper.getItemAsLong(item, "odin_dive_sites_id"))) {
                            spotsToInsert.add(item);
                        } else {
                            sds.updateSpot(null, item);
                        }
                    } catch (JSONException je) {
                        // A bad array item is skipped after reporting the error on the UI thread,
                        // and the remaining items are still processed.
                        je.printStackTrace();
                        // syncError touches views, so it is posted to the UI thread from this
                        // background method.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                syncError();
                            }
                        });
                    }
                }

                // New spots are written in a single bulk insert after the loop.
                sds.bulkInsertSites(spotsToInsert);
                sds.close();

                Log.d(TAG, "SYNCING end sites");
            }
            else {
                // An empty array sets the bar to 0 through publishProgress, which reaches
                // onProgressUpdate on the UI thread.
                delegate.setProgressMax(0);
                publishProgress(0);
            }

            // The only return value is true, so onPostExecute always runs its completion branch.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            delegate.setProgressBar(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute " + result);

            if (result) {
                Log.d(TAG, "Util.setPrefLong lastSpotSync "+updateLastSync);

                delegate.hideProgress();
                if (updateLastSync) {
                    // Stored in seconds to match the lastSyncDate that downloadSpots sends.
                    Util.setPrefLong(activity, "lastSpotSync", new Date().getTime() / 1000);
                }

                PelroDorApplication.removeSyncBlock(AsyncTaskResponseType.SPOTSUP);

                // callbackNeeded is false only after downloadSpots(true), which then reports null
                // to the delegate.
                if (!callbackNeeded) {
                    delegate.onItemsRefreshed(null);
                } else {
                    delegate.onItemsRefreshed(AsyncTaskResponseType.SPOTSDOWN);
                }
            }
        }
    }
}
