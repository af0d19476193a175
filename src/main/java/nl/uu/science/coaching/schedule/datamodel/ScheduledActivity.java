/*
 * Holds one schedule entry in memory: its row id, type, time, day number, status and the title,
 * activity and technique texts. getTime renders scheduledTime with Joda-Time in the JVM default
 * zone, and toString joins the type name with that text.
 */
package nl.uu.science.coaching.schedule.datamodel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduledActivity {

	private long id;
	private ActivityType activity_type;
	/**
	 * getTime hands this to Joda's DateTime(long), so it is read as epoch milliseconds.
	 */
	private long scheduledTime;
	private int dayNumber;
	private ScheduledActivityStatusType status;
	private String title;
	private String activity;
	private String technique;

	/**
	 * The int recordId is widened into the long id field.
	 */
	public ScheduledActivity(int recordId, String title, long scheduledTime, int dayNumber, ActivityType activity_type, String activity, String technique, ScheduledActivityStatusType status) {

		this.setId(recordId);
		this.setScheduledTime(scheduledTime);
		this.setDayNumber(dayNumber);
		this.setActivityType(activity_type);
		this.setStatus(status);
		this.setTitle(title);
		this.setActivity(activity);

		this.setTechnique(technique);
	}

	public long getId() {
		return id;
	}

	public void setId(long recordId) {
		this.id = recordId;
	}

	public ActivityType getActivityType() {
		return activity_type;
	}

	public void setActivityType(ActivityType activity_type) {
		this.activity_type = activity_type;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	/**
	 * For example, 0 in a UTC default zone prints "1970/01/01 00:00:00"; a different default zone
	 * shifts the printed clock time.
	 */
	public String getTime() {
		DateTime scheduledTime = new DateTime(this.getScheduledTime());
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
		return formatter.print(scheduledTime);
	}

	public ScheduledActivityStatusType getStatus() {
		return status;
	}

	public void setStatus(ScheduledActivityStatusType status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setTechnique(String technique) {
		this.technique = technique;
	}

	public String getTitle() {
		return this.title;
	}

	public String getActivity() {
		return this.activity;
	}

	public String getTechnique() {
		return this.technique;
	}

	@Override
	public String toString() {

		// Needs activity_type to be set, since name() is called on it directly.
		return this.activity_type.name() + " at " + this.getTime();
	}

}
