/*
 * Creates a planned schedule entry from dialogue parameters, or moves an existing one to the same
 * slot. execute reads the parameters and maps the type to an ActivityType. It builds the target
 * time as today plus offsetDayCount at the given hour and minute. It then asks getAppointment for
 * the newest planned entry with the same technique, type and activity from today on.
 * ScheduleManager either reschedules that entry or adds a new one.
 */
package nl.uu.science.sleepcare.schedule.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class AddAppointmentAction extends AbstractAction {
	private static final String TAG = AddAppointmentAction.class.getSimpleName();

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		// get parameters
		String title = getParameter(AppointmentParameter.title.name());
		String type = getParameter(AppointmentParameter.type.name());
		String activity = getParameter(AppointmentParameter.activity.name());
		// A value equal to INTEGER_DEFAULT counts as not set. Technique is not checked.
		Integer offsetDayCount = getAsInteger(AppointmentParameter.offsetDayCount.name());
		LocalTime time = getAsLocalTime(AppointmentParameter.time.name());
		String technique = getParameter(AppointmentParameter.technique.name());

		// if all parameters are there, proceed to create this appointment
		if (title != null && type != null && activity != null
				&& offsetDayCount != null && !offsetDayCount.equals(CoModelConstants.INTEGER_DEFAULT) && time != null) {
			ActivityType activityType = null;

			// A type ending in SLEEP_RESTRICTION maps to INTO_BED and one ending in CONSULT maps
			// to CONSULT, so prefixed names are accepted; any other type must exactly match an
			// ActivityType constant name.
			if (type.endsWith("SLEEP_RESTRICTION")) {
				activityType = ActivityType.INTO_BED;
			} else if (type.endsWith("CONSULT")) {
				activityType = ActivityType.CONSULT;
			} else {
				activityType = ActivityType.valueOf(type);

			}
			if (activityType != null) {
				// Seconds and milliseconds are zeroed: for example, offsetDayCount 2 and time
				// 22:30 give the day after tomorrow at 22:30:00.000.
				DateTime appointmentDate = TimeHelper.getNow().plusDays(offsetDayCount)
						.withTime(time.getHourOfDay(), time.getMinuteOfHour(), 0, 0);
				if (appointmentDate != null) {
					// look up a planned appointment for the same technique, type and activity
					ScheduledActivity scheduled = getAppointment(technique, activityType.name(), activity);
					DateTime scheduledDate = null;
					if (scheduled != null) {
						// The stored time is cut to the minute in the same way, so the check below
						// compares only date, hour and minute.
						scheduledDate = new DateTime(scheduled.getScheduledTime()).withSecondOfMinute(0).withMillisOfSecond(0);
					}

					Context context = SleepcareCoach.getAppContext();

					// if it is the same slot, reschedule the existing entry instead of adding a new one
					if (appointmentDate.isEqual(scheduledDate)) {
						ScheduleManager mgr = new ScheduleManager(context);
						mgr.rescheduleAppointment(scheduled, appointmentDate);
						Log.v(TAG, "addAppointment() reschedule appointment for technique = " + technique + "; type= " + activityType);
					} else {

						Log.v(TAG, "addAppointment offsetDayCount:" + offsetDayCount + "; type=" + type);

						Log.i(TAG, "addAppointment details: title=" + title + ", type=" + type +", activity=" + activity + ", time=" + time
								+ ", appointmentDate: " + appointmentDate);

						long scheduledTime = appointmentDate.getMillis();

						ScheduleManager mgr = new ScheduleManager(context);

						// The day number is worked out from the appointment time, not from now, so
						// an offset of several days files the entry under its own day; the id
						// passed is 0.
						ScheduledActivity newActivity = new ScheduledActivity(0, title, scheduledTime, TimeHelper.getDayNumberFor(scheduledTime),
								activityType, activity, technique, ScheduledActivityStatusType.PLANNED);
						mgr.addAppointment(newActivity);
					}
				}
			} else {
				Log.e(TAG, "addAppointment() receives invalid activity type");
			}
		}
	}

	/**
	 * Returns the most recently recorded PLANNED entry that matches technique, activity type and
	 * activity with a day number of today or later, or null when nothing matches or the query
	 * returns no cursor.
	 */
	private ScheduledActivity getAppointment(String technique, String activityType, String activity) {
		ScheduledActivity result = null;

		int now_dayNumber = TimeHelper.getDayNumberForNow();
		String where = "status = '" + ScheduledActivityStatusType.PLANNED
				+ "' AND technique = ?"
				+ " AND activity_type = ?"
				+ " AND activity = ?"
				+ " AND day_number >= " + now_dayNumber;
		// String.valueOf turns a null technique into the text "null", so no bound argument is ever
		// null.
		String[] whereArgs = new String[] { String.valueOf(technique), String.valueOf(activityType), String.valueOf(activity) };

		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();

		// execute query
		Cursor cursor = cr.query(Coaching.Schedule.CONTENT_URI, null, where, whereArgs, "record_timestamp DESC");

		// obtain value if any
		if (cursor != null) {
			// Only the first row is read: a fresh cursor sits before the first row, so moveToNext
			// lands on it when the result is not empty.
			if (cursor.isBeforeFirst() && cursor.moveToNext()) {
				result = Factory.createScheduleEntry(cursor);
			}
			cursor.close();
		}

		return result;
	}
}
