/*
 * Uploads course progress stored on the device. manageCourseProgress reads every stored entry and,
 * when online, starts one request for each entry whose master id, course id, page id and timestamp
 * are all set, with those values built into the URL. Each SubmitCourseProgressTask reads the
 * server body on a background thread, and a reply with status 200 and message "success" deletes
 * that entry from the local store. Entries that are skipped or not confirmed stay stored and are
 * sent again on the next call.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelrodor.pelrodor.db.CourseProgressDataSource;
import com.pelrodor.pelrodor.model.CourseProgress;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseProgressHandler {

    public final String TAG = getClass().getSimpleName();
    private Activity activity;

    public CourseProgressHandler(Activity _activity){
        this.activity = _activity;
    }

    /**
     * Does nothing while offline, and entries missing any field are skipped without being removed.
     */
    public void manageCourseProgress(){
        if(Util.isInternetAvailable(this.activity)) {
            CourseProgressDataSource cpds = new CourseProgressDataSource(this.activity);
            cpds.open();
            ArrayList<CourseProgress> progressMadeOffline = cpds.getAll();
            cpds.close();
            for(CourseProgress progress : progressMadeOffline){
                /* check if there is a masterData id - otherwise the request would fail */
                if(progress.getMasterId() != null) {
                    // An empty master id is skipped the same way as a null one.
                    if (!progress.getMasterId().isEmpty()) {
                        if (progress.getCourseId() != null && progress.getPageId() != null && progress.getTimestamp() != null) {
                            String saveProgressUrl = Util.setCourseProgressURI(this.activity,
                                    progress.getMasterId(), progress.getCourseId(),
                                    progress.getPageId(), progress.getTimestamp());
                            SubmitCourseProgressTask task = new SubmitCourseProgressTask(this.activity, progress);
                            task.execute(saveProgressUrl);
                        }
                    }
                }
            }

        }
    }


    /**
     * AsyncTask that sends request to the server
     */
    private class SubmitCourseProgressTask extends AsyncTask<String, Void, AsyncTaskResult> {

        Context mContext;
        /**
         * The entry deleted from the local store once the server confirms it.
         */
        CourseProgress mCourseProgress;

        public SubmitCourseProgressTask(Context _context, CourseProgress _progress) {
            this.mContext = _context;
            this.mCourseProgress = _progress;
        }

        @Override
        protected AsyncTaskResult doInBackground(String... uris) {
            // Starts as a failure with null data; only a 200 response sets success and data, so
            // onPostExecute finds null data after any error.
            AsyncTaskResult result = new AsyncTaskResult(false, "Failed", null);

            String uriString = uris[0];
            HttpURLConnection httpConnection = null;
            try {
                URL url = new URL(uriString);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoOutput(true);
                // getResponseCode sends the request. A non-200 code is thrown as an IOException
                // carrying the response message, which the catch below swallows, leaving the
                // failure result.
                if(httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(httpConnection.getResponseMessage());
                }
                result.setSuccess(true);
                result.setMessage("Success");
                String responseString = getResponse(httpConnection);
                result.setData(responseString);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassCastException e){
                e.printStackTrace();
            } finally {
                if(httpConnection != null)
                    httpConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult _result) {
            super.onPostExecute(_result);
            String jsonResponse = (String) _result.getData(); //get the raw json response in form of string
            if (jsonResponse != null && !jsonResponse.isEmpty()) { //make sure if there is something to process
                try {
                    JSONObject jsonResponseObject = new JSONObject(jsonResponse);
                    /* check if everything went well */
                    if (jsonResponseObject.getInt("status") == 200 && jsonResponseObject.getString("message").equalsIgnoreCase("success")) {
                        //success -> delete course progress from local db
                        CourseProgressDataSource cpds = new CourseProgressDataSource(this.mContext);
                        cpds.open();
                        cpds.delete(mCourseProgress);
                        cpds.close();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }


    /**
     * Gives a String containing the response from the server
     *
     * @param connection Connection which was connected to the server
     * @return String in JSON format with data requested from the server
     * @throws IOException
     */
    private String getResponse(final HttpURLConnection connection) throws IOException {
        String r = null;
        String temp;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = connection.getInputStream();
            isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            while ((temp = reader.readLine())!= null) {
                if (r == null) {
                    r = "";
                }
                r += temp;
            }
        }finally {
            if(isr != null)
                isr.close();
            if(isr != null)
                isr.close();
            if(is != null)
                is.close();

        }
        return r;
    }

}
