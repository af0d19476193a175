package nl.uu.science.coaching;

import nl.uu.science.coaching.background.datamodel.ActionType;

/**
 * This class represents a single action within a recipe. For a list of
 * supported action types, see the {@link ActionType} enumeration.
 * 
 * An action has a type and a number of named parameters. The value of a
 * parameter is either interpreted literally or refers to a variable from the
 * ontology, in which case the value will be retrieved from the ontology.
 * 
 */
public interface Action {

	/**
	 * Get the id of the action.
	 * 
	 * @return the ID
	 */
	public int getId();

	/**
	 * Get the type of the action.
	 * 
	 * @return the type
	 */
	public ActionType getType();

	/**
	 * Set the id of the action.
	 * 
	 * @param id
	 *            the ID
	 */
	public void setId(int id);

	/**
	 * Set the type of the action. This determines which method is used to
	 * execute the action.
	 * 
	 * @param type
	 *            the type
	 */
	public void setType(ActionType type);

	/**
	 * Get an action parameter by name.
	 * 
	 * @param name
	 *            the parameter name
	 * @return the value of the parameter, or null if not defined
	 */
	public String getParameter(String name);

	/**
	 * Sets an action parameter, including its actual value.
	 * 
	 * @param name
	 *            the name of the parameter
	 * @param value
	 *            the new value of the parameter
	 */
	public void setParameter(String name, String value);

	/**
	 * Executes this action.
	 * 
	 * @param conversationId
	 *            the id of the conversation in which the option was chosen
	 * @param dialogueActionId
	 *            the id of the actual dialogue action that offered the option
	 * @param optionId
	 *            the id of the chosen option
	 */
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId);

}
