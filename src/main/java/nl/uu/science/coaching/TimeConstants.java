/*
 * Holds fixed conversion factors between days, hours, quarter-hours, minutes, seconds and
 * milliseconds for time arithmetic.
 */
package nl.uu.science.coaching;

public class TimeConstants {
	public static final int HOURS_PER_DAY = 24;
	public static final int MINUTES_PER_HOUR = 60;
	public static final int MILLISECONDS_PER_MINUTE = 60 * 1000;
	public static final int MILLISECONDS_PER_HOUR = 60 * 60 * 1000;
	/**
	 * The cast makes the whole product a long (86,400,000), so it mixes with epoch millisecond
	 * counts without int overflow.
	 */
	public static final long MILLISECONDS_PER_NATURAL_DAY = (long) 24 * 60
			* 60 * 1000;
	public static final int MINUTES_PER_QUARTER = 15;
	/**
	 * 15 * 60 * 1000 = 900,000 ms.
	 */
	public static final int MILLISECONDS_PER_QUARTER = MINUTES_PER_QUARTER * 60
			* 1000;
	public static final long ONE_HOUR_IN_SECONDS = 60 * 60;
	public static final int FIVE_MINUTES_IN_SECONDS = 5 * 60;
}
