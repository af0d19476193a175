package nl.uu.science.sleepcare.ontology.coprocess.image;

import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

public final class Zeal extends OntologyObject<Integer> {
	
	
	public Zeal() {}
	
	/**
	 * Evaluation of adherence to sleep restriction treatment mechanism for some number of days.
	 * @return the adherence evaluation on the BINARY state of sleep restriction
	 */
	public SleepRestrictionAdherence getSleepRestrictionAdherence() {return new SleepRestrictionAdherence();}
	
	/**
	 * Each getter returns a new evaluator whose values are queried when getCurrentValue is called.
	 */
	public SleepRestrictionEvaluation getSleepRestrictionEvaluation() {return new SleepRestrictionEvaluation();}
	
	public SleepDiaryEvaluation getSleepDiaryEvaluation() {return new SleepDiaryEvaluation();}
	
	public RelaxationEvaluation getRelaxationEvaluation() {return new RelaxationEvaluation();}
	
	
	public final static class RelaxationEvaluation extends OntologyObject<Integer> {
		
		/**
		 * Ratio of completed relaxation exercises to the days since the latest RE consultation.<br/>
		 * 5- &gt;=80%.<br/>
		 * 4- 65-80%.<br/>
		 * 3- 50-65%.<br/>
		 * 2- 30-50%.<br/>
		 * 1- below 30%.<br/>
		 * @return the evaluation of the current value
		 */
		public Integer getCurrentValue() {
			
			String selection = "event_type = '"+DaytimeEventType.EXERCISE_COMPLETED.name()+"'";
			Integer re_entry = select( Coaching.CoProcess.DaytimeEvents.CONTENT_URI, Integer.class, new String[]{"count(*)"}, selection+" AND "+createSelectionFrom(Range.SINCE_LAST_RE_CONSULT, RangeType.DAYS));
			
			// The single quotes are part of each category string.
			Set<String> setOfRECategories = new HashSet<String>(Arrays.asList("'_RE._INTRO'", "'_RE._EVAL'", "'_RE._EVAL._NONADHERENCE'"));
			Integer reConsultDayNum = Range.getDayNumberLatestConsult(setOfRECategories);
			// -1 means no matching consultation was found.
			if (reConsultDayNum.intValue() == -1) reConsultDayNum = 0; // no consultation yet: count from day 0
			// Inclusive day count: a consultation on day 10 with today as day 14 gives 5 days.
			// With no consultation it counts from day 0.
			Integer re_usedDays = TimeHelper.getDayNumberForNow() - reConsultDayNum + 1;
			Log.v("Zeal", "re.entry= "+re_entry+"; re.usedDay= "+re_usedDays+" with consultDayNum = "+reConsultDayNum);
			
			Integer value = CoModelConstants.INTEGER_DEFAULT;
			
			// Zero days would divide by zero, so the default is returned instead. The default is
			// also returned when the count query yields null.
			if (re_entry != null && re_usedDays != null && re_usedDays != 0) {
				// Example: 4 exercises over 5 days gives 0.8, scored 5.
				float perc_relax = re_entry.floatValue() / re_usedDays.floatValue();
				if (perc_relax >= 0.8f)
					value = 5;
				else
				if (perc_relax >= 0.65f && perc_relax < 0.8f)
					value = 4;
				else
				if (perc_relax >= 0.50f && perc_relax < 0.65f)
					value = 3;
				else
				if (perc_relax >= 0.30 && perc_relax < 0.50f)
					value = 2;
				else
					value = 1;
			}
			Log.v("Zeal", "reEval.curVal= "+value);
			return value;
		}
	}
	
	public final static class SleepDiaryEvaluation extends OntologyObject<Integer> {
		
		public Integer getCurrentValue() {
			// Ratio of completed diary nights since the latest SD consultation:
			// 5- >=80%; 4- 65-80%; 3- 50-65%; 2- 30-50%; 1- below 30%
			
			Integer total_completeDiaryDays = select( Sleepcare.Diary.Nights.CONTENT_URI, Integer.class, new String[]{"count(*)"}, 
					"complete = 1 AND "+createSelectionFrom(Range.SINCE_LAST_SD_CONSULT, RangeType.DIARY));
			// Same range as the complete count, so the ratio is at most 1.
			Integer total_diaryDays = select( Sleepcare.Diary.Nights.CONTENT_URI, Integer.class, new String[]{"count(*)"}, createSelectionFrom(Range.SINCE_LAST_SD_CONSULT, RangeType.DIARY));
			
			Integer value = CoModelConstants.INTEGER_DEFAULT;
			
			// With no diary nights in range, the default is returned instead of dividing by zero.
			if (total_diaryDays != null && total_completeDiaryDays != null && total_diaryDays != 0) {
				// Example: 6 complete nights out of 8 gives 0.75, scored 4.
				float perc_diary = total_completeDiaryDays.floatValue() / total_diaryDays.floatValue();
				if (perc_diary >= 0.8f)
					value = 5;
				else
				if (perc_diary >= 0.65f && perc_diary < 0.8f)
					value = 4;
				else
				if (perc_diary >= 0.50f && perc_diary < 0.65f)
					value = 3;
				else
				if (perc_diary >= 0.30f && perc_diary < 0.50f)
					value = 2;
				else
					value = 1;
			}
			return value;
		}
		
	}
	
	
	public final static class SleepRestrictionAdherence extends OntologyObject<Float> {
		
