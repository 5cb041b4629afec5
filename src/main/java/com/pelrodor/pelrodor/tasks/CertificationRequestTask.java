/*
 * Fetches certification XML from a URL in the background, parses it with a CertificationXMLHandler
 * and hands the resulting list to a CertificationInterface on the UI thread. doInBackground calls
 * downloadUrl, which reads the body as UTF-8 text through readIt, strips tabs and newlines, and
 * passes it to parseCertificationsFromServerResponce. The handler itself travels back as the data
 * of an AsyncTaskResult. onPostExecute picks one of three outcomes from that handler and shows a
 * toast when an Activity can be reached.
 */
package com.pelrodor.pelrodor.tasks;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.pelrodor.pelrodor.fragments.CertificationInterface;
import com.pelrodor.pelrodor.handler.xml.CertificationXMLHandler;
import com.pelrodor.pelrodor.util.LanguageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class CertificationRequestTask extends AsyncTask<String, Void, AsyncTaskResult> {

	private static final String TAG = "CertificationRequestTa";

	private CertificationInterface mFragment;

	public CertificationRequestTask(CertificationInterface _fragment){
		this.mFragment = _fragment;
	}

	@Override
	protected AsyncTaskResult doInBackground(String... params ) {
		AsyncTaskResult result = null;
		try {
			Log.d(TAG,  "XML from URL: " + params[0]);
			result = downloadUrl(params[0]);
		} catch (IOException e) {
			// A network failure leaves the data null, which onPostExecute reports with the
			// cert_download_error text.
			result = new AsyncTaskResult (false, "Unable to connect!", null);
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {

		super.onPostExecute(result);

		Activity activity = null;
		// The activity for toasts is only found when the interface is also a support Fragment.
		// Otherwise it stays null and every toast is skipped, while the list refresh still runs.
		if(this.mFragment != null){
			try{
				Fragment mFrg = (Fragment) mFragment;
				activity = mFrg.getActivity();
			}
			catch(ClassCastException cce){
				cce.printStackTrace();
			}
		}

		CertificationXMLHandler certificationXMLHandler = (CertificationXMLHandler) result.getData();

		if(certificationXMLHandler != null && certificationXMLHandler.isParseSuccess()){
			// A successful parse with zero entries still refreshes the list, after telling the
			// user there are no certifications.
			if(certificationXMLHandler.getCounter() == 0 && activity != null) {
				Toast.makeText(activity , LanguageHandler.getInstance(activity).getStringForKey("no_certifications_message"), Toast.LENGTH_LONG).show();
			}

			mFragment.refreshCertificationList(certificationXMLHandler.getCertifications());
		}else if(certificationXMLHandler != null && !certificationXMLHandler.isParseSuccess()){
			if(activity != null){
				Toast.makeText(activity, certificationXMLHandler.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
			mFragment.refreshCertificationList(null);
		} else if(certificationXMLHandler == null){
			if(activity != null){
				Toast.makeText(activity , LanguageHandler.getInstance(activity).getStringForKey("cert_download_error"), Toast.LENGTH_LONG).show();
			}
			mFragment.refreshCertificationList(null);
		}
	}

	private CertificationXMLHandler parseCertificationsFromServerResponce(AsyncTaskResult result) {

		CertificationXMLHandler certificationXMLHandler = new CertificationXMLHandler(mFragment);

		// A failed download result becomes a failed handler that carries its message, so this
		// method returns a handler on every path.
		if(!result.isSuccess()){
			certificationXMLHandler.setParseSuccess(false);
			certificationXMLHandler.setErrorMessage(result.getMessage());
		}
		else{

			String serverResponce = (String) result.getData();
			try {
				Xml.parse(serverResponce, certificationXMLHandler);
			}
			catch (SAXException e) {
				certificationXMLHandler.setParseSuccess(false);
				certificationXMLHandler.setErrorMessage(e.getLocalizedMessage());
			}
		}

		return certificationXMLHandler;
	}

	private AsyncTaskResult downloadUrl(String myurl) throws IOException {
        InputStream is = null;

		try {

			Log.d(TAG, "downloadUrl" + myurl );
            URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Waits at most 15 seconds to connect and 10 seconds between reads. A timeout surfaces
			// as an IOException.
			conn.setReadTimeout(10000 /*milliseconds*/);
			conn.setConnectTimeout(15000 /*milliseconds*/);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect(); // Starts the query

			// 	Convert the InputStream into a string
			int response = conn.getResponseCode();
			is = conn.getInputStream();
			String contentAsString = readIt(is);
			// replaceAll takes a regex, so \\t and \\n match tab and newline characters, which are
			// removed before parsing.
			contentAsString = contentAsString.replaceAll("\\t", "");
			contentAsString = contentAsString.replaceAll("\\n", "");

			// The wrapper is marked successful and carries the HTTP status code, as text, in its
			// message.
			CertificationXMLHandler certificationXMLHandler = parseCertificationsFromServerResponce( new AsyncTaskResult(true, ""+response, contentAsString) );

			if (is != null) {
				is.close();
			}

			return new AsyncTaskResult (true, null ,certificationXMLHandler);

		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
		StringWriter writer = new StringWriter();
		IOUtils.copy(stream, writer, "UTF-8");
		return writer.toString();
	}
}
