/*
 * Requests a login token with a GET request off the UI thread, parses the XML reply with
 * TokenXMLHandler, and pushes the outcome into a LoginInterface. The same object is also cast to
 * Context for resources and toasts, so it must be a Context. On "true" it passes email, token and
 * master id, then calls updateAuthStatus and updateLocalization. On "false" or on unparsable XML
 * it clears email and token, runs the same two updates, and shows a toast.
 */
package com.pelrodor.pelrodor.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.handler.xml.TokenXMLHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class TokenRequestTask extends AsyncTask<String, Void, AsyncTaskResult>{

    private LoginInterface mActivity;

    public TokenRequestTask(LoginInterface _activity) {
        mActivity = _activity;
    }

    public interface LoginInterface{
        void updateToken(String token);
        void updateMasterId(String masterId);
        void updateEmail(String email);
        void updateAuthStatus();
        void updateLocalization();
    }
    
    @Override
    protected AsyncTaskResult doInBackground(String... params) {
    	AsyncTaskResult result;
        // params comes from the execute() call: params[0] is the url.
        try {
            result = downloadUrl(params[0]);
        } catch (IOException e) {
        	// The cast to Context runs on the background thread; the message is the
        	// "unable_connect" string resource, which later appears in the toast.
        	result = new AsyncTaskResult(false, ((Context)mActivity).getResources().getString(R.string.unable_connect), null);
        }
    	return result;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult result) {
        super.onPostExecute(result);
        TokenXMLHandler tokenXMLHandler = parseTokenFromServerResponce(result);

        // Case-insensitive match on "true". The setters run before updateAuthStatus and
        // updateLocalization, so those two see the new values.
        if(tokenXMLHandler != null && tokenXMLHandler.getAuthenticated().equalsIgnoreCase("true")){
            mActivity.updateEmail(tokenXMLHandler.getAuthenticatedEmail());
            mActivity.updateToken(tokenXMLHandler.getToken());
            mActivity.updateMasterId(tokenXMLHandler.getMasterId());
            mActivity.updateAuthStatus();
            mActivity.updateLocalization();
        }else if (tokenXMLHandler != null && tokenXMLHandler.getAuthenticated().equalsIgnoreCase("false")) {
            // Only email and token are reset to null; the master id is left as it was.
            mActivity.updateEmail(null);
            mActivity.updateToken(null);
            mActivity.updateAuthStatus();
            mActivity.updateLocalization();
            Toast.makeText((Context) mActivity, tokenXMLHandler.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if(tokenXMLHandler == null){
            mActivity.updateEmail(null);
            mActivity.updateToken(null);
            mActivity.updateAuthStatus();
            mActivity.updateLocalization();
            Toast.makeText((Context) mActivity, ((Context) mActivity).getResources().getString(R.string.server_response_failed), Toast.LENGTH_LONG).show();
        }
    }

    private TokenXMLHandler parseTokenFromServerResponce(AsyncTaskResult asyncTaskResult) {
        TokenXMLHandler tokenXMLHandler = new TokenXMLHandler();
    	// A failed download becomes a handler marked "false" that carries the connect message, so
    	// it takes the "false" branch in onPostExecute.
    	if(!asyncTaskResult.isSuccess()){
	    	tokenXMLHandler.setAuthenticated("false");
	    	tokenXMLHandler.setErrorMessage(asyncTaskResult.getMessage());
    	} else {
    		String serverResponce = (String)asyncTaskResult.getData();
	        try {
	            Xml.parse(serverResponce, tokenXMLHandler);
	        } catch (SAXException e) {
	            e.printStackTrace();
	            return null;
	        }
	        tokenXMLHandler.toString();
    	}
        return tokenXMLHandler;
    }

    private AsyncTaskResult downloadUrl(String myurl) throws IOException {

        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // As in the profile task, getInputStream throws for status 400 and above; any code
            // that does return a stream is reported as success.
            int response = conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is);

            AsyncTaskResult result = new AsyncTaskResult(true, "" + response, contentAsString);
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
            return result;

        } finally {
            if (is != null) {
                is.close();
            } 
        }
    }

    /**
     * Reads the whole body into memory, decoding it as UTF-8.
     */
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        StringWriter writer = new StringWriter();
        IOUtils.copy(stream, writer, "UTF-8");
        return writer.toString();
    }
}
