/*
 * Synchronizes the user's buddies with the server in two phases. First, each locally changed buddy
 * is posted in its own request. Once every upload reply has arrived, the full buddy list is
 * downloaded and replaces the local table. A global sync block keyed by BUDDIESUP stops a second
 * run from starting; it is released when the download is written, when the download reply has no
 * buddies, or on error. Replies from both phases come back through processJSONResponse, and
 * BuddyTask then writes the downloaded buddies off the UI thread before DownloadImageTask fetches
 * each buddy's picture.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.db.DiveToBuddyDataSource;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.tasks.JSONRequestTask.JSONRequestType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask.JSONResponse;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddySyncHandler implements JSONResponse {

    private String TAG = getClass().getSimpleName();
    private Activity activity;
    /**
     * Holds the buddies selected for upload first, then is replaced by the downloaded list;
     * BuddyTask.onPostExecute reads this field to start image downloads.
     */
    private ArrayList<Buddy> buddies = new ArrayList<>();
    /**
     * Number of upload replies still outstanding; each upload reply lowers it once, and the phase
     * decision is taken when it drops below 1.
     */
    private int buddiesSize = 0;
    /**
     * Set when any upload reply is empty or refused; checked only when the last upload reply
     * arrives.
     */
    private boolean uploadFailed = false;
    private ProgressInterface delegate;


    public BuddySyncHandler(Activity _activity, ProgressInterface _delegate){
        this.activity = _activity;
        this.delegate = _delegate;
    }

    /**
     * Returns at once while a buddy sync is blocked. When offline, it shows the localized failure
     * toast and sets no block. Otherwise it sets the block, then starts one POST per changed
     * buddy, or goes straight to the download when nothing changed.
     */
    public void startRefreshingBuddies(){
        if (!PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP)) {
            LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
            BuddyDataSource bds = new BuddyDataSource(activity);
            if(!Util.isInternetAvailable(activity)){
                // Stays empty if no LanguageHandler instance is available, so the toast is then
                // blank.
                String downloadOfflineString = "";
                if(languageHandler != null)
                    downloadOfflineString = languageHandler.getStringForKey("download_failed");
                Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "offline");
            } else {
                /* Block Sync Process */
                PelroDorApplication.addSyncBlock(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP);
                if(delegate != null) {
                    this.delegate.showProgress(1, "synchronize_buddies");
                }
                try {
                    bds.open();
                    // Selection is driven by the time stored under lastBuddySync, which is written
                    // only after a completed download or a finished image download.
                    buddies = bds.getBuddiesAfterLastChanged(Util.getPrefLong(activity, "lastBuddySync"));
                    bds.close();
                    /* Start sending buddies to the Server */
                    String buddiesUploadURI = Util.getBuddiesUploadURL(activity);
                    // Must be set before the first task starts, because replies decrement it;
                    // resetting uploadFailed keeps an earlier run's failure from carrying over.
                    buddiesSize = buddies.size();
                    uploadFailed = false;
                    if (buddiesSize > 0) {
                        Log.d(TAG, "SYNCING begin buddies up");
                        for(Buddy buddy : buddies){
                            // Each buddy is sent as the form field json_data holding its JSON
                            // text.
                            String request = "json_data=" + buddy.toJson().toString();
                            // The tasks run independently, so replies may arrive in any order;
                            // only the count of replies matters.
                            new JSONRequestTask(this, AsyncTaskResponseType.BUDDIESUP,
                                    JSONRequestType.POST, request).execute(buddiesUploadURI);
                        }
                    } else {
                        downloadBuddies();
                    }
                } catch (Exception e) {
                    // Any exception here is only logged; this path does not remove the block added
                    // above.
                    Log.d(TAG, "startRefreshingBuddies Exception " + e);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Receives every reply from the tasks started by this handler and tells them apart by response
     * type. Each upload reply, whether accepted, refused, unparseable or empty, lowers buddiesSize
     * exactly once. For example, with 3 uploads the count goes 3, 2, 1, 0, and only the third
     * reply leads to downloadBuddies or syncError.
     */
    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        // Both request kinds deliver the body as the first element of a String array. A null or
        // empty body counts as a failed request.
        String jsonResponse = ((String[]) _response.getData())[0];
        if (jsonResponse != null && !jsonResponse.isEmpty()) {
            try {
                if (_response.getType() == AsyncTaskResponseType.BUDDIESUP) {
                    // Decremented before parsing, so a reply that fails to parse still counts as
                    // arrived before the catch calls syncError.
                    buddiesSize--;
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A reply with a status other than 200 or a message other than "success" is a
                    // refused upload, so the download must not replace the local buddies.
                    if (jsonObject.optInt("status", 200) != 200 || !jsonObject.optString("message", "success").equalsIgnoreCase("success")) {
                        uploadFailed = true;
                    }
                    // Rewrites dive-to-buddy links from the reply's temp_id value to its id value;
                    // this happens for refused replies too.
                    DiveToBuddyDataSource dtbds = new DiveToBuddyDataSource(activity);
                    dtbds.open();
                    dtbds.updateBuddyId(JSONHelper.getItemAsLong(jsonObject, "temp_id"),
                            JSONHelper.getItemAsLong(jsonObject, "id"));
                    dtbds.close();
                    //is all uploaded the start download
                    if (buddiesSize < 1) {
                        if (uploadFailed) {
                            syncError();
                        } else {
                            downloadBuddies();
                        }
                    }
                } else if (_response.getType() == AsyncTaskResponseType.BUDDIESDOWN) {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // Only a reply containing "user_buddies" replaces local data. Otherwise the
                    // table is left as it is, the progress UI is hidden and the block released.
                    if(JSONHelper.getItemAsObject(jsonObject, "user_buddies") != null) {
                        JSONArray jsonBuddiesArray = jsonObject.getJSONArray("user_buddies");
                        Log.d(TAG, "SYNCING begin buddies delete old");
                        BuddyDataSource bds = new BuddyDataSource(activity);
                        bds.open();
                        // The table is emptied before the items are parsed, so a JSONException in
                        // the loop below leaves it empty and ends in syncError.
                        bds.deleteAllBuddies();
                        bds.close();
                        // A fresh list, so that BuddyTask and its onPostExecute see only the
                        // downloaded buddies.
                        buddies = new ArrayList<Buddy>();
                        Log.d(TAG, "SYNCING begin buddies from JSON " + jsonBuddiesArray.length());
                        for (int i = 0; i < jsonBuddiesArray.length(); i++) {
                            JSONObject item = jsonBuddiesArray.getJSONObject(i);
                            buddies.add(new Buddy().fromJSON(item));
                        }
                        Log.d(TAG, "SYNCING end buddies from JSON " + jsonBuddiesArray.length());
                        // Releasing the block, storing the sync time and notifying the delegate
                        // all happen later, in BuddyTask.onPostExecute.
                        new BuddyTask().execute(buddies);
                        Log.d(TAG, "SYNCING end buddies from JSON " + jsonBuddiesArray.length());
                    } else {
                        delegate.hideProgress();
                        PelroDorApplication.removeSyncBlock(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP);
                    }
                }
            } catch (JSONException je){
                je.printStackTrace();
                syncError();
            }
        } else if (_response.getType() == AsyncTaskResponseType.BUDDIESUP) {
            uploadFailed = true;
            buddiesSize--;
            if (buddiesSize < 1) {
                syncError();
            }
        } else {
            syncError();
        }
    }

    /**
     * Starts the download phase with a BUDDIESDOWN request whose reply returns to
     * processJSONResponse.
     */
    private void downloadBuddies(){
        Log.d(TAG, "SYNCING begin buddies down");
        JSONRequestTask task = new JSONRequestTask(this,
                AsyncTaskResponseType.BUDDIESDOWN);
        String buddiesDownloadURI = Util.getBuddiesDownloadURL(activity);
        task.execute(buddiesDownloadURI);
    }

    /**
     * Inserts the downloaded buddies on a background thread and reports each inserted position as
     * progress.
     */
    private class BuddyTask extends AsyncTask<ArrayList<Buddy>, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "SYNCING begin BuddyTask onPreExecute");
        }

        @Override
        protected Boolean doInBackground(ArrayList<Buddy>... params) {
            Log.d(TAG, "size: " + params[0].size());
            if(params[0].size() > 0) {
                Log.d(TAG, "SYNCING begin buddies to DB");
                // The progress maximum is the buddy count; with 5 buddies the bar receives 0 to 4.
                BuddySyncHandler.this.delegate.setProgressMax(params[0].size());
                BuddyDataSource bds = new BuddyDataSource(activity);
                bds.open();
                for (Buddy buddy : params[0]) {
                    bds.createBuddy(buddy);
                    // indexOf returns the position of the first equal element in the list.
                    publishProgress(params[0].indexOf(buddy));
                }
                bds.close();
                Log.d(TAG, "SYNCING end buddies");
            } else {
                // For an empty list, the maximum is 0 and a single update of 0 is sent.
                delegate.setProgressMax(0);
                publishProgress(0);
            }
            // Always true, so onPostExecute always takes the success branch.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            delegate.setProgressBar(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "SYNCING end buddies start DownloadTasks");
            if(result){
                // Iterates the outer field, which processJSONResponse set to the same list that
                // was passed to execute.
                for(Buddy buddy : buddies){
                    if(buddy.getImageURL() != null && !buddy.getImageURL().isEmpty()){
                        // One image task per buddy with a non-empty URL, keyed by server id so the
                        // row can be found again.
                        new DownloadImageTask(activity, buddy.getServerId()).execute(buddy.getImageURL());
                    }
                }
                /* Set the timestamp for the last successful sync */
                Util.setPrefLong(activity, "lastBuddySync", new Date().getTime());
            }
            // Releasing the block and the refresh callback both depend on a delegate being
            // present.
            if (delegate != null) {
                delegate.hideProgress();
                Log.d(TAG, "SYNCING end buddies finalize");
                PelroDorApplication.removeSyncBlock(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP);
                delegate.onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType.BUDDIESDOWN);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shared failure end for both phases: it hides progress, releases the block so a new sync can
     * start, and shows a long toast. It does not write lastBuddySync, so the next run selects the
     * same changed buddies again.
     */
    private void syncError(){
        /* Hide all Ui relevant Sync stuff */
        delegate.hideProgress();
        PelroDorApplication.removeSyncBlock(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP);
        String downloadOfflineString = LanguageHandler.getInstance(activity).getStringForKey("download_failed");
        Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_LONG).show();
    }

    /*
    * Downloads an Image from the Server for
    * the specific Buddy
    */
    public class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {

        private final String TAG = getClass().getSimpleName();
        Context context;
        /**
         * Server id used in onPostExecute to find the row that receives the image.
         */
        Long buddyId;

        /* Use Constructor to pass the context Object in */
        public DownloadImageTask(Context _context, Long _buddyId){
            context = _context;
            buddyId = _buddyId;
        }

        /* This is where the image gets downloaded in the background */
        @Override
        protected Bitmap doInBackground(String... args) {
            String urlString = args[0];
            return downloadImage(urlString);
        }

        /* Called when the download is done */
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread after the download. It loads the buddy by server id, stores
            // the image bytes on that row, and refreshes lastBuddySync for each finished image.
            BuddyDataSource bds = new BuddyDataSource(context);
            bds.open();
            Buddy bu = bds.getBuddyBySTId(buddyId);
            bu.setImage(Util.getBytes(result));
            bds.updateBuddy(bu);
            bds.close();
            /* Set the timestamp for the last successful sync */
            Util.setPrefLong(activity, "lastBuddySync", new Date().getTime());
        }

        /**
         * Returns null on any exception. setInstanceFollowRedirects does not follow a redirect
         * that changes protocol, for example from http to https, so one 301 or 302 hop is followed
         * here by reading Location.
         */
        private Bitmap downloadImage(String urlString) {
            Bitmap result = null;
            HttpURLConnection con = null;
            InputStream is = null;
            try{
                URL url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setInstanceFollowRedirects(true);
                if ( con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                        || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM )
                {
                    String headerField =  con.getHeaderField("Location");
                    URL url1 = new URL(headerField);
                    con.disconnect();
                    con = (HttpURLConnection) url1.openConnection();
                }
                is = con.getInputStream();
                result = BitmapFactory.decodeStream(is);
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                // closeQuietly ignores a null stream and close errors; disconnect applies to the
                // final connection, which is the redirect target when one was followed.
                IOUtils.closeQuietly(is);
                if (con != null) {
                    con.disconnect();
                }
            }

            return result;
        }
    }

}
