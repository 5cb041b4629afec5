/*
 * Lists tables through a TableAdapter, opens TableViewerActivity for a tapped table, and lets the
 * user refresh the list. The sync button goes through startTablesUpdate, which refreshes at once
 * when the list is empty and otherwise asks for confirmation first. Either path creates a
 * TableHandler that receives this fragment as its TablesInterface. Through that interface the
 * fragment shows a horizontal ProgressDialog, updates its max and position, dismisses it, and
 * reloads the adapter in onTablesRefreshed.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.activity.TableViewerActivity;
import com.pelrodor.pelrodor.adapter.TableAdapter;
import com.pelrodor.pelrodor.handler.json.TableHandler;
import com.pelrodor.pelrodor.model.Table;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.view.HalfSquareImageView;

public class TablesFragment extends Fragment implements TablesInterface,
		    GenericConfirmDialogFragment.GenericDialogListener, View.OnClickListener,
		    MainActivity.RotationDetectedListener, MainActivity.LanguagesUpdatedListener {

	private final String TAG = this.getClass().getSimpleName();

	private ListView mListView;
	private TableAdapter mAdapter;

	// ProgressBar
	private ProgressDialog mProgressBar;

	// Header
	private HalfSquareImageView mHeaderImage;
	private LinearLayout mHeaderBar;
	private TextView mHeaderTitle;
	private ImageButton mSyncButton;

	// LanguageHandler
	private LanguageHandler mLanguageHandler;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tables_fragment, container, false);
		try {
			// Any activity other than MainActivity makes this cast fail; the exception is only
			// printed, mLanguageHandler stays null, and each text lookup below is skipped by its
			// null check.
			MainActivity activity = (MainActivity) getActivity();
			mLanguageHandler = activity.getLanguageHandler();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}

		// initFields must come first: it finds the views and creates mAdapter, which
		// populateFields then attaches and loads.
		initFields(rootView);
		populateFields();
		reactToRotation();
		return rootView;
	}

	@Override
	public void reactToRotation() {
		// Hide halfSquareImageView, if rotation of device is landscape
		mHeaderImage.setVisibility((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE));

		// Dynamically resize header bar container
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// If the theme has no actionBarSize, the height stays 0 and the header bar is laid out 0
		// px tall.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		// Landscape pushes the header down by the action bar height, while portrait keeps it at
		// the top. For example, a 112 px action bar gives a 112 px tall header with a 112 px top
		// margin in landscape and 0 in portrait, with 10 px below it in both.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// As the actionBar is expanded behind the navBar, we need to dynamically add margin on top of the
			// header bar and equal to the height of the actionBar
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			params.setMargins(0, actionBarHeight, 0, 10);
			mHeaderBar.setLayoutParams(params);
		} else {
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			params.setMargins(0, 0, 0, 10);
			mHeaderBar.setLayoutParams(params);
		}
	}

	/**
	 * Initialize view elements and click listeners.
	 * 
	 * @param _rootView
	 *            Parent view
	 */
	private void initFields(View _rootView) {
		// The header image is hidden in landscape here as well as in reactToRotation, so the first
		// layout already matches the orientation.
		mHeaderImage = (HalfSquareImageView) _rootView
				.findViewById(R.id.tab_hsiv_header_image);
		mHeaderImage.setVisibility((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE));

		mHeaderBar = (LinearLayout) _rootView.findViewById(R.id.tab_ll_header_bar);
		mHeaderTitle = (TextView) _rootView.findViewById(R.id.tab_tv_header_title);
		mSyncButton = (ImageButton) _rootView.findViewById(R.id.tab_ib_sync_tables);
		mSyncButton.setOnClickListener(this);

		// Display the list of tables
		mListView = (ListView) _rootView.findViewById(R.id.tab_lv_all_tables);

		AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
			                        long id) {
				try {
					// The clicked item is read back from the ListView and its id is passed under
					// the key table_id; an item that is not a Table raises a ClassCastException,
					// which is caught, and nothing opens.
					Table table = (Table) (mListView).getItemAtPosition(position);

					Intent intent = new Intent(getActivity(), TableViewerActivity.class);
					Long table_id =  table.getId();
					intent.putExtra("table_id", table_id);
					startActivity(intent);
				} catch (ClassCastException cce) {
					cce.printStackTrace();
				}
			}
		};
		mListView.setOnItemClickListener(mMessageClickedHandler);

		// Setup Adapter
		mAdapter = new TableAdapter(getActivity());
	}

	/**
	 * Attaches the adapter before loading its items, then sets the header title; it relies on
	 * initFields having created mListView and mAdapter.
	 */
	private void populateFields() {
		// Assign Adapter to mListView
		mListView.setAdapter(mAdapter);

		// Load the table items into the adapter
		mAdapter.refetchItems();

		// Fetch translations
		this.reactToLanguageUpdate();
	}

	@Override
	public void reactToLanguageUpdate() {
		if (mLanguageHandler != null) {
			mHeaderTitle.setText(mLanguageHandler.getStringForKey("MENU_TABLES"));
		}
	}

	@Override
	public void startTablesUpdate() {
		String title = "";
		String message = "";
		if (mLanguageHandler != null) {
			title = mLanguageHandler.getStringForKey("cert_dialog_confirm_title");
			message = mLanguageHandler.getStringForKey("tables_dialog_confirm_message");
		}
		int icon = R.drawable.sync_semi;

		// A list with no tables is refreshed without asking; one or more tables first show the
		// confirmation dialog, and genericConfirmation starts the same refresh.
		int tablesCount = mAdapter.getItems().size();
		if (tablesCount < 1) {
			// Use context instance to get downloaded Tables
			TableHandler th = new TableHandler(getActivity(), this);
			th.startRefreshingTables();
		} else {
			// Display dialog to confirm refresh
			DialogFragment dialog = new GenericConfirmDialogFragment(title, message,
					icon, this);
			dialog.show(getActivity().getFragmentManager(), "ConfirmSyncDialogFragment");
		}
	}

	@Override
	public void onTablesRefreshed() {
		// Items are fetched again before notifyDataSetChanged, so the ListView redraws from the
		// new data.
		getAdapter().refetchItems();
		getAdapter().notifyDataSetChanged();
	}

	// ProgressBar
	@Override
	public void showProgress() {
		// A new dialog is created on every call and the user cannot cancel it; its max stays 0
		// until setProgressMax sets it.
		mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(false);
		if (mLanguageHandler != null) {
			mProgressBar.setMessage(mLanguageHandler
					.getStringForKey("tables_updating"));
		}
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressBar.setMax(0);
		mProgressBar.setProgress(0);
		mProgressBar.show();
	}

	@Override
	public void hideProgress() {
		// The null check lets hideProgress run before any dialog has been shown.
		if (mProgressBar != null) {
			mProgressBar.dismiss();
		}
	}

	/**
	 * Both progress setters use mProgressBar directly, so they must only be called after
	 * showProgress has created it.
	 */
	@Override
	public void setProgressMax(int _max) {
		mProgressBar.setMax(_max);
	}

	@Override
	public void setProgress(int _currentCard) {
		mProgressBar.setProgress(_currentCard);
	}

	public TableAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(TableAdapter _adapter) {
		mAdapter = _adapter;
	}

	/**
	 * Runs when the user confirms the dialog opened by startTablesUpdate, and starts the same
	 * refresh as the empty-list path.
	 */
	@Override
	public void genericConfirmation() {
		// Use context instance to get downloaded Tables
		TableHandler th = new TableHandler(getActivity(), this);
		th.startRefreshingTables();
	}

	@Override
	public void genericCancellation() {
		// Do nothing
	}

	@Override
	public void onClick(View v) {
		// Only the sync button is handled here; list taps go through the item listener set in
		// initFields.
		switch (v.getId()) {
		case R.id.tab_ib_sync_tables:
			startTablesUpdate();
			break;
		default:
			break;
		}
	}
}
