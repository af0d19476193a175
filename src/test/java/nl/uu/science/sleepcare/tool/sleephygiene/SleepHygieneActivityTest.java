/*
 * Checks the sleep hygiene screen through InfoPages.check with three counts, 5, 7 and 12, matched
 * by position to three string resources.
 */
package nl.uu.science.sleepcare.tool.sleephygiene;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.InfoPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepHygieneActivityTest {

	@Test
	public void showsFoodBedroomAndBehaviourPages() {
		InfoPages.check(SleepHygieneActivity.class, new int[] { 5, 7, 12 },
				new int[] { R.string.sh_food_cafeine, R.string.sh_bedroom_sleep_work, R.string.sh_behavior_bedtimes1 });
	}
}
