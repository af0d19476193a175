package nl.uu.science.sleepcare.schedule.actions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.TimeZone;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.negotiation.datamodel.NegotiationPlayer;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.ontology.Technique;
import nl.uu.science.storage.DataConversion;

/**
 * This action will set the value of one of the Sleepcare coach process stage parameters,
 * remove the appointments of the technique and cancel its conversations that are ready to start.
 *
 * @see TechniqueParameter
 * @see DialogueManager#cancelConversation
 */
public class AbortTechniqueAction extends AbstractAction {
	/**
	 * The parameters are defined as:
	 * "param" : "technique"
	 * "param" : "stage"
	 *
	 * @param conversationId
	 * @param dialogueActionId
	 * @param optionId
	 */

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();

		// get parameters
		String technique = getParameter(TechniqueParameter.technique.name());
		String stage = getParameter(TechniqueParameter.stage.name());

		// if both parameters are there, proceed to set CoProcessStage
		if (technique != null && stage != null && !stage.equals(CoModelConstants.STRING_DEFAULT)) {
			String categoryPrefix = null;
			// Starts as STRING_DEFAULT and stays so when the technique matches none of the four
			// below, which skips the stage update.
			String parameterName = CoModelConstants.STRING_DEFAULT;

			// set appropriate coProcess stage and remove appointments
			if (technique.endsWith(Technique.SLEEP_HYGIENE_EDUCATION.name())) {
				categoryPrefix = "_SH";
				parameterName = "name = 'coProcess.sleepHygieneEducation.stage'";

			} else {
				ScheduleManager mgr = new ScheduleManager(context);
				if (technique.endsWith(Technique.SLEEP_RESTRICTION.name())) {
					categoryPrefix = "_SR";
					parameterName = "name = 'coProcess.sleepRestriction.stage'";
					// Both the rise-time and into-bed appointments of this technique go.
					mgr.removeAppointment(ActivityType._RISETIME, technique);
					mgr.removeAppointment(ActivityType.INTO_BED, technique);
					// record a coach turn in the negotiation steps
					ContentValues turnValues = new ContentValues();
					// Offset of the default time zone at the current instant, converted with
					// JavaTime2SQLite.
					turnValues.put("timezone_offset", DataConversion.JavaTime2SQLite(TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis())));
					turnValues.put("day_number", TimeHelper.getDayNumberForNow());
					turnValues.put("actor", NegotiationPlayer.COACH.name());
					turnValues.put("name", "turn");
					// A coach turn stored with value 0 and agreement 1.
					turnValues.put("value", 0);
					turnValues.put("agreement", CoModelConstants.SELECTED_AGREEMENT);
					cr.insert(Coaching.NegotiationStep.CONTENT_URI, turnValues);

				} else if (technique.endsWith(Technique.SLEEP_DIARY.name())) {
					categoryPrefix = "_SD";
					parameterName = "name = 'coProcess.sleepDiary.stage'";
					mgr.removeAppointment(ActivityType._SLEEPDIARY, technique);

				} else if (technique.endsWith(Technique.RELAXATION.name())) {
					categoryPrefix = "_RE";
					parameterName = "name = 'coProcess.relaxation.stage'";
					mgr.removeAppointment(ActivityType._RELAXATION, technique);
				}
			}

			// Only a matched technique has a where clause to update.
			if (!parameterName.equals(CoModelConstants.STRING_DEFAULT)) {
				ContentValues values = new ContentValues();
				values.put("value", stage);
				// parameterName is the whole where clause, selecting the parameter row by name.
				cr.update(Coaching.CoProcess.Parameters.CONTENT_URI, values, parameterName, null);
			}

			// cancel planned conversations of this technique that are ready to start
			if(categoryPrefix != null) {
				// In LIKE, '_' matches any one character, so "_SR%" matches categories whose
				// second to fourth characters are SR.
				String whereCondition = "category like '" + categoryPrefix
						+ "%' and status = '" + DialogueStatusType.READY_TO_START + "'";
				Cursor techniqueDialoguesCursor = cr.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, whereCondition, null, null);
				if (techniqueDialoguesCursor != null) {
					// A DialogueManager is only made when some dialogue matched.
					if (techniqueDialoguesCursor.getCount() > 0) {
						DialogueManager dlgMgr = new DialogueManager(context);
						while (techniqueDialoguesCursor.moveToNext()) {
							int dialogueId = techniqueDialoguesCursor.getInt(techniqueDialoguesCursor.getColumnIndex("_id"));
							dlgMgr.cancelConversation(dialogueId);
						}
					}
					techniqueDialoguesCursor.close();
				}
			}
		}
	}
}
