package nl.uu.science.coaching.dialogue.actions;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.tool.Tool;

/**
 * Starts a tool activity for a result. The result comes back to the current activity under the
 * tool's request code.
 */
public class LaunchToolAction extends AbstractAction {

	private static final String TAG = "LaunchToolAction";

	/**
	 * Launches the tool activity named by the "target" parameter for a result.
	 * The "next" parameter (continuation name) and the "value" parameter
	 * (continuation value) are passed to the tool as intent extras.
	 */
	@Override
	public void execute(final Integer conversationId, Integer dialogueActionId, final Integer optionId) {

		// Get toolName
		String toolName = getParameter("target");
		// Get continuationName
		String continuationName = getParameter("next");
		// Get continuationValue
		String continuationValue = getParameter("value");

		Log.i(TAG, "Lauching tool: " + toolName + " with continuation " + continuationName);

		// Start the tool activity
		Tool tool = Tool.valueOf(toolName.trim().toUpperCase(Constants.LOCALE));
		Activity currentActivity = SleepcareCoach.getCurrentActivity();
		Intent in = new Intent(currentActivity, tool.getActivityClass());
		// Null and empty continuation values are left out of the intent, so the tool can treat a
		// missing extra as "no continuation".
		if (continuationName != null && !continuationName.equals("")) {
			in.putExtra("nl.uu.science.sleepcare.continuation", continuationName);
		}
		if (continuationValue != null && !continuationValue.equals("")) {
			in.putExtra("nl.uu.science.sleepcare.value", continuationValue);
		}
		Log.v(TAG, "Current activity is " + currentActivity.getClass().getSimpleName());
		// The request code lets the current activity match the returned result to this tool.
		currentActivity.startActivityForResult(in, tool.getRequestCode());
	}
}
