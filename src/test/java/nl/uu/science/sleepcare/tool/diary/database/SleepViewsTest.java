/*
 * Seeds two diary nights before each test, then reads the provider's per-night views, their weekly
 * forms and the coaching engine's averages, and checks each figure against numbers worked out from
 * the entered times. Every view is fetched by its name under the provider URI and read through
 * DiaryFixture.value with a night_id filter. The last test makes night 2's awakenings not current
 * and adds one replacement, so only rows still current feed the awake figures.
 */
package nl.uu.science.sleepcare.tool.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.coaching.Engine;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.DiaryFixture;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.enterAwakening;
import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.enterNight;
import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SleepViewsTest {

	private DateTime start;

	@Before
	public void enterTwoNights() {
		// today is day 10; night n runs from the evening of day n-1 to the morning of day n
		start = DiaryFixture.coldStart(10);
		// night 2: 23:00-07:15 in bed, 30 min before sleep, 15 + 30 min awake, the last 30 min awake
		enterNight(2, evening(2, 23, 0), morning(2, 7, 15), 6, "Koffie");
		// Minutes awake are summed per kind: sleep onset latency is this 30, wake after sleep
		// onset is the two regular rows, 15 + 30 = 45, and terminal wakefulness is 30, for 105 in
		// all.
		enterAwakening(2, "sleep_onset", evening(2, 23, 0), 30, false);
		enterAwakening(2, "regular", morning(2, 2, 0), 15, true);
		enterAwakening(2, "regular", morning(2, 4, 0), 30, false);
		enterAwakening(2, "terminal_wakefulness", morning(2, 6, 45), 30, false);
		// night 3: 22:30-06:30 in bed, one hour awake
		enterNight(3, evening(3, 22, 30), morning(3, 6, 30), 8, "");
		enterAwakening(3, "regular", morning(3, 1, 0), 60, false);
	}

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void viewsGiveTheFiguresOfEnteredNightsAndMarkTheOthers() {
		String[] views = { "time_in_bed", "time_awake", "sleep_time", "sleep_efficiency", "sleep_onset_latency",
				"wake_after_sleep_onset", "terminal_wakefulness" };
		String[] columns = { "time_in_bed_minutes", "total_awake_minutes", "sleep_time_minutes", "sleep_efficiency",
				"awake_minutes", "awake_minutes", "awake_minutes" };
		// Night 2: 23:00 to 07:15 is 495 minutes in bed, minus 105 awake leaves 390 asleep, and
		// 390 / 495 = 78.79 percent.
		String[] night2 = { "495", "105", "390", "78.79", "30", "45", "30" };
		// Night 3: 22:30 to 06:30 is 480 minutes, and one hour awake leaves 420, so 420 / 480 =
		// 87.5; with no sleep-onset or terminal rows, those two views give 0.
		String[] night3 = { "480", "60", "420", "87.5", "0", "60", "0" };
		for (int i = 0; i < views.length; i++) {
			Uri uri = Uri.parse("content://nl.uu.science.sleepcare.provider/" + views[i]);
			assertEquals(views[i], night2[i], value(uri, columns[i], "night_id = 2"));
			assertEquals(views[i], night3[i], value(uri, columns[i], "night_id = 3"));
			// a past night left empty, and a night still to come
			assertEquals(views[i], "-2", value(uri, columns[i], "night_id = 1"));
			// Night 40 lies after today, day 10; both markers come back as strings, just like the
			// figures.
			assertEquals(views[i], "-1", value(uri, columns[i], "night_id = 40"));
		}

		// the coach's image of the sleep, averaged over the nights so far
		assertTrue(Engine.evaluateExpression("coProcess.image.sleep.sleepEfficiency.all.avg == 83"));
		// Sleep time is averaged in hours: (390 + 420) / 2 = 405 minutes, which is 6.75.
		assertTrue(Engine.evaluateExpression("coProcess.image.sleep.sleepTime.all.avg == 6.75"));
		assertTrue(Engine.evaluateExpression("coProcess.image.sleep.timeInBed.all.avg == 8.25"));
		assertTrue(Engine.evaluateExpression("coProcess.image.sleep.totalTimeAwake.all.avg == 1.5"));
	}

	@Test
	public void weeklyViewsHaveOneAverageRowAndOneRowPerWeek() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Sleepcare.Diary.Sleep.SleepEfficiency.PerWeek.CONTENT_URI, null, null, null, null);
		try {
			// the average of each expected week first, then every night of each week
			assertEquals(1 + 7, cursor.getCount());
			cursor.moveToFirst();
			// Row 0 has 0 in its first column; its first slot, 83.145, is the mean of 78.79 and
			// 87.5, and its other six slots read -1.
			assertEquals(0, cursor.getInt(0));
			assertEquals("83.145,-1,-1,-1,-1,-1,-1", cursor.getString(1));
			cursor.moveToNext();
			assertEquals(1, cursor.getInt(0));
			// Week 1 holds nights 1 to 7 in slots 0 to 6; night 1 and nights 4 to 7 are past and
			// empty, so they read -2.
			assertEquals("-2,78.79,87.5,-2,-2,-2,-2", cursor.getString(1));
			// The third column joins the seven nights' comments with '#', so six separators
			// surround the one comment, which sits in night 2's slot.
			assertEquals("#Koffie#####", cursor.getString(2));
		} finally {
			cursor.close();
		}
		cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Sleepcare.Diary.Sleep.SleepQuality.PerWeek.CONTENT_URI, null, null, null, null);
		try {
			assertEquals(7, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(1, cursor.getInt(0));
			// Qualities 6 and 8 fill nights 2 and 3; unlike the efficiency view, the empty past
			// night 1 reads -1 here, not -2.
			assertEquals("-1,6,8,-1,-1,-1,-1", cursor.getString(1));
		} finally {
			cursor.close();
		}
	}

	@Test
	public void supersededAwakeningsDoNotCount() {
		// the grid is saved again: the earlier rows stay, marked not current
		ContentValues values = new ContentValues();
		values.put("current", 0);
		RuntimeEnvironment.getApplication().getContentResolver().update(Sleepcare.Diary.Awakenings.CONTENT_URI, values, "night_id = 2", null);
		enterAwakening(2, "sleep_onset", evening(2, 23, 0), 15, false);
		String[] views = { "time_awake", "sleep_onset_latency", "wake_after_sleep_onset", "terminal_wakefulness" };
		String[] columns = { "total_awake_minutes", "awake_minutes", "awake_minutes", "awake_minutes" };
		// Only the new 15-minute sleep-onset row counts: 15 awake and 15 latency, and 0 for kinds
		// that no longer have a current row, where they were 105, 30, 45 and 30.
		String[] night2 = { "15", "15", "0", "0" };
		for (int i = 0; i < views.length; i++) {
			Uri uri = Uri.parse("content://nl.uu.science.sleepcare.provider/" + views[i]);
			assertEquals(views[i], night2[i], value(uri, columns[i], "night_id = 2"));
		}
	}

	private DateTime evening(int night, int hour, int minute) {
		// The evening of night n is n - 2 days after start and its morning n - 1 days after, so
		// night 2 runs from start into the next day.
		return start.plusDays(night - 2).withTime(hour, minute, 0, 0);
	}

	private DateTime morning(int night, int hour, int minute) {
		return start.plusDays(night - 1).withTime(hour, minute, 0, 0);
	}
}
