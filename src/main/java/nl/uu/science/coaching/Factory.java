/*
 * Builds domain objects from the row a Cursor currently points at, so callers must move the cursor
 * onto a row first. Each static method reads columns by name and copies them into a new object
 * through its constructor or setters. createAction differs from the rest: it creates the object by
 * reflection from the class its ActionType gives, then fills in parameters that are stored as two
 * semicolon-separated column strings.
 */
package nl.uu.science.coaching;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.coaching.background.datamodel.CoacheeOption;
import nl.uu.science.coaching.background.datamodel.Conversation;
import nl.uu.science.coaching.background.datamodel.Notification;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.storage.DataConversion;

/**
 * Generic factory for domain-related objects.
 * 
 */
public class Factory {
	static final String TAG = "Factory";

	/**
	 * Create a <code>ScheduledActivity</code> object from a database row.
	 * @param cursor Database query result.
	 */
	public static ScheduledActivity createScheduleEntry(Cursor cursor) {
		// scheduled_time is read as text, parsed to a long and converted by
		// DataConversion.SQLite2JavaTime. activity_type and status must exactly match a constant
		// name, or valueOf throws IllegalArgumentException.
		return new ScheduledActivity(
				cursor.getInt(cursor.getColumnIndex("_id")), 
				cursor.getString(cursor.getColumnIndex("title")), 
				DataConversion.SQLite2JavaTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("scheduled_time")))), 
				cursor.getInt(cursor.getColumnIndex("day_number")), 
				ActivityType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("activity_type"))), 
				cursor.getString(cursor.getColumnIndex("activity")), 
				cursor.getString(cursor.getColumnIndex("technique")), 
				ScheduledActivityStatusType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status"))));
	}

	/**
	 * Create an <code>ActualConversation</code> object from a database row.
	 * @param cursor Database query result.
	 */
	public static ActualConversation createActualConversation(Cursor cursor) {
		// Every column is looked up with getColumnIndexOrThrow, so a missing column throws
		// IllegalArgumentException rather than giving an invalid index.
		return new ActualConversation(
				cursor.getInt(cursor.getColumnIndexOrThrow("_id")), 
				cursor.getInt(cursor.getColumnIndexOrThrow("conversation_id")), 
				cursor.getLong(cursor.getColumnIndexOrThrow("schedule_entry_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("name")), 
				DialogueStatusType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status"))));
	}
	/**
	 * Create a <code>CoacheeOption</code> object from a database row.
	 * @param cursor Database query result.
	 */
	public static CoacheeOption createCoacheeOption(Cursor cursor) {
		CoacheeOption result = new CoacheeOption();
		result.setText(cursor.getString(cursor.getColumnIndex("label")));
		return result;
	}

	/**
	 * Create an <code>Action</code> object from a database row.
	 * @param cursor Database query result.
	 */
	public static Action createAction(Cursor cursor) {
		Action result = null;
		// An unknown type name makes valueOf throw IllegalArgumentException, which is not caught
		// here.
		ActionType actionType = ActionType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
		Class<? extends Action> actionClass = actionType.getActionClass();
		try {
			// This needs an accessible no-argument constructor. If reflection fails, the catches
			// below only print the stack trace and the method returns null.
			result = actionClass.newInstance();
			// Set the common parameters:
			result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			result.setType(actionType);
			// Set the action-specific parameters:
			int parameterNamesColumnIndex = cursor.getColumnIndex("parameter_names");
			// Names and values are paired by position, so "a;b" with "1;2" sets a=1 and b=2. split
			// drops trailing empty strings, so "1;" yields one element. If there are fewer values
			// than names, get(i) throws IndexOutOfBoundsException. A null column string throws
			// NullPointerException.
			List<String> parameterNames = Arrays.asList(cursor.getString(parameterNamesColumnIndex).split(";"));
			int parameterValuesColumnIndex = cursor.getColumnIndex("parameter_values");
			List<String> parameterValues = Arrays.asList(cursor.getString(parameterValuesColumnIndex).split(";"));
			for (int i = 0; i < parameterNames.size(); i++) {
				result.setParameter(parameterNames.get(i), parameterValues.get(i));
			}
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Create a <code>Notification</code> object from a database row.
	 * @param cursor Database query result.
	 */
	public static Notification createNotification(Cursor cursor) {
		Notification result = new Notification();
		result.setConversationId(cursor.getInt(cursor.getColumnIndex("conversation_id")));
		result.setAction(cursor.getString(cursor.getColumnIndex("action")));
		result.setDuration(cursor.getFloat(cursor.getColumnIndex("expiration")));
		result.setMaxNotifications((cursor.getFloat(cursor.getColumnIndex("max_number"))));
		result.setText(cursor.getString(cursor.getColumnIndex("message")));
		return result;
	}

	/**
	 * Create a <code>Conversation</code> object from a database row.
	 * @param cursor Database query result.
	 */
	public static Conversation createConversation(Cursor cursor) {
		Conversation result = new Conversation();
		result.setCategory(cursor.getString(cursor.getColumnIndex("category")));
		result.setName(cursor.getString(cursor.getColumnIndex("name")));
		result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		result.setRootRecipe(cursor.getString(cursor.getColumnIndex("root_recipe_id")));
		result.setScope(cursor.getString(cursor.getColumnIndex("scope")));
		return result;
	}
}
