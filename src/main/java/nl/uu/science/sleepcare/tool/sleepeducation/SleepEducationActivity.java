package nl.uu.science.sleepcare.tool.sleepeducation;

import android.os.Bundle;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.PagesActivity;

/**
 * Shows the eight sleep education pages as swipeable tabs.
 */
public class SleepEducationActivity extends PagesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPages(R.string.sleep_education_title, new SleepEducationFragmentPagerAdapter(getSupportFragmentManager()),
				new String[] { "Feiten", "Slaapcyclus", "Hoeveel slaap", "Leeftijd", "Dieren",
						"Slaapstoornissen", "Oorzaken", "Medicijnen" });
	}
}
