/*
 * Robolectric tests of the screen that moves an appointment, opened from the modify button of a
 * row in ScheduleActivity's first week. startScheduleOnDay5 builds rise, diary, relaxation and bed
 * series from day 1 through ScheduleManager, fixes the PlanFixture clock at noon on day 5, opens
 * the schedule and stores it and its week list in the two fields, which openFromModifyButton then
 * depends on. pick and refused set the TimePicker and use the toast count to tell an accepted time
 * from a refused one, and ready sets the all-of-type box and confirms. The clock is released after
 * every test.
 */
package nl.uu.science.sleepcare.schedule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TimePicker;

import java.util.List;

import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static nl.uu.science.coaching.schedule.PlanFixture.appointments;
import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RescheduleAppointmentActivityTest {

	/**
	 * Both fields are set by startScheduleOnDay5 and stay null until it runs, so
	 * openFromModifyButton must come after it.
	 */
	private ScheduleActivity schedule;
	private ExpandableListView week;

	/**
	 * Runs after every test, so a clock fixed by setClock does not carry over into the next test.
	 */
	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void readyMovesThisAppointmentOrAllOfItsTypeAndCancelLeavesIt() {
		startScheduleOnDay5();

		// tomorrow's relaxation (day 6, group 5, third row) to 21:00
		RescheduleAppointmentActivity reschedule = openFromModifyButton(5, 2);
		// The title is the type's description followed by " verzetten", so a change to either side
		// breaks this check.
		assertEquals(ActivityType._RELAXATION.getDescription() + " verzetten", reschedule.getTitle().toString());
		pick(reschedule, 21, 0);
		ready(reschedule, false);
		// The list is in day order, so day n sits at index n - 1: index 5 is day 6, the group 5
		// row tapped above.
		List<ScheduledActivity> relaxation = appointments(ActivityType._RELAXATION);
		assertEquals(day(6, 21, 0).getMillis(), relaxation.get(5).getScheduledTime());
		assertEquals(6, relaxation.get(5).getDayNumber());
		// Day 7 keeps its 15:00, which shows that an unticked box moves only the one appointment.
		assertEquals(day(7, 15, 0).getMillis(), relaxation.get(6).getScheduledTime());

		// the day after, with the box ticked: every relaxation from today on
		reschedule = openFromModifyButton(6, 2);
		pick(reschedule, 18, 30);
		ready(reschedule, true);
		relaxation = appointments(ActivityType._RELAXATION);
		// Day 4 (index 3) lies before today, day 5, and keeps 15:00, while days 5 to 49 all move
		// to 18:30 even though the row tapped was day 7 (group 6).
		assertEquals(day(4, 15, 0).getMillis(), relaxation.get(3).getScheduledTime());
		for (int dayNumber = 5; dayNumber <= 49; dayNumber++) {
			assertEquals(day(dayNumber, 18, 30).getMillis(), relaxation.get(dayNumber - 1).getScheduledTime());
		}

		// cancel leaves today's relaxation where it is
		reschedule = openFromModifyButton(4, 2);
		pick(reschedule, 20, 0);
		reschedule.findViewById(R.id.schedule_appointment_button_cancel).performClick();
		assertTrue(reschedule.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reschedule).getResultCode());
		// settle lets pending work run before checking; day 5 still has the 18:30 set in the step
		// before.
		PlanFixture.settle();
		assertEquals(day(5, 18, 30).getMillis(), appointments(ActivityType._RELAXATION).get(4).getScheduledTime());
	}

	@Test
	public void pickerRefusesTimesBeforeRiseTimeOrNowAfterBedtimeAndADiaryAfterNoon() {
		startScheduleOnDay5();

		// tomorrow's relaxation: from rise time (07:00) up to bedtime (23:00)
		RescheduleAppointmentActivity reschedule = openFromModifyButton(5, 2);
		// The picker starts at 15:00; hour 6 lies before rise time and hour 23 at bedtime, and
		// each time the picker goes back to 15:00.
		refused(reschedule, 6, 15, 0);
		refused(reschedule, 23, 15, 0);
		pick(reschedule, 7, 0);
		// The last minute before bedtime is still accepted, so the limit is on the time as a
		// whole, not on the hour alone.
		pick(reschedule, 22, 59);
		reschedule.finish();

		// today's relaxation (15:00): not before now (12:00)
		reschedule = openFromModifyButton(4, 2);
		refused(reschedule, 11, 15, 0);
		pick(reschedule, 12, 0);
		reschedule.finish();

		// tomorrow's diary (09:00): before noon
		reschedule = openFromModifyButton(5, 1);
		// The diary starts at 09:00, so a refused hour 12 puts the picker back at 09:00.
		refused(reschedule, 12, 9, 0);
		pick(reschedule, 11, 0);
		reschedule.finish();

		// today's relaxation (22:45) after bedtime (22:30): every time is refused
		ScheduleManager scheduleManager = new ScheduleManager(RuntimeEnvironment.getApplication());
		scheduleManager.generateScheduleAppointments(ActivityType._RELAXATION, 22, 45);
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 22, 30);
		PlanFixture.setClock(day(5, 22, 35));
		// Opened straight from an intent for day 5's relaxation (index 4), without going through
		// the week list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RescheduleAppointmentActivity.class)
				.putExtra("nl.uu.science.sleepcare.schedule_entry_id", (int) appointments(ActivityType._RELAXATION).get(4).getId());
		reschedule = Robolectric.buildActivity(RescheduleAppointmentActivity.class, intent).setup().get();
		TimePicker picker = (TimePicker) reschedule.findViewById(R.id.schedule_appointment_timepicker);
		int toasts = ShadowToast.shownToastCount();
		picker.setCurrentHour(21);
		// At least one toast, not exactly one, and the picker shows hour 22 rather than the 21
		// asked for.
		assertTrue(ShadowToast.shownToastCount() > toasts);
		assertEquals("Niet toegestaan", ShadowToast.getTextOfLatestToast());
		assertEquals(22, (int) picker.getCurrentHour());
	}

	/** Rise, diary, relaxation and bed series from day 1; the schedule open on day 5 at noon. */
	private void startScheduleOnDay5() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("external_id", "123456").commit();
		PlanFixture.startPlan(1, 6, 0);
		ScheduleManager scheduleManager = new ScheduleManager(app);
		scheduleManager.generateScheduleAppointments(ActivityType._RISETIME, 7, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 9, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._RELAXATION, 15, 0);
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 23, 0);
		PlanFixture.setClock(day(5, 12, 0));
		schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.schedule_view_pager);
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
		week = (ExpandableListView) fragment.getView().findViewById(R.id.schedule_expandable);
		// The list adapter needs time to fill, so this waits until all seven day groups of the
		// week are there.
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getGroupCount() == 7);
	}

	/** Taps the modify button of a row in week 1 and opens the screen it asks for. */
	private RescheduleAppointmentActivity openFromModifyButton(final int group, int child) {
		// Each day has four rows in series order: rise time, diary, relaxation and bed, so child 1
		// is the diary and child 2 the relaxation.
		week.expandGroup(group);
		PlanFixture.settleUntil(() -> week.getExpandableListAdapter().getChildrenCount(group) == 4);
		View row = week.getExpandableListAdapter().getChildView(group, child, false, null, week);
		View modify = row.findViewById(R.id.schedule_button_modify);
		// The modify button has to be visible, otherwise the click below would prove nothing.
		assertEquals(View.VISIBLE, modify.getVisibility());
		modify.performClick();
		ShadowActivity.IntentForResult started = shadowOf(schedule).getNextStartedActivityForResult();
		// The schedule starts the reschedule screen for a result with request code 1.
		assertEquals(1, started.requestCode);
		return Robolectric.buildActivity(RescheduleAppointmentActivity.class, started.intent).setup().get();
	}

	private static void pick(RescheduleAppointmentActivity reschedule, int hour, int minute) {
		TimePicker picker = (TimePicker) reschedule.findViewById(R.id.schedule_appointment_timepicker);
		// An unchanged toast count means the time was accepted; the picker must then show exactly
		// the hour and minute given.
		int toasts = ShadowToast.shownToastCount();
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(hour, (int) picker.getCurrentHour());
		assertEquals(minute, (int) picker.getCurrentMinute());
	}

	/** Picking the hour is refused and the picker returns to the accepted time. */
	private static void refused(RescheduleAppointmentActivity reschedule, int hour, int acceptedHour, int acceptedMinute) {
		TimePicker picker = (TimePicker) reschedule.findViewById(R.id.schedule_appointment_timepicker);
		int toasts = ShadowToast.shownToastCount();
		picker.setCurrentHour(hour);
		// A refusal shows exactly one toast, with the refusal text.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Niet toegestaan", ShadowToast.getTextOfLatestToast());
		assertEquals(acceptedHour, (int) picker.getCurrentHour());
		assertEquals(acceptedMinute, (int) picker.getCurrentMinute());
	}

	private static void ready(RescheduleAppointmentActivity reschedule, boolean allOfType) {
		((CheckBox) reschedule.findViewById(R.id.reschedule_all_of_type)).setChecked(allOfType);
		reschedule.findViewById(R.id.schedule_appointment_button_ready).performClick();
		assertTrue(reschedule.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reschedule).getResultCode());
		// The activity has finished with RESULT_OK; settle lets the update reach the stored
		// appointments before the caller reads them.
		PlanFixture.settle();
	}
}
