/*
 * Feeds a list view with one row per dive returned by getAllDivesWithoutDelete, plus a text filter
 * over those rows. refreshDives builds the rows on a worker thread, adding each dive's spot name,
 * a location flag and a buddy summary. It then hands the list to a Handler that swaps it in on the
 * thread that called refreshDives and notifies the view. mDives holds the full list and
 * mFilteredDives the shown subset; getCount, getItem, getDives and getView read only the subset,
 * and both refreshDives and the filter replace it. Tapping a row opens the dive editor through the
 * calling fragment.
 */
package com.pelrodor.pelrodor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.DiveCreateEditActivity;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.DiveToBuddyDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.DivesFragment;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.model.DiveForRow;
import com.pelrodor.pelrodor.model.DiveToBuddy;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

/**
 * Custom adapter for dive rows
 */
public class DiveRowAdapter extends BaseAdapter implements Filterable {
    public final String TAG = this.getClass().getSimpleName();
    LanguageHandler languageHandler;
    /**
     * Full list from the latest refresh; the filter always searches this, never the filtered
     * subset.
     */
    ArrayList<DiveForRow> mDives;
    /**
     * Rows actually shown. refreshDives resets this to a copy of mDives, so an applied filter is
     * dropped until the filter runs again.
     */
    ArrayList<DiveForRow> mFilteredDives;
    private Activity activity;
    private DiveValueFilter valueFilter;
    private Fragment callingFragment;
    private static LayoutInflater inflater;

    public DiveRowAdapter(Activity a, Fragment callingFragment) {
        activity = a;
        this.callingFragment = callingFragment;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        languageHandler = LanguageHandler.getInstance(activity);

        mDives = new ArrayList<>();
        mFilteredDives = new ArrayList<>();

        // The list starts empty; rows appear only after the worker thread finishes and the handler
        // fires.
        refreshDives();
    }