		/**
		 * Value is derived from sleep restriction adherence.<br/>
		 * 1: Adherence pass for some number of days<br/>
		 * 0: Adherence fail for some number of days 
		 * @return the evaluation of the current value
		 */
		public Integer getCurrentValue() {
			
			// Negative minutes are excluded.
			String selectionTIB = "time_in_bed_minutes >= 0 AND "+createSelectionFrom(Range.SINCE_LAST_SR_CONSULT, RangeType.NIGHTS);
			// Newest night first, so the adherence array starts at the most recent night.
			List<Float> timeInBed_minutes_list = selectAll( Sleepcare.Diary.Sleep.TimeInBed.CONTENT_URI, Float.class, new String[]{"time_in_bed_minutes"}, selectionTIB, "night_id DESC");
			
			Float committedTIB_minutes = select(Coaching.NegotiationStep.CONTENT_URI,Float.class, new String[]{"value"},
					"name = 'timeInBed' AND agreement = 2","_id DESC");
			
			// Without a positive agreed timeInBed the default is returned. An empty night list
			// still reaches isNonAdherence and yields 1.
			if (timeInBed_minutes_list != null && committedTIB_minutes != null && committedTIB_minutes > CoModelConstants.FLOAT_DEFAULT) {
				Iterator<Float> timeInBed_minutes_it = timeInBed_minutes_list.iterator();
				int i = 0;
				
				int[] arr_adhere = new int[timeInBed_minutes_list.size()];
				
				Float commitTime_hours = committedTIB_minutes / 60; // hours
				while (timeInBed_minutes_it.hasNext()) {
					Float timeInBed_hours = timeInBed_minutes_it.next() / 60; // hours
					
					// Only exceeding the commitment counts. With 7 hours committed, 8 hours fails
					// and 5 hours passes.
					if (timeInBed_hours - commitTime_hours >= CoModelConstants.TIME_IN_BED_DIFFERTO_COMMITMENT_MIN_HOURS) { // discrepancy 1 hr off adherence
						arr_adhere[i] = 0;
					} else {
						arr_adhere[i] = 1;
					}
					i++;
				}
				return isNonAdherence(arr_adhere) ? Integer.valueOf(0) : Integer.valueOf(1);
				
			} else {
				return CoModelConstants.INTEGER_DEFAULT;
			}
		
		}
		
		/**
		 * Non-adherence is defined here.<br/>
		 * 1-) If the discrepancy occurs 3 nights in a row.<br/>
		 * 2-) If the discrepancy occurs on 4 nights within a span of at least 5 nights.
		 * @param arr per-night adherence values (0 - non-adherence; 1 - adherence)
		 * @return true if non-adherence was detected
		 */
		private boolean isNonAdherence(int[] arr) {
			// 0 - non-adherence; 1 - adherence
			int count_3dayrow_nonAdhere = 0, count_4out5_nonAdhere = 0;
			// count_5 counts the nights examined. It starts one ahead when the newest night is
			// non-adherent, because the bump below adds to the loop's own increment.
			int count_5 = 0;
			boolean nonAdhere = false;
			
			// The loop stops at the first detection.
			for (int i = 0; i < arr.length && !nonAdhere; i++) {
				
				if (arr[i] == 0) {
					// count_3dayrow is only cleared by an adherent night, so it counts consecutive
					// failures. Reaching 3 ends the loop before it could be cleared.
					count_3dayrow_nonAdhere++;
					count_4out5_nonAdhere++;
					
					if (count_5 == 0)
						count_5++;
				}
				else { // adherence
					
					if (count_3dayrow_nonAdhere < 3)
						count_3dayrow_nonAdhere = 0;
					
					// The failure count is cleared only by an adherent night after at least 5
					// counted nights with fewer than 4 failures.
					if (count_4out5_nonAdhere < 4 && count_5 >= 5) {
						count_5 = 0;
						count_4out5_nonAdhere = 0;
					}
					
				}
				
				if (count_3dayrow_nonAdhere == 3)
					nonAdhere = true;
				
				// Example, newest first: 0,0,1,0,0 triggers at the fifth night. 1,0,0,0 triggers
				// through the three-in-a-row rule instead.
				if (count_4out5_nonAdhere == 4 && count_5 >= 5) 
					nonAdhere = true;
				
				count_5++;
				
			}
			return nonAdhere;
		}
		
	}
	
	
	public final static class SleepRestrictionEvaluation extends OntologyObject<Float> {
		
		public Integer getCurrentValue() {
			// 0 if the average time in bed exceeds the committed time in bed by an hour or more, 1 otherwise
			String selectionTIB = "time_in_bed_minutes >= 0 AND "+createSelectionFrom(Range.SINCE_LAST_SR_CONSULT, RangeType.NIGHTS);
			// Averaging and the hour conversion happen in the query. SQL avg over no rows is NULL,
			// which leads to the default.
			Float avg_timeInBed_hours = select( Sleepcare.Diary.Sleep.TimeInBed.CONTENT_URI, Float.class, new String[]{"avg(time_in_bed_minutes)/60"}, selectionTIB);
			
			// Newest agreed timeInBed, the same row Commitments.getCurrent reads for timeInBed.
			Float committedTIB_hours = select(Coaching.NegotiationStep.CONTENT_URI,Float.class, new String[]{"value/60"},
					"name = 'timeInBed' AND agreement = 2","_id DESC");
			Integer returnValue;
			
			if (avg_timeInBed_hours != null && committedTIB_hours != null && committedTIB_hours > CoModelConstants.FLOAT_DEFAULT) {
				
				// Same one-hour rule as SleepRestrictionAdherence, applied to the average: an 8.2
				// average against 7 committed fails.
				if (avg_timeInBed_hours - committedTIB_hours >= CoModelConstants.TIME_IN_BED_DIFFERTO_COMMITMENT_MIN_HOURS) { // discrepancy 1 hr off adherence
					returnValue = 0;
				} else
					returnValue = 1;
				
			} else
				returnValue = CoModelConstants.INTEGER_DEFAULT;
			
			return returnValue;
		}
	}
	
}
