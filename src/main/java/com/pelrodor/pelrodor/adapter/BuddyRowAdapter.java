/*
 * Backs the buddy lists with a name filter. setItems installs a backing list, and the displayed
 * list points at that same list until the filter publishes a subset; getCount and getItem read
 * only the displayed list. getView binds each row, shows error buddies as a plain message, and
 * routes taps to the BuddyCallbackListener. The select button calls selectBuddy, a local row calls
 * editBuddy and a remote row calls saveBuddy. Filtering computes matches on the Filter's worker
 * thread and swaps the displayed list in publishResults on the UI thread.
 */
package com.pelrodor.pelrodor.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.listeners.BuddyCallbackListener;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.util.LanguageHandler;

import java.util.ArrayList;

/**
 * Rows of the buddy lists. Local rows open the buddy for editing, or select it for a dive when
 * shown from the dive screen; remote rows (search results) add the buddy to the local list.
 */
public class BuddyRowAdapter extends BaseAdapter implements Filterable {
    public final String TAG = getClass().getSimpleName();

    /**
     * performFiltering reads this on the filter's background thread. Being volatile, it sees the
     * list most recently set by setItems.
     */
    private volatile ArrayList<Buddy> mBuddyList;
    /**
     * This is the list the ListView sees. It is the same object as mBuddyList until a filter
     * result replaces it.
     */
    private ArrayList<Buddy> mFilteredBuddyList;
    private LayoutInflater mInflater;
    private BuddyCallbackListener mListener;
    private boolean local;
    private boolean fromDive;
    private BuddyValueFilter valueFilter;
    private Activity activity;

    public BuddyRowAdapter(Activity activity, BuddyCallbackListener listener, boolean local, boolean fromDive) {
        this.activity = activity;
        mBuddyList = new ArrayList<>();
        mFilteredBuddyList = mBuddyList;

        mListener = listener;
        mInflater = LayoutInflater.from(activity);
        this.local = local;
        this.fromDive = fromDive;
    }

    /**
     * Replaces the items and resets the filtered list
     */
    public void setItems(ArrayList<Buddy> buddyList) {
        // The copy keeps later changes to the caller's list out of the adapter. Nothing is
        // notified here and any filter text is not reapplied, so the caller has to call
        // notifyDataSetChanged and filter again if needed.
        mBuddyList = new ArrayList<>(buddyList);
        mFilteredBuddyList = mBuddyList;
    }

    @Override
    public int getCount() {
        return mFilteredBuddyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredBuddyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and the same instance is returned on every later
        // call.
        if (valueFilter == null) {
            valueFilter = new BuddyValueFilter();
        }
        return valueFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuddyRowHolder holder;
        // A recycled view is reused only when its tag is this adapter's holder. Any other view is
        // replaced by a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof BuddyRowHolder)) {
            convertView = mInflater.inflate(R.layout.list_row_buddy, null);
            holder = new BuddyRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BuddyRowHolder) convertView.getTag();
        }

        final Buddy buddy = (Buddy) getItem(position);

        // A search error (e.g. no member found) is shown as its message; the row adds nothing.
        if (buddy.isErrorBuddy()) {
            holder.title.setText(buddy.getComment());
            holder.details.setText("");
            holder.select.setVisibility(View.GONE);
            // The click listener is cleared so a recycled row does not keep the action of the
            // buddy it showed before.
            convertView.setOnClickListener(null);
            return convertView;
        }

        holder.title.setText(buddy.getMainText(activity));
        holder.details.setText(buddy.getDetailsText(activity));

        // Only a local buddy can be picked for a dive; a remote one has to be added first.
        if (local && fromDive) {
            holder.select.setVisibility(View.VISIBLE);
            holder.select.setText(LanguageHandler.getInstance(activity).getStringForKey("use_in_dive"));
        } else {
            holder.select.setVisibility(View.GONE);
        }
        // The listener is set on every bind, hidden or not, so it always targets this row's buddy.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onSelectClick " + mListener + " " + buddy.getBestAvailableId());
                mListener.selectBuddy(buddy.getBestAvailableId());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick " + mListener + " local " + local + " " + buddy);
                if (local) {
                    mListener.editBuddy(buddy.getBestAvailableId().toString());
                } else {
                    // A search result is stored as a new local buddy.
                    mListener.saveBuddy(buddy, true, false);
                }
            }
        });

        return convertView;
    }

    static class BuddyRowHolder {
        TextView title;
        TextView details;
        TextView select;

        public BuddyRowHolder(View view) {
            title = (TextView) view.findViewById(R.id.buddy_row_title);
            details = (TextView) view.findViewById(R.id.buddy_row_details);
            select = (TextView) view.findViewById(R.id.buddy_row_select);
        }
    }

    /*
     * filters the buddies by name, case-insensitively
     */
    private class BuddyValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "performFiltering " + constraint);

            FilterResults results = new FilterResults();
            // The reference is read once, so a setItems call during the loop cannot swap the list
            // it walks.
            ArrayList<Buddy> buddyList = mBuddyList;
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Buddy> filterList = new ArrayList<Buddy>();

                for (int i = 0; i < buddyList.size(); i++) {
                    // Both sides are upper-cased, so the constraint "an" matches "Anna" and
                    // "Jordan" ("ANNA" and "JORDAN" both contain "AN").
                    if ((buddyList.get(i).getMainText(activity).toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        filterList.add(buddyList.get(i));

                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint returns the whole backing list object, which undoes
                // any earlier filter.
                results.count = buddyList.size();
                results.values = buddyList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only the displayed list changes here; mBuddyList keeps every item for the next
            // filter pass.
            mFilteredBuddyList = (ArrayList<Buddy>) results.values;
            notifyDataSetChanged();
        }

    }

}
