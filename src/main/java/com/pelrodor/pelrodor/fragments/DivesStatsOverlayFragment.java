/*
 * Shows a summary of the user's dives: average and total time, average, total and maximum depth,
 * favorite month and favorite spot. onCreateView binds the views, takes the language handler from
 * MainActivity, reads the stats from DiveDataSource, resolves the favorite spot id through
 * SpotDataSource, and only then fills the texts. Each step uses what the previous one stored in
 * fields. The close button reports to a parent fragment, which onAttach requires to implement the
 * listener interface.
 */
package com.pelrodor.pelrodor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.model.DiveStats;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.MeasureUtils.Distance;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

public class DivesStatsOverlayFragment extends Fragment {

	public static final String TAG = DivesStatsOverlayFragment.class.getSimpleName();		
	private OnDivesStatsOverlayFragmentInteractionListener mListener;
	
	@Bind(R.id.dive_stats_title) TextView title;
	@Bind(R.id.dive_stats_avg_time) TextView avgTime;
	@Bind(R.id.dive_stats_sum_time) TextView sumTime;
	@Bind(R.id.dive_stats_avg_depth) TextView avgDepth;
	@Bind(R.id.dive_stats_sum_depth) TextView sumDepth;
	@Bind(R.id.dive_stats_max_depth) TextView maxDepth;
	@Bind(R.id.dive_stats_fav_month) TextView favMonth;
	@Bind(R.id.dive_stats_fav_spot) TextView favSpot;
	
	/**
	 * Filled by getDives together with the stats, favorite spot id and month that
	 * reactToLanguageUpdate reads. favoriteSpot is null until getFavoriteSpot runs, and the spot
	 * line is hidden while it is null.
	 */
	ArrayList<Dive> dives = new ArrayList<Dive>();
	int favoriteMonth;
	Long favoriteSpotId;
	Spot favoriteSpot;
	DiveStats stats = null;
	private LanguageHandler mLanguageHandler;
	
	/**
	 * Does nothing once onDetach has cleared the listener.
	 */
	@OnClick(R.id.close) public void onCloseClicked() {
		if(null != mListener) {
			mListener.onCloseOverlayClicked();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dives_stats_overlay, container, false);

		// Views must be bound before reactToLanguageUpdate writes to them. getDives must come
		// before getFavoriteSpot because the spot lookup uses favoriteSpotId. The cast on the next
		// line throws ClassCastException if the host activity is not a MainActivity.
		ButterKnife.bind(this, view);
		mLanguageHandler = ((MainActivity) getActivity()).getLanguageHandler();
		getDives();
		getFavoriteSpot();
		reactToLanguageUpdate();
		return view;
	}

	/**
	 * Opens the database only for these reads and closes it before returning. The stats, favorite
	 * spot id and favorite month arrive from the data source as already computed values.
	 */
	private void getDives() {
		DiveDataSource dds = new DiveDataSource(getActivity());		
		dds.open();
		dives.addAll(dds.getAllDives());
		stats = dds.getStatsForDives();
		favoriteSpotId = dds.getFavoriteSpotId();
		favoriteMonth = dds.getFavoriteMonth();
		dds.close();		
	}

	/**
	 * Rebuilds every label from the current language handler, so it can be called again after a
	 * language change; with no handler nothing is written. When the profile is imperial, depths
	 * use the imperial conversion plus the imperial unit key; otherwise they go through the shared
	 * metric formatter. Times go through the days/hours/minutes formatter.
	 */
	public void reactToLanguageUpdate() {
		if(null != mLanguageHandler) {
			title.setText(mLanguageHandler.getStringForKey("stats_title"));
			if(Util.getProfileImperial(getActivity())) {
				avgDepth.setText(mLanguageHandler.getStringForKey("stats_avg_depth") + ": " + new Distance().initWithMetric(stats.getAvgDepth()).getImperial() + " " + mLanguageHandler.getStringForKey("depth_unit_imperial"));
				sumDepth.setText(mLanguageHandler.getStringForKey("stats_sum_depth") + ": " + new Distance().initWithMetric(stats.getSumDepth()).getImperial() + " " + mLanguageHandler.getStringForKey("depth_unit_imperial"));
				maxDepth.setText(mLanguageHandler.getStringForKey("stats_max_depth") + ": " + new Distance().initWithMetric(stats.getMaxDepth()).getImperial() + " " + mLanguageHandler.getStringForKey("depth_unit_imperial"));
			} else {
				avgDepth.setText(mLanguageHandler.getStringForKey("stats_avg_depth") + ": " + Util.getDistanceFormatted(mLanguageHandler, stats.getAvgDepth()));
				sumDepth.setText(mLanguageHandler.getStringForKey("stats_sum_depth") + ": " + Util.getDistanceFormatted(mLanguageHandler, stats.getSumDepth()));
				maxDepth.setText(mLanguageHandler.getStringForKey("stats_max_depth") + ": " + Util.getDistanceFormatted(mLanguageHandler, stats.getMaxDepth()));
			}			
			avgTime.setText(mLanguageHandler.getStringForKey("stats_avg_time") + ": " + Util.getDaysHoursMinutes(mLanguageHandler, stats.getAvgTime()));
			sumTime.setText(mLanguageHandler.getStringForKey("stats_sum_time") + ": " + Util.getDaysHoursMinutes(mLanguageHandler, stats.getSumTime()));

			if(null != favoriteSpot) {
				favSpot.setText(mLanguageHandler.getStringForKey("stats_fav_spot") + ": " + favoriteSpot.getName());				
			} else {
				favSpot.setVisibility(View.GONE);
			}
			// The month key is built from the number, so a favoriteMonth of 3 looks up "month_3".
			favMonth.setText(mLanguageHandler.getStringForKey("stats_fav_month") + ": " + mLanguageHandler.getStringForKey("month_" + favoriteMonth));
		}
	}

	private void getFavoriteSpot() {
		SpotDataSource sds = new SpotDataSource(getActivity());
		sds.open();
		favoriteSpot = sds.getSpotBySTId(favoriteSpotId);
		sds.close();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The check is on the parent fragment, not the activity, so the overlay must be added as a
		// child of a fragment that implements the listener.
		if(!(getParentFragment() instanceof OnDivesStatsOverlayFragmentInteractionListener)) {
			throw new RuntimeException(context.toString() + " must implement OnDivesStatsOverlayFragmentInteractionListener");
		}
		mListener = (OnDivesStatsOverlayFragmentInteractionListener) getParentFragment();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	public interface OnDivesStatsOverlayFragmentInteractionListener {
		public void onCloseOverlayClicked();
	}
}
