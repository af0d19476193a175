package nl.uu.science.coaching;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeHelperTest {

	@Test
	public void durationIsWholeHoursAndTheQuarterInMinutes() {
		assertEquals("2:15", TimeHelper.formatTimeDuration(2.25f));
		assertEquals("7:45", TimeHelper.formatTimeDuration(7.75f));
	}
}
