/*
 * Runs when the daily constraint-check alarm fires. While the current day number has not passed
 * the coaching length, it posts a reminder for the active conversation, if any, and logs a
 * CONVERSATION_REMINDER event alongside the NOTIFICATION_SHOWN event the reminder itself records.
 * Separately, and on every day, it calls Engine.evaluateConstraints when no current day number is
 * stored.
 */
package nl.uu.science.coaching.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.Engine;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;

public class ConstraintCheckAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
		if (TimeHelper.getDayNumberForNow() <= CoModelConstants.LENGTH_COACHING_IN_DAYS) {
			
			DialogueManager dialogueManager = new DialogueManager(context);
			ActualConversation activeConversation = dialogueManager.getActiveConversation();
			
			if (activeConversation != null) {
				AlarmHelper alarmHelper = new AlarmHelper(context);
				alarmHelper.generateConversationReminder(activeConversation);
				ScheduleManager scheduleManager = new ScheduleManager(context);
				scheduleManager.saveDaytimeEventWithExtra(DaytimeEventType.CONVERSATION_REMINDER, activeConversation.getBackgroundName());
			}
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
		int currentDayNr = preferences.getInt("current_day_number", -1);
		// A missing key reads as the default -1, so evaluation runs both when the value was never
		// saved and when a negative one was stored.
		if (currentDayNr < 0) {	// Day number is not set
			Engine.evaluateConstraints();
		}
	}
}
