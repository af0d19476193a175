package nl.uu.science.sleepcare.schedule;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.ontology.coprocess.image.Commitments;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * An adapter for displaying schedule items in an expandable list
 * view. There are two levels of data, namely "days" and "appointments".
 * Days are the first level data that can individually expand into a list,
 * and contain an accordion list of all appointments on that day.
 * <br>
 * Appointments are the second level data, and thus contain only status 
 * information and/or actions that can be done (like reschedule).
 */
public class ScheduleCursorTreeAdapter extends CursorTreeAdapter {
	/**
	 * Maps a group row's _id, which is also its child loader id, to the group's list position. It
	 * is filled in getChildrenCursor and read by the fragment when a child cursor arrives.
	 */
	private LayoutInflater mInflater;
	private ScheduleFragment mFragment;
	private SparseIntArray mIdToPositionMap;
	private String TAG = "ScheduleCursorTreeAdapter";
	
	/**
	 * The cursor may be null; the fragment passes null and sets the group cursor when its loader
	 * finishes. Passing true lets the adapter requery on content changes.
	 */
	public ScheduleCursorTreeAdapter(Cursor cursor, ScheduleFragment fragment) {
		super(cursor, fragment.getActivity(), true);
		
		mFragment = fragment;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mIdToPositionMap = new SparseIntArray();
	}
	
	/**
	 * All appointments share one row layout, so any recycled child view can be rebound.
	 */
	@Override
	public int getChildTypeCount() {
		return 1;
	}
	
	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		return mInflater.inflate(R.layout.schedule_day_header, parent, false);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		TextView title = (TextView) view.findViewById(R.id.schedule_day_title);
		
