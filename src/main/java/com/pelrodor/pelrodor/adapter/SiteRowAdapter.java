/*
 * Lists spots with name filtering, type labels and select and edit callbacks. mSpotList holds
 * every spot; mFilteredSpotList is either that same list or a filtered copy, and all list methods
 * read it. setItems refills the full list and drops any filter result, while SpotValueFilter
 * builds a name-matched sublist off the UI thread and swaps it in on publish. Rows mark own and
 * private sites, show a select control in multi-select mode and pass clicks to the
 * SiteCallbackListener.
 */
package com.pelrodor.pelrodor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.listeners.SiteCallbackListener;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

/**
 * An adapter manages data and generates views — rows in this case — for the
 * ListView to display.
 *
 */
public class SiteRowAdapter extends BaseAdapter implements Filterable {
    public final String TAG = getClass().getSimpleName();

    /**
     * This instance is never replaced, only cleared and refilled, so it can also serve as the lock
     * shared with the filter.
     */
    private ArrayList<Spot> mSpotList;
    /**
     * Points at mSpotList when nothing is filtered, or at the filter's own list after a non-empty
     * search.
     */
    private ArrayList<Spot> mFilteredSpotList;
    private LayoutInflater mInflater;
    private SiteCallbackListener mListener;
    private boolean selectable;
    private SpotValueFilter valueFilter;
    private Activity activity;

    public SiteRowAdapter(Activity activity, SiteCallbackListener listener, boolean multiSelect) {
        this.activity = activity;
        mSpotList = new ArrayList<>();
        mFilteredSpotList = mSpotList;

        mListener = listener;
        mInflater = LayoutInflater.from(activity);
        selectable = multiSelect;
    }

    /**
     * Replaces the items and resets the filtered list
     */
    public void setItems(ArrayList<Spot> spotList) {
        // Locked because performFiltering reads this list on a worker thread.
        synchronized (mSpotList) {
            mSpotList.clear();
            mSpotList.addAll(spotList);
        }
        // Any earlier filter result is dropped here, and no notification is sent.
        mFilteredSpotList = mSpotList;
    }

    public ArrayList<Spot> getItems() {
        return mFilteredSpotList;
    }

    @Override
    public int getCount() {
        return mFilteredSpotList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredSpotList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new SpotValueFilter();
        }
        return valueFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpotRowHolder holder;
        // if it's not recycled, initialize some attributes
        if (convertView == null || !(convertView.getTag() instanceof SpotRowHolder)) {
            convertView = mInflater.inflate(R.layout.list_row_site, null);
            holder = new SpotRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SpotRowHolder) convertView.getTag();
        }

        final Spot site = (Spot) getItem(position);

        // label own and private sites
        LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
        // Own sites are checked first, so a site that is both mine and private shows only the user
        // label.
        if (site.isMine()) {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setText(languageHandler.getStringForKey("sites_type_user"));
            // HSV hue 120 at full saturation and value gives pure green; hue 270 below gives
            // violet.
            holder.type.setTextColor(Color.HSVToColor(new float[] {120, 1, 1}));
        }
        else if (site.getIsPrivate() != null && site.getIsPrivate().equals(Util.getMasterId(activity))) {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setText(languageHandler.getStringForKey("sites_type_private"));
            holder.type.setTextColor(Color.HSVToColor(new float[] {270, 1, 1}));
        }
        else {
            holder.type.setVisibility(View.GONE);
        }

        if (site.getName() == null || site.getName().equals("")) {
            holder.title.setText(languageHandler.getStringForKey("Site_Name_Default"));
        }
        else {
            holder.title.setText(site.getName());
        }
        holder.address.setText(site.getMetaAddress());

        // The select control is only made visible here, never hidden, so without multi-select its
        // visibility comes from the layout.
        if (selectable) {
            holder.select.setVisibility(View.VISIBLE);
        }
        // Both listeners are attached again on every bind, so a recycled row always acts on its
        // current site.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onSelectClick " + mListener + " " + site.getServerId() + " " + site);
                mListener.selectSite(site);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick " + mListener + " " + site.getServerId() + " " + site);
                // Editing passes the site's best available id as a string.
                mListener.editSite(site.getBestAvailableId().toString());
            }
        });

        return convertView;
    }

    static class SpotRowHolder {
        @Bind(R.id.site_title) TextView title;
        @Bind(R.id.site_address) TextView address;
        @Bind(R.id.site_type) TextView type;
        @Bind(R.id.site_select) TextView select;

        public SpotRowHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /*
     * filters the spots by name, case-insensitively
     */
    private class SpotValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "performFiltering " + constraint);

            FilterResults results = new FilterResults();
            //If there's nothing to filter on, return the original data for your list
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Spot> filterList = new ArrayList<Spot>();

                synchronized (mSpotList) {
                for (int i = 0; i < mSpotList.size(); i++) {
                    // Both sides are upper-cased and matched as a substring, so "reef" matches
                    // "Blue Reef"; spots with a null name never match.
                    if (mSpotList.get(i).getName() != null && (mSpotList.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        filterList.add(mSpotList.get(i));

                    }
                }
                }
                Log.d(TAG, "performFiltering " + filterList.size() + " ");

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mSpotList.size();
                results.values = mSpotList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; swapping the reference and notifying updates the visible
            // rows.
            mFilteredSpotList = (ArrayList<Spot>) results.values;
            notifyDataSetChanged();
        }

    }

}
