/*
 * Fills a four-page pager with SleepRestrictionFragment pages. getItem tells each page its
 * position through the TAB_NUMBER argument, and the fragment uses that number to choose which
 * tab's texts to list.
 */
package nl.uu.science.sleepcare.tool.sleeprestriction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SleepRestrictionFragmentPagerAdapter extends FragmentPagerAdapter{
	
	public SleepRestrictionFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		
		Fragment f;
		switch(index)
		{
		case 0:
			f = new SleepRestrictionFragment();
			Bundle args = new Bundle();
			args.putInt(SleepRestrictionFragment.TAB_NUMBER, index);
			f.setArguments(args);
			break;
		case 1:
			f = new SleepRestrictionFragment();
			Bundle args2 = new Bundle();
			args2.putInt(SleepRestrictionFragment.TAB_NUMBER, index);
			f.setArguments(args2);
			break;
		
		case 2:
			f = new SleepRestrictionFragment();
			Bundle args3 = new Bundle();
			args3.putInt(SleepRestrictionFragment.TAB_NUMBER, index);
			f.setArguments(args3);
			break;
			
		case 3:
			f = new SleepRestrictionFragment();
			Bundle args4 = new Bundle();
			args4.putInt(SleepRestrictionFragment.TAB_NUMBER, index);
			f.setArguments(args4);
			break;
		
		// Any index outside 0 to 3 gives null, so getItem may only be asked for positions below
		// getCount.
		default:
			f = null;
			break;
		}
		
		return f;
	}
	
	@Override
	public int getCount() {
		// This count must match the cases in getItem and the tab numbers the fragment handles, or
		// the pager would ask for a null page.
		return 4;
	}

}
