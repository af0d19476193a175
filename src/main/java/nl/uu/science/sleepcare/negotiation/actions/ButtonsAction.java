/*
 * Passes the coachee's choice to the engine. execute reads the dialogue data value with the
 * highest _id stored under the option id, then writes it to the action's target through
 * Engine.update.
 */
package nl.uu.science.sleepcare.negotiation.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Engine;
import nl.uu.science.sleepcare.SleepcareCoach;

public class ButtonsAction extends AbstractNegotiationAction {
	
	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, 
						Integer optionId) {
		
		String latestOptionValue = getLatestOptionValue(optionId);
		Engine.update(getParameter("target"), latestOptionValue);
	}

	/**
	 * Matches parameter_name against the option id and takes the row with the highest _id. It
	 * returns an empty string when no cursor or row is found, so the engine then receives an empty
	 * value.
	 */
	private String getLatestOptionValue(Integer optionId) {
		String returnValue = "";
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		String order = "_id DESC";
		String selection = "parameter_name = '" + optionId + "'";
		
		Cursor cursor = contentResolver.query(Coaching.Dialogue.Data.CONTENT_URI, null, selection, null, order);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				returnValue = cursor.getString(cursor.getColumnIndex("parameter_value"));
			}
			cursor.close();
		}
		return returnValue;
	}

}
