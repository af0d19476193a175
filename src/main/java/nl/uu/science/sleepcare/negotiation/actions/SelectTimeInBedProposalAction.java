/*
 * Marks or records a time-in-bed proposal as selected for the player named in the action
 * parameters. Without a value it marks that player's stored proposal with the highest _id as
 * selected. With a value it inserts a new proposal in minutes and may advance the turn.
 */
package nl.uu.science.sleepcare.negotiation.actions;

import android.util.Log;

import nl.uu.science.coaching.negotiation.datamodel.NegotiationPlayer;
import nl.uu.science.sleepcare.ontology.CoModelConstants;

public class SelectTimeInBedProposalAction extends AbstractNegotiationAction {

	private static final String TAG = "SelectTimeInBedProposalAction";

	public SelectTimeInBedProposalAction() {}

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, 
						Integer optionId) {
		boolean changeTurn = false;

		String player = getParameter(NegotiationParameter.player.name());
		Float value = getAsFloat(NegotiationParameter.value.name());
		
		if (player != null && !player.equals(CoModelConstants.STRING_DEFAULT) ) {

			// Player names with a leading underscore are mapped to the plain COACH and COACHEE
			// forms used by the actor selection and the NegotiationPlayer comparison below.
			if (player.equals("_COACH")) {
				player = "COACH";
			} else if (player.equals("_COACHEE")) {
				player = "COACHEE";
			}
	
			// this method is also used to set agreement to 1 when agreed upon a proposal
			if (value == null) {
				// select the latest TIB proposal of this player
				String selection1 = "name = 'timeInBed' AND actor = '" + player + "'";
				String ID = getProposalID(selection1);
				if (ID != null) {
					Log.v(TAG, "setTIBProposalSelected player = " 
							+ player + "; timeInBed: " + value);
					String selection2 = "_id = '" + ID + "'";
					markProposal(selection2, CoModelConstants.SELECTED_AGREEMENT);
				} else Log.e(TAG, "setTIBproposalSelected() doesn't find any TIB proposal from actor " + player);
	
			} else {
				// The new row is written by insertCoachProposal, so it carries actor COACH even
				// when the player is the coachee.
				Log.v(TAG, "setTIBProposalSelected player=" + player + "; timeInBed: " + value);
				
				// store time in bed proposal in COModel
				insertCoachProposal("timeInBed", 60 * value, CoModelConstants.SELECTED_AGREEMENT);
	
				// set new turn
				Integer turn = getNegotiationOntology().getTurn();
				// The turn goes to 1 from anything below 1, and from 1 to 2 only when the coach
				// selects. A coachee selecting at turn 1, or any selection at turn 2 or higher,
				// writes no turn row.
				if (turn < 1) {
					changeTurn = true;
					turn = 1;
				} else if (turn == 1 && player.equals(NegotiationPlayer.COACH.name())) {
					changeTurn = true;
					turn = 2;
				} else changeTurn = false;
	
				// set negotiation turn in COModel
				if (changeTurn) {
					Log.v(TAG, "setTIBProposal() with turn: " + turn + "; changeTurn: " + changeTurn);
					insertCoachProposal("turn", turn, CoModelConstants.SELECTED_AGREEMENT);
				}
			}
		}
	}

}
