package nl.uu.science.coaching.dialogue.actions;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Random;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.Action;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.negotiation.actions.NewTimeToRestProposalAction;

/**
 * Shows a 24-hour time picker. The chosen time is applied to the activity type named by "target",
 * and then the recipe named by "value" is loaded as the continuation.
 */
public class LaunchTimepickerAction extends AbstractAction {

	protected static final String TAG = "LaunchTimepickerAction";

	@Override
	public void execute(final Integer conversationId, final Integer dialogueActionId, final Integer optionId) {

		// Get the target activity type from the parameters
		String target = getParameter("target");
		// Get the continuation name (which is the name of the continuation
		// recipe which needs to be loaded after a time was set)
		final String continuationName = getParameter("value");

		// valueOf throws if the trimmed, upper-cased "target" is not an ActivityType constant. For
		// example, " risetime " becomes _RISETIME only if the name matches exactly, underscore
		// included.
		final ActivityType activityType = ActivityType.valueOf(target.trim().toUpperCase(Constants.LOCALE));

		// Default value: 7 o'clock with a random minute
		final Random random = new Random();
		final int hour = 7;
		// nextInt(59) returns 0 to 58, so the preset time is 7:00 to 7:58.
		final int minute = random.nextInt(59);
		
		TimePickerDialog mTimePicker = new TimePickerDialog(SleepcareCoach.getCurrentActivity(),
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePick, int selectedHour, int selectedMinute) {

						// Only acts while the picker view is visible, so a callback arriving after
						// the dialog is gone does nothing.
						if (timePick.isShown()) {
							Log.i(TAG, "Selected time for " + activityType.name() + " = " + selectedHour + ":"
									+ selectedMinute);

							// A rise time goes to the time-to-rest proposal. Every other activity
							// type generates schedule appointments instead.
							if (activityType.equals(ActivityType._RISETIME)) {
								
								Log.i(TAG, "risetime timepicker");
								
								// Handle time input for RISETIME
								NewTimeToRestProposalAction proposalAction = new NewTimeToRestProposalAction();
								proposalAction.setTTRProposal(selectedHour, selectedMinute);
							} else {
								// Handle time input for the other activity types
								Context context = SleepcareCoach.getAppContext();
								ScheduleManager scheduleManager = new ScheduleManager(context);
								scheduleManager.generateScheduleAppointments(activityType, selectedHour, selectedMinute);
							}

							// Upon completion, execute associated continuation
							// dialog
							Action action = new LaunchRecipeAction();
							action.setParameter("target", continuationName);
							action.execute(conversationId, dialogueActionId, optionId);
						}
					}
				}, hour, minute, true);

		mTimePicker.setTitle("Kies een tijdstip");
		mTimePicker.show();
	}
}
