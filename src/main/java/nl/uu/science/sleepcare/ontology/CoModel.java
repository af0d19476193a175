/*
 * Holds one shared coaching model, created lazily, that bundles a CoActual, a CoProcess and a
 * Schedule object, each built empty in the constructor. initialize seeds the app's content
 * provider for a new coaching period. It queues inserts for the start time, one night row per
 * coaching day, the starting phase and stage parameters, default feel and zeal values, and three
 * coach assignment rows set to NONE. It then applies all of them in one batch through the
 * ContentResolver. The private builders share the column layout of those rows. getGreeting picks a
 * Dutch greeting from the current hour and adds the user's stored name.
 */
package nl.uu.science.sleepcare.ontology;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.TimeZone;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.negotiation.datamodel.NegotiationPlayer;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Phase;
import nl.uu.science.coaching.ontology.Stage;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.coactual.CoActual;
import nl.uu.science.sleepcare.ontology.coprocess.CoProcess;
import nl.uu.science.sleepcare.ontology.schedule.Schedule;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;

public class CoModel extends OntologyObject<Object> {
	/**
	 * Set on the first getSingleton call; the public constructor can still create separate
	 * instances that do not share this one's fields.
	 */
	private static CoModel SINGLETON;
	private CoActual coActual;
	private CoProcess coProcess;
	private Schedule schedule;

	/**
	 * Every call after the first returns the same object.
	 */
	public static CoModel getSingleton() {
		if (SINGLETON == null) {
			SINGLETON = new CoModel();
		}
		return SINGLETON;
	}

	public CoModel() {
		coActual = new CoActual();
		coProcess = new CoProcess();
		schedule = new Schedule();
	}

	
	/**
	 * Nothing is written while the list is built; all inserts reach storage together in the single
	 * runBatch call at the end.
	 */
	public void initialize(DateTime startTimeCoaching) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Offset of the default time zone at the start instant, in milliseconds. It is reused for
		// the start-time row and every night row, while each helper below computes its own offset
		// at the current time.
		long timezoneOffset=TimeZone.getDefault().getOffset(startTimeCoaching.getMillis());
		
