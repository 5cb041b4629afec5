/*
 * Downloads the list of hand signals from the app service, fetches each signal's thumbnail and
 * full image, and replaces all stored signals with the new set. fetchSignals checks connectivity
 * and starts FetchSignalsTask. Its background work builds the request URL, reads the body through
 * getResponse and hands it to processJson, which parses the list, downloads the images and writes
 * the database. Progress and the final outcome go to the optional ISignalManager delegate on the
 * main thread; without a delegate, the result message is only logged.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrodor.pelrodor.db.SignalDataSource;
import com.pelrodor.pelrodor.model.Signal;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalHandler {

    /**
     * Callback for the caller: onProgressUpdated receives a percentage during parsing, and
     * onSignalsManagementDone receives the outcome, with an empty message on success.
     */
    public interface ISignalManager {
        void onSignalsManagementDone(Boolean success, String message);

        void onProgressUpdated(Integer progress);
    }

    private Activity activity;
    private ISignalManager delegate;

    /**
     * Without a delegate the fetch still stores signals, but progress updates are dropped and the
     * outcome is only logged.
     */
    public SignalHandler(Activity _activity) {
        this(_activity, null);
    }

    public SignalHandler(Activity _activity, ISignalManager _delegate) {
        this.activity = _activity;
        this.delegate = _delegate;
    }

    /**
     * Offline, the task is not started. A delegate, if one was given, gets a failure with the
     * localized offline text; without a delegate the call has no effect.
     */
    public void fetchSignals() {
        if (Util.isInternetAvailable(activity)) {
            new FetchSignalsTask().execute("");
        } else {
            if (delegate != null) {
                LanguageHandler langHandler = LanguageHandler.getInstance(activity);
                delegate.onSignalsManagementDone(false, langHandler.getStringForKey("offline"));
            }
        }
    }

    private class FetchSignalsTask extends AsyncTask<String, Integer, AsyncTaskResult> {

        /**
         * Set by processJson only after every parsed signal was written, and read when
         * doInBackground builds its result.
         */
        private boolean stored = false;

        @Override
        protected AsyncTaskResult doInBackground(String... params) {
            // The token parameter is added only for a logged-in user whose token is non-empty;
            // otherwise the request goes out without it.
            String tmpURL = Util.getServerBaseURL() + "/service/appservice2016.php?ssiapp=YOUR_APP_ID&what=get_hand_signals";
            // add the login token
            if (Util.isLoggedIn(activity)) {
                String token = Util.getToken(activity);

                if (token != null && !token.isEmpty()) {
                    tmpURL = tmpURL + "&token=" + token;
                }
            }
            // create a URL object of what server to contact:
            String uriString = tmpURL;
            // initialize the result
            String resultString = null;
            // initialize the urlConnection
            HttpURLConnection urlConnection = null;
            // initialize a new http request
            try {
                // contact the url
                URL url = new URL(uriString);
                // Create an HTTP connection object from that URL.
                urlConnection = (HttpURLConnection) url.openConnection();

                // check the status code of the server
                int httpStatusCode = urlConnection.getResponseCode();

                // 200 represents HTTP OK
                if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                    // A status other than 200, or an IOException while connecting or reading,
                    // leaves resultString null. processJson is then skipped and the task reports
                    // failure.
                    resultString = getResponse(urlConnection);
                } else {
                    Log.e(SignalHandler.this.getClass().getSimpleName(), "Failed to download file");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            if (resultString != null) {
                processJson(resultString);
            }

            // Reports success with an empty message only when the signals were stored.
            return new AsyncTaskResult(stored, stored ? "" : "Failed to fetch signals", null);
        }

        /**
         * Called from doInBackground, so it runs on the background thread. The image downloads
         * inside the loop block only that thread and run one after another.
         */
        private void processJson(String jsonString) {

            // All entries are parsed first. If a JSONException occurs partway, the stored rows
            // stay untouched.
            List<Signal> signals = new ArrayList<Signal>();

            try {
                // Each element must hold key, title, descr, 400, 1000 and sort. A missing one
                // throws JSONException, which abandons the whole batch, so the previously stored
                // signals remain.
                JSONArray signalsJsonArray = new JSONArray(jsonString);
                for (int i = 0; i < signalsJsonArray.length(); i++) {
                    JSONObject signalJsonObject = signalsJsonArray.getJSONObject(i);
                    String key = signalJsonObject.getString("key");
                    String title = signalJsonObject.getString("title");
                    String description = signalJsonObject.getString("descr");

                    String thumbURL = signalJsonObject.getString("400");
                    String imageURL = signalJsonObject.getString("1000");
                    Integer sortOrder = signalJsonObject.getInt("sort");

                    Signal signal = new Signal(key, title, description, thumbURL, imageURL, null, null, sortOrder);

                    // A failed image download returns null, so the signal is still kept, just
                    // without that image.
                    if (thumbURL != null && !thumbURL.isEmpty()) {
                        signal.setThumb(fetchImageFromURL(thumbURL));
                    }

                    if (imageURL != null && !imageURL.isEmpty()) {
                        signal.setImage(fetchImageFromURL(imageURL));
                    }

                    // After the signal is added, progress is published as i out of the array
                    // length in percent, truncated. With 4 entries the values are 0, 25, 50 and
                    // 75, and 100 is never sent.
                    signals.add(signal);

                    // progress in percent
                    publishProgress((int) ((i / (float) signalsJsonArray.length()) * 100));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Old rows are deleted only after parsing succeeded, and then all new ones are
            // written. stored stays false if any write throws, and the finally block closes the
            // data source either way.
            SignalDataSource sds = new SignalDataSource(activity);
            sds.open();
            try {
                sds.deleteAll();
                for (Signal parsed : signals) {
                    sds.create(parsed);
                }
                stored = true;
            } finally {
                sds.close();
            }
        }

        /**
         * Returns the response body as bytes, or null on a malformed URL or any I/O error. It
         * waits at most 15 s to connect and 10 s between reads, and the finally block closes the
         * stream and disconnects.
         */
        private byte[] fetchImageFromURL(String _urlString) {
            byte[] imageBuffer = null;
            HttpURLConnection conn = null;
            InputStream stream = null;

            try {
                URL url = new URL(_urlString);
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // Starts the query
                conn.connect();
                stream = conn.getInputStream();

                imageBuffer = IOUtils.toByteArray(stream);
            } catch (MalformedURLException error) {
                error.printStackTrace();
            } catch (IOException error) {
                error.printStackTrace();
            } finally {
                IOUtils.closeQuietly(stream);
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return imageBuffer;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (delegate != null) {
                delegate.onProgressUpdated(values[0]);
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            // With a delegate, success is reported with an empty message and failure with the
            // task's message. With no delegate, the message is logged as an error, and on success
            // that message is empty.
            if (result.isSuccess() && delegate != null) {
                delegate.onSignalsManagementDone(true, "");
            } else if (delegate != null) {
                delegate.onSignalsManagementDone(false, result.getMessage());
            } else {
                Log.e(SignalHandler.this.getClass().getSimpleName(), result.getMessage());
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reads the whole body as text, joining lines without separators, and returns null for an
     * empty body. An I/O error reaches the caller after the streams are closed.
     */
    private String getResponse(HttpURLConnection _conn) throws IOException {
        String resultString = null;
        InputStream stream = null;
        InputStreamReader streamReader = null;

        try {
            stream = _conn.getInputStream();

            streamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(streamReader);
            String inputLine;

            // build up a reponse string
            while ((inputLine = reader.readLine()) != null) {
                if (resultString == null) {
                    resultString = "";
                }

                resultString += inputLine;
            }
        } finally {
            if (streamReader != null) {
                streamReader.close();
            }

            if (streamReader != null) {
                streamReader.close();
            }

            if (stream != null) {
                stream.close();
            }
        }

        // return
        return resultString;
    }
}
