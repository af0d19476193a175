/*
 * Shared storage helpers for negotiation actions, all working on the negotiation-step table
 * through the app context's ContentResolver. insertCoachProposal adds a row, getProposalID finds
 * the matching row with the highest _id, and markProposal rewrites the agreement of matching rows.
 * Subclasses combine the last two to move one proposal to a new agreement state.
 */
package nl.uu.science.sleepcare.negotiation.actions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.TimeZone;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.negotiation.datamodel.NegotiationPlayer;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.coprocess.Negotiation;
import nl.uu.science.storage.DataConversion;

public abstract class AbstractNegotiationAction extends AbstractAction {
	
	private static final String TAG = "AbstractNegotiationAction";
	
	/**
	 * Every row is recorded with actor COACH whatever the caller, stamped with today's day number
	 * and the current timezone offset. Only timeInBed, timeToBed, riseTime and turn get a value
	 * column. The object must be the matching Float, Long or Integer, or the cast throws, and any
	 * other name is stored without a value.
	 */
	protected void insertCoachProposal(String variableName, Object value, int agreement) {
		Context context = SleepcareCoach.getAppContext();
		final ContentResolver contentResolver = context.getContentResolver();
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		
		ContentValues values = new ContentValues();
		values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		values.put("day_number", TimeHelper.getDayNumberForNow());
		values.put("actor", NegotiationPlayer.COACH.name());
		values.put("name", variableName);

		Log.v(TAG, "insertCoachProposal() " + variableName + " value=" + value + " agreement=" + agreement);
		
		// assign value
		if (variableName.equals("timeInBed")) {
			values.put("value", (Float)value);
		} else if (variableName.equals("timeToBed") || variableName.equals("riseTime")) {
			values.put("value", (Long)value);
		} else if (variableName.equals("turn")) {
			values.put("value", (Integer)value);
		}		
		values.put("agreement", agreement);

		contentResolver.insert(Coaching.NegotiationStep.CONTENT_URI, values);
	}

	/**
	 * Creates a new Negotiation on each call rather than keeping one.
	 */
	protected Negotiation getNegotiationOntology() {
		return new Negotiation();
	}

	protected String getProposalID(String selection) {
		String proposalId = null;
		Context context = SleepcareCoach.getAppContext();
		final ContentResolver contentResolver = context.getContentResolver();

		String[] projection = {"_id"};
		// Sorting by _id descending makes the first row the match with the highest _id. Null is
		// returned when nothing matches.
		Cursor cursor = contentResolver.query(Coaching.NegotiationStep.CONTENT_URI, projection, selection, null, "_id DESC");
		
		if (cursor != null) {
			if (cursor.moveToNext()) {
				proposalId = cursor.getString(cursor.getColumnIndex("_id"));
				Log.v(TAG, "getProposalID(): " + proposalId);
			}
			cursor.close();
		}
		return proposalId;
	}


    /** Sets the agreement status of the proposals matching the selection.
     * 
     * @param selection
     * @param agreement
     */
    protected void markProposal(String selection, int agreement) {
    	Context context = SleepcareCoach.getAppContext();
    	final ContentResolver contentResolver = context.getContentResolver();
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		
		ContentValues values = new ContentValues();
		values.put("agreement", agreement);
		values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
		values.put("day_number", TimeHelper.getDayNumberForNow());
		
		// Updates every matching row, and also overwrites each row's day number and timezone
		// offset with the current ones.
		contentResolver.update(Coaching.NegotiationStep.CONTENT_URI, values, selection, null);		
	}


}