		// COPROCESS		
		// initialize start time in CoModel, for easy access
		ops.add(ContentProviderOperation
		           .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
		           .withValue("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset))
		           .withValue("name", "start_time_coaching")
		           .withValue("value", DataConversion.JavaTime2SQLite(startTimeCoaching.getMillis()))
		           .build());
		
		// NIGHTS: create all nights for the entire coaching period
		DateTime from;
		DateTime to;
		// LENGTH_COACHING_IN_DAYS is 49, so this adds 49 night rows, with day numbers running from
		// 0→1 up to 48→49.
		for (int i=0;i<CoModelConstants.LENGTH_COACHING_IN_DAYS;i++) {
			// If coaching starts at 09:00 on day D, night 0 spans D-1 15:00 to D 15:00 and night 1
			// spans D 15:00 to D+1 15:00. The dates therefore lag the day numbers by one, which
			// are i and i+1.
			from=startTimeCoaching.plusDays(i-1).withTime(15,0,0,0); // start looking for data only after 15:00 on the from day
			to=startTimeCoaching.plusDays(i).withTime(15, 0, 0, 0);  // limit original data to only before 15:00 to the to day
			// Each night starts empty, with zero rest and rise timestamps, an undefined sleep
			// quality, an empty comment and complete set to false.
			ops.add(ContentProviderOperation
			           .newInsert(Sleepcare.Diary.Nights.CONTENT_URI)
			           .withValue("timezone_offset",DataConversion.JavaTime2SQLite(timezoneOffset))
			           .withValue("from_day_nr", i)
			           .withValue("from_date", DataConversion.JavaTime2SQLite(from.getMillis()))
			           .withValue("to_day_nr", i+1)
			           .withValue("to_date", DataConversion.JavaTime2SQLite(to.getMillis()))
			           .withValue("rest_timestamp", 0)
			           .withValue("rise_timestamp", 0)
			           .withValue("sleep_quality", Constants.UNDEFINED_SLEEP_QUALITY)
			           .withValue("comments", "")
			           .withValue("complete", false)
			           .build());
	 	}

		// The overall phase starts at INTRODUCTION and the overall stage at COACH_AND_TRAINING,
		// while the four technique stages below all start INACTIVE.
		ops.add(ContentProviderOperation// CoProcess: phase/stage
			 .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
	         .withValues(createValues("coProcess.phase", Phase.INTRODUCTION.name()))
			 .build());
		ops.add(ContentProviderOperation// CoProcess: overall coaching stage
			 .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
	         .withValues(createValues("coProcess.stage", Stage.COACH_AND_TRAINING.name()))
			 .build());
		ops.add(ContentProviderOperation// Technique: Sleep Diary stage
			 .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
	         .withValues(createValues("coProcess.sleepDiary.stage", Stage.INACTIVE.name()))
			 .build());
		ops.add(ContentProviderOperation// Technique: Sleep Restriction stage
			 .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
	         .withValues(createValues("coProcess.sleepRestriction.stage", Stage.INACTIVE.name()))
			 .build());
		ops.add(ContentProviderOperation// Technique: Sleep Relaxation stage
			 .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
	         .withValues(createValues("coProcess.relaxation.stage", Stage.INACTIVE.name()))
			 .build());
		ops.add(ContentProviderOperation// Technique: Sleep Education stage
			 .newInsert(Coaching.CoProcess.Parameters.CONTENT_URI)
	         .withValues(createValues("coProcess.sleepHygieneEducation.stage", Stage.INACTIVE.name()))
			 .build());
		 
		 // feel initializations
		ops.add(ContentProviderOperation //techniques
	             .newInsert(Coaching.CoProcess.Feel.CONTENT_URI)
	             .withValues(createFeelValues(CoModelConstants.SLEEP_DIARY_EVALUATION, CoModelConstants.INTEGER_DEFAULT))
	             .build());
		// Feel rows go through createFeelValues, so they also carry the current day number. All
		// four feel values, like the zeal values below, start at INTEGER_DEFAULT, which is -1.
		ops.add(ContentProviderOperation //techniques
	             .newInsert(Coaching.CoProcess.Feel.CONTENT_URI)
	             .withValues(createFeelValues(CoModelConstants.SLEEP_RESTRICTION_EVALUATION, CoModelConstants.INTEGER_DEFAULT))
	             .build());
		ops.add(ContentProviderOperation //techniques
	             .newInsert(Coaching.CoProcess.Feel.CONTENT_URI)
	             .withValues(createFeelValues(CoModelConstants.RELAXATION_EVALUATION, CoModelConstants.INTEGER_DEFAULT))
	             .build());
		ops.add(ContentProviderOperation //techniques
	             .newInsert(Coaching.CoProcess.Feel.CONTENT_URI)
	             .withValues(createFeelValues(CoModelConstants.SLEEPINESS, CoModelConstants.INTEGER_DEFAULT))
	             .build());
		 
		 // zeal initializations
		ops.add(ContentProviderOperation//techniques
                .newInsert(Coaching.CoProcess.Zeal.CONTENT_URI)
                .withValues(createValues(CoModelConstants.SLEEP_DIARY_EVALUATION, CoModelConstants.INTEGER_DEFAULT))
                .build());
		ops.add(ContentProviderOperation//techniques
                .newInsert(Coaching.CoProcess.Zeal.CONTENT_URI)
                .withValues(createValues(CoModelConstants.SLEEP_RESTRICTION_EVALUATION, CoModelConstants.INTEGER_DEFAULT))
                .build());
		ops.add(ContentProviderOperation//techniques
                .newInsert(Coaching.CoProcess.Zeal.CONTENT_URI)
                .withValues(createValues(CoModelConstants.RELAXATION_EVALUATION, CoModelConstants.INTEGER_DEFAULT))
                .build());
		// Zeal rows use the integer createValues overload and get no day number. The fourth zeal
		// name is sleepRestrictionAdherence, where the feel rows use sleepiness.
		ops.add(ContentProviderOperation//techniques
                .newInsert(Coaching.CoProcess.Zeal.CONTENT_URI)
                .withValues(createValues("sleepRestrictionAdherence", CoModelConstants.INTEGER_DEFAULT))
                .build());
	
	
		// ASSIGNMENTS: insert initial coach assignments with value NONE
		ops.add(ContentProviderOperation //NEGOTIATION
				 .newInsert(Coaching.NegotiationStep.CONTENT_URI)
		         .withValues(createNegotiationValues("coProcess.sleepRestriction.assignments.reward.task", CoModelConstants.NONE))
		         .build());
		// The three assignment rows (reward, evening activity, morning activity) are each recorded
		// as a coach step with value NONE and agreement -1. That is below PROPOSED_AGREEMENT (0),
		// the lowest agreement constant.
		ops.add(ContentProviderOperation //NEGOTIATION
				 .newInsert(Coaching.NegotiationStep.CONTENT_URI)
		         .withValues(createNegotiationValues("coProcess.sleepRestriction.assignments.eveningActivity.task", CoModelConstants.NONE))
		         .build());
		ops.add(ContentProviderOperation //NEGOTIATION
				 .newInsert(Coaching.NegotiationStep.CONTENT_URI)
		         .withValues(createNegotiationValues("coProcess.sleepRestriction.assignments.morningActivity.task", CoModelConstants.NONE))
		         .build());
	 
		 // Run batch operations
		 runBatch(ops);
	}

