/*
 * Adds planned relaxation and sleep-diary schedule entries for now and opens the settings screen.
 * It checks that every activity type has a checked switch, turns the relaxation one off and leaves
 * with Ready. Alarm broadcasts for both entries then show that only the sleep-diary entry raises a
 * notification, with its type's description as its text.
 */
package nl.uu.science.sleepcare.tool.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.ScheduleAlarmReceiver;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.PreferenceRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void switchedOffTypeGetsNoNotificationWhileOthersStillDo() {
		Context context = RuntimeEnvironment.getApplication();
		long relaxation = addEntry(ActivityType._RELAXATION);
		long diary = addEntry(ActivityType._SLEEPDIARY);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		// every type's switch is there and on
		for (ActivityType type : ActivityType.values()) {
			// Each type's switch is found under the key returned by getSetting, the same key that
			// is read from shared preferences below.
			assertTrue(type.name(), ((CheckBoxPreference) PreferenceRows.find(activity, type.getSetting())).isChecked());
		}
		PreferenceRows.tap(activity, ActivityType._RELAXATION.getSetting());
		// The default here is true, so the assertion passes only if false was actually written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ActivityType._RELAXATION.getSetting(), true));
		activity.findViewById(R.id.settings_button_ready).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Alarms are fired one at a time, so each count shows what that entry alone posted: none
		// for relaxation and one for the diary.
		alarm(relaxation);
		assertEquals(0, shadowOf(notifications).size());
		alarm(diary);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(ActivityType._SLEEPDIARY.getDescription(), shadowOf(shadowOf(notifications)
				.getAllNotifications().get(0)).getContentText());
	}

	private static void alarm(long entryId) {
		Context context = RuntimeEnvironment.getApplication();
		// Sends the broadcast straight to the receiver with the entry id, then idles the main
		// looper so the receiver runs before the caller counts notifications.
		context.sendBroadcast(new Intent(context, ScheduleAlarmReceiver.class).putExtra("schedule_entry_id", entryId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long addEntry(ActivityType type) {
		ContentValues values = new ContentValues();
		// The entry is scheduled for now in seconds, on today's day number, as PLANNED; the method
		// returns the id taken from the URI that insert gives back.
		values.put("scheduled_time", TimeHelper.getNow().getMillis() / 1000);
		values.put("timezone_offset", 0);
		values.put("day_number", TimeHelper.getDayNumberForNow());
		values.put("title", "");
		values.put("activity_type", type.name());
		values.put("activity", "");
		values.put("technique", "");
		values.put("status", ScheduledActivityStatusType.PLANNED.name());
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Coaching.Schedule.CONTENT_URI, values).getLastPathSegment());
	}
}
