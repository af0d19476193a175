package nl.uu.science.sleepcare.ontology.schedule;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.ontology.Technique;
import nl.uu.science.sleepcare.ontology.coprocess.image.Commitments;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Schedule extends OntologyObject<DateTime> {

	private Consult consult;
	private SleepDiary sleepDiary;
	private RelaxationExercise relaxationExercise;
    public static final String TAG = "Schedule";
	
	
	/**
	 * The parts are inner classes, so they are created here with this schedule as their enclosing
	 * instance.
	 */
	public Schedule(){
		consult = new Consult();
		sleepDiary = new SleepDiary();
		relaxationExercise = new RelaxationExercise();
	}
	
    /**
     * Checks whether the time of an activity needs to be changed: first the sleep
     * diary, then the relaxation exercise, and finally all upcoming planned consults.
     * Returns 1 if something needs to be rescheduled, 0 otherwise.
     */
	public Integer getReschedulePlan(){
		Integer returnValue = 0;
		
		// Checks run in order and stop at the first hit, so consults are only queried when neither
		// the sleep diary nor the relaxation exercise is flagged.
		if (sleepDiary.getReschedulePlan().toTypedObject().equals(1)) {
			Log.v(TAG, "sleepdiary = 1");
			returnValue = 1;	
		} else if (relaxationExercise.getReschedulePlan().toTypedObject().equals(1)) {
			Log.v(TAG, "relaxation = 1");
			returnValue = 1;	
		} else {
			Consults consults = new Consults();
			if (consults.getReschedulePlan().equals(1)) {
				Log.v(TAG, "consult = 1");
				returnValue = 1;		
			}
		}
		Log.v(TAG, "scheduleEntry.getReschedulePlan = " + returnValue);
		return returnValue;
	}

	
    /**
     * Checks the time of the activities that need to be rescheduled, and returns a map
     * with the activity type and the new schedule time. The new schedule time is derived
     * from the current rise time and time to bed.
     * Only activities with a new time are put in the map.
     */
	public Map<ActivityType, LocalTime> getRescheduleActivities(){
		// Consults are not included here; they are returned with a full date by
		// getRescheduleConsults.
		Map<ActivityType, LocalTime> rescheduleActivities_map = new HashMap<ActivityType, LocalTime>();
		
		LocalTime sd_rescheduleTime = sleepDiary.getRescheduleTime();
		// LOCAL_TIME_DEFAULT means no change is needed, so that activity is left out of the map.
		if (!sd_rescheduleTime.equals(CoModelConstants.LOCAL_TIME_DEFAULT)) {
			rescheduleActivities_map.put(ActivityType._SLEEPDIARY, sd_rescheduleTime);
		}
		
		LocalTime re_rescheduleTime = relaxationExercise.getRescheduleTime();
		if (!re_rescheduleTime.equals(CoModelConstants.LOCAL_TIME_DEFAULT)) {
			rescheduleActivities_map.put(ActivityType._RELAXATION, re_rescheduleTime);	
		}
		Log.v(TAG, "scheduleEntry.rescheduleActivities_map size = " + rescheduleActivities_map.size());
		
		return rescheduleActivities_map;
	}

    /**
     * Returns the upcoming planned consults that need to be rescheduled, mapped to
     * their new date and time.
     */
    public Map<ScheduledActivity, DateTime> getRescheduleConsults() {
		Consults consults = new Consults();
		return consults.getRescheduleTime();
	}
	
	public Consult getConsult() {
		return consult;
	}

	public SleepDiary getSleepDiary() {
		return sleepDiary;
	}

	public RelaxationExercise getRelaxationExercise() {
		return relaxationExercise;
	}
		

	// COMPONENT

	public final class Consult extends OntologyObject<DateTime> {

		public String getTime() {
			DateTime dateTime = getDateTime();
			return dateTime.toLocalTime().toString("HH:mm");			
		}
		
		public String getDate() {
			DateTime dateTime = getDateTime();
			DateTimeFormatter fmt = DateTimeFormat.forPattern("EEEE dd MMMM").withLocale(Constants.LOCALE);
			return fmt.print(dateTime);			
		}
		
		private DateTime getDateTime(){
			// Unlike the other lookups, this has no day_number filter, so a planned consult on
			// today or an earlier day can still be returned.
			String selection =  "status = '" + ScheduledActivityStatusType.PLANNED + "'"
				+ " AND activity_type = '" + ActivityType.CONSULT + "'" ;
			// TODO: there should be only one planned consult in this time step. But it could happen that there
			//       is more than one, e.g., from one scheduleEntry planning. Then currently the consult with the
			//       latest system time is chosen.
			DateTime dateTime = select(Coaching.Schedule.CONTENT_URI, DateTime.class, 
					new String[]{"scheduled_time"}, selection, "record_timestamp DESC");
			// With no planned consult the default is formatted, so callers get text for the
			// default date rather than an exception.
			if (dateTime == null) {
				dateTime = CoModelConstants.DATE_TIME_DEFAULT;
			}
			return dateTime;		
		}		
	}

	public final class ConsultReschedule extends OntologyObject<ScheduledActivity> {

		private Technique technique;
		
		public ConsultReschedule(Technique technique) {
			this.technique = technique;
		}
		
		// The consult reschedule plan depends on the scheduled consult time.
		public ReschedulePlan getReschedulePlan(){
			// Without a planned consult, the plan is built from LOCAL_TIME_DEFAULT instead of
			// returning null.
			ScheduledActivity consultActivity = getScheduledActivity();
			ReschedulePlan returnValue;
			// If there is no consult, we can not reschedule this.				
			if (consultActivity != null) {
				DateTime activityDateTime = new DateTime(consultActivity.getScheduledTime());
				returnValue = new ReschedulePlan(activityDateTime.toLocalTime());
			} else {
				returnValue = new ReschedulePlan(CoModelConstants.LOCAL_TIME_DEFAULT);
			}
			return returnValue;			
		}
		
		// The time of the scheduled consult, for this activity, and changed according to the
		// new consult
		public Map<ScheduledActivity, DateTime> getRescheduleTime(){
			ScheduledActivity consultActivity = getScheduledActivity();
			Map<ScheduledActivity, DateTime> scheduledAct_map = new HashMap<ScheduledActivity, DateTime>();
			// Without a planned consult there is nothing to reschedule.
			if (consultActivity == null) {
				return scheduledAct_map;
			}
			
			DateTime activityDateTime = new DateTime(consultActivity.getScheduledTime());
			ReschedulePlan reschedulePlan = new ReschedulePlan(activityDateTime.toLocalTime());					
			LocalTime newTime = reschedulePlan.getRescheduleTime();
			if (!newTime.equals(CoModelConstants.LOCAL_TIME_DEFAULT)) {
				// Only the hour and minute are replaced, so the consult keeps its date, and its
				// seconds and milliseconds.
				DateTime newDateTime = activityDateTime
						.withHourOfDay(newTime.getHourOfDay())
						.withMinuteOfHour(newTime.getMinuteOfHour());
				scheduledAct_map.put(consultActivity, newDateTime);
			}
			return scheduledAct_map;
		}
		
		private ScheduledActivity getScheduledActivity(){
			// Get the technique-specific planned consult on a day after today.
			int dayNumberForToday = TimeHelper.getDayNumberForNow();
			// Limited to this technique and to days after today; when several match, the most
			// recently recorded one is used.
			String selection =  "status = '" + ScheduledActivityStatusType.PLANNED + "'"
					+ " AND technique = '" + this.technique.name() + "'"
					+ " AND activity_type = '" + ActivityType.CONSULT + "'"
					+ " AND day_number > " + dayNumberForToday;					
			// TODO: there should be only one planned consult in this time step for a technique. But it could happen that there
			//       is more than one, e.g., from one scheduleEntry planning. Then currently the consult with the
			//       latest system time is chosen.
			return selectValues(Coaching.Schedule.CONTENT_URI, ScheduledActivity.class, 
					selection, "record_timestamp DESC");
		}
	}
	
	public final class Consults extends OntologyObject<ScheduledActivity> {

		/**
		 * Returns 1 as soon as one upcoming planned consult falls in the sleeping window, and 0
		 * for an empty set.
		 */
		public Integer getReschedulePlan(){
			Set<ScheduledActivity> scheduledActivities = getScheduledActivities();
			
			Integer returnValue = 0;
			Iterator<ScheduledActivity> consultActs = scheduledActivities.iterator();
			boolean found = false;
			while (consultActs.hasNext() && !found) {
				ScheduledActivity consultAct = consultActs.next();
				DateTime activityDateTime = new DateTime(consultAct.getScheduledTime());
				ReschedulePlan reschPlan = new ReschedulePlan(activityDateTime.toLocalTime());
				if (reschPlan.toTypedObject().equals(1)){
					found = true;
				}
			}
			if (found) {
				returnValue =1;
			}
			
			return returnValue;
		}
		
		/**
		 * Each consult is moved on its own date; consults with no new time are left out, so the
		 * map may be empty.
		 */
		public Map<ScheduledActivity, DateTime> getRescheduleTime(){
			Set<ScheduledActivity> scheduledActivities = getScheduledActivities();
			
			Map<ScheduledActivity, DateTime> consultAct_map = new HashMap<ScheduledActivity, DateTime>();
			Iterator<ScheduledActivity> consultActs = scheduledActivities.iterator();
			while (consultActs.hasNext()) {
				ScheduledActivity consultAct = consultActs.next();
				DateTime activityDateTime = new DateTime(consultAct.getScheduledTime());
				ReschedulePlan reschPlan = new ReschedulePlan(activityDateTime.toLocalTime());					
				LocalTime newTime = reschPlan.getRescheduleTime();
				if (!newTime.equals(CoModelConstants.LOCAL_TIME_DEFAULT)) {
					DateTime newDateTime = activityDateTime
							.withHourOfDay(newTime.getHourOfDay())
							.withMinuteOfHour(newTime.getMinuteOfHour());
					consultAct_map.put(consultAct, newDateTime);
				}				
			}
			Log.v(TAG, "scheduleEntry.consults.consultAct_map size = " + consultAct_map.size());
			return consultAct_map;
		}
		
		
		private Set<ScheduledActivity> getScheduledActivities(){
			// No ordering is asked for, so the order in which consults are visited is whatever the
			// query gives.
			int dayNumberForToday = TimeHelper.getDayNumberForNow();
			String selection =  "status = '" + ScheduledActivityStatusType.PLANNED + "'"
					+ " AND activity_type = '" + ActivityType.CONSULT + "'"
					+ " AND day_number > " + dayNumberForToday;					
			return selectValuesAll(Coaching.Schedule.CONTENT_URI, ScheduledActivity.class, 
					selection, null);
		}
		
	}
	
	public final class RelaxationExercise extends OntologyObject<DateTime> {
		
		public String getTime(){
			return getDateTime().toLocalTime().toString("HH:mm");
		}
		
		public ReschedulePlan getReschedulePlan(){
			return new ReschedulePlan(getDateTime().toLocalTime());
		}
		
		public ConsultReschedule getConsult(){
			return new ConsultReschedule(Technique.RELAXATION);
		}
		
		public LocalTime getRescheduleTime(){
			ReschedulePlan reschedulePlan = new ReschedulePlan(getDateTime().toLocalTime());					
			return reschedulePlan.getRescheduleTime();
		}
		
		private DateTime getDateTime(){
			int dayNumberForToday = TimeHelper.getDayNumberForNow();
			// Only activities planned after today count, so an entry planned for today is never
			// found or rescheduled.
			String selection =  "status = '" + ScheduledActivityStatusType.PLANNED + "'"
					+ " AND activity_type = '" + ActivityType._RELAXATION + "'"
					+ " AND day_number > " + dayNumberForToday;					
			DateTime dateTime = select(Coaching.Schedule.CONTENT_URI, DateTime.class, 
					new String[]{"scheduled_time"}, selection, "record_timestamp DESC");
			// The default stands in for a missing activity, and its time-of-day still passes
			// through ReschedulePlan.
			if (dateTime == null) {
				dateTime = CoModelConstants.DATE_TIME_DEFAULT;
			}
			return dateTime;		
		}
	}
	
	public final class SleepDiary extends OntologyObject<DateTime> {

		public String getTime(){
			return getDateTime().toLocalTime().toString("HH:mm");
		}

		public ReschedulePlan getReschedulePlan(){
			return new ReschedulePlan(getDateTime().toLocalTime());
		}
		
		public ConsultReschedule getConsult(){
			return new ConsultReschedule(Technique.SLEEP_DIARY);
		}
		
		public LocalTime getRescheduleTime(){
			ReschedulePlan reschedulePlan = new ReschedulePlan(getDateTime().toLocalTime());					
			return reschedulePlan.getRescheduleTime();
		}
		
		
		private DateTime getDateTime(){
			int dayNumberForToday = TimeHelper.getDayNumberForNow();
			String selection =  "status = '" + ScheduledActivityStatusType.PLANNED + "'"
					+ " AND activity_type = '" + ActivityType._SLEEPDIARY + "'"
					+ " AND day_number > " + dayNumberForToday;					
			DateTime dateTime = select(Coaching.Schedule.CONTENT_URI, DateTime.class, 
					new String[]{"scheduled_time"}, selection, "record_timestamp DESC");
			if (dateTime == null) {
				dateTime = CoModelConstants.DATE_TIME_DEFAULT;
			}
			return dateTime;		
		}

	}
	
	/**
	 * Flags an activity time that falls inside the sleeping window of the current commitments. The
	 * flag is always 0 or 1, and LOCAL_TIME_DEFAULT marks "no change" in the rescheduled time.
	 */
	public final class ReschedulePlan extends OntologyObject<Integer> {
		
		private LocalTime activityTime;
		
		public ReschedulePlan(LocalTime activityTime){
			this.activityTime = activityTime;
		}
		
		// Returns the new activity time, or the default time if no rescheduling is needed.
		public LocalTime getRescheduleTime(){

			// Each call builds fresh Commitments, so the current bedtime and rise time are read
			// anew on every call rather than cached.
			LocalTime timeToBed = new Commitments().getTimeToBed().getCurrent().toTypedObject();
			LocalTime riseTime = new Commitments().getRiseTime().getCurrent().toTypedObject();
			
			// Activity times can change, but cannot overlap with sleeping time.
			// It is assumed that this activity time is still on the right day.
			LocalTime returnValue = CoModelConstants.LOCAL_TIME_DEFAULT;
			// Recomputes the flag, which reads the commitments again, so the result stays
			// LOCAL_TIME_DEFAULT exactly when toTypedObject gives 0.
			if (this.toTypedObject().equals(1)){
				// Moves the activity 30 minutes into the waking window from whichever edge it
				// crossed. With rise 07:00, an activity at 06:15 becomes 07:30; with bed 23:00,
				// one at 23:15 becomes 22:30. LocalTime arithmetic wraps at midnight, so a bedtime
				// of 00:10 gives 23:40.
				if (activityTime.isBefore(riseTime)) {
					returnValue = riseTime.plusMinutes(30);
				} else {
					returnValue = timeToBed.minusMinutes(30);
				} 
				Log.i(TAG, "getRescheduleTime new activityTime: " + returnValue);
			}
			
			return returnValue;			
		}
		
		@Override
		public Integer toTypedObject(){
			LocalTime timeToBed = new Commitments().getTimeToBed().getCurrent().toTypedObject();
			LocalTime riseTime = new Commitments().getRiseTime().getCurrent().toTypedObject();

			Integer returnValue = 0;
			
			// Returns 0 whenever either commitment is null or still the default time, so without
			// both a bedtime and a rise time nothing is ever flagged. With bed 23:00 and rise
			// 07:00, an activity at 23:00 or later, or before 07:00, gives 1. If bedtime is after
			// midnight (bed 00:30, rise 07:00), only an activity from 00:30 up to 07:00 gives 1.
			if (timeToBed!=null && riseTime!=null && !timeToBed.equals(CoModelConstants.LOCAL_TIME_DEFAULT) 
				&& !riseTime.equals(CoModelConstants.LOCAL_TIME_DEFAULT)) {
				
				// Activities can not interfere with scheduled sleeping time. 
				if (timeToBed.isAfter(riseTime) && (activityTime.isEqual(timeToBed) || activityTime.isAfter(timeToBed))) {
					returnValue = 1;
				} else if (activityTime.isBefore(riseTime) && (timeToBed.isAfter(riseTime) || !activityTime.isBefore(timeToBed))) {
					returnValue = 1;		
				}
			}
			Log.v(TAG, "scheduleEntry.[activity/consult].getReschedulePlan = " + returnValue);
			return returnValue;
		}		
	}
	
}
