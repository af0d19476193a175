/*
 * Maps each action name to the Action subclass that implements it, so that a name can be turned
 * into a class to instantiate. Each constant passes its class to the constructor, which stores it
 * in actionClass, and getActionClass returns it unchanged.
 */
package nl.uu.science.coaching.background.datamodel;

import nl.uu.science.coaching.Action;
import nl.uu.science.coaching.dialogue.actions.CloseConversationAction;
import nl.uu.science.coaching.dialogue.actions.LaunchRecipeAction;
import nl.uu.science.coaching.dialogue.actions.LaunchTimepickerAction;
import nl.uu.science.coaching.dialogue.actions.LaunchToolAction;
import nl.uu.science.coaching.ontology.actions.UpdateOntologyAction;
import nl.uu.science.sleepcare.negotiation.actions.ButtonsAction;
import nl.uu.science.sleepcare.negotiation.actions.CommitToProposalAction;
import nl.uu.science.sleepcare.negotiation.actions.NewTimeInBedProposalAction;
import nl.uu.science.sleepcare.negotiation.actions.NewTimeToRestProposalAction;
import nl.uu.science.sleepcare.negotiation.actions.SelectTimeInBedProposalAction;
import nl.uu.science.sleepcare.schedule.actions.AbortTechniqueAction;
import nl.uu.science.sleepcare.schedule.actions.AddAppointmentAction;
import nl.uu.science.sleepcare.schedule.actions.RemoveAppointmentAction;
import nl.uu.science.sleepcare.schedule.actions.RescheduleAppointmentsAction;

/**
 * An enum that contains {@link Action} options along with their corresponding
 * Java class. Whenever an action needs to be instantiated, this enum needs to
 * be extended with the type of the new Action class to be defined.
 */
public enum ActionType 
{
	/**
	 * Lookup goes by constant name: ActionType.valueOf("TOOL") gives TOOL, whose getActionClass
	 * returns LaunchToolAction.class, while a name with no matching constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	EXECUTE(LaunchRecipeAction.class), 
	TIMEPICKER(LaunchTimepickerAction.class),
	UPDATE(UpdateOntologyAction.class),
	TOOL(LaunchToolAction.class),
	CLOSE_CONVERSATION(CloseConversationAction.class),
	BUTTONS(ButtonsAction.class),
	ABORTTECHNIQUE(AbortTechniqueAction.class),
	ADDAPPOINTMENT(AddAppointmentAction.class),
	REMOVEAPPOINTMENT(RemoveAppointmentAction.class),
	RESCHEDULEAPPOINTMENTS(RescheduleAppointmentsAction.class),
	SETPROPOSALCOMMITTED(CommitToProposalAction.class),
	SETTIBPROPOSAL(NewTimeInBedProposalAction.class),
	SETTIBPROPOSALSELECTED(SelectTimeInBedProposalAction.class),
	SETTTRPROPOSAL(NewTimeToRestProposalAction.class);

	/**
	 * Set once for each constant by the constructor and afterwards only read, through
	 * getActionClass.
	 */
	Class<? extends Action> actionClass;

	ActionType(Class<? extends Action> actionClass) {
		this.actionClass = actionClass;
	}

	/**
	 * Returns the class object, not an instance, so the caller must create the Action itself.
	 */
	public Class<? extends Action> getActionClass() {
		return actionClass;
	}
}
