/*
 * Closes a negotiation. execute moves the selected timeInBed, riseTime and timeToBed proposals to
 * committed and writes a turn of 0. It then turns the current rise time and bedtime from the
 * Commitments model into schedule appointments. A variable with no selected proposal is only
 * logged, and the remaining steps still run.
 */
package nl.uu.science.sleepcare.negotiation.actions;

import android.content.Context;
import android.util.Log;

import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.ontology.coprocess.image.Commitments;

import org.joda.time.LocalTime;

public class CommitToProposalAction extends AbstractNegotiationAction {
	
	static final String TAG = "CommitToProposalAction";

	public CommitToProposalAction() {}

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, 
						Integer optionId) {
				
		// Mark selected TIB proposal as committed (agreement = 2)
		String ID_timeInBed = getProposalID("name = 'timeInBed' AND agreement = 1");
		// Only the row with the highest _id among those with agreement 1 is committed; older
		// selected rows with the same name keep agreement 1.
		if (ID_timeInBed != null) {
			String selectionTIB2 = "_id = '" + ID_timeInBed + "'";
			markProposal(selectionTIB2, CoModelConstants.COMMITTED_AGREEMENT);
		} else Log.e(TAG, "setProposalCommitted() doesn't find any selected TimeInBed proposal (agreement == 1)");

		// Mark selected TTR proposal as committed (agreement = 2)
		String ID_riseTime = getProposalID("name = 'riseTime' AND agreement = 1");
		if (ID_riseTime != null) {
			String selectionTTR2 = "_id = '" + ID_riseTime + "'";
			markProposal(selectionTTR2, CoModelConstants.COMMITTED_AGREEMENT);
		} else Log.e(TAG, "setProposalCommitted() doesn't find any selected RiseTime proposal (agreement == 1)");
		
		// Mark selected TTB proposal as committed (agreement = 2)
		String ID_timeToBed = getProposalID("name = 'timeToBed' AND agreement = 1");
		if (ID_timeToBed != null) {
			String selectionTTB2 = "_id = '" + ID_timeToBed + "'";
			markProposal(selectionTTB2, CoModelConstants.COMMITTED_AGREEMENT);
		} else Log.e(TAG, "setProposalCommitted() doesn't find any selected TimeToBed proposal (agreement == 1)");
		
		// Reset turn to 0
		insertCoachProposal("turn", 0, CoModelConstants.SELECTED_AGREEMENT);

		// A new ScheduleManager and Commitments are created here, after all the store updates
		// above.
		Context context = SleepcareCoach.getAppContext();
		ScheduleManager scheduleManager = new ScheduleManager(context);
		Commitments commitments = new Commitments();
		
		// convert Risetime to new appointment in calendar schedule
		LocalTime riseTime = commitments.getRiseTime().getCurrent().toTypedObject();
		Log.i(TAG, "making appointments at risetime: " + riseTime + ", hour: " + riseTime.getHourOfDay());
		// Each appointment is made from the hour and minute of its LocalTime alone. Both current
		// values must be non-null, because getHourOfDay is called on them directly.
		scheduleManager.generateScheduleAppointments(ActivityType._RISETIME, 
														riseTime.getHourOfDay(),
														riseTime.getMinuteOfHour());
	
		// convert TimeToBed to new appointment in calendar schedule
		LocalTime bedTime = commitments.getTimeToBed().getCurrent().toTypedObject();
		Log.i(TAG, "making appointments at bedtime: " + bedTime +  ", hour: " + bedTime.getHourOfDay());
		scheduleManager.generateScheduleAppointments(ActivityType.INTO_BED, 
														bedTime.getHourOfDay(), 
														bedTime.getMinuteOfHour());
	}
}
