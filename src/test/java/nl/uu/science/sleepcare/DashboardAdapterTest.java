/*
 * Builds a plan of four generated series plus one consult, completes the diary at noon on day 3
 * and opens MainActivity to check its dashboard list. Each of the five rows is checked for its
 * time, text, status colour, whether it is enabled and whether its arrow shows. The rows must come
 * in time order even though the appointments were added in another order. Tapping the three
 * enabled rows must start the diary, exercise and dialogue screens for a result, each with its
 * type's request code and the id of today's appointment as an extra.
 */
package nl.uu.science.sleepcare;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;
import nl.uu.science.sleepcare.tool.diary.DiaryActivity;
import nl.uu.science.sleepcare.tool.exercise.ExerciseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static nl.uu.science.coaching.schedule.PlanFixture.appointments;
import static nl.uu.science.coaching.schedule.PlanFixture.colour;
import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static nl.uu.science.coaching.schedule.PlanFixture.statusColour;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardAdapterTest {

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void homeScreenShowsTodaysAppointmentsInTimeOrderAndATapPerformsOne() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("external_id", "123456").commit();
		// At 06:00 on day 3 every chosen time is still ahead, so each series starts today and
		// appointments(...).get(0) below is the day-3 entry.
		PlanFixture.startPlan(3, 6, 0);
		ScheduleManager scheduleManager = new ScheduleManager(app);
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 23, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._RELAXATION, 10, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 9, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._RISETIME, 7, 0);
		// A single consult on day 3 at 16:00 gives the dashboard one row per type, five in all.
		scheduleManager.addAppointment(new ScheduledActivity(0, "Evaluatie", day(3, 16, 0).getMillis(), 3,
				ActivityType.CONSULT, "CV_test", "", ScheduledActivityStatusType.PLANNED));
		// at noon the diary is done, the relaxation is overdue
		PlanFixture.setClock(day(3, 12, 0));
		// Only the diary is marked complete, so the 10:00 relaxation is left open past noon, and
		// the orange colour checks that.
		scheduleManager.markScheduleEntryComplete(ActivityType._SLEEPDIARY);
		PlanFixture.settle();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.dashboard_list);
		// The list fills asynchronously, so the test waits until today's five rows are laid out
		// before reading them.
		PlanFixture.settleUntil(() -> list.getChildCount() == 5);

		String[] times = { "07:00", "09:00", "10:00", "16:00", "23:00" };
		String[] texts = { "Uit bed", "Dagboek invullen", "Ontspanningsoefening", "Evaluatie", "Naar bed" };
		// Gray marks rise, consult and bed, green the completed diary, and orange the missed
		// relaxation.
		int[] colours = { R.color.status_gray, R.color.status_green, R.color.status_orange, R.color.status_gray, R.color.status_gray };
		for (int i = 0; i < 5; i++) {
			View row = list.getChildAt(i);
			TextView time = (TextView) row.findViewById(R.id.dashboard_appointment_time);
			assertEquals(times[i], time.getText().toString());
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.dashboard_appointment_activity)).getText().toString());
			// The row text serves as the failure message, so a failed check names its row.
			assertEquals(texts[i], colour(colours[i]), statusColour(time));
			// rise and bed rows only show the time
			boolean performable = i > 0 && i < 4;
			assertEquals(texts[i], performable, row.isEnabled());
			assertEquals(texts[i], performable ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.dashboard_arrow).getVisibility());
		}

		Class<?>[] screens = { DiaryActivity.class, ExerciseActivity.class, DialogueActivity.class };
		ActivityType[] types = { ActivityType._SLEEPDIARY, ActivityType._RELAXATION, ActivityType.CONSULT };
		for (int i = 0; i < 3; i++) {
			// Rows 1 to 3 are the enabled ones, and each getNextStartedActivityForResult call
			// takes one started intent, so every pass sees only the screen its own tap opened.
			list.getChildAt(i + 1).performClick();
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(types[i].getRequestCode(), started.requestCode);
			ScheduledActivity today = appointments(types[i]).get(0);
			assertEquals(3, today.getDayNumber());
			// The extra must carry the id of that type's day-3 appointment.
			assertEquals(today.getId(), started.intent.getLongExtra("nl.uu.science.sleepcare.schedule_entry_id", 0));
		}
	}
}
