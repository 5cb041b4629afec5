/*
 * Pushes locally deleted and created bookmarks to a server, then replaces the user's stored
 * bookmarks with the server's list. manageBookmarks reads both local change lists from
 * BookmarkDataSource and hands them to a background ManageBookmarksTask; when offline it calls the
 * delegate at once instead. The task runs a fixed chain of delete, create and fetch. Each step
 * posts a key=value body to the base URI, and the first step that fails returns an error result
 * that ends the chain. A successful fetch wipes the current user's stored bookmarks and inserts
 * the server's rows. On the UI thread the task shows any error as a toast and then calls the
 * delegate, if one is set, whether the sync succeeded or not.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrodor.pelrodor.db.BookmarkDataSource;
import com.pelrodor.pelrodor.model.Bookmark;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkHandler {
	/**
	 * Called once per manageBookmarks run: directly from manageBookmarks when offline, or from the
	 * task's onPostExecute after the chain ends.
	 */
	public interface IBookmarkManager
	{
		void onBookmarksManagementDone();
	}
	
	private Activity activity;
	/**
	 * May be null. It is read when the task finishes, not when it starts, so a setDelegate call
	 * made during a sync changes who gets the callback.
	 */
	private IBookmarkManager delegate;
	public BookmarkHandler(Activity _activity)
	{
		this(_activity,null);
	}
	public BookmarkHandler(Activity _activity, IBookmarkManager _delegate)
	{
		this.activity = _activity;
		this.delegate = _delegate;
	}

	/**
	 * The local lists are read on the calling thread and the data source is closed before the task
	 * starts, so the task works on snapshots. Bookmarks changed locally after this call are not
	 * part of this run.
	 */
	public void manageBookmarks()
	{
		if (Util.isInternetAvailable(activity))
		{
	        
			BookmarkDataSource bds = new BookmarkDataSource(activity);
			bds.open();
			ArrayList<Bookmark> deletedLocally = bds.getBookmarksDeletedLocally();
			ArrayList<Bookmark> createdLocally = bds.getBookmarksCreatedLocally();
			bds.close();
			new ManageBookmarksTask(activity,deletedLocally,createdLocally).execute();
		}
		else
		{
			if (this.delegate != null)
			{
				this.delegate.onBookmarksManagementDone();
			}
		}
	}

	private class ManageBookmarksTask extends AsyncTask<Void, Void, AsyncTaskResult>
	{
		Activity mActivity;
		ArrayList<Bookmark> mDeletedLocally;
		ArrayList<Bookmark> mCreatedLocally;
		
		public ManageBookmarksTask(Activity _activity,ArrayList<Bookmark> deletedLocally, ArrayList<Bookmark> createdLocally)
		{
			this.mActivity = _activity;
			// Null lists become empty ones, so the size checks in remoteDelete and remoteCreate
			// need no null checks and simply move on to the next step.
			this.mDeletedLocally = deletedLocally == null?new ArrayList<Bookmark>():deletedLocally;
			this.mCreatedLocally = createdLocally == null?new ArrayList<Bookmark>():createdLocally;
		}
		
		@Override
		protected AsyncTaskResult doInBackground(Void... params) {
			
			AsyncTaskResult result = new AsyncTaskResult(true,"OK",null);
			// Connectivity and login are checked again because they can change between
			// manageBookmarks and the background run. Each remote step then re-reads the master id
			// and repeats the login check.
			String masterId = Util.getMasterId(mActivity);
			if(!Util.isInternetAvailable(mActivity))
			{
				result = new AsyncTaskResult(false,"ERROR: offline",null);
			}
			else if (!Util.isLoggedIn(mActivity) || masterId == null || masterId.isEmpty())
			{
				result = new AsyncTaskResult(false,"ERROR: not logged in",null);
			}
			else
			{
				result = startRemoteOperations(result);
			}
			return result;
		}

		/**
		 * Entry of the chain: remoteDelete calls remoteCreate, which calls fetchBookmarks. The
		 * order is therefore delete, create, fetch, and the value returned here is whatever the
		 * deepest step reached returns.
		 */
		private AsyncTaskResult startRemoteOperations(AsyncTaskResult result) 
		{
			AsyncTaskResult _result = null;
			if (result.isSuccess())
			{
				_result = remoteDelete(result);
			}
			else
			{
				_result = new AsyncTaskResult(false,"ERROR: remote task init failed",null);
			}
			return _result;
		}

		private AsyncTaskResult remoteDelete(AsyncTaskResult result)
		{
			AsyncTaskResult _result = null;
			if (result.isSuccess())
			{
				String masterId = Util.getMasterId(mActivity);
				if (!Util.isLoggedIn(mActivity) || masterId == null || masterId.isEmpty())
				{
					// Marks the incoming result as failed and also returns a new error result.
					// Only the returned value reaches onPostExecute.
					result.setSuccess(false);
					_result = new AsyncTaskResult(false,"ERROR: not logged in",null);
				}
				else if(mDeletedLocally.size() > 0)
				{
					String responseString = null;
					HttpURLConnection urlConnection = null;
					URL url;
					try {
						url = new URL(Util.getBaseURI(mActivity));
						urlConnection = (HttpURLConnection) url.openConnection();
						// Enabling output makes the getOutputStream call in setRequestBody send
						// the request as a POST.
						urlConnection.setDoOutput(true);
						urlConnection = Util.addDefaultEMSHeader(urlConnection);


						// Each non-null bookmark adds an indexed pair, e.g. ids 5 and 9 give
						// &bookmarks[0][bookmarkId]=5&bookmarks[1][bookmarkId]=9. A null entry is
						// skipped but still uses up its index, so [b0, null, b2] yields indexes 0
						// and 2.
						String params = "type=2002&method=DeleteBookmarks&masterId=" + masterId;
						for(int i=0; i<mDeletedLocally.size(); i++)
						{
							Bookmark currentBookmark = mDeletedLocally.get(i);
							if (currentBookmark != null)
							{
								params += "&bookmarks[" + i + "][bookmarkId]=" + currentBookmark.getBookmarkId();
								
							}
						}
						setRequestBody(urlConnection, params);
						// Reading the response code completes the exchange; only a 200 reply has
						// its body read.
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							responseString = getResponse(urlConnection);
						}
					
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally {
						if (urlConnection != null){
							urlConnection.disconnect();
						}
					}

					// A null or empty body, from a non-200 reply or an I/O error, ends the chain.
					if (responseString != null && !responseString.isEmpty())
					{
						try {
							JSONObject deleteResponse = new JSONObject(responseString);
							Integer responseStatus = deleteResponse.getInt("status");
							// The JSON body carries its own status, which must also equal 200, and
							// a message that must be "success" in any letter case. A missing key
							// throws JSONException and ends the chain with a generic error; the
							// create and fetch steps check their replies the same way.
							if (responseStatus == HttpURLConnection.HTTP_OK)
							{
								String responseMessage = deleteResponse.getString("message");
								if (!responseMessage.equalsIgnoreCase("success"))
								{
									//wrong message
									return new AsyncTaskResult(false,"ERROR: failed to delete bookmarks on server -> " + responseMessage,null);
								}
								
							}
							else
							{
								return new AsyncTaskResult(false,"ERROR: failed to delete bookmarks on server -> bad status",null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return new AsyncTaskResult(false,"ERROR: failed to delete bookmarks on server",null);
						}
					}
					else
					{
						return new AsyncTaskResult(false,"ERROR: failed to delete bookmarks on server",null);
					}
					// Only a confirmed deletion lets the chain go on to upload the created
					// bookmarks.
					_result = remoteCreate(result);
				}
				else
				{
					_result = remoteCreate(result);
				}
			}
			else
			{
				_result = new AsyncTaskResult(false,"ERROR: failed to delete bookmarks on server",null);
			}
			return _result;
		}

		private AsyncTaskResult remoteCreate(AsyncTaskResult result)
		{
			AsyncTaskResult _result = null;
			if (result.isSuccess())
			{
				String masterId = Util.getMasterId(mActivity);
				if (!Util.isLoggedIn(mActivity) || masterId == null || masterId.isEmpty())
				{
					result.setSuccess(false);
					_result = new AsyncTaskResult(false,"ERROR: not logged in",null);
				}
				else if(mCreatedLocally.size() > 0)
				{
					String responseString = null;
					HttpURLConnection urlConnection = null;
					URL url;
					try {
						url = new URL(Util.getBaseURI(mActivity));
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection = Util.addDefaultEMSHeader(urlConnection);


						// Same indexed layout as the delete request, keyed by page id instead of
						// bookmark id, e.g. pages 12 and 40 give
						// &bookmarks[0][pageId]=12&bookmarks[1][pageId]=40.
						String params = "type=2002&method=SetBookmarks&masterId=" + masterId;
						for(int i=0; i<mCreatedLocally.size(); i++)
						{
							Bookmark currentBookmark = mCreatedLocally.get(i);
							if (currentBookmark != null)
							{
								params += "&bookmarks[" + i + "][pageId]=" + currentBookmark.getPageId();
								
							}
						}
						setRequestBody(urlConnection, params);
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							responseString = getResponse(urlConnection);
						}
					
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally {
						if (urlConnection != null){
							urlConnection.disconnect();
						}
					}

					if (responseString != null && !responseString.isEmpty())
					{
						try {
							JSONObject deleteResponse = new JSONObject(responseString);
							Integer responseStatus = deleteResponse.getInt("status");
							if (responseStatus == HttpURLConnection.HTTP_OK)
							{
								String responseMessage = deleteResponse.getString("message");
								if (!responseMessage.equalsIgnoreCase("success"))
								{
									//wrong message
									return new AsyncTaskResult(false,"ERROR: failed to create bookmarks on server -> " + responseMessage,null);
								}
								
							}
							else
							{
								return new AsyncTaskResult(false,"ERROR: failed to create bookmarks on server -> bad status",null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return new AsyncTaskResult(false,"ERROR: failed to create bookmarks on server",null);
						}
					}
					else
					{
						return new AsyncTaskResult(false,"ERROR: failed to create bookmarks on server",null);
					}
					// Fetching runs last, so the list it stores locally is requested only after
					// both uploads have been answered.
					_result = fetchBookmarks(result);
				}
				else
				{
					_result = fetchBookmarks(result);
				}
			}
			else
			{
				_result = new AsyncTaskResult(false,"ERROR: failed to create bookmarks on server",null);
			}
			return _result;
		}
		
		/**
		 * Runs on every pass that gets this far, even with no local changes, and is the only step
		 * of the chain that writes to the local database.
		 */
		private AsyncTaskResult fetchBookmarks(AsyncTaskResult result) {
			AsyncTaskResult _result = null;
			if (result.isSuccess())
			{
				String masterId = Util.getMasterId(mActivity);
				if (!Util.isLoggedIn(mActivity) || masterId == null || masterId.isEmpty())
				{
					result.setSuccess(false);
					_result = new AsyncTaskResult(false,"ERROR: not logged in",null);
				}
				else
				{
					String responseString = null;
					HttpURLConnection httpConnection = null;
					URL url;
					try {
						url = new URL(Util.getBaseURI(mActivity));
						httpConnection = (HttpURLConnection) url.openConnection();
						httpConnection.setDoOutput(true);
						httpConnection = Util.addDefaultEMSHeader(httpConnection);
						
						String params = "type=2002&method=GetBookmarks&masterId=" + masterId;
						
						setRequestBody(httpConnection, params);
						if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							responseString = getResponse(httpConnection);
						}
					
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally {
						if (httpConnection != null){
							httpConnection.disconnect();
						}
					}

					if (responseString != null && !responseString.isEmpty())
					{
						try {
							JSONObject deleteResponse = new JSONObject(responseString);
							Integer responseStatus = deleteResponse.getInt("status");
							if (responseStatus == HttpURLConnection.HTTP_OK)
							{
								String responseMessage = deleteResponse.getString("message");
								if (responseMessage.equalsIgnoreCase("success"))
								{
									String responseResult = deleteResponse.getString("result");
									// Any JSONException raised inside, including one from a row
									// without id or pid, lands in the catch below and becomes a
									// fetch error.
									processFetchBookmarksResponse(responseResult,masterId);
								}
								else
								{
									//wrong message
									return new AsyncTaskResult(false,"ERROR: failed to fetch bookmarks from server -> " + responseMessage,null);
								}
								
							}
							else
							{
								return new AsyncTaskResult(false,"ERROR: failed to fetch bookmarks from server -> bad status",null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return new AsyncTaskResult(false,"ERROR: failed to fetch bookmarks from server",null);
						}
					}
					else
					{
						return new AsyncTaskResult(false,"ERROR: failed to fetch bookmarks from server",null);
					}
					_result = new AsyncTaskResult(true,"OK",null);
				}
			}
			else
			{
				_result = new AsyncTaskResult(false,"ERROR: failed to fetch bookmarks from server",null);
			}
			return _result;
		}
		/**
		 * The "result" value is a string holding a JSON array and is parsed on its own. Every row
		 * is checked for "id" and "pid" before existing bookmarks are deleted.
		 */
		private void processFetchBookmarksResponse(String responseResult, String masterId) throws JSONException 
		{
			JSONArray receivedBookmarksJsonArray = new JSONArray(responseResult);
			// This pass only calls getLong so that a bad row throws before
			// deleteCurrentUserBookmarks. For example, with rows {id:1,pid:7} and {id:2}, the
			// second row throws and the stored bookmarks stay as they were.
			for(int i=0; i<receivedBookmarksJsonArray.length();i++)
			{
				receivedBookmarksJsonArray.getJSONObject(i).getLong("id");
				receivedBookmarksJsonArray.getJSONObject(i).getLong("pid");
			}
			BookmarkDataSource bds = new BookmarkDataSource(mActivity);
			bds.open();
			// Server rows replace the user's stored bookmarks outright, so an empty array leaves
			// the user with none.
			bds.deleteCurrentUserBookmarks();
			for(int i=0; i<receivedBookmarksJsonArray.length();i++)
			{
				JSONObject row = receivedBookmarksJsonArray.getJSONObject(i);
				Long bookmarkId = row.getLong("id");
				Long pageId = row.getLong("pid");
				bds.createBookmark(bookmarkId, pageId, masterId, false, false);
			}
			bds.close();
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			
			super.onPostExecute(result);
			// Only failures are shown, as a long toast with the failing step's message; the
			// delegate is called either way.
			if (!result.isSuccess()){
				Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
			}
			if (delegate != null)
			{
				delegate.onBookmarksManagementDone();
			}
		}
	}
	
	public IBookmarkManager getDelegate() {
		return delegate;
	}
	public void setDelegate(IBookmarkManager delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Writes the body as UTF-8 and closes the output, so the request body is complete before the
	 * caller reads the response code.
	 */
	private void setRequestBody(HttpURLConnection httpConnection, String body) throws IOException {
		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter writer = null;
		try {
			outputStream = httpConnection.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			writer = new BufferedWriter(outputStreamWriter);
			writer.write(body);
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
			if (outputStreamWriter != null)
				outputStreamWriter.close();
			if (outputStream != null)
				outputStream.close();
		}
	}

	/**
	 * Lines are joined with no separator, so a multi-line reply arrives as one line. An empty body
	 * returns null rather than an empty string, which the callers treat as a failure. Bytes are
	 * decoded with the platform's default charset.
	 */
	private String getResponse(HttpURLConnection httpConnection)
			throws IOException {
		String response = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = httpConnection.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader responseBuffer = new BufferedReader(
					inputStreamReader);

			String tempStr;
			while ((tempStr = responseBuffer.readLine()) != null) {
				if (response == null) {
					response = "";
				}
				response += tempStr;
			}
		} finally {
			if (inputStreamReader != null)
				inputStreamReader.close();
			if (inputStreamReader != null)
				inputStreamReader.close();
			if (inputStream != null)
				inputStream.close();
		}
		return response;
	}
}
