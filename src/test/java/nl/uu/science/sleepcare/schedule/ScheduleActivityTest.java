/*
 * Robolectric tests of the week schedule screen: its seven week tabs and pages, the rows each day
 * shows, opening a diary from today's row, the "today" and ready buttons, opening by the
 * dialogue's LaunchToolAction, recreation, the colour of a bed row, and AddAppointmentAction
 * without a time. startPlanWithSeries registers a user, lays diary and bed series over the plan
 * and fixes the clock at noon on a given day, and weekList gets the list of one pager page. Each
 * test sets the PlanFixture clock itself, and it is released after every test.
 */
package nl.uu.science.sleepcare.schedule;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.dialogue.actions.LaunchToolAction;
import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.MainActivity;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.schedule.actions.AddAppointmentAction;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.DiaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static nl.uu.science.coaching.schedule.PlanFixture.appointments;
import static nl.uu.science.coaching.schedule.PlanFixture.colour;
import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static nl.uu.science.coaching.schedule.PlanFixture.statusColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void weekTabsShowTheDaysAppointmentsTodayIsTappableAndReadyCloses() {
		// Today is day 10, which falls in week 2, days 8 to 14.
		MainActivity home = startPlanWithSeries(10);
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The drawer item's intent is taken off first, so the next started activity is the one
		// from the schedule button.
		drawer.performItemClick(null, 7, 7);
		assertEquals(ScheduleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.main_button_schedule).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, opened).setup().get();
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.schedule_view_pager);
		assertEquals(7, schedule.getSupportActionBar().getTabCount());
		// Page 1 is week 2, the week that holds today.
		assertEquals(1, pager.getCurrentItem());

		// week 2 (days 8-14), today (day 10, a Wednesday) expanded
		final ExpandableListView week = weekList(schedule, 1);
		// Group 2 is day 10 (days 8, 9, 10); today's group opens by itself and shows two rows,
		// diary and bed.
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getGroupCount() == 7
				&& week.isGroupExpanded(2) && week.getExpandableListAdapter().getChildrenCount(2) == 2);
		assertEquals("wo 12 juni", ((TextView) week.getExpandableListAdapter()
				.getGroupView(2, true, null, week).findViewById(R.id.schedule_day_title)).getText().toString());
		View diaryRow = week.getExpandableListAdapter().getChildView(2, 0, false, null, week);
		View bedRow = week.getExpandableListAdapter().getChildView(2, 1, true, null, week);
		// The status field of today's planned diary shows its time, 14:00.
		assertEquals("14:00", ((TextView) diaryRow.findViewById(R.id.schedule_appointment_status)).getText().toString());
		assertEquals("Naar bed", ((TextView) bedRow.findViewById(R.id.schedule_appointment_activity)).getText().toString());
		// a bed row has nothing to perform
		assertFalse(bedRow.isEnabled());
		assertTrue(diaryRow.isEnabled());
		diaryRow.performClick();
		ShadowActivity.IntentForResult performed = shadowOf(schedule).getNextStartedActivityForResult();
		assertEquals(DiaryActivity.class.getName(), performed.intent.getComponent().getClassName());
		// Index 9 is day 10, and the diary screen gets that appointment's id as a long extra.
		ScheduledActivity today = appointments(ActivityType._SLEEPDIARY).get(9);
		assertEquals(10, today.getDayNumber());
		assertEquals(today.getId(), performed.intent.getLongExtra("nl.uu.science.sleepcare.schedule_entry_id", 0));

		// another week, then "today" goes back to this week
		schedule.getSupportActionBar().setSelectedNavigationItem(5);
		assertEquals(5, pager.getCurrentItem());
		schedule.findViewById(R.id.schedule_button_today).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, schedule.getSupportActionBar().getSelectedNavigationIndex());

		schedule.findViewById(R.id.schedule_button_ready).performClick();
		assertTrue(schedule.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
	}

	@Test
	public void openedByTheDialoguesToolActionWithAValueItShowsTheWeekOfTheLatestConsult() {
		// Today is day 3, in week 1, while the consult added below is on day 14 at 16:00.
		MainActivity home = startPlanWithSeries(3);
		new ScheduleManager(home).addAppointment(new ScheduledActivity(0, "Evaluatie", day(14, 16, 0).getMillis(), 14,
				ActivityType.CONSULT, "CV_test", "", ScheduledActivityStatusType.PLANNED));
		PlanFixture.settle();
		LaunchToolAction tool = new LaunchToolAction();
		tool.addParameter("target", "schedule");
		tool.addParameter("next", "CV_test#next");
		tool.addParameter("value", "consult");
		tool.execute(1, 1, 1);
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		// The tool action starts the schedule for a result with request code 8.
		assertEquals(8, opened.requestCode);

		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, opened.intent).setup().get();
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.schedule_view_pager);
		// day 14 is the last day of week 2
		assertEquals(1, pager.getCurrentItem());
		final ExpandableListView week = weekList(schedule, 1);
		// Only the consult's day, group 6, opens; the other six groups stay closed.
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getGroupCount() == 7 && week.isGroupExpanded(6));
		for (int group = 0; group < 6; group++) {
			assertFalse(week.isGroupExpanded(group));
		}
	}

	@Test
	public void aScheduleTheSystemRecreatesShowsEachWeekOnItsOwnPage() {
		startPlanWithSeries(10);
		ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
		// recreate tears the activity down and builds it again; page 1 must still show week 2,
		// with day 10 as group 2.
		controller.recreate();
		final ExpandableListView week = weekList(controller.get(), 1);
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getGroupCount() == 7);
		assertEquals("wo 12 juni", ((TextView) week.getExpandableListAdapter()
				.getGroupView(2, true, null, week).findViewById(R.id.schedule_day_title)).getText().toString());
	}

	/** Bed at 23:50 agreed, and on day 8 the diary's 00:10: twenty minutes late, which is green. */
	@Test
	public void aBedtimeKeptJustAfterMidnightIsGreen() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("external_id", "123456").commit();
		PlanFixture.startPlan(1, 6, 0);
		// A bed series at 23:50 and a coach commitment for timeToBed at 23:50 on day 1, with the
		// value in seconds.
		new ScheduleManager(app).generateScheduleAppointments(ActivityType.INTO_BED, 23, 50);
		ContentValues commitment = new ContentValues();
		commitment.put("timezone_offset", 0);
		commitment.put("day_number", 1);
		commitment.put("actor", "COACH");
		commitment.put("name", "timeToBed");
		commitment.put("value", String.valueOf(day(1, 23, 50).getMillis() / 1000));
		commitment.put("agreement", 2);
		app.getContentResolver().insert(Coaching.NegotiationStep.CONTENT_URI, commitment);
		ContentValues night = new ContentValues();
		// Night row 9 is rested at 00:10 on day 9, which is twenty minutes after the 23:50 bedtime
		// of day 8.
		night.put("rest_timestamp", day(9, 0, 10).getMillis() / 1000);
		night.put("rise_timestamp", day(9, 7, 0).getMillis() / 1000);
		night.put("complete", true);
		app.getContentResolver().update(Sleepcare.Diary.Nights.CONTENT_URI, night, "_id = 9", null);
		// At noon on day 10, page 1 is week 2, so group 0 is day 8, whose only row is bed.
		PlanFixture.setClock(day(10, 12, 0));
		final ExpandableListView week = weekList(Robolectric.buildActivity(ScheduleActivity.class).setup().get(), 1);
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getGroupCount() == 7);
		week.expandGroup(0);
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getChildrenCount(0) == 1);
		View bedRow = week.getExpandableListAdapter().getChildView(0, 0, true, null, week);
		assertEquals(colour(R.color.status_green), statusColour(bedRow.findViewById(R.id.schedule_appointment_status)));
	}

	@Test
	public void anAppointmentTheDialogueGivesNoTimeIsNotAdded() {
		PlanFixture.startPlan(3, 12, 0);
		AddAppointmentAction add = new AddAppointmentAction();
		add.addParameter("title", "Evaluatie");
		add.addParameter("type", "_CONSULT");
		add.addParameter("activity", "CV_test");
		add.addParameter("offsetDayCount", "7");
		// The action has a title, type, activity and day offset but no time parameter, so no
		// consult appointment is stored.
		add.execute(1, 1, 1);
		PlanFixture.settle();
		assertEquals(0, appointments(ActivityType.CONSULT).size());
	}

	/** Registered user, plan on the given day at noon, diary and bed series filling the whole plan. */
	private static MainActivity startPlanWithSeries(int dayNumber) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("external_id", "123456").commit();
		PlanFixture.startPlan(1, 6, 0);
		ScheduleManager scheduleManager = new ScheduleManager(app);
		// Diary at 14:00 and bed at 23:00 each day; the clock is set before MainActivity is built,
		// so it opens on the given day.
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 14, 0);
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 23, 0);
		PlanFixture.setClock(day(dayNumber, 12, 0));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The list of a week page. */
	private static ExpandableListView weekList(ScheduleActivity schedule, int page) {
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.schedule_view_pager);
		// instantiateItem returns the page's fragment, whose view has to exist before the list can
		// be found in it.
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
		return (ExpandableListView) fragment.getView().findViewById(R.id.schedule_expandable);
	}
}
