/*
 * Removes schedule entries when a dialogue action fires. It passes the title and activity
 * parameters to ScheduleManager.removeAppointment and does nothing if either is missing.
 */
package nl.uu.science.sleepcare.schedule.actions;

import android.content.Context;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.sleepcare.SleepcareCoach;

public class RemoveAppointmentAction extends AbstractAction {

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {

		// get parameters
		String title = getParameter(AppointmentParameter.title.name());
		String activity = getParameter(AppointmentParameter.activity.name());

		// if all parameters are there, proceed to remove this appointment
		if (title != null && activity != null) {
			Context context = SleepcareCoach.getAppContext();

			ScheduleManager mgr = new ScheduleManager(context);
			// This two-string overload differs from the ActivityType-and-technique form used when
			// a technique is aborted.
			mgr.removeAppointment(title, activity);
		}
	}
}
