package nl.uu.science.sleepcare.tool.diary.overview;

import android.os.Bundle;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.PagesActivity;

/**
 * Shows the three diary graphs as swipeable tabs: sleep and awake times, sleep efficiency and sleep
 * quality.
 */
public class DiaryOverviewActivity extends PagesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPages(R.string.diary_overview_title, new DiaryOverviewFragmentPagerAdapter(getSupportFragmentManager()),
				new String[] { "Slaap", "Efficiëntie", "Kwaliteit" });
	}
}
