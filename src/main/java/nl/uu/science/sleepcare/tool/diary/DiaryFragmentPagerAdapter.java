package nl.uu.science.sleepcare.tool.diary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * This class implements the diary structure. Using the results of
 * {@link #getItem(int)} objects from arbitrary classes can be placed in the
 * diary structure.
 */
public class DiaryFragmentPagerAdapter extends FragmentPagerAdapter {

	public DiaryFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		DiaryFragment fragment;

		// Positions must match the tab order in DiaryActivity. An index outside 0..3 returns null.
		switch (index) {
		case 0:
			fragment = new ActualRestTimeFragment();
			break;
		case 1:
			fragment = new ActualRiseTimeFragment();
			break;
		case 2:
			fragment = new AwakeningsFragment();
			break;
		case 3:
			fragment = new SleepQualityFragment();
			break;
		default:
			fragment = null;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must equal the number of cases in getItem and the number of tabs.
		return 4;
	}

}
