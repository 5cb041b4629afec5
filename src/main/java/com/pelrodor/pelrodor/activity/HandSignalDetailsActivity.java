/*
 * Loads every signal from the database once and hands the list to a paging adapter. It then opens
 * the pager at the position passed in the launching intent, or at the first page when the intent
 * carries none.
 */
package com.pelrodor.pelrodor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.adapter.HandSignalDetailsAdapter;
import com.pelrodor.pelrodor.db.SignalDataSource;
import com.pelrodor.pelrodor.model.Signal;

import java.util.ArrayList;

/**
 * Pages through the hand signals, starting at the one tapped in the grid.
 */
public class HandSignalDetailsActivity extends FragmentActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * The launcher puts the tapped grid position under this key.
     */
    public static final String INTENT_EXTRA_POSITION_KEY = "com.pelrodor.pelrodor.activity.HandSignalDetailsActivity#INTENT_EXTRA_POSITION_KEY";

    private ViewPager mViewPager;
    private HandSignalDetailsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_signal_details);

        SignalDataSource sds = new SignalDataSource(this);
        sds.open();
        ArrayList<Signal> signals = sds.getAll();
        // The database is closed as soon as the list is read, so it is not held open while the
        // pager is shown.
        sds.close();

        mViewPager = (ViewPager) findViewById(R.id.hand_signal_details_pager);
        mAdapter = new HandSignalDetailsAdapter(getSupportFragmentManager(), signals);
        mViewPager.setAdapter(mAdapter);

        int position = getIntent().getIntExtra(INTENT_EXTRA_POSITION_KEY, 0);
        Log.d(TAG, "onCreate position " + position + " of " + signals.size());
        // This must follow setAdapter, because a ViewPager ignores setCurrentItem while it has no
        // adapter. A position past the end is clamped to the last page.
        mViewPager.setCurrentItem(position);
    }

}
