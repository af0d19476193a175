/*
 * Checks how ScheduleManager lays out a daily series of appointments for one activity type. Each
 * series is read back through PlanFixture.appointments and each entry is compared with
 * PlanFixture.day for its day number. The assertions take today as day 3 at noon and the last plan
 * day as 49, so a series that starts today holds 47 appointments and one that starts tomorrow
 * holds 46. A second generateScheduleAppointments call for the same type must move the existing
 * rows and keep their ids, not add a second series.
 */
package nl.uu.science.coaching.schedule;

import java.util.List;

import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static nl.uu.science.coaching.schedule.PlanFixture.appointments;
import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void seriesRunsFromTodayOrTomorrowToTheEndOfThePlanAndASecondCallMovesIt() {
		PlanFixture.startPlan(3, 12, 0);
		ScheduleManager scheduleManager = new ScheduleManager(RuntimeEnvironment.getApplication());

		// 14:00 is still ahead today, 09:00 has passed
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 14, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._RELAXATION, 9, 0);
		List<ScheduledActivity> diary = appointments(ActivityType._SLEEPDIARY);
		// 14:00 lies after noon, so the diary starts today and runs over days 3 to 49, 47
		// appointments in all.
		assertSeries(diary, 3, 49, 14, 0);
		assertEquals(ScheduledActivityStatusType.PLANNED, diary.get(0).getStatus());
		assertEquals("", diary.get(0).getTitle());
		// 09:00 has already passed on day 3, so relaxation starts on day 4 and holds 46
		// appointments.
		assertSeries(appointments(ActivityType._RELAXATION), 4, 49, 9, 0);

		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 10, 30);
		List<ScheduledActivity> moved = appointments(ActivityType._SLEEPDIARY);
		assertSeries(moved, 3, 49, 10, 30);
		// The same ids in the same order show that the second call rescheduled the existing rows
		// instead of replacing them.
		for (int i = 0; i < diary.size(); i++) {
			assertEquals(diary.get(i).getId(), moved.get(i).getId());
		}
	}

	@Test
	public void intoBedSeriesRunsToNight49AndKeepsItsNightsWhenMovedAcrossFourOClock() {
		PlanFixture.startPlan(3, 12, 0);
		ScheduleManager scheduleManager = new ScheduleManager(RuntimeEnvironment.getApplication());

		// after midnight: the night of day d ends on the date of day d + 1
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 0, 45);
		// At 00:45 the night of day 3 ends on day 4's date, which is still ahead of noon, so day 3
		// stays in the series.
		assertNights(0, 45);

		// Moving back to 23:00 puts each night on its own day's date again, with the same day
		// numbers 3 to 49.
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 23, 0);
		assertSeries(appointments(ActivityType.INTO_BED), 3, 49, 23, 0);

		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 1, 0);
		assertNights(1, 0);

		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 23, 30);
		assertSeries(appointments(ActivityType.INTO_BED), 3, 49, 23, 30);
	}

	/** Nights 3 to 49 of an into-bed series after midnight, each on the next day's date. */
	private static void assertNights(int hour, int minute) {
		List<ScheduledActivity> night = appointments(ActivityType.INTO_BED);
		// 47 is the count of nights 3 to 49 inclusive.
		assertEquals(47, night.size());
		for (int i = 0; i < night.size(); i++) {
			assertEquals(3 + i, night.get(i).getDayNumber());
			assertEquals(day(4 + i, hour, minute).getMillis(), night.get(i).getScheduledTime());
		}
	}

	/** One appointment a day from the first to the last day number, at the given time. */
	private static void assertSeries(List<ScheduledActivity> series, int first, int last, int hour, int minute) {
		// The count is checked before the times, so a series starting on day 4 with last 49 must
		// hold exactly 46 entries.
		assertEquals(last - first + 1, series.size());
		for (int i = 0; i < series.size(); i++) {
			assertEquals(first + i, series.get(i).getDayNumber());
			assertEquals(day(first + i, hour, minute).getMillis(), series.get(i).getScheduledTime());
		}
	}
}
