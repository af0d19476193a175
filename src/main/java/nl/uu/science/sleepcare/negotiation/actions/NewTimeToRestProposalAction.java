/*
 * Stores a rise-time proposal for today. When a time in bed has been selected, it also stores the
 * bedtime that follows from it, and both rows get the selected agreement.
 */
package nl.uu.science.sleepcare.negotiation.actions;

import android.util.Log;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class NewTimeToRestProposalAction extends AbstractNegotiationAction {

	private static final String TAG = null;

	public NewTimeToRestProposalAction() {}
	
	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, 
						Integer optionId) {
		LocalTime riseTime = getAsLocalTime(NegotiationParameter.value.name());
		if (riseTime != null && !riseTime.equals(CoModelConstants.LOCAL_TIME_DEFAULT)) {
			setTTRProposal(riseTime.getHourOfDay(), riseTime.getMinuteOfHour());
		}
	}
	
	public void setTTRProposal(int selectedHour, int selectedMinute) {
		// Seconds and milliseconds are zeroed, so a 7:30 parameter becomes today at 07:30:00.000.
		DateTime riseDate = TimeHelper.getNow().withTime(selectedHour, selectedMinute, 0, 0);
		Log.i(TAG, "setTTRProposal riseDate = " + riseDate); 

        insertCoachProposal("riseTime", DataConversion.JavaTime2SQLite(riseDate.getMillis()), CoModelConstants.SELECTED_AGREEMENT);

        Float timeInBed_hours = getNegotiationOntology().getTimeInBed().getProposal().getSelected();
        if (timeInBed_hours != null && !timeInBed_hours.equals(CoModelConstants.FLOAT_DEFAULT)) {
			// The selected time in bed is taken as hours and rounded to whole minutes. With a rise
			// time of 07:00 and 7.5 hours, 450 minutes are subtracted, giving 23:30 on the
			// previous day.
			Integer timeInBed_minutes = Math.round(60*timeInBed_hours);
			Log.i(TAG, "setTTRProposal tib = " + timeInBed_hours + " bedtime: " + Long.toString(DataConversion.JavaTime2SQLite(riseDate.minusMinutes(timeInBed_minutes).getMillis())));
	            
			insertCoachProposal("timeToBed", DataConversion.JavaTime2SQLite(riseDate.minusMinutes(timeInBed_minutes).getMillis()), CoModelConstants.SELECTED_AGREEMENT);
        } else {
        	Log.e(TAG, "setTTRproposal doesn't find any selected TimeInBed proposal (agreement == 1)");
        }
	}
}
