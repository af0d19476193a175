package nl.uu.science.coaching.schedule;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.storage.DatabaseTable;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;

/**
 * Reads and writes schedule rows through the content provider. Every method that changes the
 * schedule asks AlarmHelper to re-check the next alarm, directly or in an async completion
 * callback, so the armed alarm follows the stored schedule.
 */
public class ScheduleManager  {
	private static final String TAG = "scheduleManager";
	
	/**
	 * We need the context to fetch resources from the current content provider.
	 */
	private Context context;

	/**
	 * This constructor saves the context, necessary for access to the ContentProvider.
	 * @param context the context in which to look for the schedule.
	 */
	public ScheduleManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Load and executes the activity associated with this schedule.
	 */
	public void performScheduledActivity(long scheduledActivityToPerform) {
		// Load the data for this entry (implicitly carrying the information of what type of activity this is as well)
		ScheduledActivity scheduledActivity = getSpecificEntry(scheduledActivityToPerform);

		// Grab the type of this activity
		ActivityType activityType = scheduledActivity.getActivityType();
		
		// Now, by looking at this activity type we can know what Activity class to invoke
		Intent scheduledActivityIntent = new Intent(context, activityType.getActivityClass());
		
		// Add the schedule entry id to the intent
		scheduledActivityIntent.putExtra("nl.uu.science.sleepcare.schedule_entry_id", scheduledActivityToPerform);
		
		// Finally, start the activity defined by this intent.  
		// Then we can use its request code to track when it finishes.
		Activity currentActivity = SleepcareCoach.getCurrentActivity();
		// Needs a current activity. The request code from the activity type lets the caller tell
		// which kind of scheduled activity returned. The launched activity reads the entry id
		// under the full "nl.uu.science.sleepcare.schedule_entry_id" key.
		currentActivity.startActivityForResult(scheduledActivityIntent, activityType.getRequestCode());
		// TODO Consider how this will work in a multi Fragment/Activity situation
	}

