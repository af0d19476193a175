/*
 * Integer constants for coaching data: activity-log entry types and the id and time of the
 * constraint-check alarm.
 */
package nl.uu.science.coaching;

/**
 * Some constants for the coaching data.
 * 
 */
public class CoachingConstants {

	/**
	 * CoachingActivity writes these to the activity log's entry type column, 1 in onStart and 2 in
	 * onPause.
	 */
	public static final int ACTIVITY_STARTING = 1;
	public static final int ACTIVITY_PAUSING = 2;

	public static final int CONSTRAINT_CHECK_ALARM_ID = 101;
	/**
	 * Read with the minute below, this gives 12:00.
	 */
	public static final int CONSTRAINT_CHECK_ALARM_HOUR = 12;
	public static final int CONSTRAINT_CHECK_ALARM_MINUTE = 0;
}
