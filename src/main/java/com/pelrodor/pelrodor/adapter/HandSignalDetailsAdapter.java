/*
 * Pages through hand signals, one HandSignalDetailsFragment per page, with the page count taken
 * from the current list. The list comes from the constructor or later from setHandSignals, and a
 * null list yields zero pages.
 */
package com.pelrodor.pelrodor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrodor.pelrodor.fragments.HandSignalDetailsFragment;
import com.pelrodor.pelrodor.model.Signal;

import java.util.List;

public class HandSignalDetailsAdapter extends FragmentPagerAdapter {
    private List<Signal> mHandSignals = null;

    public HandSignalDetailsAdapter(FragmentManager fm, List<Signal> handSignals) {
        super(fm);
		mHandSignals = handSignals;
    }

    public HandSignalDetailsAdapter(FragmentManager fm) {
        this(fm, null);
    }

    @Override
    public int getCount() {
		int count = 0;
		if (mHandSignals != null) {
			count = mHandSignals.size();
		}
        return count;
    }

    @Override
    public Fragment getItem(int position) {
		// Each page fragment receives only its position, not the Signal object itself.
		HandSignalDetailsFragment detailsFragment = new HandSignalDetailsFragment();
		detailsFragment.setPosition(position);
        return detailsFragment;
    }

    public void setHandSignals(List<Signal> handSignals) {
		mHandSignals = handSignals;
	}
}
