package nl.uu.science.sleepcare.tool.sleephygiene;

import android.os.Bundle;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.PagesActivity;

/**
 * Shows the three sleep hygiene pages as swipeable tabs.
 */
public class SleepHygieneActivity extends PagesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPages(R.string.sleep_hygiene_title, new SleepHygieneFragmentPagerAdapter(getSupportFragmentManager()),
				new String[] { "Voeding", "Slaapkamer", "Gedrag" });
	}
}
