/*
 * Drives the diary screen the way a user fills in last night, with the clock fixed at noon on
 * coaching day ten and a diary appointment planned for that day. Each test starts from
 * openDiaryOnDayTen, moves the ViewPager between the bedtime, rise time, awakenings grid and
 * quality pages, then reads back what landed in the content provider through DiaryFixture.value
 * and the awakenings helper. Checks that depend on stored data or loaded pages wait through
 * settleUntil instead of asserting at once. PlanFixture.releaseClock runs after each test.
 */
package nl.uu.science.sleepcare.tool.diary;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Factory;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.datamodel.Awakening;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.seconds;
import static nl.uu.science.coaching.schedule.PlanFixture.settleUntil;
import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

	private static final Uri NIGHTS = Sleepcare.Diary.Nights.CONTENT_URI;

	private DateTime today;
	private ActivityController<DiaryActivity> controller;
	private DiaryActivity activity;
	private ViewPager pager;

	/**
	 * coldStart(10) returns day one at 10:00, so adding nine days makes today day ten at 10:00
	 * while the clock stays at noon; expected timestamps are built from today with withTime, so
	 * its own hour never matters.
	 */
	@Before
	public void openDiaryOnDayTen() {
		// last night has id 10; today's diary appointment is on the schedule
		today = DiaryFixture.coldStart(10).plusDays(9);
		// The 10 here matches the day_number = 10 the tests query; the Ready test expects this
		// PLANNED row to become ACTUAL, the cleared-night test expects it to stay PLANNED.
		new ScheduleManager(RuntimeEnvironment.getApplication()).addAppointment(new ScheduledActivity(0, "",
				today.withTime(9, 0, 0, 0).getMillis(), 10, ActivityType._SLEEPDIARY, "", "",
				ScheduledActivityStatusType.PLANNED));
		// Waits until the appointment row can be read, so the diary never opens before its
		// appointment exists.
		settleUntil(() -> value(Coaching.Schedule.CONTENT_URI, "status", "day_number = 10") != null);

		// a finger works the pages, so no view holds focus
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// setup() takes the activity through create, start and resume, so its first page and
		// loaders start here.
		controller = Robolectric.buildActivity(DiaryActivity.class).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.diary_view_pager);
		// the bedtime page opens with the default 22:30
		settleUntil(() -> DiaryActivity.restTimestamp != 0);
		assertEquals(22, (int) restPicker().getCurrentHour());
	}

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void nightEnteredOnTheFourPagesIsStoredAndCompletedByReady() {
		setTime(restPicker(), 23, 15);

		pager.setCurrentItem(1);
		// Once the rise page is shown the bedtime is expected stored: 23:15 on the evening before
		// today, in Unix seconds.
		settleUntil(() -> DiaryActivity.riseTimestamp != 0);
		assertEquals(String.valueOf(seconds(today.minusDays(1).withTime(23, 15, 0, 0))),
				value(NIGHTS, "rest_timestamp", "_id = 10"));
		setTime(risePicker(), 7, 0);

		// the grid has a row per hour from 23:00, in quarters: 0 is 23:00, 31 is 06:45
		pager.setCurrentItem(2);
		TableLayout grid = (TableLayout) activity.findViewById(R.id.diary_entry_awakenings_table);
		// Clicking before page 2's loaders finish could hit buttons that do not yet reflect the
		// stored night.
		settleUntil(() -> grid.getChildCount() > 0 && !page(2).getLoaderManager().hasRunningLoaders());
		assertEquals(9 * 3, grid.getChildCount());
		// Quarter ids count from the grid's first hour, four per hour: 31 is 7 hours and 3
		// quarters after 23:00, so 06:45. Quarter 0, 23:00 to 23:15, lies before the 23:15 bedtime
		// and is expected disabled.
		assertFalse(grid.findViewById(0).isEnabled());
		// awake 23:15-23:45, awake 02:00, out of bed 02:15, awake from 06:45
		int[] clicks = { 1, 2, 12, 13, 13, 31 };
		// Single clicks on 1, 2, 12 and 31 mark them awake; quarter 13 is clicked twice, which the
		// stored result reads as out of bed. Quarters 1 and 2 join into one 30-minute awakening at
		// 23:15.
		for (int quarter : clicks) {
			grid.findViewById(quarter).performClick();
		}

		pager.setCurrentItem(3);
		Spinner quality = (Spinner) activity.findViewById(R.id.diary_entry_sleep_quality_spinner);
		// The quality page opens at 7, shown as item "7"; selecting position 7 then stores 8, so
		// positions sit one below values.
		settleUntil(() -> DiaryActivity.sleepQuality == 7);
		assertEquals("7", quality.getSelectedItem());
		quality.setSelection(7);
		((EditText) activity.findViewById(R.id.diary_entry_sleep_quality_comments)).setText("Buren maakten lawaai");

		activity.findViewById(R.id.diary_button_ready).performClick();
		assertTrue(activity.isFinishing());
		// the result is set when finish() hands it over
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The activity is torn down before waiting for the appointment to turn ACTUAL and before
		// the stored night is read.
		controller.pause().stop().destroy();
		settleUntil(() -> "ACTUAL".equals(value(Coaching.Schedule.CONTENT_URI, "status", "day_number = 10")));

		assertEquals(String.valueOf(seconds(today.withTime(7, 0, 0, 0))), value(NIGHTS, "rise_timestamp", "_id = 10"));
		assertEquals("8", value(NIGHTS, "sleep_quality", "_id = 10"));
		assertEquals("Buren maakten lawaai", value(NIGHTS, "comments", "_id = 10"));
		assertEquals("1", value(NIGHTS, "complete", "_id = 10"));
		assertEquals("SLEEP_DIARY_FILLED", value(Coaching.CoProcess.DaytimeEvents.CONTENT_URI, "event_type", "day_number = 10"));
		// The first awakening is typed sleep_onset, the one reaching the rise time
		// terminal_wakefulness, the others regular.
		assertEquals("23:15 sleep_onset 30, 02:00 regular 15, 02:15 regular 15 uit bed, 06:45 terminal_wakefulness 15",
				awakenings(10));

		// the night's figures: 465 minutes in bed, 75 of them awake
		String[] views = { "time_in_bed", "time_awake", "sleep_time", "sleep_efficiency", "sleep_onset_latency",
				"wake_after_sleep_onset", "terminal_wakefulness" };
		String[] columns = { "time_in_bed_minutes", "total_awake_minutes", "sleep_time_minutes", "sleep_efficiency",
				"awake_minutes", "awake_minutes", "awake_minutes" };
		// 23:15 to 07:00 is 465 minutes; awake 30 + 15 + 15 + 15 = 75; sleep 465 − 75 = 390;
		// efficiency 390 / 465 × 100 = 83.87; latency 30 is the sleep_onset awakening, wake after
		// onset 30 the two regular ones, terminal 15 the last.
		String[] figures = { "465", "75", "390", "83.87", "30", "30", "15" };
		for (int i = 0; i < views.length; i++) {
			assertEquals(views[i], figures[i], value(Uri.parse("content://nl.uu.science.sleepcare.provider/" + views[i]),
					columns[i], "night_id = 10"));
		}

		// the next day's night starts empty: without its quality page it is not complete
		DateTimeUtils.setCurrentMillisFixed(today.plusDays(1).getMillis());
		// A fresh diary on the next day shows night 11's pages; the rise page is visited, the
		// quality page is not, so Ready is refused.
		controller = Robolectric.buildActivity(DiaryActivity.class).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.diary_view_pager);
		settleUntil(() -> DiaryActivity.restTimestamp != 0);
		pager.setCurrentItem(1);
		settleUntil(() -> DiaryActivity.riseTimestamp != 0);
		activity.findViewById(R.id.diary_button_ready).performClick();
		assertEquals("Heb je alle gegevens wel ingevuld?", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void readyKeepsAnIncompleteOrSwappedNightOpen() {
		// the rise time is not known before its page was shown
		activity.findViewById(R.id.diary_button_ready).performClick();
		// Ready before the rise page was ever shown is refused with a toast and the screen stays
		// open.
		assertEquals("Heb je alle gegevens wel ingevuld?", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// rise at 06:00, bed at 08:00 the same morning
		pager.setCurrentItem(1);
		settleUntil(() -> DiaryActivity.riseTimestamp != 0);
		setTime(risePicker(), 6, 0);
		pager.setCurrentItem(0);
		// Back on the bedtime page the picker still shows its default 22, which is why the wait
		// checks that hour before the time is set.
		settleUntil(() -> restPicker().getCurrentHour() == 22);
		setTime(restPicker(), 8, 0);
		pager.setCurrentItem(3);
		settleUntil(() -> DiaryActivity.sleepQuality == 7);
		activity.findViewById(R.id.diary_button_ready).performClick();
		// Bed at 08:00 after rising at 06:00 is refused as swapped times, even though every page
		// was seen.
		assertEquals("Heb je de bedtijden misschien verwisseld?", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// leaving clears the night and records nothing
		controller.pause();
		// Pausing resets the night's row: times 0, quality −1, complete 0.
		settleUntil(() -> "0".equals(value(NIGHTS, "rest_timestamp", "_id = 10")));
		assertEquals("0", value(NIGHTS, "rest_timestamp", "_id = 10"));
		assertEquals("0", value(NIGHTS, "rise_timestamp", "_id = 10"));
		assertEquals("-1", value(NIGHTS, "sleep_quality", "_id = 10"));
		assertEquals("0", value(NIGHTS, "complete", "_id = 10"));
		// With no selection this proves no daytime event row exists at all.
		assertNull(value(Coaching.CoProcess.DaytimeEvents.CONTENT_URI, "event_type", null));
		assertEquals("PLANNED", value(Coaching.Schedule.CONTENT_URI, "status", "day_number = 10"));

		// back on the diary, the pages the user saw before follow the cleared night
		controller.resume();
		// After resume, both pickers follow the cleared night back to their defaults of 22 and 7.
		settleUntil(() -> restPicker().getCurrentHour() == 22 && risePicker().getCurrentHour() == 7);
	}

	@Test
	public void gridWithoutBedTimesKeepsTheStoredAwakenings() {
		// the night was left incomplete: its bed times cleared, its awakening kept
		DiaryFixture.enterAwakening(10, "regular", today.withTime(2, 0, 0, 0), 30, false);
		// Opening the grid with cleared bed times only shows a toast; moving on to the quality
		// page must leave the stored 02:00 awakening as it was.
		pager.setCurrentItem(2);
		settleUntil(() -> "Vul eerst je bedtijden in".equals(ShadowToast.getTextOfLatestToast()));
		pager.setCurrentItem(3);
		settleUntil(() -> DiaryActivity.sleepQuality == 7);
		assertEquals("02:00 regular 30", awakenings(10));
	}

	@Test
	public void gridFollowsAnEarlierRiseTime() {
		// the grid was left awake from 05:00 until rising at 07:00
		DiaryFixture.enterNight(10, today.minusDays(1).withTime(22, 30, 0, 0), today.withTime(7, 0, 0, 0), 6, "");
		// A terminal wakefulness from 05:00 for 120 minutes, so it lasts until the stored 07:00
		// rise time.
		DiaryFixture.enterAwakening(10, "terminal_wakefulness", today.withTime(5, 0, 0, 0), 120, false);
		pager.setCurrentItem(1);
		settleUntil(() -> DiaryActivity.riseTimestamp != 0);
		// Rising at 05:30 instead of 07:00 shortens the night the grid shows.
		setTime(risePicker(), 5, 30);

		// up at 05:30: eight rows from 22:00, awake in the two quarters from 05:00 (28 and 29)
		pager.setCurrentItem(2);
		TableLayout grid = (TableLayout) activity.findViewById(R.id.diary_entry_awakenings_table);
		// Bed at 22:30 and up at 05:30 give eight hour rows from 22:00; 05:00 is seven hours in,
		// so quarter 28 is 7 × 4, 29 is 05:15, and 30, 05:30, is expected asleep.
		settleUntil(() -> grid.getChildCount() == 8 * 3
				&& ((TriStateToggleButton) grid.findViewById(28)).getState() == State.AWAKE);
		assertEquals(State.AWAKE, ((TriStateToggleButton) grid.findViewById(29)).getState());
		assertEquals(State.ASLEEP, ((TriStateToggleButton) grid.findViewById(30)).getState());
	}

	@Test
	public void leavingADiaryWithoutItsNightStoresNothing() {
		// day 50 is past the coaching period, so no night row matches last night
		DateTimeUtils.setCurrentMillisFixed(today.plusDays(40).getMillis());
		// Day 50 has no matching night, so going through the whole lifecycle must not insert a row
		// for it.
		Robolectric.buildActivity(DiaryActivity.class).setup().pause().stop().destroy();
		assertNull(value(NIGHTS, "_id", "_id = 50"));
	}

	private Fragment page(int position) {
		// This is the tag a FragmentPagerAdapter gives its page fragments: the pager's view id,
		// then the position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.diary_view_pager + ":"
				+ position);
	}

	/** The night's current awakenings in time order. */
	private static String awakenings(int nightId) {
		// Only rows with current = 1 count, ordered by start time, so the result reads as the
		// night the grid last stored.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Sleepcare.Diary.Awakenings.CONTENT_URI, null, "night_id = " + nightId + " AND current = 1", null,
				"awakening_timestamp");
		StringBuilder awakenings = new StringBuilder();
		while (cursor.moveToNext()) {
			Awakening awakening = Factory.createAwakening(cursor);
			// Each entry reads "HH:mm type minutes", with " uit bed" added when out of bed, joined
			// by commas.
			awakenings.append(awakenings.length() > 0 ? ", " : "")
					.append(new DateTime(awakening.getTimestamp()).toString("HH:mm")).append(' ')
					.append(awakening.getType()).append(' ').append(awakening.getDurationMinutes())
					.append(awakening.getOutOfBed() ? " uit bed" : "");
		}
		cursor.close();
		return awakenings.toString();
	}

	private TimePicker restPicker() {
		return (TimePicker) activity.findViewById(R.id.diary_entry_rest_time_timepicker);
	}

	private TimePicker risePicker() {
		return (TimePicker) activity.findViewById(R.id.diary_entry_risetime_timepicker);
	}

	private static void setTime(TimePicker picker, int hour, int minute) {
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}
}
