/*
 * Pages through seven weeks of the schedule, each page being a new ScheduleFragment whose
 * WEEK_NUMBER argument is its 0-based page index.
 */
package nl.uu.science.sleepcare.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ScheduleFragmentPagerAdapter extends FragmentStatePagerAdapter {

	public ScheduleFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public Fragment getItem(int i) {
		// An index outside 0 to 6 returns null; getCount keeps the pager within that range.
		Fragment fragment = null;
		switch (i) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			fragment = new ScheduleFragment();
			Bundle args = new Bundle();
			args.putInt(ScheduleFragment.WEEK_NUMBER, i);
			fragment.setArguments(args);
		}
		
		return fragment;
	}

}
