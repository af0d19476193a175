/*
 * Collects values shared across the app: the Dutch locale, -1 markers for unset values, default
 * rise and bed times, preference, profile and intent-extra keys, activity request codes, awakening
 * kinds, conversations that may be scheduled more than once, and the rise-time adherence margin.
 * ActivityType reuses the request codes, and DashboardAdapter uses the adherence margin.
 */
package nl.uu.science.sleepcare;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Constants {

	/**
	 * Dutch locale, matching the Dutch strings defined here.
	 */
	public static final Locale LOCALE = new Locale("nl", "NL");

	public static final String TEXTFIELD_INPUT = "TEXTFIELD_INPUT";

	/**
	 * -1 marks a value that is not set; compare against these constants rather than the literal.
	 */
	public static final int UNDEFINED_ICON = -1;
	public static final int UNDEFINED_DURATION = -1;
	public static final long UNDEFINED_TIMESTAMP = -1L;
	public static final int UNDEFINED_EXTERNAL_ID = -1;
	public static final int UNDEFINED_SLEEP_QUALITY = -1;

	public static final String UNKNOWN_DAY = "onbekend dag";
	public static final String UNKNOWN_TIME = "onbekend tijd";

	public static final int NO_CHILD_SELECTED = -1;
	public static final int NO_HOUR_SELECTED = -1;
	public static final int NO_LENGTH_SELECTED = -1;
	/**
	 * 7 weeks, which is 49 days.
	 */
	public static final int NUMBER_OF_DAYS_TO_PLAN_AHEAD = 7*7;

	public static final String UNKNOWN_DATE = "onbekend datum";

	/**
	 * Default rise time is 07:30 and default rest time is 22:30.
	 */
	public static final int DEFAULT_RISE_MINUTE = 30;
	public static final int DEFAULT_RISE_HOUR= 7;
	public static final int DEFAULT_REST_MINUTE = 30;
	public static final int DEFAULT_REST_HOUR= 22;

	public static final String SETTING_START_TIME_COACHING = "start_time_coaching";
	public static final String SETTING_CURRENT_DAY_NUMBER = "current_day_number";

	public static final String PROFILE_MORNING_ACTIVITY = "morningActivity";
	public static final String PROFILE_EVENING_ACTIVITY = "eveningActivity";
	public static final String PROFILE_REWARD = "reward";
	public static final String PROFILE_AGE = "age";
	public static final String PROFILE_NAME = "name";

	public static final String NOTIFICATION_STACK_KEY = "sleepcare_notifications";
	public static final int DEFAULT_SLEEP_QUALITY = 7;
	public static final int UNDEFINED_NIGHT = -1;

	/**
	 * Extra keys carry the package name as a prefix, the usual Android way to keep them apart from
	 * other apps' extras.
	 */
	public static final String EXTRA_NOTIFICATION_TIME = "nl.uu.science.sleepcare.notification_time";

	public static final String EXTRA_STARTED_FROM_NOTIFICATION = "nl.uu.science.sleepcare.started_from_notification";

	public static final String EXTRA_CONVERSATION_NAME = "nl.uu.science.sleepcare.conversation_name";
	public static final String EXTRA_CONTINUATION = "nl.uu.science.sleepcare.continuation";

	public static final String EXTRA_SCHEDULE_ENTRY_ID = "nl.uu.science.sleepcare.schedule_entry_id";

	public static final String EXTRA_VALUE = "nl.uu.science.sleepcare.value";

	/**
	 * Each screen has its own code from 1 to 14, so a returned result can be matched to the screen
	 * that produced it; ActivityType reuses DIALOGUE 2, DIARY 3 and RELAXATION 5.
	 */
	public static final int REQUEST_CODE_RESCHEDULE_APPOINTMENT = 1;

	public static final int REQUEST_CODE_DIALOGUE = 2;
	public static final int REQUEST_CODE_DIARY = 3;
	public static final int REQUEST_CODE_DIARY_OVERVIEW = 4;
	public static final int REQUEST_CODE_RELAXATION = 5;

	public static final int REQUEST_CODE_PROFILE = 6;
	public static final int REQUEST_CODE_REGISTRATION = 7;

	public static final int REQUEST_CODE_SCHEDULE = 8;
	public static final int REQUEST_CODE_SETTINGS = 9;
	public static final int REQUEST_CODE_SLEEP_HYGIENE = 10;
	public static final int REQUEST_CODE_SLEEP_EDUCATION = 11;
	public static final int REQUEST_CODE_SLEEP_RESTRICTION = 12;
	public static final int REQUEST_CODE_ABOUT = 13;
	public static final int REQUEST_CODE_DISCLAIMER = 14;

	public static final String AWAKENING_SLEEP_ONSET = "sleep_onset";
	public static final String AWAKENING_TERMINAL_WAKEFULNESS = "terminal_wakefulness";
	public static final String AWAKENING_REGULAR = "regular";

	/**
	 * Lookups match whole strings, so an entry containing '#' only matches that exact name.
	 */
	public static final Set<String> ALLOWED_DUPLICATE_CONVERSATIONS = new HashSet<String>(Arrays.asList("CV_SR_eval#dataCheck",
			"CV_SR_eval#shortTST",
			"CV_SR_intro",
			"CV_SR_eval3"));

	/**
	 * DashboardAdapter marks the rise time green when it is within this margin either way: a 07:30
	 * commitment with an 08:00 diary rise time gives 30 and is green, while 08:01 gives 31 and is
	 * red.
	 */
	public static final int NON_ADHERENCE_MARGIN_IN_MINUTES = 30;

}
