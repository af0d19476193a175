package nl.uu.science.sleepcare.ontology;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Shared keys, defaults, formats and limits for the coaching model.
 */
public class CoModelConstants {

	public static final String SLEEP_RESTRICTION_EVALUATION = "sleepRestrictionEvaluation";
	public static final String RELAXATION_EVALUATION = "relaxationEvaluation";
	public static final String SLEEP_DIARY_EVALUATION = "sleepDiaryEvaluation";
	public static final String SLEEPINESS = "sleepiness";
	
	public static final Float FLOAT_DEFAULT = 0.0f;
	/**
	 * Used as the "not yet filled in" value for integer fields, such as feel and zeal.
	 */
	public static final Integer INTEGER_DEFAULT = -1;
	public static final String STRING_DEFAULT = new String("");
	/**
	 * NONE is the stored value; NONE_DISPLAYED is the text shown to the user in its place.
	 */
	public static final String NONE = new String("NONE");
	public static final String NONE_DISPLAYED = new String("Niets ingevuld");
	public static final LocalTime LOCAL_TIME_DEFAULT = new LocalTime(0,0,0,0);
	/**
	 * The epoch instant, millisecond 0.
	 */
	public static final DateTime DATE_TIME_DEFAULT = new DateTime(0L);
	
	/**
	 * Joda patterns: "HH:mm" is a 24-hour clock, e.g. 23:05; the date pattern gives the full
	 * weekday, day and full month name.
	 */
	public static final String TIME_FORMAT = "HH:mm"; // date/time formatting
	public static final String DATE_TIME_FORMAT = "EEEE dd MMMM"; // date/time formatting

	public static final String TIME_TO_BED = "timeToBed"; // sleep diary field
	public static final String TIME_IN_BED = "timeInBed"; // sleep diary field
	public static final float TIME_IN_BED_DIFFERTO_COMMITMENT_MIN_HOURS = 1f;
	public static final String RISE_TIME = "riseTime"; // sleep diary field

	/**
	 * Sets how many night rows initialize creates, seven weeks' worth.
	 */
	public static final long LENGTH_COACHING_IN_DAYS = 49; // duration of coaching: days

	// AGREEMENT for COMMITMENTS and ASSIGNMENT TASKS
	public static final int PROPOSED_AGREEMENT = 0; // proposed assignment 
	public static final int SELECTED_AGREEMENT = 1; // selected (initial) assignment 
	public static final int COMMITTED_AGREEMENT = 2; // committed assignment 

	// SLEEP RESTRICTION CONSTANTS
	public static final float SLEEPTIME_NORM = 7f;
	public static final float SLEEPTIME_MINIMAL = 5f;
	public static final float SLEEP_EFFICIENCY_HIGH_NORM = 85f;
	public static final float SLEEP_EFFICIENCY_LOW_LOW = 75f;
	public static final float SLEEP_EFFICIENCY_LOW_NORM = 80f;
	public static final float SLEEP_EFFICIENCY_LOW_HIGH = 80f;
	
	public static final int SLEEP_EFFICIENCY_AGE_THRESHOLD = 65;
	/**
	 * The fewest diary entries the sleep-restriction rules require.
	 */
	public static final int SLEEP_RESTRICTION_MINIMAL_DIARY_ENTRY = 6; // minimal number of diary entries
	

	// negotiation constants
	public static final String NEGOTIATION_ATTEMPT = "ATTEMPT"; // name of negotiation attempt 
	public static final String NEGOTIATION_TURN = "turn"; // name of negotiation turn 
	
}
