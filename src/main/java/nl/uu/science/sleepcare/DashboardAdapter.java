/*
 * Fills dashboard rows from a cursor over schedule rows that must provide the status,
 * activity_type, scheduled_time, time, title and _id columns. bindView shows the HH:mm time on a
 * status-coloured background, shows the title or the type's description, and tags the row with its
 * _id. Clicking an enabled row hands that id to ScheduleManager, which performs the entry. For
 * rise-time rows the background compares last night's diary rise time with the committed rise
 * time; bed-time rows are always gray; other rows are green when done, orange when overdue and
 * gray otherwise.
 */
package nl.uu.science.sleepcare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.uu.science.coaching.CoachingActivity;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.ontology.coprocess.SleepDiary;
import nl.uu.science.sleepcare.ontology.coprocess.image.Commitments;
import nl.uu.science.sleepcare.ontology.coprocess.image.sleep.RiseTime;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

public class DashboardAdapter extends CursorAdapter {

	/**
	 * Set by the two-argument constructor by casting its context, so that context must be a
	 * CoachingActivity or the cast fails; the click listener passes it to ScheduleManager.
	 */
	private CoachingActivity mActivity;
	private LayoutInflater mInflater;

	public DashboardAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		mActivity = (CoachingActivity) context;

	}
	public DashboardAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
	}

	public DashboardAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.dashboard_notification, parent, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// valueOf throws IllegalArgumentException when the stored status name is not a constant of
		// the enum.
		String statusAsString = cursor.getString(cursor.getColumnIndex("status"));
		ScheduledActivityStatusType status = ScheduledActivityStatusType.valueOf(statusAsString);
		Boolean isActivityPerformed = status.equals(ScheduledActivityStatusType.ACTUAL);

		String activityAsString = cursor.getString(cursor.getColumnIndex("activity_type"));
		ActivityType activityType = ActivityType.valueOf(activityAsString);

		// The stored value is passed through DataConversion before Joda reads it as Java time.
		long scheduledTimestamp = DataConversion.SQLite2JavaTime(cursor.getLong(cursor.getColumnIndex("scheduled_time")));
		DateTime scheduledTime = new DateTime(scheduledTimestamp);
		TextView timeView = (TextView) view.findViewById(R.id.dashboard_appointment_time);

		// The "time" column comes from the cp_schedule_per_day view; a cursor straight over
		// cp_schedule has no such column.
		String timeAsString = cursor.getString(cursor.getColumnIndex("time"));
		timeView.setText(timeAsString);

		// View.setBackground needs API 16, which is why the NewApi lint check is suppressed here.
		timeView.setBackground(context.getResources().getDrawable(
				getStatusBackgroundColor(activityType, scheduledTime, isActivityPerformed)));

		TextView activityView = (TextView) view.findViewById(R.id.dashboard_appointment_activity);

		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		// An empty title falls back to the type's label, so a CONSULT row shows "Gesprek met
		// coach".
		if (title.equals("")) {

			String activityTypeName = cursor.getString(cursor.getColumnIndexOrThrow("activity_type"));
			ActivityType scheduledActivity = ActivityType.valueOf(activityTypeName);
			activityView.setText(scheduledActivity.getDescription());

		} else {
			activityView.setText(title);
		}

		ImageView arrow = (ImageView) view.findViewById(R.id.dashboard_arrow);

		// Stores the id as an Integer; the listener reads it back through toString into a long.
		view.setTag(R.id.TAG_SCHEDULE_SELECTED_ENTRY, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

		// Row views are recycled across cursor rows, so both branches set the enabled state and
		// arrow visibility explicitly; INVISIBLE hides the arrow but keeps its space in the
		// layout.
		if (activityType.equals(ActivityType.INTO_BED) || activityType.equals(ActivityType._RISETIME)) {
			view.setEnabled(false);
			arrow.setVisibility(View.INVISIBLE);
		} else {
			view.setEnabled(true);
			view.setOnClickListener(performActivityListener);
			arrow.setVisibility(View.VISIBLE);
		}

	}

	private final View.OnClickListener performActivityListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Disabling the row first stops further taps on it from starting the same entry again.
			view.setEnabled(false);

			long scheduledActivityToPerform = Long.valueOf(view.getTag(R.id.TAG_SCHEDULE_SELECTED_ENTRY).toString());

			ScheduleManager scheduleManager = new ScheduleManager(mActivity);
			scheduleManager.performScheduledActivity(scheduledActivityToPerform);

		}
	};

	/**
	 * Returns a drawable resource id, not a colour value.
	 */
	private int getStatusBackgroundColor(ActivityType activity_type, DateTime scheduledTime, boolean isPerformed) {
		int color;

		if (activity_type.equals(ActivityType._RISETIME)) {

			SleepDiary.TotalEntry totalEntry = new SleepDiary.TotalEntry();

			// Compare the committed rise time with last night's diary entry
			if (totalEntry.getLastNight() > 0) {

				// The "riseTime" commitment is compared with the average rise time recorded for
				// last night.
				Commitments.TimeCommitment commit = new Commitments.TimeCommitment("riseTime");
				LocalTime riseTimeCommitment = commit.getCurrent().toTypedObject();

				LocalTime riseTimeDiary = new RiseTime.Average(Range.LAST_NIGHT).getAvg();

				// The result is positive when the diary time is later, e.g. a 07:30 commitment and
				// 07:50 diary time give 20, which lies inside the margin.
				int diffMinutes = Minutes.minutesBetween(riseTimeCommitment, riseTimeDiary).getMinutes();

				if (Math.abs(diffMinutes) <= Constants.NON_ADHERENCE_MARGIN_IN_MINUTES) {
					color = R.drawable.schedule_bg_status_green;
				} else {
					color = R.drawable.schedule_bg_status_red;
				}

			} else {
				color = R.drawable.schedule_bg_status_gray;
			}

		} else if (activity_type.equals(ActivityType.INTO_BED)) {

			color = R.drawable.schedule_bg_status_gray;

		} else {

			if (isPerformed) {
				color = R.drawable.schedule_bg_status_green;

			} else if (TimeHelper.isBeforeNow(scheduledTime)) {
				color = R.drawable.schedule_bg_status_orange;
			} else {
				color = R.drawable.schedule_bg_status_gray;
			}

		}

		return color;

	}

}
