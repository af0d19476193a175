package nl.uu.science.sleepcare.tool.sleeprestriction;

import android.os.Bundle;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.PagesActivity;

/**
 * Shows the four sleep restriction pages as swipeable tabs.
 */
public class SleepRestrictionActivity extends PagesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPages(R.string.sleep_restriction_title, new SleepRestrictionFragmentPagerAdapter(getSupportFragmentManager()),
				new String[] { "Uitleg", "Slaapdruk", "Slaapefficiëntie", "Tips" });
	}
}
