/*
 * Builds an SQL selection clause for a period of coaching days and nights. createSelectionFrom
 * first fills two integer sets, day numbers and night ids, using createRange for runs of
 * consecutive values, getWorkDays for weekday picks, or getDayNumberLatestConsult, which queries
 * the dialogue content provider for the day of the newest performed consult. It then writes one of
 * the sets as an IN list on the column the RangeType selects. Today and last night are read from
 * TimeHelper on each call, so the same Range gives a different clause as days pass.
 */
package nl.uu.science.coaching.ontology;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.sleepcare.SleepcareCoach;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public enum Range {
	
    FIRST_WEEK,
    PREVIOUS_WEEK,
    LAST_WEEK_WORKDAYS,
    LAST_NIGHT, 
    SINCE_LAST_RE_CONSULT,
    SINCE_FIRST_SR_CONSULT,
    SINCE_LAST_SR_CONSULT,
    SINCE_LAST_SD_CONSULT,
    LATEST,
    ALL;
    
    /**
     * Returned instead of an IN clause whenever the days or nights set ends up empty.
     */
    public static final String EMPTY_RANGE = "empty_range";
    public static final String TAG = "Range";
    
    public static String createSelectionFrom(Range range, RangeType rangeType) {
    	String returnValue = EMPTY_RANGE;
    	
    	int today = TimeHelper.getDayNumberForNow();
    	int lastNight = TimeHelper.getIdForLastNight();
    	// Both sets start empty, so LATEST, which has no case below, leaves them empty and yields
    	// EMPTY_RANGE.
    	Set<Integer> days = new HashSet<Integer>();
    	Set<Integer> nights = new HashSet<Integer>();
    	
    	//TODO: Sanity check: first and last should not be in the future!
    	switch (range) {
    		case FIRST_WEEK: 				days = createRange(1, 7, true);
											nights = createRange(1, 7, true);
				    						break;
    		case PREVIOUS_WEEK: 			DateTime todayStart = TimeHelper.getNow().withTimeAtStartOfDay();
    										// The range below covers seven values, because both
    										// ends are included. For example, start 16 gives
    										// 16..22.
    										DateTime fourteenDaysAgoStart = todayStart.minusDays(14);
    										int fourteenDaysAgoDayNumber = TimeHelper.getDayNumberFor(fourteenDaysAgoStart);
    										days = createRange(fourteenDaysAgoDayNumber, fourteenDaysAgoDayNumber + 6, true);
    										nights = createRange(fourteenDaysAgoDayNumber, fourteenDaysAgoDayNumber + 6, true);
				    					    break;
    		// Days and nights get the same weekday picks, both counted back from lastNight; the
    		// true flag only makes getWorkDays log a warning.
    		case LAST_WEEK_WORKDAYS: 		int dayOfWeek = TimeHelper.getNow().getDayOfWeek();
				    					    nights = getWorkDays(dayOfWeek, lastNight, false);
    										days = getWorkDays(dayOfWeek, lastNight, true);
				    					    break;
    		case LAST_NIGHT: 				
				    					    days.add(today);
				    					    nights.add(lastNight);
				    					    break;
    		// Each category carries its own single quotes because getDayNumberLatestConsult joins
    		// the entries verbatim into an SQL IN list.
    		case SINCE_LAST_RE_CONSULT:		Set<String> setOfCategories = new HashSet<String>(Arrays.asList("'_RE._INTRO'", "'_RE._EVAL'", "'_RE._EVAL._NONADHERENCE'"));
    										// Days start on the day of the latest performed
    										// consult and nights on the day after it; with no such
    										// consult (-1) both start at 1. Example: consult on
    										// day 10, today 15, lastNight 14 gives days 10..15 and
    										// nights 11..14, while a consult on day 15 gives
    										// createRange(16, 14), an empty nights set.
    										int lastRE = getDayNumberLatestConsult(setOfCategories);
    										int lastRENO = lastRE + 1;
    										if (lastRE == -1) {
    											lastRE = 1;
    											lastRENO = 1;
    										}
				    					    days = createRange(lastRE, today, true);
				    					    nights = createRange(lastRENO, lastNight, true);
				    					    break;
    		// Same scheme as SINCE_LAST_RE_CONSULT, here and in the next case, with the SR and SD
    		// categories.
    		case SINCE_LAST_SR_CONSULT:		Set<String> setOfCategoriesSR = new HashSet<String>(Arrays.asList("'_SR._INTRO'", "'_SR._EVAL'", "'_SR._EVAL._NONADHERENCE'"));
											int lastSR = getDayNumberLatestConsult(setOfCategoriesSR);
											int lastSRNO = lastSR + 1;
											if (lastSR == -1) {
												lastSR = 1;
												lastSRNO = 1;
											}
											days = createRange(lastSR, today, true);
											nights = createRange(lastSRNO, lastNight, true);
				    					    break;
    		case SINCE_LAST_SD_CONSULT:		Set<String> setOfCategoriesSD = new HashSet<String>(Arrays.asList("'_SD._INTRO'", "'_SD._EVAL'", "'_SD._EVAL._NONADHERENCE'"));
											int lastSD = getDayNumberLatestConsult(setOfCategoriesSD);
											int lastSDNO = lastSD + 1;
											if (lastSD == -1) {
												lastSD = 1;
												lastSDNO = 1;
											}
											days = createRange(lastSD, today, true);
											nights = createRange(lastSDNO, lastNight, true);
				    					    break;
    		case ALL: 						days = createRange(1, today, true);
				    						nights = createRange(1, lastNight, true);
				    						break;
    	}
    	
    	StringBuilder rangeBuilder;
    	// Both sets must be non-empty even though each RangeType writes only one of them, so an
    	// empty nights set also turns a DAYS request into EMPTY_RANGE.
    	if (!days.isEmpty() && !nights.isEmpty()) {
	    	switch (rangeType) {
		    	// DIARY and NIGHTS both list night ids, on columns _id and night_id; DAYS lists
		    	// day numbers. Example: nights {11,12} with NIGHTS gives night_id IN (11,12), in
		    	// HashSet iteration order rather than sorted order.
		    	case DIARY: rangeBuilder = new StringBuilder("_id IN (");
		    		        rangeBuilder.append(StringUtils.join(nights, ','));
		    		        rangeBuilder.append(")");
		    		        returnValue = rangeBuilder.toString();
		    		        break;
		    	case NIGHTS: rangeBuilder = new StringBuilder("night_id IN (");
					         rangeBuilder.append(StringUtils.join(nights, ','));
					         rangeBuilder.append(")");
					         returnValue = rangeBuilder.toString();
		    		         break;
		    	case DAYS: rangeBuilder = new StringBuilder("day_number IN (");
				           rangeBuilder.append(StringUtils.join(days, ','));
				           rangeBuilder.append(")");
				           returnValue = rangeBuilder.toString();
				           break;
	    	}
    	}
    	
    	Log.v("RANGE", new StringBuilder("range: ").append(range).append(", today: ").
    			append(today).append(", lastNight: ").append(lastNight).append(", result: ").
    			append(returnValue).toString());
    	return returnValue;
    }
    
    /**
     * Returns the day_number of the row with the highest _id among performed dialogues whose
     * category is in the set, or -1 when the cursor is null or has no rows. A day_number that is
     * not an integer string makes Integer.parseInt throw NumberFormatException.
     */
    public static int getDayNumberLatestConsult(Set<String> setOfCategories) {
    	int returnValue = -1;
    	
    	Context context = SleepcareCoach.getAppContext();
		ContentResolver resolver = context.getContentResolver();
		
		StringBuilder selectionBuilder = new StringBuilder("status = '").append(DialogueStatusType.PERFORMED.name()).append("' AND category IN (");
		selectionBuilder.append(StringUtils.join(setOfCategories, ",")).append(")");
    	String selection = selectionBuilder.toString();
    	String sortOrder = "_id DESC";
    	
    	Cursor cursor = resolver.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, selection, null, sortOrder);
   	
    	if (cursor != null) {
			if (cursor.moveToNext()) {
				String dayNumberStr = cursor.getString(cursor.getColumnIndex("day_number"));
				returnValue = Integer.parseInt(dayNumberStr);
				Log.i(TAG, "getDayNumberLatestConsult() found daynumber from dialogue: " + returnValue);
			}
			cursor.close();
    	}
		
		return returnValue;
    }
    
    // Days of week: Monday = 1, Sunday = 7
    private static Set<Integer> getWorkDays(int dayOfWeek, int dayNumber, boolean useDays) {
    	Set<Integer> returnValue = new HashSet<Integer>();
    
    	int[] dayNumbers = {};
    	// useDays does not change the returned set; it only triggers this warning.
    	if (useDays) {
    		Log.w(TAG, "Range LAST_WEEK_WORKDAYS requested with range type DAYS");
    	}
    	// Each case keeps five of the seven values dayNumber-6..dayNumber and drops two: Monday
    	// drops -1 and -2, each later weekday drops a pair one step further back, Saturday drops 0
    	// and -6, Sunday 0 and -1. Example: Wednesday with dayNumber 20 gives {20,19,18,15,14}.
    	switch (dayOfWeek) {
    		case DateTimeConstants.MONDAY: dayNumbers = new int[] {dayNumber, dayNumber-3, dayNumber-4, dayNumber-5, dayNumber-6}; // Monday
    				break;
    		case DateTimeConstants.TUESDAY: dayNumbers = new int[] {dayNumber, dayNumber-1, dayNumber-4, dayNumber-5, dayNumber-6}; // Tuesday
    				break;
    		case DateTimeConstants.WEDNESDAY: dayNumbers = new int[] {dayNumber, dayNumber-1, dayNumber-2, dayNumber-5, dayNumber-6}; // Wednesday
    				break;
    		case DateTimeConstants.THURSDAY: dayNumbers = new int[] {dayNumber, dayNumber-1, dayNumber-2, dayNumber-3, dayNumber-6}; // Thursday
    				break;
    		case DateTimeConstants.FRIDAY: dayNumbers = new int[] {dayNumber, dayNumber-1, dayNumber-2, dayNumber-3, dayNumber-4}; // Friday
    				break;
    		case DateTimeConstants.SATURDAY: dayNumbers = new int[] {dayNumber-1, dayNumber-2, dayNumber-3, dayNumber-4, dayNumber-5}; // Saturday
    				break;
    		case DateTimeConstants.SUNDAY: dayNumbers = new int[] {dayNumber-2, dayNumber-3, dayNumber-4, dayNumber-5, dayNumber-6}; // Sunday
    				break;
    	}
    	for (int i = 0; i < dayNumbers.length; i++) {
    		returnValue.add(dayNumbers[i]);
    	}
    	
        return returnValue;
    }
    
    /**
     * Builds start..end, with end included only when the flag is true; a start above end gives an
     * empty set. Example: (11, 14, true) gives {11,12,13,14}, (16, 14, true) gives {}.
     */
    private static Set<Integer> createRange(int start, int end, boolean includeStartAndEndPoint) {
    	Set<Integer> returnValue = new HashSet<Integer>();
    	
    	if (includeStartAndEndPoint) {
	    	if (start == end) {
	    		returnValue.add(start);
	    	} else {
		    	for (int i = start; i <= end; i++) {
					returnValue.add(i);
				}
	    	}
    	} else {
	    	for (int i = start; i < end; i++) {
				returnValue.add(i);
			}
    	}
    	
    	return returnValue;
    }
}
