/*
 * Runs a buddy search against a server URL and turns the JSON reply into a list of Buddy objects
 * that callers read through getBuddies. startRefreshingBuddies launches a JSONRequestTask, whose
 * reply comes back through processJSONResponse. That method rebuilds the shared list in place,
 * reports per-item progress to the ProgressInterface delegate, and ends with hideProgress and
 * onItemsRefreshed(BUDDIESDOWN). Each entry with an image URL starts a DownloadImageTask, which
 * stores the picture on its Buddy and fires onItemsRefreshed again, so one search can produce
 * several refreshes. Server-reported errors become Buddy entries flagged as errors.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddySearchHandler implements JSONRequestTask.JSONResponse {
	private String TAG = this.getClass().getSimpleName();
	private Activity activity;
	private ProgressInterface delegate;
	/**
	 * The same list instance is cleared and refilled by each reply and handed out by getBuddies,
	 * so callers see later changes without calling again.
	 */
	private ArrayList<Buddy> buddies = new ArrayList<Buddy>();
	/**
	 * Only governs whether a top-level error reply adds an error Buddy; per-item errors ignore it.
	 */
	private boolean showErrorToast = true;

	public BuddySearchHandler(Activity _activity, ProgressInterface _delegate) {
		this.activity = _activity;
		this.delegate = _delegate;
		this.buddies = new ArrayList<Buddy>();
	}

	public void setDelegate(ProgressInterface _delegate) {
		this.delegate = _delegate;
	}

	public void setShowErrorToast(boolean showErrorToast) {
		this.showErrorToast = showErrorToast;
	}

	/**
	 * Offline, a short toast shows the localized download_failed text (empty when no
	 * LanguageHandler exists), and no request or delegate callback follows. Online, the request
	 * only starts when a LanguageHandler instance exists.
	 */
	public void startRefreshingBuddies(String _firstname, String _lastname, String _mid, String _search) {
		LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
		if (!Util.isInternetAvailable(activity)) {
			String downloadOfflineString = "";
			if (languageHandler != null) {
				downloadOfflineString = languageHandler.getStringForKey("download_failed");
			}
			Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_SHORT).show();
		} else {
			JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResponseType.BUDDIESSEARCH);
			if (languageHandler != null) {
				String tablesURI = Util.getSSIBuddiySearchURL(activity, _firstname, _lastname, _mid, _search);
				Log.d(TAG, "tablesURI -> " + tablesURI);
				task.execute(tablesURI);
			}
		}

	}

	// ========================================================================================
	// asynch json handling
	// ========================================================================================

	@Override
	public void processJSONResponse(AsyncTaskResult _response) {
		Log.d(TAG, "processJSONResponse ->_response " + _response + " " + delegate);
        // Limits per-item error entries to one per reply.
        boolean errorBuddyAdded = false;

		if (_response.getType() == AsyncTaskResponseType.BUDDIESSEARCH) {
			// The task's data is a String array whose first element is the raw reply body.
			String jsonResponse = ((String[]) _response.getData())[0];
			Log.d(TAG, "processJSONResponse ->jsonResponse" + jsonResponse);

			try {
				// A null or empty body returns early without clearing buddies, so the previous
				// search results stay in place.
				if ((jsonResponse != null) && (!jsonResponse.isEmpty())) {
					JSONObject jsonObject = new JSONObject(jsonResponse);
					buddies.clear();

					if (jsonObject.has("error")) {
						if (showErrorToast) {
							Buddy buddy = new Buddy();
							buddy.setComment(jsonObject.getString("error"));
							buddy.setErrorBuddy(true);
							buddies.add(buddy);
						}
					} else {
						if (jsonObject.has("result") && !jsonObject.isNull("result")) {
							JSONArray jsonBuddiesArray = jsonObject.getJSONArray("result");
							if (delegate != null) {
								delegate.setProgressMax(jsonBuddiesArray.length());
							}

							Log.d(TAG, "processJSONResponse ->before for " + jsonBuddiesArray.length());

							// Progress runs from 1 to the array length, e.g. three items report 1,
							// 2 and 3 against a maximum of 3.
							for (int i = 0; i < jsonBuddiesArray.length(); i++) {

								JSONObject item = jsonBuddiesArray.getJSONObject(i);

								if (delegate != null) {
									delegate.setProgressBar(i + 1);;
								}

								Buddy buddy = new Buddy();
								// The id is the item's position in the reply, so skipped error
								// items leave gaps. For example, items [ok, error, error, ok] give
								// ids 0, 1 and 3, with the first error entry holding id 1.
								buddy.setId((long) i);
								if (!item.has("error")) {
									buddy.fromJSON(item);
									if(buddy.getImageURL() != null && !buddy.getImageURL().isEmpty()){
										// The download finishes after this method has already
										// notified the delegate, and it triggers its own refresh.
										new DownloadImageTask(activity, buddy).execute();
									}
									buddies.add(buddy);
								} else {
									// only the first error entry is shown
									if (!errorBuddyAdded) {
										buddy.setComment(JSONHelper.getItemAsString(item, "error"));
										buddy.setErrorBuddy(true);
                                        errorBuddyAdded = true;
                                        buddies.add(buddy);
									}
								}

							}
						} else {
							// The list was already cleared, so the delegate refreshes to an empty
							// list.
							if (delegate != null) {
								delegate.hideProgress();
								delegate.onItemsRefreshed(AsyncTaskResponseType.BUDDIESDOWN);
							}
							return;
						}
					}

				} else {
					Log.d(TAG, "processJSONResponse ->jsonResponse return" + jsonResponse);

					if (delegate != null) {
						delegate.hideProgress();
						delegate.onItemsRefreshed(AsyncTaskResponseType.BUDDIESDOWN);
					}
					return;
				}

			} catch (JSONException je) {
				je.printStackTrace();
				// After syncError the method still falls through to the final hideProgress and
				// refresh, keeping whatever entries were added before the failure.
				syncError();
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				syncError();
			}
		}
		Log.d(TAG, "processJSONResponse ->_response " + _response + " " + delegate);

		if (delegate != null) {
			delegate.hideProgress();
			delegate.onItemsRefreshed(AsyncTaskResponseType.BUDDIESDOWN);
		}

	}

	public ArrayList<Buddy> getBuddies() {
		return buddies;
	}

	/**
	 * Hides progress and shows a long download_failed toast; it does not call onItemsRefreshed
	 * itself.
	 */
	private void syncError() {
		if (delegate != null) {
			delegate.hideProgress();
		}
		String downloadOfflineString = LanguageHandler.getInstance(activity).getStringForKey("download_failed");
		Toast.makeText(activity, downloadOfflineString, Toast.LENGTH_LONG).show();

	}

	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private final String TAG = this.getClass().getSimpleName();
		Context context;
		Buddy buddy;

		public DownloadImageTask(Context _context, Buddy _buddy) {
			this.context = _context;
			this.buddy = _buddy;
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			return downloadImage(buddy.getImageURL());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Updates the Buddy in place and asks the delegate to redraw. A failed download passes
			// a null Bitmap to Util.getBytes.
			buddy.setImage(Util.getBytes(result));
			if (delegate != null) {
				delegate.onItemsRefreshed(AsyncTaskResponseType.BUDDIESDOWN);
			}
		}

		private Bitmap downloadImage(String urlString) {
			Bitmap result = null;
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				con.setInstanceFollowRedirects(true);
				// HttpURLConnection does not follow redirects that switch protocol, such as http
				// to https. A 301 or 302 still seen here is followed once by hand, and only for
				// one hop.
				if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					String headerField = con.getHeaderField("Location");
					URL redirectUrl = new URL(headerField);
					con.disconnect();
					con = (HttpURLConnection) redirectUrl.openConnection();
					Log.d(TAG, "HTTP_MOVED > " + headerField);
				}
				is = con.getInputStream();
				result = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
				if (con != null) {
					con.disconnect();
				}
			}
			return result;
		}
	}

}
