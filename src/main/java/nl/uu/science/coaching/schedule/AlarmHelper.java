/*
 * Schedules device alarms and posts notifications for the coaching schedule.
 * registerConstraintCheckReceiver sets a daily repeating alarm aimed at
 * ConstraintCheckAlarmReceiver, and checkAlarmForNextAppointment passes the next future
 * appointment to setAlarm, which sets a one-shot alarm through createIntent to
 * ScheduleAlarmReceiver carrying the schedule entry id. Three notification methods each build an
 * intent that opens an activity with MainActivity as its parent back stack, post it with the
 * default notification sound, and record a NOTIFICATION_SHOWN daytime event through
 * ScheduleManager. The two conversation notifications take their notification id, and one of them
 * its text, from the notifications row that getNotification reads by conversation id.
 */
package nl.uu.science.coaching.schedule;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.CoachingConstants;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.background.datamodel.Notification;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.MainActivity;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;

import org.joda.time.DateTime;

public class AlarmHelper {
	
	/**
	 * Used by the alarm methods; the conversation notification methods use the application context
	 * instead, and the scheduled activity one uses its own parameter.
	 */
	private Context context;
	
	private static final String TAG = "AlarmHelper";
    /**
     * A string resource id reused as the notification id for scheduled activity notifications, so
     * each such notification replaces the one before it.
     */
    private static final int NOTIFICATION = R.string.notification;
    /**
     * Extra key under which createIntent stores the scheduled activity id; package visibility lets
     * other classes here read it.
     */
    static final String SCHEDULE_ENTRY_ID = "schedule_entry_id";
    
	public AlarmHelper(Context context) {
		this.context = context;
	}
	
