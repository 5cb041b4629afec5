/*
 * Searches the locally stored spots on a background thread and hands the matches back through a
 * ProgressInterface. doInBackground loads all non-deleted global spots and filters them by the
 * search text. onPostExecute stores the matches in spots and then calls the delegate, so the
 * callback can read them through getSpots.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.Spot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/* AsyncTask to search the local spots in the background */
public class SpotSearchHandler extends AsyncTask<String, Void, ArrayList<Spot>> {
    public final String TAG = this.getClass().getSimpleName();
    private Activity activity;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private ArrayList<Spot> spots;
    private ProgressInterface delegate;

    public SpotSearchHandler(Activity _activity, ProgressInterface _delegate) {
        this.activity = _activity;
        this.delegate = _delegate;
        this.spots = new ArrayList<Spot>();
    }

    /**
     * params[0] is the search text, matched case-insensitively as a substring of name, address,
     * country or region. The else-if chain adds a spot at most once, even when several fields
     * match. An empty search text matches every spot, because contains("") is true.
     */
    @Override
    protected ArrayList<Spot> doInBackground(String... params) {

        // get search string
        String searchString = params[0];
        Log.d(TAG, "doInBackground search with String: " + searchString);

        // get all spots from local database
        SpotDataSource sds = new SpotDataSource(activity);
        sds.open();
        ArrayList<Spot> globalSpots = sds.getAllGlobalSpotsWithoutDeleted();
        ArrayList<Spot> resultSpots = new ArrayList<Spot>();
        sds.close();

        // search process, filter out wanted spots
        for (Spot spot : globalSpots) {

            // check if name, address, country or region contains search string
            if(spot.getName().toLowerCase().contains(searchString.toLowerCase())){
                resultSpots.add(spot);
            } else if(spot.getMetaAddress().toLowerCase().contains(searchString.toLowerCase())){
                resultSpots.add(spot);
            } else if(spot.getMetaCountry().toLowerCase().contains(searchString.toLowerCase())){
                resultSpots.add(spot);
            } else if(spot.getMetaRegion().toLowerCase().contains(searchString.toLowerCase())){
                resultSpots.add(spot);
            }
        }

        // return matching spots
        return resultSpots;
    }

    @Override
    protected void onPostExecute(ArrayList<Spot> resultSpots) {
        Log.d(TAG, "onPostExecute");

        // The field is replaced before the delegate is notified, so getSpots returns the new
        // matches during the callback. Before the task finishes, it returns the empty list created
        // in the constructor.
        this.spots = resultSpots;

        if (delegate != null) {
            delegate.hideProgress();
            // The callback carries no response type; the matches are available only through
            // getSpots.
            delegate.onItemsRefreshed(null);
        }
    }

    public ArrayList<Spot> getSpots() {
        return this.spots;
    }
}
