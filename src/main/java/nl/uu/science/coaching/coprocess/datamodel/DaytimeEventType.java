/*
 * Lists daytime event kinds and maps exact names back to constants.
 */
package nl.uu.science.coaching.coprocess.datamodel;

import java.util.EnumSet;
import java.util.HashMap;

public enum DaytimeEventType {
	CONSTRAINT_VIOLATED,
	NOTIFICATION_SHOWN,
	SCREEN_SWITCHED_ON,
	SCREEN_SWITCHED_OFF,
	USER_RESPONSE_TO_NOTIFICATION,
	DRINK_COFFEE,
	DRINK_ALCOHOL,
	SLEEP_DIARY_FILLED,
	REMINDER_TIME_SET,
	EXERCISE_STARTED,
	EXERCISE_COMPLETED,
	EXERCISE_STOPPED,
    CONVERSATION_REMINDER;
	
	/**
	 * Filled once when the class loads, keyed by each constant's name().
	 */
	private static HashMap<String, DaytimeEventType> lookup = new HashMap<String, DaytimeEventType>();
	static {
	    for (DaytimeEventType eventType : EnumSet.allOf(DaytimeEventType.class)) {
	    	lookup.put(eventType.name(), eventType);	    	
	    }
	}
	
	public static DaytimeEventType getByName(String name) {
		 // Unlike valueOf, returns null for an unknown, null or differently cased name instead of
		 // throwing.
		 return lookup.get(name);
	}
}