	/**
	 * This method fetches the next appointment on the user's schedule.
	 * 
	 * @return the first appointment if one exists, null otherwise
	 */
	public ScheduledActivity getNextAppointment() {
		ScheduledActivity nextAppointment = null;
		
		ContentResolver contentResolver = context.getContentResolver();
		DateTime now = TimeHelper.getNow();
		// If you want the schedule of the same day in the next round, change the comparison from > to >=
		String selection = "scheduled_time > " + DataConversion.JavaTime2SQLite(now.getMillis());
		// The strict ">" leaves out an entry due exactly now. Status isn't filtered, so completed
		// entries still count. Ascending order makes the first row the soonest. An empty result or
		// a null cursor yields null.
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, null, "scheduled_time ASC");
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					// Grab the first one, which will be the one with the 'closest' scheduledTime (however many days from now)
					nextAppointment = Factory.createScheduleEntry(cursor);
				}
			}
			// Release this cursor's resources!
			cursor.close();
		}
		
		return nextAppointment;
	}

	/**
	 * This method fetches the most recent same type of appointment 
	 * on the user's schedule by looking at when it was placed on the schedule 
	 * (rather than at when it was supposed to do so).
	 * 
	 * @return the most recently scheduled appointment for that activity,
	 * if one exists, null otherwise
	 */
	public ScheduledActivity getLatestAppointment(ActivityType activityType) {
		ScheduledActivity latestAppointment = null;
		
		ContentResolver contentResolver = context.getContentResolver();
		
		// Only PLANNED rows of this type are read. "record_timestamp DESC" puts the row inserted
		// last first, whatever its scheduled_time.
		String selection = "status = '" + ScheduledActivityStatusType.PLANNED + "' AND " + 
				"activity_type = '" + activityType.name() + "'";
		
		// Order so that the first record is the newest (most recently placed) one 
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, null, "record_timestamp DESC");
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					// Grab the top one, which will be the most recently scheduled one of its type
					latestAppointment = Factory.createScheduleEntry(cursor);
				}
			}
			// Release this cursor's resources!
			cursor.close();
		}
		
		return latestAppointment;
	}

	/**
	 * ScheduledActivity fetches an entry from the schedule by activity 
	 * @param conversationName the 'activity' field associated with this conversation, 
	 * e.g. "@c_clgp_romance_initiate.xml", "@c_sleepcare_amount.xml"
	 * @return A ScheduleActivity *or* null if nothing could be found.
	 * @note there *should only be one record*, but we are just binding to the visible part of the queried area of the schedule.
	 */
	public ScheduledActivity getSpecificEntry(String conversationName) {
		ScheduledActivity specificActivity = null;

		ContentResolver contentResolver = context.getContentResolver();
		String selection = "activity = ?";
		// The name is bound as an argument. String.valueOf on a null String gives "null", so a
		// null name matches only that literal text. With no sort order, several matches return
		// whichever row the provider lists first.
		String[] selectionArgs = { String.valueOf(conversationName) };
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, selectionArgs, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					specificActivity = Factory.createScheduleEntry(cursor);
				}
			}

			// Release this cursor's resources!
			cursor.close();
		}
		
		return specificActivity;
	}

	/**
	 * ScheduledActivity fetches an entry from the schedule by id 
	 * @param scheduleEntryId the schedule id of the specific entry
	 * @return A ScheduleActivity *or* null if nothing could be found.
	 * @note there *should only be one record*, but we are just binding to the visible part of the queried area of the schedule.
	 */
	public ScheduledActivity getSpecificEntry(long scheduleEntryId) {
		ScheduledActivity specificActivity = null;

		ContentResolver contentResolver = context.getContentResolver();
		String selection = "_id = " + Long.toString(scheduleEntryId); 
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					specificActivity = Factory.createScheduleEntry(cursor);
				}
			}

			// Release this cursor's resources!
			cursor.close();
		}
		
		return specificActivity;
	}
	
	/**
	 * This method adds a new appointment to the schedule asynchronously in a background thread.
	 * 
	 * @param scheduledActivity the scheduled activity to add 
	 */
	public void addAppointment(ScheduledActivity scheduledActivity) {
		// AsyncQueryHandler delivers callbacks on the thread that created it, which must have a
		// Looper. The alarm is re-checked only after the insert has finished, so the check sees
		// the new row.
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
			@SuppressWarnings("unused")
			@Override
			protected void onInsertComplete(int token, Object cookie, Uri uri) {
				// Once the new schedule entry has been added to the Content Provider, we want to update the Alarm
				AlarmHelper alarmHelper = new AlarmHelper(context);
				alarmHelper.checkAlarmForNextAppointment();
			}
		};

		// Fill out the creation timezone offset
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());

		// Add the new event to the events table (indirectly!)
		ContentValues values = new ContentValues();

		// This is the default zone's offset in milliseconds at the current moment, not at the
		// scheduled time. An entry that lies across a daylight-saving change therefore carries
		// today's offset.
		values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		values.put("scheduled_time", DataConversion.JavaTime2SQLite(scheduledActivity.getScheduledTime()));
		values.put("day_number", scheduledActivity.getDayNumber());
		values.put("title", scheduledActivity.getTitle());
		values.put("activity_type", scheduledActivity.getActivityType().name());
		values.put("activity", scheduledActivity.getActivity());
		values.put("technique", scheduledActivity.getTechnique());
		values.put("status", scheduledActivity.getStatus().name());

		// Token -1 and a null cookie are passed because the callback doesn't need to tell inserts
		// apart.
		queryHandler.startInsert(-1, null, Coaching.Schedule.CONTENT_URI, values);
	}

	/**
	 * Generate a new set of appointments on the schedule, each with the hour and minute specified.
	 * 
	 * @param activityType the type of activity that is to be put on the schedule
	 * @param selectedHour the hour indicating when this activity is to be scheduled
	 * @param selectedMinute the minute indicating when this activity is to be scheduled
	 */
	public void generateScheduleAppointments(ActivityType activityType, int selectedHour, int selectedMinute) {
		// First check whether there is already something on the schedule. If no, than generate some stuff
		// rescheduleAppointments(...) returns the number of records affected on the calendar.
		int numberOfRecordsChanged = rescheduleAppointments(activityType, selectedHour, selectedMinute);

		// Zero changed rows means nothing of this type exists from today on, so a fresh series is
		// built. Otherwise the existing rows have just been moved to the new time and no rows are
		// added.
		if (numberOfRecordsChanged == 0) {
			DateTime startOfCoaching = TimeHelper.getStartOfCoaching();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			// Grab the timezone offset
			long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
			
			// Given the starting date of the schedule, determine the day number to start filling it from.
			// We need to find out what is 'today' and then if our selected hour is already passed we start
			// from *tomorrow*, otherwise from *today*.
			int dayToStart;
			// Find day number corresponding to 'now'
			DateTime now = TimeHelper.getNow();
			dayToStart = TimeHelper.getDayNumberFor(now);
			// Construct a DateTime describing the 'activity time' for today.
			// If the DateTime for selectedHour/selectedMinute:00 has already passed
			// then start from tomorrow, otherwise from today.
			DateTime timeForToday = now.withTime(selectedHour, selectedMinute, 0, 0);
			// Example: at 21:30 with 20:00 selected, today's slot is past, so filling starts at
			// tomorrow's day number.
			if (timeForToday.isBefore(now)) {
				dayToStart += 1; // Start tomorrow. This doesn't check for day boundary-crossing 
				               // like if you set up an appointment now and go to bed at 2am.
			}
			
			// Construct schedule entries for the remaining days of the schedule
			int dayNumberAdjust = 0;
			// Bedtimes before 04:00 are stored under the previous day number. Example: hour 1 on
			// loop day 5 falls on start+4 days at 01:00 and is saved as day 4.
			if (activityType.equals(ActivityType.INTO_BED) && selectedHour < 4) {
				dayNumberAdjust = 1;	
			}
			// Fills up to day 49, the last day of the plan. Day 1 is the start date itself, hence
			// plusDays(dayNumber-1); shifted day numbers run one date further, to night 49. If
			// dayToStart is already past the last day, the batch is empty.
			for (int dayNumber = dayToStart; dayNumber <= Constants.NUMBER_OF_DAYS_TO_PLAN_AHEAD + dayNumberAdjust; dayNumber++) {

				// Calculate the DateTime for this activity
				DateTime scheduledTime = startOfCoaching.plusDays(dayNumber-1).withTime(selectedHour, selectedMinute, 0,0);
				// Assemble the ContentProviderOperation to insert it into the database
				operations.add(ContentProviderOperation.newInsert(Coaching.Schedule.CONTENT_URI)
						.withValue("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset))
						.withValue("scheduled_time", DataConversion.JavaTime2SQLite(scheduledTime.getMillis()))
						.withValue("day_number", dayNumber - dayNumberAdjust)
						.withValue("title", "")
						.withValue("activity_type", activityType.name())
						.withValue("activity", "")
						.withValue("technique", "")
						.withValue("status", ScheduledActivityStatusType.PLANNED.name())
						.build());
			}
			// Out of the loop!  Store this big set of changes to the database using the batch update! 
			runBatch(operations);
		}
		
		// Last, make sure the schedule is in sync!
		AlarmHelper alarmHelper = new AlarmHelper(context);
		// Runs whether new rows were added or not. rescheduleAppointments has already re-checked
		// once when its cursor was non-null.
		alarmHelper.checkAlarmForNextAppointment();
	}

	/**
	 * Change all appointments of the specified scheduledActivity type to have the time indicated.
	 * 
	 * @param type the type of activity for which all later scheduled times are to be changed
	 * @param hour the hour indicating when this activity is to be scheduled
	 * @param minute the minute indicating when this activity is to be scheduled
	 * @return the number of records affected
	 */
	public int rescheduleAppointments(ActivityType type, int hour, int minute) {
		int numberOfRecords = 0;

		ContentResolver contentResolver = context.getContentResolver();		
		
		int dayNumberForToday = TimeHelper.getDayNumberForNow();
		// Every status and every row from today's day number on is moved, including rows earlier
		// today.
		String selection = "activity_type = '" + type.name() + "' and day_number >= " + dayNumberForToday;
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, null, null);

		if (cursor != null) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			while (cursor.moveToNext()) {
				ScheduledActivity scheduledActivity = Factory.createScheduleEntry(cursor);

				// We need to preserve on each record the day of this schedule entry
				DateTime rescheduledTime = new DateTime(scheduledActivity.getScheduledTime())
						.withTime(hour, minute, 0, 0);
				

				// For INTO_BED, a new hour before 04:00 stores one day number less. Moving an
				// evening bedtime past midnight pushes it on one calendar date, and moving a
				// past-midnight bedtime to 04:00 or later pulls it back one. Example: 01:00 on
				// date D rescheduled to 23:00 becomes 23:00 on D-1, and back again 01:00 on D.
				int dayNumberAdjust = 0;
				if (type.equals(ActivityType.INTO_BED)) {
					if (hour < 4) {
						dayNumberAdjust = 1;
						if (new DateTime(scheduledActivity.getScheduledTime()).getHourOfDay() >= 4) {
							rescheduledTime = rescheduledTime.plusDays(1);
						}
					} else if (new DateTime(scheduledActivity.getScheduledTime()).getHourOfDay() < 4) {
						rescheduledTime = rescheduledTime.minusDays(1);
					}
					
				}

				// day number needs to be based on the rescheduled time
				int dayNumber = TimeHelper.getDayNumberFor(rescheduledTime);

				// Update to our new improved schedule
				operations.add(ContentProviderOperation.newUpdate(Coaching.Schedule.CONTENT_URI)
						.withSelection("_id = " + Long.toString(scheduledActivity.getId()), null)
						.withValue("scheduled_time", DataConversion.JavaTime2SQLite(rescheduledTime.getMillis()))
						.withValue("day_number", dayNumber - dayNumberAdjust)
						.build());
				
			}
			cursor.close();
			
			// Out of the loop! Now process this big batch of changes to the schedule!
			// runBatch returns the number of database records affected 
			numberOfRecords = runBatch(operations);

			// Make sure the schedule is in sync!
			AlarmHelper alarmHelper = new AlarmHelper(context);
			alarmHelper.checkAlarmForNextAppointment();
		}
		
		return numberOfRecords;
	}

	/**
	 * Change a specific appointment's scheduledTime.
	 * 
	 * @param scheduledActivity the activity the time of which we want to change
	 * @param rescheduledTime the time that we want this activity to move to
	 */
	public void rescheduleAppointment(ScheduledActivity scheduledActivity, DateTime rescheduledTime) {
		// The day number is recomputed from the new time with no INTO_BED adjustment.
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
			@SuppressWarnings("unused")
			@Override
			protected void onUpdateComplete(int token, Object cookie, int result) {
				
				// Once the schedule entry has been updated, we want to update the Alarm
				AlarmHelper alarmHelper = new AlarmHelper(context);
				alarmHelper.checkAlarmForNextAppointment();
			}
		};

		ContentValues values = new ContentValues();

		values.put("scheduled_time", DataConversion.JavaTime2SQLite(rescheduledTime.getMillis()));
		values.put("day_number", TimeHelper.getDayNumberFor(rescheduledTime));
		
		queryHandler.startUpdate(-1, null, Coaching.Schedule.CONTENT_URI, values, 
				"_id = " + Long.toString(scheduledActivity.getId()), null);
	}

	/**
	 * Delete an item from a user's schedule
	 * 
	 * @param title the title of the schedule entry to be removed
	 * @param activity the activity which needs to be unscheduled
	 */
	public void removeAppointment(String title, String activity) {
		ContentResolver contentResolver = context.getContentResolver();
		
		int dayNumberForToday = TimeHelper.getDayNumberForNow();
		String selection = "title = ? AND " + 
				"activity = ? AND " + 
				"day_number >= " + dayNumberForToday;
		String[] selectionArgs = { String.valueOf(title), String.valueOf(activity) };
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, selectionArgs, null);

		if (cursor != null) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			// Only the first match is deleted; further rows with the same title and activity
			// remain. When nothing matches, an empty batch still runs and the alarm is still
			// re-checked.
			if (cursor.moveToNext()) {
				ScheduledActivity scheduledActivity = Factory.createScheduleEntry(cursor);

				// Delete this entry from the schedule
				operations.add(ContentProviderOperation.newDelete(Coaching.Schedule.CONTENT_URI)
						.withSelection("_id = " + Long.toString(scheduledActivity.getId()), null)
						.build());
				
				Log.i(TAG, "removeAppointment() found!  title: " + title + ", activity: " + activity);
				
			} else {
				Log.i(TAG, "removeAppointment() not found! title: " + title + ", activity: " + activity);

			}
			
			cursor.close();
			
			// Now process this batch of changes to the schedule!
			runBatch(operations);

			// Make sure the schedule is in sync!
			AlarmHelper alarmHelper = new AlarmHelper(context);
			alarmHelper.checkAlarmForNextAppointment();
		}
	}
	
	/**
	 * Delete an item from a user's schedule. Overloaded method.
	 * 
	 * @param activityType the activity type of the schedule entries to be removed
	 * @param technique the technique which needs to be unscheduled
	 */
	public void removeAppointment(ActivityType activityType, String technique) {
		ContentResolver contentResolver = context.getContentResolver();
		
		int dayNumberForToday = TimeHelper.getDayNumberForNow();
		// Unlike the overload, this deletes every match from today's day number on.
		String selection = "activity_type = '" + activityType.name() + "' AND " + 
				"technique = ? AND " + 
				"day_number >= " + dayNumberForToday;
		String[] selectionArgs = { String.valueOf(technique) };
		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, selection, selectionArgs, null);

		if (cursor != null) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ScheduledActivity scheduledActivity = Factory.createScheduleEntry(cursor);
					
					// Delete this entry from the schedule
					operations.add(ContentProviderOperation.newDelete(Coaching.Schedule.CONTENT_URI)
							.withSelection("_id = " + Long.toString(scheduledActivity.getId()), null)
							.build());
				}
			}
			
			cursor.close();
			
			// Out of the loop! Now process this big batch of changes to the schedule!
			runBatch(operations);

			// Make sure the schedule is in sync!
			AlarmHelper alarmHelper = new AlarmHelper(context);
			alarmHelper.checkAlarmForNextAppointment();
		}
	}
	
	/**
	 * Completes the scheduleEntry that matches today's dayNumber and the activityType provided
	 * 
	 * @param activityType the type of activity for which we need to look up the appropriate entry
	 */
	public void markScheduleEntryComplete(ActivityType activityType) {
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
			@SuppressWarnings("unused")
			@Override
			protected void onUpdateComplete(int token, Object cookie, int result) {
				
				// Once the schedule entry has been updated, we want to update the Alarm
				AlarmHelper alarmHelper = new AlarmHelper(context);
				alarmHelper.checkAlarmForNextAppointment();
			}
		};
		
		int dayNumberForNow = TimeHelper.getDayNumberForNow();
		ContentValues values = new ContentValues();
		values.put("status", ScheduledActivityStatusType.ACTUAL.name());
		// Marks every row of this type that has today's day number, so duplicates are all
		// completed.
		String selection = "day_number = " + dayNumberForNow + " AND activity_type = '" + activityType.name() + "'";

		queryHandler.startUpdate(-1, null, Coaching.Schedule.CONTENT_URI, values, selection, null);
	}

	/**
	 * Completes the schedule entry matching the given scheduleEntryId
	 * 
	 * @param scheduleEntryId the id of the entry we want to mark complete
	 */
	public void markScheduleEntryComplete(long scheduleEntryId) {
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
			@SuppressWarnings("unused")
			@Override
			protected void onUpdateComplete(int token, Object cookie, int result) {
				
				// Once the schedule entry has been updated, we want to update the Alarm
				AlarmHelper alarmHelper = new AlarmHelper(context);
				alarmHelper.checkAlarmForNextAppointment();
			}
		};
		
		ContentValues values = new ContentValues();
		values.put("status", ScheduledActivityStatusType.ACTUAL.name());
		String selection = "_id = " + scheduleEntryId;

		queryHandler.startUpdate(-1, null, Coaching.Schedule.CONTENT_URI, values, selection, null);
	}

	/**
	 * Save a daytime event to the Coaching database, marking when an alert in the schedule was opened. 
	 *  
	 * @param daytimeEventType
	 */
	public void saveDaytimeEvent(DaytimeEventType daytimeEventType) {
		// "none" marks an event without extra information.
		saveDaytimeEventWithExtra(daytimeEventType, "none");
	}
	
	/**
	 * Save a daytime event to the Coaching database, marking when an alert in the schedule was opened. 
	 *  
	 * @param daytimeEventType
	 */
	public void saveDaytimeEventWithExtra(DaytimeEventType daytimeEventType, String extra) {
		DateTime now = TimeHelper.getNow();
		long timezoneOffset = TimeZone.getDefault().getOffset(now.getMillis());

		ContentValues values = new ContentValues();
		values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		values.put("day_number", TimeHelper.getDayNumberForNow());
		values.put("event_type", daytimeEventType.name());
		values.put("extra_info", extra);
		// Has no callback overrides, so the insert is fire-and-forget and no alarm is re-checked
		// afterwards.
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {};

		queryHandler.startInsert(-1, null, Coaching.CoProcess.DaytimeEvents.CONTENT_URI, values);
	}
	
	/**
	 * Fetches a map of each type of activity and their time for the current day, for any that are scheduled
	 * @return scheduledActivities is a map of which types of activities are scheduled for today with their times
	 */
	public Map<ActivityType,DateTime> getToday() {
		int dayNumberForNow = TimeHelper.getDayNumberForNow();
		return getSpecificDay(dayNumberForNow);
	}

	/**
	 * Fetches a map of each type of activity and their time for the supplied date, for any that are scheduled
	 * @param dayNumber the day number for which scheduled activities are fetched
	 * @return scheduledActivities is a map of which types of activities are scheduled for a specific day and their times
	 */
	public Map<ActivityType,DateTime> getSpecificDay(int dayNumber) {
		ContentResolver contentResolver = context.getContentResolver();
		Map<ActivityType,DateTime> returnValue = new HashMap<ActivityType,DateTime>();

		Cursor cursor = contentResolver.query(Coaching.Schedule.CONTENT_URI, null, "day_number = " + dayNumber, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Keyed by type: if a day holds several entries of one type, the row read last
				// wins.
				while (cursor.moveToNext()) {
					ScheduledActivity scheduledActivity = Factory.createScheduleEntry(cursor);
					
					returnValue.put(scheduledActivity.getActivityType(), new DateTime(scheduledActivity.getScheduledTime()));
				}
			}
			cursor.close();
		}
		
		return returnValue;
	}

	/**
	 * This completely clears the different tables associated with the user's schedule
	 * @param someContext unused; the manager's own context is used to clear the database.
	 */
	public void clearSchedule(Context someContext) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri;
		
		// Go through all application tables as needed
		EnumSet<DatabaseTable> processTables = EnumSet.range(DatabaseTable.SCHEDULE, DatabaseTable.NEGOTIATION_STEP);
		for (DatabaseTable table : processTables) {
			uri = Uri.parse("content://nl.uu.science.sleepcare.provider/" + table.getTableName());
			contentResolver.delete(uri, null, null);
			Log.v(TAG, "Deleted " + uri.toString());
		}
	}
	
	/**
	 * This  passes a ArrayList of ContentProviderOperation objects to the application context
	 * returning an array of ContentProviderResult objects, one for each ContentProviderOperation.
	 * 
	 * @param batch a ArrayList of ContentProviderOperation objects
	 * @return numberOfRecords the number of database records for which the supplied ContentProviderOperation apply
	 */
	private int runBatch(ArrayList<ContentProviderOperation> batch) {
		// Uses the application context rather than the manager's own. The authority passed to
		// applyBatch must be the provider that serves the operations' URIs.
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		int numberOfRecords = 0;
		
		try {
			/* this returns [] ContentProviderResult, but what we're interested in is rows affected */
			ContentProviderResult[] results = contentResolver.applyBatch("nl.uu.science.sleepcare.provider", batch);
			// There is one result per operation, not a count of rows. Exceptions are only printed,
			// which leaves the count at 0.
			numberOfRecords = results.length;
			
		} catch (RemoteException e) {
			// Log the remote exception
			e.printStackTrace();
			
		} catch (OperationApplicationException e) {
			// Log the operation application exception
			e.printStackTrace();
		}
		
		return numberOfRecords;
	}

}
