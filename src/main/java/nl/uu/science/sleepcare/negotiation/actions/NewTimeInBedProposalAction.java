package nl.uu.science.sleepcare.negotiation.actions;

import android.util.Log;

import nl.uu.science.sleepcare.ontology.CoModelConstants;

public class NewTimeInBedProposalAction extends AbstractNegotiationAction {
	
	static final String TAG = "NewTimeInBedProposalAction";

	public NewTimeInBedProposalAction() {}

	/**
	 * Stores a new time in bed proposal of the coach; the value parameter is in hours.
	 */
	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, 
						Integer optionId) {
		// value in hours, stored in minutes
		Float value = getAsFloat(NegotiationParameter.value.name());
		
		// check if value is valid
		if (!value.equals(CoModelConstants.FLOAT_DEFAULT)) {
	
			// insert coach proposal for coachee to evaluate
			insertCoachProposal("timeInBed", 60 * value, CoModelConstants.PROPOSED_AGREEMENT);
	
			// set new turn
			Integer turn = getNegotiationOntology().getTurn();
			// A turn below 1 starts at 1; otherwise it increments, for example 2 becomes 3. The
			// proposal itself is stored with agreement 0, so it awaits the coachee.
			if (turn < 1) {
				turn = 1;
			} else turn++;
			Log.v(TAG, "setTIBProposal() with turn: " + turn);
			insertCoachProposal("turn", turn, CoModelConstants.SELECTED_AGREEMENT);
		}
	}
}
