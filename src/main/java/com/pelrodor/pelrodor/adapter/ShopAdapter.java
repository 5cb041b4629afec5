/*
 * Runs dive-center searches by location, by location plus name, or by address, and lists each
 * resulting shop as a row with name, street, and zip plus city. Each refetch method shows progress
 * on the delegate, builds a URL with Util and hands it to a new JSONRequestTask with this adapter
 * as the callback. The task then calls processJSONResponse, which refills mItems, hides progress,
 * scrolls to the top, redraws the list and tells the delegate a new result is ready. mItems is the
 * one list shared by parsing, getView and getItems.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.fragments.ShopsInterface;
import com.pelrodor.pelrodor.model.Shop;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAdapter extends BaseAdapter implements JSONRequestTask.JSONResponse {
    private final String TAG = getClass().getSimpleName();

    /**
     * Backing list for the rows. It is cleared and refilled on every SHOPS response and never
     * replaced, so the list returned by getItems always reflects what is shown.
     */
    ArrayList<Shop> mItems;

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Used only to scroll back to the first row after new results arrive.
     */
    ListView mListView;

    /**
     * Optional receiver of progress and result callbacks; every use is checked for null.
     */
    ShopsInterface mDelegate;

    public ShopAdapter(Context context, ListView listView, ShopsInterface mainActivity) {
        mItems = new ArrayList<Shop>();
        mContext = context;
        mListView = listView;
        mInflater = LayoutInflater.from(mContext);

        mDelegate = mainActivity;
    }

    /**
     * A non-empty name selects the location-and-name search; a null or empty name selects the
     * plain location search, which also sends a three-letter language code.
     */
    public void refetchItemsByLocation(Location location, String name) {
        Log.d(TAG, "refetchItemsByLocation");

        JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResult.AsyncTaskResponseType.SHOPS);
        LanguageHandler languageHandler = LanguageHandler.getInstance(mContext);

        // Progress is shown before the request starts and is hidden in processJSONResponse once
        // the response is handled.
        if (mDelegate != null) {
            mDelegate.showProgress();
        }

        if (name != null && !name.isEmpty()) {
            String url = Util.getDiveCentersByLocationAndDCNameURI(location, name);

            Log.d(TAG, "refetchItemsByLocation - LOCATION AND NAME SEARCH URL: " + url);

            task.execute(url);
        }
        else {
            // Default code used when LanguageHandler has no current localization; otherwise that
            // localization's iso3 replaces it.
            String iso3 = "deu";

            if (languageHandler.getCurrentLocalization() != null) {
                iso3 = languageHandler.getCurrentLocalization().getIso3();
            }

            String url = Util.getDiveCentersByLocationURI(location, iso3);


            Log.d(TAG, "refetchItemsByLocation  LOCATION SEARCH URL: " + url + "; iso3 is " + iso3);

            task.execute(url);
        }
    }

    /**
     * Address search takes no location or language; the same SHOPS response type routes its result
     * through processJSONResponse.
     */
    public void refetchItemsByAddress(String address) {
        JSONRequestTask task = new JSONRequestTask(this, AsyncTaskResult.AsyncTaskResponseType.SHOPS);

        if (mDelegate != null) {
            mDelegate.showProgress();
        }

        String url = Util.getDiveCentersByAddress(address);

        Log.d(TAG, "ADDRESS SEARCH URL: "+ url);

        task.execute(url);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Shop getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the shop's dc_id, which every listed shop has, because shops without that
        // key are skipped during parsing.
        return mItems.get(position).getDcId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;

        // A new row is inflated only when there is no view to reuse; a reused row already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_detailed_description_extra, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        Shop currentShop = getItem(position);
        // The name goes through Html.fromHtml, so markup and entities in it are rendered, while
        // street, zip and city are shown as plain text.
        mViewHolder.tvTitle.setText(Html.fromHtml(currentShop.getName()));
        mViewHolder.tvDesc.setText(currentShop.getStreet());
        // Zip and city share one line, separated by a space, e.g. "12345 Berlin".
        mViewHolder.tvDescExtra.setText(currentShop.getZip() + " " + currentShop.getCity());

        return convertView;
    }

    /**
     * Returns the live backing list rather than a copy, so changes to it also change the displayed
     * rows.
     */
    public ArrayList<Shop> getItems() {
        return mItems;
    }

    /**
     * Holds the three TextViews of a row so findViewById runs only once per inflated row.
     */
    private class MyViewHolder {
        TextView tvTitle, tvDesc, tvDescExtra;

        public MyViewHolder(View item) {
            tvTitle = (TextView) item.findViewById(R.id.tv_main);
            tvDesc = (TextView) item.findViewById(R.id.tv_sub);
            tvDescExtra = (TextView) item.findViewById(R.id.tv_sub_sub);
        }
    }

    /**
     * Only SHOPS responses are parsed; for any other type the items stay unchanged, but progress
     * is still hidden, the list is notified and the delegate still gets newSearchResult.
     */
    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        if (_response.getType() == AsyncTaskResult.AsyncTaskResponseType.SHOPS) {
            // The old results are cleared before parsing, so a failed parse leaves only the shops
            // added before the failure.
            getItems().clear();

            // The result data is a String array whose first element holds the response body.
            String[] array = (String[]) _response.getData();

            String jsonResponse = array[0];

            try {
                // An empty body is read as an empty array, so the list stays emptied.
                if (jsonResponse == null || jsonResponse.isEmpty()) {
                    jsonResponse = "[]";
                }

                JSONArray jsonShops = new JSONArray(jsonResponse);
                // A shop is added only after all twenty keys have been read, so a shop with any
                // missing or null key is left out entirely.
                for (int i = 0; i < jsonShops.length(); i++) {
                    JSONObject jsonShop = jsonShops.getJSONObject(i);

                    Shop shop = new Shop();

                    String type = null;
                    // Every field below follows the same rule: if the key is missing or JSON null,
                    // this shop is skipped and parsing goes on with the next one.
                    if (jsonShop.isNull("type")) {
                        continue;
                    }
                    // If the value cannot be read as the requested type, the exception is only
                    // printed and the field is stored as null; the shop is still added.
                    try {
                        type = jsonShop.getString("type");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setType(type);

                    String typeTitle = null;
                    if (jsonShop.isNull("type_title")) {
                        continue;
                    }
                    try {
                        typeTitle = jsonShop.getString("type_title");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setTypeTitle(typeTitle);

                    ArrayList<String> typeFlags = new ArrayList<String>();
                    if (jsonShop.isNull("type_flags")) {
                        continue;
                    }
                    try {
                        // Flags arrive as one string split on single spaces: "nitrox rental" gives
                        // two flags, while a double space yields an empty entry between them.
                        String typeFlagsRaw = jsonShop.getString("type_flags");
                        // flags come as a single space-separated string
                        String[] flagsArray = typeFlagsRaw.split(" ");
                        typeFlags.addAll(Arrays.asList(flagsArray));

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setTypeFlags(typeFlags);

                    Long dcId = null;
                    if (jsonShop.isNull("dc_id")) {
                        continue;
                    }
                    try {
                        // dc_id becomes the row id in getItemId.
                        dcId = jsonShop.getLong("dc_id");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setDcId(dcId);

                    Double latitude = null;
                    if (jsonShop.isNull("lat")) {
                        continue;
                    }
                    try {
                        latitude = jsonShop.getDouble("lat");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setLatitude(latitude);

                    Double longitude = null;
                    if (jsonShop.isNull("lon")) {
                        continue;
                    }
                    try {
                        longitude = jsonShop.getDouble("lon");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setLongitude(longitude);

                    Double distance = null;
                    if (jsonShop.isNull("distance")) {
                        continue;
                    }
                    try {
                        distance = jsonShop.getDouble("distance");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setDistance(distance);

                    String name = null;
                    if (jsonShop.isNull("name")) {
                        continue;
                    }
                    try {
                        name = jsonShop.getString("name");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setName(name);

                    String street = null;
                    if (jsonShop.isNull("street")) {
                        continue;
                    }
                    try {
                        street = jsonShop.getString("street");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setStreet(street);

                    String zip = null;
                    if (jsonShop.isNull("zip")) {
                        continue;
                    }
                    try {
                        zip = jsonShop.getString("zip");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setZip(zip);

                    String city = null;
                    if (jsonShop.isNull("city")) {
                        continue;
                    }
                    try {
                        city = jsonShop.getString("city");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setCity(city);

                    String state = null;
                    if (jsonShop.isNull("state")) {
                        continue;
                    }
                    try {
                        state = jsonShop.getString("state");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setState(state);

                    String country = null;
                    if (jsonShop.isNull("country")) {
                        continue;
                    }
                    try {
                        country = jsonShop.getString("country");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setCountry(country);

                    String countryLong = null;
                    if (jsonShop.isNull("country_long")) {
                        continue;
                    }
                    try {
                        countryLong = jsonShop.getString("country_long");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setCountryLong(countryLong);

                    String tel = null;
                    if (jsonShop.isNull("tel")) {
                        continue;
                    }
                    try {
                        tel = jsonShop.getString("tel");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setTel(tel);

                    String email = null;
                    if (jsonShop.isNull("email")) {
                        continue;
                    }
                    try {
                        email = jsonShop.getString("email");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setEmail(email);

                    String countryFlagURL = null;
                    if (jsonShop.isNull("country_flag")) {
                        continue;
                    }
                    try {
                        countryFlagURL = jsonShop.getString("country_flag");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setCountryFlagURL(countryFlagURL);

                    String logoURL = null;
                    if (jsonShop.isNull("logo")) {
                        continue;
                    }
                    try {
                        logoURL = jsonShop.getString("logo");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setLogoURL(logoURL);

                    String moreURL= null;
                    if (jsonShop.isNull("more")) {
                        continue;
                    }
                    try {
                        moreURL = jsonShop.getString("more");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setMoreURL(moreURL);


                    String webURL = null;
                    if (jsonShop.isNull("web")) {
                        continue;
                    }
                    try {
                        webURL = jsonShop.getString("web");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    shop.setWeb(webURL);

                    // Reached only when none of the twenty checks above has skipped this shop.
                    getItems().add(shop);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        // Progress is hidden on every path, whatever the response type.
        if (mDelegate != null) {
            mDelegate.hideProgress();
        }

        // Scrolls to the first row only when there is one, since the list may be empty after a new
        // search.
        if (getCount() > 0) {
            mListView.setSelection(0);
        }

        // Notifies only after the list has been fully rebuilt, so the ListView never draws a
        // half-filled list.
        notifyDataSetChanged();

        if (mDelegate != null) {
            // The delegate is told last, after the new rows are in place.
            mDelegate.newSearchResult();
        }
    }
}
