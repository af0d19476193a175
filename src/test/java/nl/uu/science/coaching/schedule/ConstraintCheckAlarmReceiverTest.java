/*
 * Tests the daily constraint check: AlarmHelper.registerConstraintCheckReceiver arms a repeating
 * noon alarm, and firing it prepares the conversation linked to a violated constraint and posts a
 * notification. The constraint "1 == 2" is false on every check. Time comes from PlanFixture's
 * fixed Joda clock, alarms are fired through the shadow AlarmManager, and the loopers are settled
 * before anything is asserted. After each test the clock is released so the fixed time does not
 * carry into the next one.
 */
package nl.uu.science.coaching.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static nl.uu.science.coaching.schedule.PlanFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConstraintCheckAlarmReceiverTest {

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
	public void noonCheckPreparesTheConversationOfAViolatedConstraintThenRemindsWhileItIsActive() {
		// The clock is set to day 3 at 10:00, before noon, so the first check falls on day 3 at
		// 12:00.
		PlanFixture.startPlan(3, 10, 0);
		PlanFixture.importConversation("1 == 2");
		new AlarmHelper(app).registerConstraintCheckReceiver();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(day(3, 12, 0).getMillis(), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		PlanFixture.setClock(day(3, 12, 0));
		fire();
		ActualConversation prepared = new DialogueManager(app).getActiveConversation();
		// Background id 1 and the notification text both come from the content imported by
		// importConversation.
		assertEquals(1, prepared.getBackgroundId());
		assertNotification(1, "Tijd voor een gesprek");

		// the next noon the conversation is still open: a reminder, and no second conversation
		PlanFixture.setClock(day(4, 12, 0));
		// After firing, the next trigger of the repeating alarm has moved one day ahead.
		assertEquals(day(4, 12, 0).getMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
		fire();
		assertNotification(1, "Vergeet je coachgesprek niet af te maken!");
		assertEquals("CV_test", event("CONVERSATION_REMINDER"));
		// Only one dialogue row exists, so the reminder did not prepare a second conversation.
		assertEquals(1, count(Coaching.Dialogue.CONTENT_URI));
	}

	@Test
	public void noCheckWhileADayNumberIsSetAndNoReminderAfterThePlan() {
		PlanFixture.startPlan(3, 12, 0);
		PlanFixture.importConversation("1 == 2");
		new AlarmHelper(app).registerConstraintCheckReceiver();

		// While current_day_number is set, firing neither prepares a conversation nor posts a
		// notification.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("current_day_number", 3).commit();
		fire();
		assertEquals(0, count(Coaching.Dialogue.CONTENT_URI));
		assertEquals(0, notifications.size());

		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("current_day_number").commit();
		fire();
		assertEquals(1, count(Coaching.Dialogue.CONTENT_URI));

		// day 50: the conversation is still active, but the plan is over
		PlanFixture.setClock(day(50, 12, 0));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The earlier notification was cancelled just above, so a size of 0 shows that no reminder
		// was posted on day 50.
		fire();
		assertEquals(0, notifications.size());
	}

	/** Fires the daily alarm as the AlarmManager would. */
	private void fire() {
		// The clock is left as the test set it; settle lets the receiver's asynchronous provider
		// work finish before the assertions.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		settle();
	}

	private void assertNotification(int id, String text) {
		Notification notification = notifications.getNotification(id);
		// The notification text, and the activity its content intent opens, identify which
		// notification was posted.
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DialogueActivity.class.getName(), target.getComponent().getClassName());
	}

	/** The extra of the newest daytime event of the type. */
	private String event(String type) {
		// Rows are sorted by _id descending, so the first row is the newest; the method returns
		// null when there is none.
		Cursor cursor = app.getContentResolver().query(Coaching.CoProcess.DaytimeEvents.CONTENT_URI, null,
				"event_type = ?", new String[] { type }, "_id DESC");
		String extra = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("extra_info")) : null;
		cursor.close();
		return extra;
	}

	private int count(android.net.Uri uri) {
		Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
