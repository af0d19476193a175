/*
 * Checks, under Robolectric's simulated Android runtime, that the sleep restriction activity's
 * info pages match four expected pages, each given by a number and a string resource handed to
 * InfoPages.check.
 */
package nl.uu.science.sleepcare.tool.sleeprestriction;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.InfoPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepRestrictionActivityTest {

	@Test
	public void showsFourRestrictionPages() {
		InfoPages.check(SleepRestrictionActivity.class, new int[] { 5, 2, 2, 4 },
				new int[] { R.string.sr_info1, R.string.sr_sleepPressure1, R.string.sr_SE1, R.string.sr_tips1 });
	}
}