	public void registerConstraintCheckReceiver() {
		Intent alarmIntent = new Intent(context, ConstraintCheckAlarmReceiver.class);
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls yield a matching
		// PendingIntent, so setRepeating replaces the earlier alarm rather than adding a second
		// one.
		PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, CoachingConstants.CONSTRAINT_CHECK_ALARM_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    DateTime now = TimeHelper.getNow();
	    // Picks the next occurrence of the fixed time: for a set time of 08:00, a call at 09:30
	    // moves the alarm to 08:00 the next day, and a call at 07:00 keeps today.
	    DateTime alarmDate = now.withTime(CoachingConstants.CONSTRAINT_CHECK_ALARM_HOUR, CoachingConstants.CONSTRAINT_CHECK_ALARM_MINUTE, 0, 0);
	    if (alarmDate.isBefore(now)) {
	    	alarmDate = alarmDate.plusDays(1);
	    }
	    
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmDate.getMillis(), AlarmManager.INTERVAL_DAY, pendingAlarmIntent);
	}
	
	/**
	 * Notifies about an active conversation, opening DialogueActivity with its schedule entry id.
	 * The notification id is the conversation id from the notifications row matched by the
	 * background id; getNotification returns null when no row matches and the result is
	 * dereferenced below, so such a row must exist.
	 */
	public void generateConversationReminder(ActualConversation actualConversation) {
		Context context = SleepcareCoach.getAppContext();
		Intent intent = new Intent(context, DialogueActivity.class);
		intent.putExtra("nl.uu.science.sleepcare.started_from_notification", true);
		long now = TimeHelper.getNow().getMillis();
		intent.putExtra("nl.uu.science.sleepcare.notification_time", now);
		intent.putExtra("nl.uu.science.sleepcare.schedule_entry_id", actualConversation.getScheduleEntryId());
		
		// Build an artificial back stack for the started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT means a pending intent to the same activity from
		// an earlier call is reused with its extras replaced by these.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = getNotification(actualConversation.getBackgroundId());
		
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.sleepcare_favicon_notify)
		        .setContentTitle("Sleepcare bericht")
		        .setContentText("Vergeet je coachgesprek niet af te maken!")
		        .setContentIntent(pendingIntent)
		        .setAutoCancel(true)
		        .setSound(notificationSound)
		        .setWhen(System.currentTimeMillis());
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notification.getConversationId(), mBuilder.build());
		
		ScheduleManager scheduleManager = new ScheduleManager(context);
    	scheduleManager.saveDaytimeEventWithExtra(DaytimeEventType.NOTIFICATION_SHOWN, "Conversation " + actualConversation.getBackgroundName());
	}
	
	/**
	 * Unlike the reminder, this uses conversationNumber both to look up the stored text and as the
	 * notification id, adds no schedule entry id, and sets CLEAR_TOP and NEW_TASK on the intent.
	 */
	public void generateNotification(int conversationNumber, String conversationName) {
		Context context = SleepcareCoach.getAppContext();
		Intent intent = new Intent(context, DialogueActivity.class);
		intent.putExtra("nl.uu.science.sleepcare.started_from_notification", true);
		long now = TimeHelper.getNow().getMillis();
		intent.putExtra("nl.uu.science.sleepcare.notification_time", now);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Build an artificial back stack for the started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = getNotification(conversationNumber);
		
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.sleepcare_favicon_notify)
		        .setContentTitle("Sleepcare bericht")
		        .setContentText(notification.getText())
		        .setContentIntent(pendingIntent)
		        .setAutoCancel(true)
		        .setSound(notificationSound)
		        .setWhen(System.currentTimeMillis());
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notification.getConversationId(), mBuilder.build());
		
		ScheduleManager scheduleManager = new ScheduleManager(context);
    	scheduleManager.saveDaytimeEventWithExtra(DaytimeEventType.NOTIFICATION_SHOWN, "Conversation " + conversationName);
	}
	
	/**
	 * A null appointment or one already in the past sets no alarm; one scheduled exactly now still
	 * counts as not before now.
	 */
	public void checkAlarmForNextAppointment() {
		ScheduleManager scheduleManager = new ScheduleManager(context); 
		ScheduledActivity nextAppointment = scheduleManager.getNextAppointment();
		Log.i(TAG, "Checking alarm for next appointment " + nextAppointment);
		if (nextAppointment != null) {
        	DateTime next = new DateTime(nextAppointment.getScheduledTime());
        	if (!next.isBeforeNow()) {
        		setAlarm(nextAppointment);
        	}
		}
	}
	
	private void setAlarm(ScheduledActivity scheduledActivity) {
		long scheduledTime = scheduledActivity.getScheduledTime();
		
		PendingIntent intent = createIntent(scheduledActivity);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A one-shot alarm; since createIntent always yields a matching PendingIntent, each call
		// replaces the previously set appointment alarm, so at most one is pending.
		alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, intent);
		
		DateTime alarmTime = new DateTime(scheduledTime);
		Log.v(TAG, "Alarm set for " + scheduledActivity.getActivityType() + " at " + alarmTime.toString());
    }
    
	private PendingIntent createIntent(ScheduledActivity scheduledActivity) {
		Intent notificationIntent = new Intent(context, ScheduleAlarmReceiver.class);
		notificationIntent.putExtra(SCHEDULE_ENTRY_ID, scheduledActivity.getId());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
    /**
     * Opens the activity class tied to the activity type and shows the type's description as text.
     * The logged reason is the type name, with the activity appended for CONSULT, giving "CONSULT
     * " followed by the activity.
     */
    public void generateNotification(Context context, ScheduledActivity scheduledActivity) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, scheduledActivity.getActivityType().getActivityClass());
		intent.putExtra("nl.uu.science.sleepcare.started_from_notification", true);
		long now = TimeHelper.getNow().getMillis();
		intent.putExtra("nl.uu.science.sleepcare.notification_time", now);
		intent.putExtra("nl.uu.science.sleepcare.schedule_entry_id", scheduledActivity.getId());
		// Clear the activities on top of the started Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Build an artificial back stack for the started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		String title = context.getResources().getString(R.string.notification);
		
    	android.app.Notification notification = 
				new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.sleepcare_favicon_notify)
		        .setContentTitle(title)
		        .setContentText(scheduledActivity.getActivityType().getDescription())
		        .setContentIntent(resultPendingIntent)
		        .setAutoCancel(true)
		        .setSound(notificationSound)
		        .setWhen(TimeHelper.getNow().getMillis())
		        .build();
    	
    	notificationManager.notify(NOTIFICATION, notification);
    	
    	ScheduleManager scheduleManager = new ScheduleManager(context);
    	ActivityType activityType = scheduledActivity.getActivityType();
    	String reason = activityType.name();
    	if (activityType.equals(ActivityType.CONSULT)) {
    		reason = reason.concat(" " + scheduledActivity.getActivity());
    	}
    	scheduleManager.saveDaytimeEventWithExtra(DaytimeEventType.NOTIFICATION_SHOWN, reason);
    }
    
    /**
     * Reads the first row whose conversation_id matches into a Notification through Factory;
     * returns null if the cursor is null or empty.
     */
    private Notification getNotification(int conversationId) {
    	Notification returnValue = null;
		Context context = SleepcareCoach.getAppContext();		
		ContentResolver resolver = context.getContentResolver();
		String selection = "conversation_id = " + conversationId;
		Cursor cursor = resolver.query(Coaching.Background.Notifications.CONTENT_URI, null, selection, null, null);
		
		if (cursor != null) {
			int items = cursor.getCount();
			if ((items > 0) && (cursor.isBeforeFirst()) && (cursor.moveToFirst())) {
				returnValue = Factory.createNotification(cursor);
			}
			cursor.close();
		}
		
		return returnValue;
    }
}
