/*
 * Tests the schedule alarm: exactly one alarm is kept at the next appointment, and firing it
 * re-arms for the following one and notifies about the one that is due. Diary notifications open
 * DiaryActivity and consult notifications open DialogueActivity, each carrying the schedule entry
 * id. fireAt sets the clock, checks that the armed alarm has that time, fires it and settles.
 * nextAlarm asserts that exactly one alarm is scheduled. The second test covers re-arming after
 * boot, skipping a completed appointment, and the relaxation notification setting.
 */
package nl.uu.science.coaching.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;
import nl.uu.science.sleepcare.tool.diary.DiaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static nl.uu.science.coaching.schedule.PlanFixture.appointments;
import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static nl.uu.science.coaching.schedule.PlanFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmReceiverTest {

	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void alarmOfTheNextAppointmentReArmsPreparesTheConsultAndNotifies() {
		PlanFixture.startPlan(3, 12, 0);
		// CV_test is imported without a constraint so that the consult has a conversation to
		// prepare.
		PlanFixture.importConversation(null);
		ScheduleManager scheduleManager = new ScheduleManager(app);
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 14, 0);
		scheduleManager.addAppointment(new ScheduledActivity(0, "Evaluatie", day(3, 16, 0).getMillis(), 3,
				ActivityType.CONSULT, "CV_test", "", ScheduledActivityStatusType.PLANNED));
		// Settling stores the appointments before they are read back, so their ids are known.
		settle();
		ScheduledActivity diary = appointments(ActivityType._SLEEPDIARY).get(0);
		ScheduledActivity consult = appointments(ActivityType.CONSULT).get(0);
		// With the clock at day 3 noon, the earliest appointment is today's 14:00 diary.
		assertEquals(day(3, 14, 0).getMillis(), nextAlarm().triggerAtTime);

		fireAt(day(3, 14, 0));
		// re-armed for the consult, and the diary announced
		assertEquals(day(3, 16, 0).getMillis(), nextAlarm().triggerAtTime);
		Intent diaryTarget = assertNotification("Dagboek invullen", DiaryActivity.class);
		// The diary screen receives the id of the due entry and a flag showing it was opened from
		// the notification.
		assertEquals(diary.getId(), diaryTarget.getLongExtra("nl.uu.science.sleepcare.schedule_entry_id", 0));
		assertTrue(diaryTarget.getBooleanExtra("nl.uu.science.sleepcare.started_from_notification", false));

		fireAt(day(3, 16, 0));
		// After the 16:00 consult, the next appointment is day 4's 14:00 diary.
		assertEquals(day(4, 14, 0).getMillis(), nextAlarm().triggerAtTime);
		ActualConversation prepared = new DialogueManager(app).getActiveConversation();
		assertEquals(1, prepared.getBackgroundId());
		// The prepared conversation is linked to the consult's schedule entry.
		assertEquals(consult.getId(), prepared.getScheduleEntryId());
		Intent consultTarget = assertNotification("Gesprek met coach", DialogueActivity.class);
		assertEquals(consult.getId(), consultTarget.getLongExtra("nl.uu.science.sleepcare.schedule_entry_id", 0));
	}

	@Test
	public void bootReArmsAndAPerformedAppointmentOrOneWhoseSettingIsOffIsNotAnnounced() {
		PlanFixture.startPlan(3, 8, 0);
		ScheduleManager scheduleManager = new ScheduleManager(app);
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 10, 0);
		scheduleManager.generateScheduleAppointments(ActivityType._RELAXATION, 20, 0);

		// a reboot loses the alarm; the boot receiver arms it again
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(nextAlarm().operation);
		assertEquals(0, alarms.getScheduledAlarms().size());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		// The boot receiver re-arms the alarm at 10:00 on day 3, the earliest appointment still
		// ahead.
		assertEquals(day(3, 10, 0).getMillis(), nextAlarm().triggerAtTime);

		// today's diary was filled in before its time
		PlanFixture.setClock(day(3, 9, 0));
		// The diary is marked complete at 09:00, before its 10:00 time.
		scheduleManager.markScheduleEntryComplete(ActivityType._SLEEPDIARY);
		settle();
		fireAt(day(3, 10, 0));
		assertEquals(day(3, 20, 0).getMillis(), nextAlarm().triggerAtTime);
		// The completed diary is skipped, yet the alarm still moves on to the 20:00 relaxation
		// appointment.
		assertNull(notifications.getNotification(R.string.notification));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("setting_notification_relaxation", false).commit();
		// With setting_notification_relaxation off, the relaxation alarm only re-arms and posts
		// nothing.
		fireAt(day(3, 20, 0));
		assertEquals(day(4, 10, 0).getMillis(), nextAlarm().triggerAtTime);
		assertNull(notifications.getNotification(R.string.notification));

		fireAt(day(4, 10, 0));
		// Day 4's diary is still announced, so the completion applied only to day 3's entry.
		assertNotification("Dagboek invullen", DiaryActivity.class);
	}

	/** Fires the armed alarm with the clock at its time, the way the AlarmManager would. */
	private void fireAt(org.joda.time.DateTime time) {
		PlanFixture.setClock(time);
		ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
		// fireAt fails if the armed alarm is set for any time other than the one the test expects.
		assertEquals(time.getMillis(), alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		settle();
	}

	private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		return scheduled.get(0);
	}

	/** The one schedule notification shows the text and opens the screen; returns its intent. */
	private Intent assertNotification(String text, Class<?> screen) {
		// Every schedule notification uses the id R.string.notification, so a newer one replaces
		// an older one under the same id.
		Notification notification = notifications.getNotification(R.string.notification);
		assertEquals(app.getString(R.string.notification), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), target.getComponent().getClassName());
		return target;
	}
}
