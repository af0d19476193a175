/*
 * Builds the choice list for a BUTTONS dialogue action. getButtonLabels looks up the BUTTONS
 * action stored for the first option id. fillButtons reads that action's target and negotiation
 * number. getSpaceTIBProposalCoachee then turns the coach's time-in-bed proposal, its maximum and,
 * from turn 2 on, the coachee's own proposal into an ordered set of hour labels, which are paired
 * with the option ids in order. Each negotiation value is read from a newly created Negotiation
 * object, and nothing is kept between calls.
 */
package nl.uu.science.sleepcare.negotiation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.uu.science.coaching.Action;
import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.ontology.coprocess.Negotiation;

public class NegotiationAlgorithm {
	private static final String TAG = "NegotiationAPI";

	/**
	 * Returns a map from option id to label, headed by a prompt entry under key "-1". Pairing
	 * stops at whichever runs out first, the labels or the ids, so three ids and five labels give
	 * three pairs. optionsList must hold at least one id, because get(0) is called without a
	 * check. An empty map, with no prompt, comes back when no BUTTONS action matches.
	 */
	public static Map<String, String> getButtonLabels(List<String> optionsList) {
		
		Map<String, String> selected_optionsMap = new LinkedHashMap<String, String>();

		Action action = getActionButton(optionsList.get(0));

		if (action != null) {
			Iterator<String> option_labels_it = fillButtons(action).iterator();
	
			selected_optionsMap.put("-1", "Klik hier om te kiezen");
			for (int i=0; option_labels_it.hasNext() && i<optionsList.size(); i++) {
				String option_label = option_labels_it.next();
				selected_optionsMap.put(optionsList.get(i), option_label);
				Log.v(TAG, "getButtonLabels() optionLabel= " + option_label);
			}
		}
		Log.i(TAG, "selected_optionsMap: " + selected_optionsMap);
		return selected_optionsMap;
	}

	/**
	 * Returns the first BUTTONS action whose option_id equals the given id. It returns null when
	 * the query gives no cursor or no row, and the cursor is closed whenever one is returned.
	 */
	private static Action getActionButton(String option_id) {
		Action action = null;
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		String selection = "option_id = " + option_id + " AND "
							+ "type = '" +  ActionType.BUTTONS.name() + "'";
		
		Cursor cursor = contentResolver.query(Coaching.Background.ActionsWithParameters.CONTENT_URI, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				action = Factory.createAction(cursor);
			}
			cursor.close();
		}
		return action;
	}

	/**
	 * Only the sleep-restriction time-in-bed coachee proposal target yields labels. Any other
	 * target, or a negotiation number equal to the integer default, returns an empty set.
	 */
	private static Set<String> fillButtons(Action action) {
		Set<String> option_labels = new HashSet<String>();
		String target = action.getParameter("target");
		
		if (target != null) {
			if (target.equals("coProcess.sleepRestriction.negotiation.timeInBed.proposal.coachee")) {
				Integer negotiationNumber = Integer.valueOf(action.getParameter("argument1"));
				if (negotiationNumber != null && negotiationNumber != CoModelConstants.INTEGER_DEFAULT) {
					option_labels = getSpaceTIBProposalCoachee(negotiationNumber);
				}
			}
		} else Log.e(TAG, "fillButtons doesn't find ActionType = BUTTONS");
		return option_labels;
	}

	/** Calculates the time in bed options (in hours) the coachee can choose from,
	 *  counting up in steps from the coach's proposal.
	 * 
	 * @return a set of option labels
	 */
	
	private static Set<String> getSpaceTIBProposalCoachee(int negotiationNumber) {  
		// Keeps the labels in the order they are made, from the lowest up.
		Set<String> option_labels = new LinkedHashSet<String>();

		Negotiation negotiation = new Negotiation();

		// get coach proposal
		Float timeInBed_coach_hours = negotiation.getTimeInBed().getProposal().getCoach().toTypedObject();
		Log.v(TAG, "getSpaceTIBProprosalCoachee tib.proposal.coach = " + timeInBed_coach_hours);
		
		if (!timeInBed_coach_hours.equals(CoModelConstants.FLOAT_DEFAULT)) {

			// Negotiation numbers up to 1 get the full range from the lower bound to the coach's
			// maximum. Later negotiations get three fixed quarter-hour steps above the coach's
			// proposal.
			if (negotiationNumber <= 1) {
				float min_timeInBed_hours_selected = timeInBed_coach_hours;
				float max_timeInBed_hours_selected = negotiation.getTimeInBed().getProposal().getCoach().getMaximum();
				Log.v(TAG, "getSpaceTIBProprosalCoachee tib.max_selected = " + max_timeInBed_hours_selected);
				
				int turn = negotiation.getTurn();
				Log.v(TAG, "getSpaceTIBProprosalCoachee turn = " + turn);
				// in later turns, the coachee's proposal may raise the lower bound
				if (turn > 1) {
					float timeInBed_coachee_hours = negotiation.getTimeInBed().getProposal().getCoachee();
					Log.v(TAG, "getSpaceTIBProprosalCoachee (turn>1) tib.proposal.coachee = " + timeInBed_coachee_hours);
					// take the coachee's proposal only if it is higher than the coach's
					if (min_timeInBed_hours_selected < timeInBed_coachee_hours) {
						min_timeInBed_hours_selected = timeInBed_coachee_hours;
					}
				}
				
				float stepSize = getStepSize(min_timeInBed_hours_selected, max_timeInBed_hours_selected);
				Log.v(TAG, "getSpaceTIBProprosalCoachee stepSize = " + stepSize);

				// The lower bound itself is never offered. Each pass adds one more step, and the
				// first value past the maximum is replaced by the maximum and ends the loop. With
				// bounds 6.0 and 7.0 the step is 0.25, giving 6.25, 6.5, 6.75 and 7.0, and the
				// capped 7.0 is dropped by the set as a duplicate. A lower bound above the maximum
				// yields only the maximum.
				boolean stop = false;
				float step = stepSize;
				while (!stop) {
					// next option, capped at the maximum
					float timeInBed_hours = min_timeInBed_hours_selected + step;
					if (timeInBed_hours > max_timeInBed_hours_selected) {
						stop = true;
						timeInBed_hours = max_timeInBed_hours_selected;
					}
					option_labels.add(String.valueOf(TimeHelper.roundUpNearestQuarter(timeInBed_hours)));
	
					step = step + stepSize;
				}
			} else {
				Log.v(TAG, "getSpaceTIBProprosalCoachee negotiationNumber = " + negotiationNumber);
				float stepSize = (float) 0.25;
				// With a coach proposal of 6.0 this gives 6.25, 6.5 and 6.75, unrounded and with
				// no check against the maximum.
				for (int i=0; i<3; i++) {
					float timeInBed_hours = timeInBed_coach_hours + stepSize;
					option_labels.add(String.valueOf(timeInBed_hours));
					stepSize = stepSize + (float) 0.25;
				}
			}
		} else Log.e(TAG, "getSpaceTIBProposalCoachee() doesn't find coProcess.sleepRestriction.negotiation.timeInBed.proposal.coach");

		return option_labels;
	}

	/**
	 * Half-hour steps are used only when the range exceeds 1.5 hours; a range of exactly 1.5 still
	 * gets quarter-hour steps.
	 */
	private static float getStepSize(float min_timeInBed_hours_selected,
										Float max_timeInBed_hours_selected) {
		float stepSize;
		if ((max_timeInBed_hours_selected - min_timeInBed_hours_selected) > 1.5) {
			stepSize = (float) 0.5;
		} else stepSize = (float) 0.25;
		return stepSize;
	}
}
