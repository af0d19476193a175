/*
 * Supplies a view pager with three graph pages, built fresh on each getItem call: sleep/awake at
 * index 0, sleep efficiency at 1 and sleep quality at 2.
 */
package nl.uu.science.sleepcare.tool.diary.overview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

/**
 * A FragmentPagerAdapter that returns a fragment corresponding to one of the
 * graphs.
 */
public class DiaryOverviewFragmentPagerAdapter extends FragmentPagerAdapter {
	
	private final static String TAG = "DiaryOverviewFragmentPagerAdapter";

	public DiaryOverviewFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Log.v(TAG, "Getting view on page " + index);
		// Any index outside 0 to 2 leaves this null, so the count below must match the number of
		// cases.
		GraphFragment fragment = null;
		switch (index) {
		case 0:
			fragment = new SleepAwakeGraphFragment();
			break;
		case 1:
			fragment = new SleepEfficiencyGraphFragment();
			break;
		case 2:
			fragment = new SleepQualityGraphFragment();
			break;
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
		return 3;
	}
}
