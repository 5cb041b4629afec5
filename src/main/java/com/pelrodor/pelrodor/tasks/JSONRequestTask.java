/*
 * Runs HTTP requests for one or more URLs on a background thread and hands the collected response
 * bodies to a JSONResponse callback on the UI thread. The constructors fix the response type, GET
 * or POST, and an optional body, which is either a key/value map or a raw string. doInBackground
 * fills one slot of a String array per URL, at the same index as the URL argument, and
 * onPostExecute passes the whole result to the handler.
 */
package com.pelrodor.pelrodor.tasks;

import android.os.AsyncTask;

import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class JSONRequestTask extends AsyncTask<String, Void, AsyncTaskResult> {

	/**
	 * Simple class name, available as a logging tag.
	 */
	public final String TAG = getClass().getSimpleName();
	
	/**
	 * Request method chosen at construction; rawValue gives 0 for POST and 1 for GET.
	 */
	public static enum JSONRequestType {
		POST(0),
		GET(1);
		
		private int intValue;


		private JSONRequestType(int value) {
			intValue = value;
		}

		public int rawValue() {
			return intValue;
		}
	};
	
	/**
	 * Callback that receives the finished result on the UI thread.
	 */
	public interface JSONResponse {
		void processJSONResponse(AsyncTaskResult result);
	}
	
	JSONResponse mHandler;
	JSONRequestType mRequestType;
	AsyncTaskResponseType mResponseType;
	HashMap<String, String> mPostData;
    String mPostJsonData;
	
	public JSONRequestTask(JSONResponse _handler, AsyncTaskResponseType _type) {
		mHandler = _handler;
		mResponseType = _type;
		mRequestType = JSONRequestType.GET;
		mPostData = null;
	}
	
	public JSONRequestTask(JSONResponse _handler, AsyncTaskResponseType _type, JSONRequestType _requestType) {
		mHandler = _handler;
		mResponseType = _type;
		mRequestType = _requestType;
		mPostData = null;
	}
	
	public JSONRequestTask(JSONResponse _handler, AsyncTaskResponseType _type, JSONRequestType _requestType, HashMap<String, String> _postData) {
		mHandler = _handler;
		mResponseType = _type;
		mRequestType = _requestType;
		mPostData = _postData;
	}

    public JSONRequestTask(JSONResponse _handler, AsyncTaskResponseType _type, JSONRequestType _requestType, String _postJsonData) {
        mHandler = _handler;
        mResponseType = _type;
        mRequestType = _requestType;
        mPostJsonData = _postJsonData;
    }
	
	@Override
	protected AsyncTaskResult doInBackground(String... uris) {
		
		AsyncTaskResult result;
		// Starts as a failure with one empty slot per URL; slot i stays null unless URL i answers
		// 200 and has a non-empty body.
		result = new AsyncTaskResult(false, "Failed", new String[uris.length], mResponseType); 

		for(int i=0; i<uris.length; i++) {
			String uriString = uris[i];
			
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(uriString);
				urlConnection = (HttpURLConnection) url.openConnection();
				// For READING_POSITION requests the connection is passed through
				// Util.addDefaultEMSHeader, and the connection it returns is the one used from
				// here on.
				if(mResponseType == AsyncTaskResponseType.READING_POSITION) urlConnection = Util.addDefaultEMSHeader(urlConnection);
				// With POST, the map body takes precedence when both bodies are set; with neither,
				// no body is written.
				if(mRequestType == JSONRequestType.POST) {
					urlConnection.setDoOutput(true);
					if(mPostData != null) {
						OutputStream os = urlConnection.getOutputStream();
						OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
						BufferedWriter buffWriter = new BufferedWriter(writer);
						String postString;
						// y counts the pairs already written so "&" goes before every pair but the
						// first, e.g. {a=1, b=2} is written as "a=1&b=2" in HashMap iteration
						// order.
						int y = 0;
						for (Map.Entry<String, String> param : mPostData.entrySet()) {
							postString = "";
							if(y>0) postString = "&";
							postString += param.getKey() + "=" + param.getValue();
							buffWriter.write(postString);
							y++;
						}

						buffWriter.flush();
						buffWriter.close();

						writer.close();

						os.close();
					} else if(mPostJsonData != null) {

                        OutputStream os = urlConnection.getOutputStream();
                        OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
                        BufferedWriter buffWriter = new BufferedWriter(writer);

                        buffWriter.write(mPostJsonData.toString());

                        buffWriter.flush();
                        buffWriter.close();

                        writer.close();

                        os.close();
                    }
				}

				
				int statusCode = urlConnection.getResponseCode();
				// Only 200 counts; any other code throws an IOException with the server's message,
				// which is caught below and leaves this slot null.
				if(statusCode == 200) {
					
					// Success is set before the body is read and never reset, so once any URL
					// succeeds the result reports "Success" even if later URLs fail.
					result.setSuccess(true);
					result.setMessage("Success");
					
					InputStream is = urlConnection.getInputStream();
					InputStreamReader reader  = new InputStreamReader(is);
					BufferedReader bufferedReader = new BufferedReader(reader);

					String data;

					String[] finArray = (String[])result.getData();
					
					String curLine = null;
					// readLine strips line terminators, so lines are joined without separators; an
					// empty body leaves curLine null.
					while ((data = bufferedReader.readLine()) != null) {
						if(curLine == null) curLine = "";
						curLine += data;
					}

					reader.close();
					reader.close();
					is.close();
					
					finArray[i] = curLine;
					
				} else {
					throw new IOException(urlConnection.getResponseMessage());
				}
			} catch (IOException e) {
				// Failures are only logged, and the loop moves on to the next URL.
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			} finally {
				if(urlConnection != null) urlConnection.disconnect();
			}
			
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		super.onPostExecute(result);
		
		// Without a handler the result is dropped.
		if(mHandler != null) {
			mHandler.processJSONResponse(result);
		}
	}

}
