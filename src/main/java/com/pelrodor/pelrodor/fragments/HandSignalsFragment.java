/*
 * Shows the hand signal catalogue as a grid read from the local SignalDataSource, under a header
 * whose layout and column count follow the screen orientation. Tapping a cell opens
 * HandSignalDetailsActivity with that cell's position. The sync button starts a SignalHandler
 * fetch and shows a horizontal progress dialog, which the handler's callbacks advance and close;
 * the grid is then reloaded from the database. reactToRotation and reactToLanguageUpdate run once
 * when the view is created, and are public through MainActivity's listener interfaces for later
 * changes.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.HandSignalDetailsActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.SignalsAdapter;
import com.pelrodor.pelrodor.db.SignalDataSource;
import com.pelrodor.pelrodor.handler.json.SignalHandler;
import com.pelrodor.pelrodor.model.Signal;
import com.pelrodor.pelrodor.util.LanguageHandler;

import java.util.ArrayList;

public class HandSignalsFragment extends Fragment implements MainActivity.RotationDetectedListener, MainActivity.LanguagesUpdatedListener, SignalHandler.ISignalManager {

	private final String TAG = getClass().getSimpleName();

	private LinearLayout mHeaderBar;
	private ImageView mHeaderImage;
	private TextView mHeaderTitle;
	private ImageButton mSyncButton;
	private GridView mGridView;
	private ProgressDialog mProgressBar;
	private SignalsAdapter mAdapter;
	private LanguageHandler mLanguageHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.hand_signals_fragment, container,
				false);

		// When hosted outside MainActivity the cast fails and the stack trace is printed.
		// mLanguageHandler then stays null, so the header and progress texts are left unset.
		try {
			MainActivity activity = (MainActivity) getActivity();
			mLanguageHandler = activity.getLanguageHandler();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mHeaderImage = (ImageView) view
				.findViewById(R.id.hand_signals_hsiv_header_image);
		mHeaderTitle = (TextView) view
				.findViewById(R.id.hand_signals_tv_header_title);
		mSyncButton = (ImageButton) view
				.findViewById(R.id.hand_signals_ib_sync);
		mHeaderBar = (LinearLayout) view
				.findViewById(R.id.hand_signals_ll_header_bar);
		mGridView = (GridView) view.findViewById(R.id.hand_signals_gv_grid);

		SignalDataSource sds = new SignalDataSource(getActivity());
		sds.open();
		ArrayList<Signal> signals = sds.getAll();
		sds.close();

		mAdapter = new SignalsAdapter(getActivity(), signals);
		mGridView.setAdapter(mAdapter);
		// Only the grid position is passed; the details screen gets no signal id from here.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailsIntent = new Intent(getActivity(),
						HandSignalDetailsActivity.class);
				detailsIntent
						.putExtra(
								"com.pelrodor.pelrodor.activity.HandSignalDetailsActivity#INTENT_EXTRA_POSITION_KEY",
								position);
				getActivity().startActivity(detailsIntent);

			}
		});

		// Both run after the views are looked up, because they write to the header image, header
		// bar, title and grid.
		reactToRotation();
		reactToLanguageUpdate();

		mSyncButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "sync...");
				SignalHandler handler = new SignalHandler(getActivity(), HandSignalsFragment.this);
				handler.fetchSignals();
				// Each sync builds a new dialog into mProgressBar, replacing the reference to any
				// earlier one.
				showProgressDialog();
			}
		});

	}

	@Override
	public void reactToLanguageUpdate() {
		if(null != mLanguageHandler) {
			mHeaderTitle.setText(mLanguageHandler.getStringForKey("menu_signals"));			
		}
	}


	@Override
	public void reactToRotation() {
		mHeaderImage
				.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE
						: View.VISIBLE);

		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// If the theme has no actionBarSize, actionBarHeight stays 0 and the header bar gets zero
		// height.
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());

		// in landscape the header bar is pushed down below the action bar
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					actionBarHeight);
			params.setMargins(0, actionBarHeight, 0, 0);
			mHeaderBar.setLayoutParams(params);
		} else {
			// In portrait the bar keeps the action bar height but has no top margin.
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					actionBarHeight);
			params.setMargins(0, 0, 0, 0);
			mHeaderBar.setLayoutParams(params);
		}

		// Landscape shows 5 columns, portrait 3.
		mGridView
				.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5
						: 3);
	}

	@Override
	public void onSignalsManagementDone(Boolean isSuccess, String message) {
		// The list is reloaded from the database whatever isSuccess reports, and message is not
		// shown.
		hideProgressDialog();

		if (null != mAdapter) {
			SignalDataSource sds = new SignalDataSource(getActivity());
			sds.open();
			ArrayList<Signal> signals = sds.getAll();
			sds.close();

			// The adapter's own list is cleared and refilled in place, then notifyDataSetChanged
			// redraws the grid. The null check skips this if the view was never created.
			mAdapter.getSignals().clear();
			mAdapter.getSignals().addAll(signals);

			mAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onProgressUpdated(Integer progress) {
		Log.d(TAG, "Updating Handsignals: " + progress + "%");
		// The dialog's max of 100 makes the value a percentage; for example, 40 fills the bar to
		// 40%.
		setProgress(progress);
	}

	public void showProgressDialog() {
		mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(true);
		if(null != mLanguageHandler) {
			mProgressBar.setMessage(mLanguageHandler
					.getStringForKey("signals_updating"));
		}
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.show();
	}

	public void hideProgressDialog() {
		// Only dismisses the dialog; the reference stays in mProgressBar until the next sync
		// replaces it.
		if (null != mProgressBar) {
			mProgressBar.dismiss();
		}
	}

	public void setProgress(int _currentCard){
		mProgressBar.setProgress(_currentCard);
	}
}
