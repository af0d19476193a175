/*
 * Checks the sleep education screen through InfoPages.check with two arrays of eight entries,
 * counts and string resources matched by position, so the first entry pairs 6 with se_shortFacts1.
 */
package nl.uu.science.sleepcare.tool.sleepeducation;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.InfoPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepEducationActivityTest {

	@Test
	public void showsEightEducationPages() {
		InfoPages.check(SleepEducationActivity.class, new int[] { 6, 8, 4, 4, 3, 7, 6, 8 },
				new int[] { R.string.se_shortFacts1, R.string.se_sleepCycleShort, R.string.se_sleepAmountShort,
						R.string.se_sleepAge, R.string.se_sleepAnimalsShort, R.string.se_sleepDisorders,
						R.string.se_causesShort, R.string.se_sleepmedication });
	}
}