    /**
     * Loads all dives from the db in the background and notifies the adapter when done
     */
    public void refreshDives() {
        // Built on the calling thread, so that thread needs a Looper and handleMessage runs on it.
        // When called from the main thread, the list swap and notifyDataSetChanged happen on the
        // UI thread, not the worker.
        final Handler getDivesDoneHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj is always the newDives list posted at the end of run.
                mDives = (ArrayList<DiveForRow>) msg.obj;
                mFilteredDives = new ArrayList<>(mDives);
                Log.d("DRA", "notifyDataSetChanged " + mDives.size());
                notifyDataSetChanged();
                return true;
            }
        });

        // All database reads happen here, off the calling thread; each spot and buddy lookup opens
        // and closes its own data source.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "refreshDives run");
                DiveDataSource dds = new DiveDataSource(activity);
                dds.open();

                final ArrayList<DiveForRow> newDives = new ArrayList<>();
                ArrayList<Dive> dives = dds.getAllDivesWithoutDelete();

                dds.close();

                for (Dive dive : dives) {
                    Log.d(TAG, "refreshDives run - a dive");
                    DiveForRow diveForRow = new DiveForRow();
                    // This id is what the click handler later sends as dive_sid.
                    diveForRow.setId(dive.getBestAvailableId());
                    // A null number or duration is not copied, leaving DiveForRow's own value in
                    // place.
                    if (dive.getDiveNumber() != null) {
                        diveForRow.setNumber(dive.getDiveNumber());
                    }
                    diveForRow.setDate(dive.getDateDive());
                    if (dive.getDuration() != null) {
                        diveForRow.setDuration(dive.getDuration());
                    }
                    diveForRow.setOdin_user_log_depth_m(dive.getOdin_user_log_depth_m());
                    diveForRow.setOdin_user_log_depth_ft(dive.getOdin_user_log_depth_ft());

                    // Cleared first and set true only when the spot exists and has both latitude
                    // and longitude.
                    diveForRow.setLocationAvailable(false);

                    // Default site text, kept when the dive has no spot, the spot isn't found, or
                    // its name is null or empty.
                    String site = languageHandler.getStringForKey("Site_Name_Default");
                    diveForRow.setSiteId(dive.getSpot());
                    if (dive.getSpot() != null) {
                        SpotDataSource sds = new SpotDataSource((activity));
                        sds.open();
                        Spot spot = sds.getSpotBySTId(dive.getSpot());
                        sds.close();
                        if (spot != null) {

                            if (spot.getName() != null && !spot.getName().equals("")) {
                                site = spot.getNameWithoutBrackets();
                            }

                            if (spot.getLatitude() != null && spot.getLongitude() != null) {
                                diveForRow.setLocationAvailable(true);
                            }
                        }
                    }
                    diveForRow.setSite(site);

                    // Stays the dive_alone text unless at least one linked buddy is found.
                    // Example: links to buddy A, an id missing from the buddy table, then buddy B
                    // give the dive_with text, a space, then "A, B", with the missing one skipped.
                    String subtext = languageHandler.getStringForKey("dive_alone");
                    DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(activity);
                    d2bds.open();
                    // Links are matched by the dive's server id, temp id and local id together.
                    ArrayList<DiveToBuddy> divebuddies = d2bds.getByIds(dive.getServerId(), dive.getTempId(), dive.getId());
                    d2bds.close();
                    boolean first = true;
                    boolean firstBuddy = true;
                    for (DiveToBuddy diveToBuddy : divebuddies) {
                        BuddyDataSource bds = new BuddyDataSource(activity);
                        bds.open();
                        Buddy mBuddy = bds.getBuddyByMasterId(diveToBuddy.getBId().toString());
                        bds.close();
                        if (mBuddy != null) {
                            // first swaps in the dive_with prefix once; firstBuddy puts a comma
                            // before every found buddy but the first.
                            if (first) {
                                subtext = languageHandler.getStringForKey("dive_with") + " ";
                                first = false;
                            }
                            if (!firstBuddy) {
                                subtext += ", ";
                            }
                            firstBuddy = false;
                            if (mBuddy != null && mBuddy.getFirstName() != null) {
                                subtext += mBuddy.getFirstName();
                            }
                        }
                    }

                    diveForRow.setBuddies(subtext);

                    newDives.add(diveForRow);
                }

                // Posts the whole list in one message, so the shown rows are replaced at once.
                getDivesDoneHandler.sendMessage(getDivesDoneHandler.obtainMessage(0, newDives));
            }
        });
        thread.start();
    }

    public ArrayList<DiveForRow> getDives() {
        return mFilteredDives;
    }

    @Override
    public int getCount() {
        return mFilteredDives.size();
    }

    @Override
    public DiveForRow getItem(int position) {
        return mFilteredDives.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change after a refresh or filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiveForRow dive;

        DiveRowViewHolder holder = null;
        // Reuses a recycled row only if its tag is a DiveRowViewHolder; otherwise a new row is
        // inflated and its holder stored as the tag.
        if (convertView != null && convertView.getTag() instanceof DiveRowViewHolder) {
            holder = (DiveRowViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_row_dive, null);

            holder = new DiveRowViewHolder(convertView);
            convertView.setTag(holder);
        }

        dive = getItem(position);

        holder.date.setText(Util.getDate(activity, dive.getDate()));
        String number = "#" + dive.getNumber();
        holder.number.setText(number);

        if (!dive.isLocationAvailable()) {
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        holder.title.setText(dive.getSite());
        String detail = "";

        // Zero duration counts as missing, and the comma is added only when a depth in the current
        // unit system follows. Example: duration 45 with metric depth 18 gives "45 ", the
        // duration_unit text, ", " and the formatted 18. Duration 0 with depth 18 gives the depth
        // alone, and both zero leave detail empty and hidden.
        if (dive.getDuration() != 0d) {
            detail = detail + String.valueOf(dive.getDuration()) + " " + languageHandler.getStringForKey("duration_unit");
            if (!Util.getProfileImperial(activity)) {
                if (dive.getOdin_user_log_depth_m() != 0d) {
                    detail += ", ";
                }
            } else {
                if (dive.getOdin_user_log_depth_ft() != 0d) {
                    detail += ", ";
                }
            }
        }
        // Metric depth goes through Util.getDistanceFormatted; imperial depth is the raw number
        // plus the depth_unit_imperial text.
        if (!Util.getProfileImperial(activity)) {
            if (dive.getOdin_user_log_depth_m() != 0d) {
                detail = detail + Util.getDistanceFormatted(languageHandler, dive.getOdin_user_log_depth_m());
            }
        } else {
            if (dive.getOdin_user_log_depth_ft() != 0d) {
                detail = detail + String.valueOf(dive.getOdin_user_log_depth_ft()) + " " + languageHandler.getStringForKey("depth_unit_imperial");
            }
        }

        if (!detail.equals("")) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(detail);
        } else {
            holder.detail.setVisibility(View.GONE);
        }

        holder.buddy.setText(dive.getBuddies());

        // A new listener on each bind captures this position's dive, so a recycled row opens the
        // dive it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DiveAdapter", "onDiveClicked " + dive.getId());

                Intent intent = new Intent(activity, DiveCreateEditActivity.class);
                intent.putExtra("dive_sid", dive.getId());

                // Started from the fragment so the result with its request code comes back to that
                // fragment.
                callingFragment.startActivityForResult(intent, DivesFragment.CREATE_DIVE_ACTIVITY);
            }
        });

        return convertView;
    }

    static class DiveRowViewHolder {
        @Bind(R.id.number)
        TextView number;
        @Bind(R.id.date)
        TextView date;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.detail)
        TextView detail;
        @Bind(R.id.buddy)
        TextView buddy;
        @Bind(R.id.location)
        ImageView location;

        public DiveRowViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call returns the same filter.
        if (valueFilter == null) {
            valueFilter = new DiveValueFilter();
        }
        return valueFilter;
    }

    private class DiveValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Takes the mDives reference once, so a refresh that swaps mDives mid-search does not
            // change this pass.
            ArrayList<DiveForRow> allDives = mDives;

            // We implement here the filter logic
            if (constraint == null || constraint.length() <= 0) {
                // No filter implemented we return all the list
                results.values = new ArrayList<DiveForRow>(allDives);
                results.count = allDives.size();
            } else {
                // We perform filtering operation
                ArrayList<DiveForRow> filterList = new ArrayList<DiveForRow>();

                // Case-insensitive substring match on the site or the buddy summary. Example:
                // "reef" keeps a row whose site is "Coral Reef", and a buddy's first name keeps
                // every dive listing that buddy.
                String lowerCaseSearch = constraint.toString().toLowerCase();
                for (int i = 0; i < allDives.size(); i++) {
                    if (allDives.get(i).getSite().toLowerCase().contains(lowerCaseSearch)
                            || allDives.get(i).getBuddies().toLowerCase().contains(lowerCaseSearch)) {
                        filterList.add(allDives.get(i));
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown subset with the filter's list and redraws.
            mFilteredDives = (ArrayList<DiveForRow>) results.values;
            notifyDataSetChanged();
        }
    }
}
