package nl.uu.science.coaching;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import nl.uu.science.sleepcare.SleepcareCoach;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;

// Provides methods for time calculations, useful for when it is not entirely
// clear in which unit you are presenting
public class TimeHelper {
	// Returns the day to use as 'last night' in coaching mode. For this project, that is in
	// essence the current day, as analyzing sleep is never done for the night that has just
	// begun, only for the night that has last ended.
	public static int getIdForLastNight(){
		return getDayNumberForNow();
	}
	
	public static int getWeekNumberForToday(){
		// Days 1-7 give week 1 and day 8 gives week 2.
		return (TimeHelper.getDayNumberForNow()-1)/DateTimeConstants.DAYS_PER_WEEK+1;
	}
	
	// Returns the number of the day beginning/ended at the moment the method is called,
	// based on the coaching clock of getNow().
	public static int getDayNumberForNow(){
		return getDayNumberFor(getNow());
	}
	
	// Returns the number of the day beginning/ending at the time of the supplied timestamp
	public static int getDayNumberFor(long timestamp){
		return getDayNumberFor(new DateTime(timestamp));
	}
	
	// Returns the current DateTime in coaching mode, which uses a modified clock that reflects
	// the right time for the current day while ignoring the date. Meant for placing timestamps on
	// day modifying actions like "user did sleep registration".
	// When a current day number is stored, the time is computed as the start of the day on which
	// coaching started, plus the stored day number minus one in days, at the current hour and
	// minute of the device clock.
	public static DateTime getNow(){
		DateTime now = new DateTime();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
		if(settings.contains("current_day_number")){
			int currentDayNumber = settings.getInt("current_day_number", -1);
			long startOfCoaching = settings.getLong("start_time_coaching", 0);
			DateTime startCoaching = new DateTime(startOfCoaching).withTimeAtStartOfDay();
			// The date comes from the stored day number, not the device date. Seconds and
			// milliseconds are zeroed.
			now = startCoaching.plusDays(currentDayNumber-1).withTime(now.getHourOfDay(), now.getMinuteOfHour(), 0, 0);
		}
				
		return now;
	}
	
	// Returns the day number (>=1) where 1 is the day on which coaching was first started. The two
	// timestamps are compared by their date alone (and those two only). When the day number of
	// today is needed, pass getNow(), whose coaching clock can differ from what the actual device
	// clock says.
	public static int getDayNumberFor(DateTime dateTime){
		dateTime = dateTime.withTimeAtStartOfDay();
		DateTime startOfCoaching = getStartOfCoaching();
		// Rounded, as days around daylight saving changes are not exactly one natural day long
		int fullDaysInCoaching = (int) Math.round((double) (dateTime.getMillis() - startOfCoaching.getMillis()) / TimeConstants.MILLISECONDS_PER_NATURAL_DAY);
		return fullDaysInCoaching + 1;
	}
	
	// Returns the DateTime of the start of the first day on which coaching was used
	public static DateTime getStartOfCoaching(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
		// Without a stored start the epoch is used.
		long startOfCoaching = settings.getLong("start_time_coaching", 0);
		return new DateTime(startOfCoaching).withTimeAtStartOfDay();
	}
	
	// True if the time lies after the start of the next day according to the coaching clock
	public static boolean isFuture(DateTime dateTime){
		// Times later today or exactly at tomorrow's midnight are not future.
		return dateTime.isAfter(getNow().plusDays(1).withTimeAtStartOfDay());
	}
	
	public static boolean isToday(DateTime dateTime){
		DateTime now = getNow();
		// Both bounds are exclusive, so a time exactly at midnight does not count as today.
		return dateTime.isAfter(now.withTimeAtStartOfDay()) && dateTime.isBefore(now.plusDays(1).withTimeAtStartOfDay());
	}
	
	// Check whether a DateTime lies before the current time of the coaching clock
	public static boolean isBeforeNow(DateTime dateTime){
		return dateTime.isBefore(getNow());
	}
	
	// Approximate calculation for the average time given in a list of times. This is done by first
	// calculating what the 'average' difference is from a given time, in this case 3pm. Times
	// before 3pm are counted as belonging to the next day, so the result is only meaningful when
	// the times do not spread across 3pm.
	public static LocalTime averageLocalTime(List<LocalTime> times){
		long movingAverage = 0;
		LocalTime offset = new LocalTime("15:00:00");
		long offsetMillis = offset.getMillisOfDay();
		for(LocalTime sample: times){
			long sampleMillis = sample.getMillisOfDay();
			if(sampleMillis < offsetMillis){
				sampleMillis += TimeConstants.MILLISECONDS_PER_NATURAL_DAY;
			}
			long diff = sampleMillis-offsetMillis;
			// Each difference is divided separately with integer division, so truncation adds up
			// per sample. For 23:00 and 01:00 the diffs are 8h and 10h, which gives 4h + 5h = 9h,
			// so the result is 00:00. An empty list skips the loop and returns 15:00.
			movingAverage += diff / times.size();
		}
		// LocalTime.plusMillis wraps past midnight, so offsets over 9 hours land on the next
		// morning.
		return offset.plusMillis((int) movingAverage);
	}
	
	// Function to round a normal float up to the nearest quarter. For example, 2.001 would become
	// 2.25, and 2.26 would become 2.5.
	public static float roundUpNearestQuarter(float org){
		// For example, 2.0 stays 2.0, and -2.3 becomes -2.25.
		return (float) (Math.ceil(org*4)/4);
	}
		
	public static String formatTimeDuration(float val){
		float decVal = val % 1;
		String hour = String.valueOf((int) Math.floor(val));
		
		// The fraction (0,0.25] becomes :15, (0.25,0.5] becomes :30, and above 0.5 becomes :45.
		// Zero or negative fractions add no suffix.
		if(decVal>0 && decVal<=0.25)
			return new String(hour + ":15");
		else if( decVal>0.25 && decVal<=0.5)
			return new String(hour + ":30");
		else if( decVal>0.5 )
			return new String(hour + ":45");
		else
			return new String(hour);
		
	}
}
