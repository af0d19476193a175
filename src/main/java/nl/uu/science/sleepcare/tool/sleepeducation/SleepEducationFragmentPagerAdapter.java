package nl.uu.science.sleepcare.tool.sleepeducation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies the eight sleep education pages. Position i becomes a SleepEducationFragment for tab i.
 */
public class SleepEducationFragmentPagerAdapter extends FragmentPagerAdapter {

	public SleepEducationFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * This method will be invoked when a page is requested to create
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		// FragmentPagerAdapter calls this only for positions whose fragment the FragmentManager
		// does not already hold. Positions outside 0 to 7 return null.
		switch (position) {
			case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fragment = new SleepEducationFragment();
                Bundle bundle = new Bundle();
              	bundle.putInt(SleepEducationFragment.TAB_NUMBER, position);
              	fragment.setArguments(bundle);
                break;
           default:
        }
        return fragment;
	}

	/**
	 * Returns the number of items present in the ViewPager
	 */
	@Override
	public int getCount() {
		// Must equal the number of cases here and in SleepEducationFragment.onActivityCreated.
		return 8;
	}

}
