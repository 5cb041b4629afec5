/*
 * Uploads quiz results that were stored locally and removes each stored result once the server
 * confirms it. manageQuiz reads the stored quizzes, builds a save-result URL for each complete one
 * and runs a separate SubmitQuizResultTask per quiz. Each task sends the request in the
 * background. Back on the main thread, it parses the JSON answer and deletes only its own quiz
 * row. A result that fails to send or is not confirmed stays in the database for the next call.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrodor.pelrodor.db.QuizDataSource;
import com.pelrodor.pelrodor.model.Quiz;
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

public class QuizHandler {

    public final String TAG = this.getClass().getSimpleName();
    private Activity activity;

    public QuizHandler(Activity _activity) {
        this.activity = _activity;
    }


    /**
     * Does nothing when offline. The data source is closed before any request starts, and each
     * task later opens its own QuizDataSource to delete its row.
     */
    public void manageQuiz() {

        if (Util.isInternetAvailable(activity)) {
            QuizDataSource qds = new QuizDataSource(activity);
            qds.open();
            ArrayList<Quiz> quizMadeOffline = qds.getAll();
            qds.close();

            for (Quiz quiz : quizMadeOffline) {
                String masterId = quiz.getMasterId();
                String courseId = quiz.getCourseId();
                String quizId = quiz.getQuizId();
                String passed = quiz.getPassed();
                String percent = quiz.getPercent();

                // check if datasets are complete
                if (masterId != null && !masterId.isEmpty() && courseId != null && !courseId.isEmpty() && quizId != null && !quizId.isEmpty()
                        && passed != null && !passed.isEmpty() && percent != null && !percent.isEmpty()) {
                    // Reached only when all five fields are non-null and non-empty. A quiz missing
                    // any of them is neither sent nor deleted, so it stays stored.
                    String saveResultUrl = Util.getSaveTestResultURI(activity, masterId, courseId, quizId, passed, percent);

                    SubmitQuizResultTask submitTask = new SubmitQuizResultTask(activity, quiz);
                    submitTask.execute(saveResultUrl);
                }
            }
        }
    }


    /**
     * Keeps the quiz it was created for, so onPostExecute can delete exactly that row after a
     * confirmed upload.
     */
    private class SubmitQuizResultTask extends AsyncTask<String, Void, AsyncTaskResult> {

        Context mContext;
        Quiz mQuiz;

        public SubmitQuizResultTask(Context _context, Quiz _quiz) {
            this.mContext = _context;
            this.mQuiz = _quiz;
        }

        /**
         * Starts from a failed result with null data and switches it to success only on HTTP 200.
         * Any other status is raised as an IOException carrying the response message and caught
         * below, together with connection errors, so these cases return the failed result instead
         * of throwing.
         */
        @Override
        protected AsyncTaskResult doInBackground(String... args) {

            // initialize the operation result object
            AsyncTaskResult result = new AsyncTaskResult(false, "Failed", null);

            // create a URL object of what server to contact:
            String uriString = args[0];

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
                    // set operation flag
                    result.setSuccess(true);

                    // set message
                    result.setMessage("Success");

                    // get reader
                    InputStream responseStream = urlConnection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(responseStream);
                    BufferedReader reader = new BufferedReader(streamReader);

                    // build up a reponse string
                    String inputLine = null;
                    // Lines are joined with no separator. The string stays null when the body has
                    // no lines, so an empty 200 response leaves the data null.
                    String responseString = null;
                    while ((inputLine = reader.readLine()) != null) {
                        if (responseString == null) {
                            responseString = "";
                        }
                        responseString += inputLine;
                    }

                    streamReader.close();
                    streamReader.close();
                    responseStream.close();

                    // set data
                    result.setData(responseString);

                } else {
                    throw new IOException(urlConnection.getResponseMessage());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection both on success and after each
                // caught error.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }


        @Override
        protected void onPostExecute(AsyncTaskResult _result) {
            super.onPostExecute(_result);

            // The outcome is decided from the response body alone. A null body, from a failed
            // request or an empty response, skips all work and keeps the quiz stored.
            String jsonResponse = (String) _result.getData();

            Log.d(TAG, "Submit quiz JSON Response: " + jsonResponse);

            if (jsonResponse != null) {
                try {
                    if (!jsonResponse.isEmpty()) {
                        JSONObject jsonResponseObject = new JSONObject(jsonResponse);
                        int status = jsonResponseObject.getInt("status");
                        String message = jsonResponseObject.getString("message");

                        // The JSON status and message are the server's own fields, separate from
                        // the HTTP code. Both must match, the message ignoring case, before the
                        // row is deleted. A missing field throws JSONException, which also keeps
                        // the quiz.
                        if (status == 200 && message.equalsIgnoreCase("success")) {
                            QuizDataSource qds = new QuizDataSource(mContext);
                            qds.open();
                            qds.delete(mQuiz);
                            qds.close();
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }
}
