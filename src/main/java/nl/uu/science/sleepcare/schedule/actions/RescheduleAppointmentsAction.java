/*
 * Applies the time changes computed by a new Schedule. Recurring activity types are first moved to
 * a new hour and minute, then single consults are moved to new date-times, each through
 * ScheduleManager.
 */
package nl.uu.science.sleepcare.schedule.actions;

import android.content.Context;

import java.util.Map;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.schedule.Schedule;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class RescheduleAppointmentsAction extends AbstractAction {

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		Context context = SleepcareCoach.getAppContext();

		ScheduleManager mgr = new ScheduleManager(context);
		Schedule s = new Schedule();

		// reschedule recurring activities to their new time of day
		Map<ActivityType,LocalTime> actTimes = s.getRescheduleActivities();
		// A null map skips this pass; iteration order follows whatever Map the Schedule returns.
		if(actTimes != null) {
			for(ActivityType at:actTimes.keySet()) {
				LocalTime actTime = actTimes.get(at);
				// Only hour and minute are passed, so any seconds in the LocalTime are dropped.
				mgr.rescheduleAppointments(at, actTime.getHourOfDay(),actTime.getMinuteOfHour());
			}
		}

		// reschedule single consults to their new date
		Map<ScheduledActivity,DateTime> actDates = s.getRescheduleConsults();
		if(actDates != null) {
			for(ScheduledActivity sa:actDates.keySet()) {
				DateTime actDate = actDates.get(sa);
				// Each consult entry is moved on its own to its full new date-time, not just a new
				// time of day.
				mgr.rescheduleAppointment(sa, actDate);
			}
		}
	}
}
