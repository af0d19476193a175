package nl.uu.science.coaching.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Set;

import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.SleepcareCoach;

/**
 * Fires when a schedule alarm goes off. It re-arms the next alarm, then prepares and announces the
 * entry named in the intent.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "ScheduleAlarmReceiver";

	public ScheduleAlarmReceiver() {
		// Nothing to do until onReceive().
	}

	/**
	 * The intent must carry extras. A missing "schedule_entry_id" reads as 0, which ends in the
	 * not-found branch.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Get the parameters from the intent that triggered this receiver. 
		long scheduleEntryId = intent.getExtras().getLong("schedule_entry_id");

		// Make sure the alarm for the next appointment is set.
		AlarmHelper alarmHelper = new AlarmHelper(context);
		// This runs before any lookup so the following alarm is armed even if this entry is gone
		// or already performed.
		alarmHelper.checkAlarmForNextAppointment();
		
		ScheduleManager scheduleManager = new ScheduleManager(context);
		ScheduledActivity scheduledActivity = scheduleManager.getSpecificEntry(scheduleEntryId);
		
		// Null when no row has this id, for example when the entry was deleted after its alarm was
		// set.
		if (scheduledActivity == null) {
			Log.e(TAG, "Schedule entry " + scheduleEntryId + " associated with alarm cannot be found");
			
		} else if (isPerformed(scheduledActivity)) {
			// No need to display the alarm activity for a previously performed activity.
			// This can happen, for example, when we just instructed the user to
			// show up for a coaching session now, and this activity remains on his
			// schedule...

		} else {
			ActivityType activityType = scheduledActivity.getActivityType();
			
			// For ActivityType.CONSULT, we need to do some preparation already
			if (activityType.equals(ActivityType.CONSULT)) {
				// Prepare some content to be presented to the coachee
				DialogueManager dialogueManager = new DialogueManager(context);
				
				// First, we need to 'get the id', e.g. where this conversation is in the background queue
				String conversationName = scheduledActivity.getActivity();
				Integer backgroundConversationId = dialogueManager.getIdForConversation(conversationName);
				
				// Our trick is to see whether this conversation has already been added to the timeline, in
				// case we need to resume a conversation.
				Set<Integer> actualConversations = dialogueManager.getActualNonrepeatableConversationIDs();
				// Only a conversation not yet on the timeline is prepared. Otherwise the existing
				// one is left for the user to resume, so repeated alarms don't add it twice.
				if (!actualConversations.contains(backgroundConversationId)) {
					// This conversation has *not* yet been started on the timeline, so we will prepare it here.
					int timelineConversationId = dialogueManager.prepareConversation(backgroundConversationId, conversationName, scheduleEntryId);
					Log.v(TAG, "Conversation ready and waiting at index " + timelineConversationId + " for schedule entry " + scheduleEntryId);
					
				} else {
					// This conversation has been started before, so we will *resume* it
					// and allow the user to continue to interact with it.
					Log.i(TAG,  "Resuming conversation '" + conversationName + "'started earlier");
				}
				
			}

			// Show a little icon in the status bar, linked to this activity, if the user wants it.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
			// Each activity type has its own preference key. When the preference was never set,
			// the notification is shown.
			boolean activityNotificationOn = sharedPreferences.getBoolean(activityType.getSetting(), true);
			if (activityNotificationOn) {
				Log.i(TAG, "Generating notification");
				alarmHelper.generateNotification(context, scheduledActivity);
			}
		}
	}
	
	/**
	 * ACTUAL is the status the markScheduleEntryComplete methods write.
	 */
	private boolean isPerformed(ScheduledActivity scheduledActivity) {
		return scheduledActivity.getStatus().equals(ScheduledActivityStatusType.ACTUAL);
	}
}