		int dateIndex = cursor.getColumnIndex("date");
		if (dateIndex > 0) {
			// isEqual compares instants, so a header is "today" only when its parsed date falls
			// exactly on the start of today. Only today's header is enabled; past and future days
			// differ only in text colour.
			DateTime dateAsDateTime = new DateTime(cursor.getString(dateIndex));
			DateTime today = TimeHelper.getNow().withTimeAtStartOfDay();
			DateTimeFormatter formatter = DateTimeFormat.forPattern("EE d MMMM").withLocale(new Locale("nl")); // TODO locale hardcoded
			String DateAsString = formatter.print(dateAsDateTime);
			title.setText(DateAsString);
			
			if (dateAsDateTime.isEqual(today)) {
				view.setEnabled(true);
				title.setTextColor(context.getResources().getColor(R.color.sleepcareDarkPurple));
			} else if (dateAsDateTime.isBefore(today)) {
				view.setEnabled(false);
				title.setTextColor(context.getResources().getColor(R.color.lightGrayText));
			} else {
				view.setEnabled(false);
				title.setTextColor(context.getResources().getColor(R.color.darkGray));	
			}
		}
	}
	
	/*
	 * Starts (or restarts) the loader for the children of a group; the
	 * children's cursor is delivered asynchronously through the fragment.
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// The group _id doubles as the child loader id, so it must never equal the group loader id
		// -1.
		int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
		Log.d(TAG, "(Re)loading weekly schedule: " + groupId);
		
		int groupPosition = groupCursor.getPosition();
		
		// The fragment reads this mapping when the child cursor is delivered, so it is stored
		// before the loader is started.
		mIdToPositionMap.put(groupId, groupPosition);
		
		Bundle bundle = new Bundle();
		bundle.putString("day_number", 
				groupCursor.getString(groupCursor.getColumnIndex("day_number")));
		
		// An active loader is restarted so it runs again with the current day_number bundle.
		// Otherwise a new one is created.
		Loader<Cursor> loader = mFragment.getLoaderManager().getLoader(groupId);
		if (loader != null && !loader.isReset()) {
			mFragment.getLoaderManager().restartLoader(groupId, bundle, mFragment);
		} else {
			mFragment.getLoaderManager().initLoader(groupId, bundle, mFragment);
		}
		
		// Children arrive later through the fragment's setChildrenCursor. Until then the group
		// shows no children.
		return null;
	}

	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {

		return mInflater.inflate(R.layout.schedule_appointment_header, parent, false);
	}

	@SuppressLint("NewApi")
	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {

		// Appointment time columns
		TextView timeAndStatus = (TextView) view.findViewById(R.id.schedule_appointment_status);
		String appTimeString = cursor.getString(cursor.getColumnIndexOrThrow("time"));
		timeAndStatus.setText(appTimeString);

		// Get status of appointment
		ScheduledActivityStatusType status = 
				ScheduledActivityStatusType.valueOf(cursor.getString(cursor.
						getColumnIndexOrThrow("status")));
		
		// Only ACTUAL counts as performed. The status text must name an enum constant exactly, or
		// valueOf throws.
		boolean isActivityPerformed = status.equals(ScheduledActivityStatusType.ACTUAL);
		
		TextView activityView = (TextView) view.findViewById(R.id.schedule_appointment_activity);
		
		String title = cursor.getString(cursor.
				getColumnIndexOrThrow("title"));
		
		// An empty title falls back to the activity type's description.
		if (title.equals("")) {
			String activityTypeName = cursor.getString(cursor.
					getColumnIndexOrThrow("activity_type"));
			
			ActivityType scheduledActivity = ActivityType.valueOf(activityTypeName);
			activityView.setText(scheduledActivity.getDescription());
		} else {
			activityView.setText(title);
		}

		ImageButton modifyButton = (ImageButton) view.findViewById(R.id.schedule_button_modify);
		
		// An appointment has a "reschedule" option. A past event has no functions left.
		int associatedScheduleEntryId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		
		// The row and its button both carry the schedule entry _id. The click listeners read it
		// back from this tag.
		view.setTag(R.id.TAG_SCHEDULE_SELECTED_ENTRY, associatedScheduleEntryId);
		view.setOnClickListener(performActivityListener);
		modifyButton.setTag(R.id.TAG_SCHEDULE_SELECTED_ENTRY, associatedScheduleEntryId);
		modifyButton.setOnClickListener(modifyButtonListener);

		ActivityType activityType = ActivityType.valueOf(cursor.
				getString(cursor.getColumnIndexOrThrow("activity_type")));
		
		long scheduledTimestamp = DataConversion.SQLite2JavaTime(cursor.getLong(
				cursor.getColumnIndex("scheduled_time")));
		
		DateTime scheduledTime = new DateTime(scheduledTimestamp);
		
		boolean isToday = TimeHelper.isToday(scheduledTime);
		boolean isFuture = TimeHelper.isFuture(scheduledTime);
		
		// Only today's rows are clickable for performing an activity. Rise and bed rows have
		// nothing to perform, as on the dashboard.
		view.setEnabled(isToday && !activityType.equals(ActivityType._RISETIME) && !activityType.equals(ActivityType.INTO_BED));
		
		// If there's a performed activity for this appointment, it is green.
		// Otherwise:
		// If the appointment time has expired: if the appointment is in the past (isToday==false), it's red,
		// and if the appointment is today it's yellow/orange.
		// If the appointment is yet to start, it's gray.
		
		int dayNumber = cursor.getInt(
				cursor.getColumnIndexOrThrow("day_number"));
		// The button is hidden if the type forbids rescheduling, the activity was performed, or
		// its time has passed. INVISIBLE keeps the row layout; past days use GONE.
		if (isToday) {
			if (!activityType.isRescheduleAllowed() || isActivityPerformed || TimeHelper.isBeforeNow(scheduledTime)) {
				modifyButton.setVisibility(View.INVISIBLE);	
			} else {
				modifyButton.setVisibility(View.VISIBLE);
			}
			int statusBackgroundColor = getStatusBackgroundColor(activityType, scheduledTime, isToday, 
					isActivityPerformed, context, dayNumber);
			timeAndStatus.setBackground(context.getResources().getDrawable(statusBackgroundColor));
		} else if (isFuture) {
			if (activityType.isRescheduleAllowed()) {
				modifyButton.setVisibility(View.VISIBLE);
			} else {
				modifyButton.setVisibility(View.INVISIBLE);
			}
			timeAndStatus.setBackground(context.getResources().getDrawable(R.drawable.schedule_bg_status_gray));
		} else {
			modifyButton.setVisibility(View.GONE);
			int statusBackgroundColor = getStatusBackgroundColor(activityType, scheduledTime, isToday, 
					isActivityPerformed, context, dayNumber);
			timeAndStatus.setBackground(context.getResources().getDrawable(statusBackgroundColor));
		}
	}

	/**
	 * Returns a drawable id. For rise and bed entries, the diary time is compared with the
	 * commitment: within 30 minutes either way is green, otherwise red, and gray when either is
	 * unknown. Other types are green if performed. If not performed and already due, they are
	 * orange for today and red for earlier days. Otherwise they are gray.
	 */
	private int getStatusBackgroundColor(ActivityType activityType,
			DateTime scheduledTime, boolean isToday,
			boolean isActivityPerformed, Context context, int dayNumber) {
		int result;
		if (activityType.equals(ActivityType._RISETIME) || activityType.equals(ActivityType.INTO_BED)) {
			LocalTime commit;
			LocalTime diary;
			
			if (activityType.equals(ActivityType._RISETIME)) {
				commit = getValidCommitment("riseTime", context, scheduledTime);
				diary = getValidDiaryEntryTime(dayNumber, "rise_timestamp", context);
			} else {
				commit = getValidCommitment("timeToBed", context, scheduledTime);
				// The bed time is looked up in the diary night whose to_day_nr is the following
				// day.
				diary = getValidDiaryEntryTime(dayNumber + 1, "rest_timestamp", context);
				
				// Make sure that the times are on the same side of the day.
				if (commit != null && diary != null) {
					// Every LocalTime except 00:00 is after MIDNIGHT, so this only loops while
					// exactly one time is 00:00. Both shift back together, keeping their
					// difference. Example: 00:00/01:00 becomes 23:00/00:00, then 22:00/23:00.
					while (commit.isAfter(LocalTime.MIDNIGHT) ^ diary.isAfter(LocalTime.MIDNIGHT)) {
						commit = commit.minusHours(1);
						diary = diary.minusHours(1);
					}
				}
			}
			
			if (commit != null && diary != null) {
				
				// Example: a commitment of 23:00 with a diary of 23:25 gives 25, which is green;
				// 23:40 gives 40, which is red.
				int minutes = Minutes.minutesBetween(commit, diary).getMinutes();
				// The shorter way round the clock counts: 23:50 to 00:10 is 20, not -1420.
				if (Math.abs(minutes) > 720) {
					minutes -= Integer.signum(minutes) * 1440;
				}
				
				if (Math.abs(minutes) <= Constants.NON_ADHERENCE_MARGIN_IN_MINUTES) {
					result = R.drawable.schedule_bg_status_green;
				} else {
					result = R.drawable.schedule_bg_status_red;
				}
			} else { // With no agreement, we can't say if diary agrees with the agreement.
				result = R.drawable.schedule_bg_status_gray;
			}
		} else if (isActivityPerformed) {
			result = R.drawable.schedule_bg_status_green;
		} else if (TimeHelper.isBeforeNow(scheduledTime)) {
			if (isToday) {
				result =  R.drawable.schedule_bg_status_orange;
			} else {
				result =  R.drawable.schedule_bg_status_red;
			}
		} else {
			result =  R.drawable.schedule_bg_status_gray;
		}
		
		return result;
	}

	/**
	 * Determines the commitment that was valid at the time of a scheduled activity.
	 * @param name Commitment to be returned, e.g. 'timeToBed' or 'riseTime'.
	 * @param context
	 * @param scheduledTime The scheduled time of the scheduled activity for which the commitment has to compare
	 * @return A commitment as a LocalTime object; the current commitment if no agreement was found
	 * before the scheduled time, or null if the query failed.
	 */
	private LocalTime getValidCommitment(String name, Context context, DateTime scheduledTime) {
		// Uses the newest agreed (agreement = 2) negotiation step recorded before the scheduled
		// time. Without one, the current commitment is used. The result is null only when the
		// query yields no cursor.
		LocalTime returnValue = null;
    	
    	ContentResolver contentResolver = context.getContentResolver();
    	// The fixed-width date format makes text comparison against record_timestamp follow time
    	// order.
    	String selection = "record_timestamp < '" 
    			+ scheduledTime.toString("YYYY-MM-dd HH:mm:ss") + "' AND " + 
    			"agreement = 2"
    			+ " AND name = '" + name + "'";
    	Cursor cursor = contentResolver.query(Coaching.NegotiationStep.CONTENT_URI, null,
    			selection, null, "record_timestamp DESC");
    	
    	if (cursor != null) {
			// The first row is the latest agreement because of the DESC sort.
			if (cursor.moveToNext()) {
				String timeString = cursor.
						getString(cursor.getColumnIndexOrThrow("value"));
				// The value column must hold a numeric SQLite time, or Long.valueOf throws.
				long timestamp = Long.valueOf(timeString);
				
				returnValue = new DateTime(DataConversion.SQLite2JavaTime(timestamp)).toLocalTime();
			} else {
				Log.i(TAG, "getValidCommitment: couldn't find valid agreement, defaulting to latest.");
				returnValue = new Commitments.TimeCommitment(name).getCurrent().toTypedObject();
			}
			cursor.close();
    	}
		
		Log.v(TAG, "validCommitment for " + name + " on datetime " + scheduledTime + ": " + returnValue);
		return returnValue;
	}

	/**
	 * Determines the diary time for a scheduled activity.
	 * @param dayNumber The day number of the day for which the diary entry has to be checked
	 * @param name The diary time to be returned, e.g. 'rest_timestamp' or 'rise_timestamp'.
	 * @param context
	 * @return The diary time for the given day number, or null if none is found.
	 */
	private LocalTime getValidDiaryEntryTime(int dayNumber, String name, Context context) {
		LocalTime returnValue = null;
    	
    	ContentResolver contentResolver = context.getContentResolver();
    	// Only complete diary nights count. The first matching row is used.
    	String selection = "to_day_nr = " + dayNumber + " AND " + 
    			"complete = 1";
    	Cursor cursor = contentResolver.query(Sleepcare.Diary.Nights.CONTENT_URI, null,
    			selection, null, null);
    	
    	if (cursor != null && cursor.moveToNext()) {
			String timeString = cursor.
					getString(cursor.getColumnIndexOrThrow(name));
			long timestamp = Long.valueOf(timeString);
			
			returnValue = new DateTime(DataConversion.SQLite2JavaTime(timestamp)).toLocalTime();
    	}
    	if (cursor != null) {
    		cursor.close();
    	}
    	
    	Log.v(TAG, "validDiaryEntry for " + name + " on daynr " + dayNumber + ": " + returnValue);
    	return returnValue;
	}
		
	private final View.OnClickListener performActivityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the entry _id stored in bindChildView.
			long activityToPerform = Long.valueOf(
					view.getTag(R.id.TAG_SCHEDULE_SELECTED_ENTRY).toString());
			
			ScheduleManager scheduleManager = new ScheduleManager(mFragment.getActivity());
			scheduleManager.performScheduledActivity(activityToPerform);
		}
	};    

	private final View.OnClickListener modifyButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag(R.id.TAG_SCHEDULE_SELECTED_ENTRY);
			int activityToReschedule = Integer.valueOf(tag.toString());

			Intent appointmentIntent = new Intent(mFragment.getActivity(), 
					RescheduleAppointmentActivity.class);
			appointmentIntent.putExtra("nl.uu.science.sleepcare.schedule_entry_id", activityToReschedule);

			// Since the activity starts the request, its onActivityResult receives the result with
			// request code 1.
			mFragment.getActivity().startActivityForResult(appointmentIntent, Constants.REQUEST_CODE_RESCHEDULE_APPOINTMENT);      
		}
	};

	/**
	 * Returns the live map, not a copy.
	 */
	public SparseIntArray getMapIdToPosition() {
		return mIdToPositionMap;
	}
	
}