	/**
	 * The offset comes from TimeHelper.getNow rather than from the start time, so it can differ
	 * from the offset in initialize when the two instants fall on different sides of a
	 * daylight-saving change.
	 */
	private ContentValues createValues(String parameterName, String parameterValue) {
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		ContentValues cv = new ContentValues();
		cv.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		cv.put("name", parameterName);
		cv.put("value", parameterValue);
		return cv;
	}
	
	/**
	 * Same columns as the String overload, but the value is stored as an integer. An Integer such
	 * as INTEGER_DEFAULT is unboxed here, giving -1.
	 */
	private ContentValues createValues(String parameterName, int parameterValue) {
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		ContentValues cv = new ContentValues();
		cv.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		cv.put("name", parameterName);
		cv.put("value", parameterValue);
		return cv;
	}
	
	/**
	 * Differs from the integer createValues only by the extra day_number column.
	 */
	private ContentValues createFeelValues(String parameterName, int parameterValue) {
		long timezoneOffset=TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		ContentValues cv = new ContentValues();
		cv.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		cv.put("day_number", TimeHelper.getDayNumberForNow()); // day number (nr of days since start time)
		cv.put("name", parameterName);
		cv.put("value", parameterValue);
		return cv;
	}
	
	/**
	 * Builds a negotiation step attributed to the coach, with agreement fixed at -1 whatever value
	 * is passed.
	 */
	private ContentValues createNegotiationValues(String parameterName, String parameterValue) {
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		ContentValues cv = new ContentValues();
		cv.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		cv.put("day_number", TimeHelper.getDayNumberForNow()); // day number (nr of days since start time)
		cv.put("actor", NegotiationPlayer.COACH.name());
		cv.put("name", parameterName);
		cv.put("value", parameterValue);
		cv.put("agreement", -1);
		return cv;
	}

	/**
	 * Both exceptions are printed and then swallowed, so initialize returns normally even when the
	 * batch fails, and its caller gets no signal.
	 */
	private void runBatch(ArrayList<ContentProviderOperation> ops) {
		// get ContentResolver
		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();
		try {
			// applyBatch sends every operation to the provider registered under this authority, so
			// each URI queued in initialize must be served by that provider.
			cr.applyBatch("nl.uu.science.sleepcare.provider", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	public CoActual getCoActual() {
		return this.coActual;
	}
	
	public CoProcess getCoProcess() {
		return this.coProcess;
	}
	
	/**
	 * Returns the Schedule built in the constructor.
	 */
	public Schedule getScheduleEntry() {
		return this.schedule;
	}
	
	/**
	 * Hours 0–11 give Goedemorgen, 18–23 give Goedenavond and 12–17 give Goedemiddag. For example,
	 * 17:30 has hour 17 and gets Goedemiddag.
	 */
	public String getGreeting() {
		DateTime now = TimeHelper.getNow();
		int currentHour = now.getHourOfDay();
		String greeting;
		String name = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext()).getString("name", "!");
		// With no stored name, getString returns the default "!" literal itself, so the reference
		// test is false and the greeting ends in "!", for example "Goedemorgen!". A stored name N
		// gets a leading space, giving "Goedemorgen N".
		if (name != "!") name = " "+name; // get extra space when greeting will be attached to name next, otherwise leave empty
		if (currentHour < 12)
			greeting = "Goedemorgen"+name;
		else if (currentHour > 17)
			greeting = "Goedenavond"+name;
		else
			greeting = "Goedemiddag"+name;
		return greeting;
	}

}
