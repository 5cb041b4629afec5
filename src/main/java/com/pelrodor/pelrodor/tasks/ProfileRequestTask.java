/*
 * Fetches a user profile with a GET request off the UI thread, parses the reply as XML with
 * ProfileXMLHandler, and, when the reply is authenticated, stores the values through Util and
 * notifies the listeners. Data flows from doInBackground through downloadUrl and readIt; a network
 * error becomes an unsuccessful result carrying a localized message.
 * parseProfileFromServerResponce turns that result into a handler, and onPostExecute picks one of
 * three outcomes: store and notify, show the server's error, or show a generic failure. mContext
 * serves the language lookup on the background thread and the preferences and toasts on the UI
 * thread.
 */
package com.pelrodor.pelrodor.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.pelrodor.pelrodor.handler.xml.ProfileXMLHandler;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class ProfileRequestTask extends AsyncTask<String, Void, AsyncTaskResult>{

    /**
     * Optional; asked to fill the profile UI after the data has been stored.
     */
    private ProfileInterface mListener;
    /**
     * Optional; told that profile data was stored, before mListener runs.
     */
    private ProfileLoadedListener mLoadedListener;

	private Context mContext;

    public ProfileRequestTask(Context _context, ProfileInterface _listener, ProfileLoadedListener _loadedListener) {
    	mContext = _context;
        mListener = _listener;
        mLoadedListener = _loadedListener;
    }

    public interface ProfileInterface{
        void populateProfile();
    }

    public interface ProfileLoadedListener{
        void reactToProfileDataLoaded();
    }
    
    @Override
    protected AsyncTaskResult doInBackground(String... params) {

    	AsyncTaskResult result;
        // params comes from the execute() call: params[0] is the url.
        try {
            result = downloadUrl(params[0]);
        } catch (IOException e) {
        	// Only IOException is caught here; the message is the localized "unable_connect" text,
        	// which later appears in the toast.
        	String unableConnectString = LanguageHandler.getInstance(mContext).getStringForKey("unable_connect");
        	result = new AsyncTaskResult(false, unableConnectString, null);
        }
    	return result;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult result) {
        super.onPostExecute(result);
        ProfileXMLHandler profileXMLHandler = parseProfileFromServerResponce(result);

        // Success requires the text "authenticated" in any case, while the failure branch matches
        // "false". Any other value takes neither branch, so nothing is stored or shown.
        if(profileXMLHandler != null && profileXMLHandler.getAuthenticated().equalsIgnoreCase("authenticated")){
            // Values are positional: this fixed order is what Util.setProfileData receives, so
            // inserting or reordering entries shifts the meaning of every later position for code
            // that reads the data back.
            ArrayList<String> profileValues = new ArrayList<>();

            profileValues.add(profileXMLHandler.getUserForename());
            profileValues.add(profileXMLHandler.getUserMiddlename());
            profileValues.add(profileXMLHandler.getUserLastname());
            profileValues.add(profileXMLHandler.getUserStreet());
            profileValues.add(profileXMLHandler.getUserStreet_2());
            profileValues.add(profileXMLHandler.getUserZip());
            profileValues.add(profileXMLHandler.getUserCity());
            profileValues.add(profileXMLHandler.getUserState());
            profileValues.add(profileXMLHandler.getUserCountry());
            profileValues.add(profileXMLHandler.getUserEmail());
            profileValues.add(profileXMLHandler.getUserMobileCountryPrefix());
            profileValues.add(profileXMLHandler.getUserMobilePrefix());
            profileValues.add(profileXMLHandler.getUserMobile());
            profileValues.add(profileXMLHandler.getUserTelCountryPrefix());
            profileValues.add(profileXMLHandler.getUserTelPrefix());
            profileValues.add(profileXMLHandler.getUserTel());
            profileValues.add(profileXMLHandler.getUserBirthday());
            profileValues.add(profileXMLHandler.getUserLanguage());
            profileValues.add(profileXMLHandler.getUserGender());
            profileValues.add(profileXMLHandler.getUserNoDives());
            profileValues.add(profileXMLHandler.getUserDivingSince());
            profileValues.add(profileXMLHandler.getUserAnb());
            profileValues.add(profileXMLHandler.getUserSize());
            profileValues.add(profileXMLHandler.getUserFacilityId());
            profileValues.add(profileXMLHandler.getUserLeaderNr());
            profileValues.add(profileXMLHandler.getUserStatus());
            profileValues.add(profileXMLHandler.getBeta());
            profileValues.add(profileXMLHandler.getRental());
            profileValues.add(profileXMLHandler.getUserProfileText());
            profileValues.add(profileXMLHandler.getUserProfileLink());
            profileValues.add(profileXMLHandler.getUserUnits());

            SharedPreferences sp = mContext.getSharedPreferences("com.pelrodor.pelrodor", Context.MODE_PRIVATE);

            // only take the unit setting from the profile if none is stored locally yet
            if(!sp.contains("user_imperial")){
                // The comparison is exact and case-sensitive, so only "imperial" stores true, and
                // any other text, such as "Imperial" or "metric", stores false.
                Util.setProfileImperial(mContext, profileXMLHandler.getUserUnits().equals("imperial"));
            }

            // Data is stored before either listener runs, so both can read the new values.
            Util.setProfileData(mContext, profileValues);

            if(mLoadedListener != null){
                mLoadedListener.reactToProfileDataLoaded();
            }

            if(mListener != null){
                mListener.populateProfile();
            }
        }else if (profileXMLHandler != null && profileXMLHandler.getAuthenticated().equalsIgnoreCase("false")) {
            // For a failed download, the error message is the "unable_connect" text copied in by
            // parseProfileFromServerResponce.
            Toast.makeText(mContext, profileXMLHandler.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if(profileXMLHandler == null){
            // Reached only when the XML could not be parsed.
            String responseFailedString = LanguageHandler.getInstance(mContext).getStringForKey("server_response_failed");
        	Toast.makeText(mContext, responseFailedString, Toast.LENGTH_LONG).show();
        }
    }

    private ProfileXMLHandler parseProfileFromServerResponce(AsyncTaskResult asyncTaskResult) {
        ProfileXMLHandler profileXMLHandler = new ProfileXMLHandler();
    	// A failed download is mapped to a handler marked "false" that carries the result's
    	// message, so it is shown as that message and not as a parse failure.
    	if(!asyncTaskResult.isSuccess()){
            profileXMLHandler.setAuthenticated("false");
            profileXMLHandler.setErrorMessage(asyncTaskResult.getMessage());
        } else {
            // downloadUrl stores the body as a String, so this cast matches what doInBackground
            // produces.
            String serverResponce = (String)asyncTaskResult.getData();
            try {
                // A parse error is logged and yields null, so onPostExecute reports a failed
                // response.
                Xml.parse(serverResponce, profileXMLHandler);
            } catch (SAXException e) {
                e.printStackTrace();
                return null;
            }
        }
        return profileXMLHandler;
    }

    private AsyncTaskResult downloadUrl(String myurl) throws IOException {

        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reading may stall for at most 10 s and connecting for at most 15 s before an
            // IOException ends the request.
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // HttpURLConnection's getInputStream throws for status 400 and above, and that reaches
            // doInBackground as an IOException. Any code that does return a stream is reported as
            // success, with the code as text, e.g. "200".
            int response = conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is);

            AsyncTaskResult result = new AsyncTaskResult(true, "" + response, contentAsString);
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
            return result;

        } finally {
            // Closes the stream both after a normal read and when reading throws.
            if (is != null) {
                is.close();
            } 
        }
    }

    /**
     * Reads the whole stream into memory, decoding it as UTF-8.
     */
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        StringWriter writer = new StringWriter();
        IOUtils.copy(stream, writer, "UTF-8");
        return writer.toString();
    }
}
