/*
 * Lists quality options in a dialog, each row showing a title with an optional approximate size
 * and icons for hub and internet availability. Every bind attaches a QualityListItemClickListener
 * carrying the dialog, the selection listener and that row's item, so that listener handles taps.
 */
package com.pelrodor.pelrodor.adapter;

import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.fragments.QualitySelectionDialogFragment;
import com.pelrodor.pelrodor.listeners.QualityListItemClickListener;
import com.pelrodor.pelrodor.model.QualityListItem;
import com.pelrodor.pelrodor.util.Util;

import java.util.List;

public class QualityListAdapter extends ArrayAdapter<QualityListItem> {
	private DialogFragment mDialogFragment;
	private QualitySelectionDialogFragment.QualitySelectionDialogListener mListener;

	public QualityListAdapter(Context context, DialogFragment dialogFragment, QualitySelectionDialogFragment.QualitySelectionDialogListener listener) {
		// The resource is -1 because getView inflates list_item_quality_dialog itself, so
		// ArrayAdapter's own inflation never runs.
		super(context, -1);
		mDialogFragment = dialogFragment;
		mListener = listener;
	}

	public QualityListAdapter(Context context, DialogFragment dialogFragment, QualitySelectionDialogFragment.QualitySelectionDialogListener listener, List<QualityListItem> items) {
		super(context, -1, items);
		mDialogFragment = dialogFragment;
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_quality_dialog, parent, false);
		}

		// Get the data item for this position
		QualityListItem listItem = getItem(position);

		// Lookup view for data population
		TextView main = (TextView) convertView.findViewById(R.id.text);
		ImageView hubState = (ImageView) convertView.findViewById(R.id.hub_state);
		ImageView internetState = (ImageView) convertView.findViewById(R.id.internet_state);

		String title = listItem.getTitle();
		// A size of -1 or less means unknown and leaves the bare title; 0 and above add the
		// approximate size in parentheses.
		if (listItem.getSize() > -1) {
			title += " (~" + Util.getSizeFromBytes(listItem.getSize()) + ")";
		}

		// Populate the data into the template view using the data object
		main.setText(title);

		// Each icon is set in both branches, so a recycled row never keeps the previous item's
		// state.
		if (listItem.getHubAvailability()) {
			hubState.setVisibility(View.VISIBLE);
		}
		else {
			hubState.setVisibility(View.GONE);
		}
		if (listItem.getInternetAvailability()) {
			internetState.setVisibility(View.VISIBLE);
		}
		else {
			internetState.setVisibility(View.GONE);
		}

		// Rebuilt on every bind, so a tap on a recycled row acts on the item it now shows.
		QualityListItemClickListener clickListener = new QualityListItemClickListener(getContext(), mDialogFragment, mListener, listItem);
		convertView.setOnClickListener(clickListener);

		// Return the completed view to render on screen
		return convertView;
	}
}
