package nl.uu.science.sleepcare.tool.sleephygiene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Adapter manages which fragment is at which position in a ViewPager
 */
public class SleepHygieneFragmentPagerAdapter extends FragmentPagerAdapter {

	public SleepHygieneFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * This method will be invoked when a page is requested to create
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		// Called only for positions the FragmentManager has no fragment for yet. Positions other
		// than 0 to 2 return null.
		switch (position) {
	        case 0:
	        case 1:
	        case 2:
	            fragment = new SleepHygieneFragment();
	            Bundle bundle = new Bundle();
              	bundle.putInt(SleepHygieneFragment.TAB_NUMBER, position);
              	fragment.setArguments(bundle);
	            break;
	       default:
        }
        return fragment;
	}

	@Override
	public int getCount() {
		// getCount keeps the ViewPager within positions 0 to 2, so this must equal the tabs
		// handled in getItem and in SleepHygieneFragment.
		return 3;
	}

}
