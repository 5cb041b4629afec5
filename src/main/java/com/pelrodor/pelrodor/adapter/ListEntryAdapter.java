/*
 * Renders a mixed list of section headers and entries from one ListItem list, choosing the layout
 * for each item through isSection. The list given to the constructor is the one handed to
 * ArrayAdapter and the one clearAll and insertAll change. getCount and getView therefore always
 * see its current contents.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.ListEntryItem;
import com.pelrodor.pelrodor.model.ListItem;
import com.pelrodor.pelrodor.model.ListSectionItem;

import java.util.ArrayList;

public class ListEntryAdapter extends ArrayAdapter<ListItem> {

	private ArrayList<ListItem> items;
	private LayoutInflater vi;

	public ListEntryAdapter(Context context, ArrayList<ListItem> items) {
		super(context, 0, items);
		this.items = items;

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Neither this nor insertAll notifies observers; the list view shows the change after
	 * notifyDataSetChanged.
	 */
	public void clearAll() {
		items.clear();
	}

	public void insertAll(ArrayList<ListItem> _items) {
		items.addAll(_items);
	}

	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every non-null item gets a freshly inflated layout, so convertView is returned unchanged
		// only when the item is null.
		View v = convertView;
		ListItem i = items.get(position);

		if (i != null) {
			if (i.isSection()) {
				// isSection true must mean a ListSectionItem and false a ListEntryItem, or the
				// casts throw ClassCastException.
				ListSectionItem si = (ListSectionItem) i;
				v = vi.inflate(R.layout.list_item_section, null);
				// Header rows get no click or long-click handling.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView listSectionTitle = (TextView) v.findViewById(R.id.list_item_section_text);

				if (listSectionTitle != null) {
					listSectionTitle.setText(si.getTitle());
				}

			} else {
				ListEntryItem ei = (ListEntryItem) i;
				v = vi.inflate(R.layout.list_item_available_course, null);

				final TextView listItemTitle = (TextView) v.findViewById(R.id.list_item_available_course_tv_text);
				final ProgressBar listItemProgress = (ProgressBar) v.findViewById(R.id.list_item_available_course_pb_progress);
				final ImageView listItemStatus = (ImageView) v.findViewById(R.id.list_item_available_course_iv_status);

				if (listItemTitle != null) {
					listItemTitle.setText(ei.getTitle());
				}

				if (listItemProgress != null) {
					// Progress and status start reset and hidden on every entry row.
					listItemProgress.setProgress(0);
					listItemProgress.setVisibility(View.INVISIBLE);
				}

				if (listItemStatus != null) {
					listItemStatus.setImageDrawable(null);
					listItemStatus.setVisibility(View.INVISIBLE);
				}
			}
		}
		return v;
	}
}
