package nl.uu.science.coaching;

import java.util.HashMap;
import java.util.Map;

import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.coaching.background.parser.CoachVariable;
import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.sleepcare.ontology.CoModel;

import org.joda.time.LocalTime;

/**
 * This class defines some common behavior of all actions that may appear in a
 * recipe.
 * 
 */
public abstract class AbstractAction implements Action {

	private int id;
	private ActionType type;
	private Map<String, String> parameters = new HashMap<String, String>();

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public ActionType getType() {
		return type;
	}

	@Override
	public void setType(ActionType type) {
		this.type = type;
	}

	/**
	 * Same effect as setParameter: a repeated name replaces the earlier value.
	 */
	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this action's parameters.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Returns null when the parameter is absent. A value that names an ontology variable is read
	 * from the CoModel singleton first. Otherwise it is parsed as a literal, and non-numeric text
	 * throws NumberFormatException.
	 */
	protected Float getAsFloat(String name) {
		String parameter = getParameter(name);
		Float number = null;
		if (parameter != null) {
			// If the parameter is specified as a variable, determine the value
			// of this variable.
			Map<String, CoachVariable> variables = OntologyInspector
					.getVariables();
			if (variables.containsKey(parameter)) {
				Object value = OntologyInspector.readVariable(
						CoModel.getSingleton(), parameter);
				// The variable's value is parsed through its string form, so a stored 6 or 6.5
				// both work.
				number = Float.valueOf(value.toString());
			} else {
				// Parse the parameter as a float.
				number = Float.valueOf(parameter);
			}
		}
		return number;
	}

	/**
	 * Get an action parameter by name, and parse the value as an integer. The
	 * value can be specified as an integer literal or a variable name. In the
	 * latter case, it will be looked up in the current ontological state.
	 * 
	 * @param name
	 *            the parameter name
	 * @return the optional integer
	 */
	protected Integer getAsInteger(String name) {
		String parameter = getParameter(name);
		Integer integer = null;
		if (parameter != null) {
			// If the parameter is specified as a variable, determine the value
			// of this variable.
			Map<String, CoachVariable> variables = OntologyInspector
					.getVariables();
			if (variables.containsKey(parameter)) {
				Object value = OntologyInspector.readVariable(
						CoModel.getSingleton(), parameter);
				// Decimals are rejected: a literal or variable value of "7.5" throws
				// NumberFormatException, while "7" gives 7.
				integer = Integer.valueOf(value.toString());
			} else {
				// Parse the parameter as an integer.
				integer = Integer.valueOf(parameter);
			}
		}
		return integer;
	}

	/**
	 * Get an action parameter by name, and parse the value as a local time. The
	 * value can be specified as a time literal or a variable name. In the
	 * latter case, it will be looked up in the current ontological state.
	 * 
	 * @param name
	 *            the parameter name
	 * @return the optional time
	 */
	protected LocalTime getAsLocalTime(String name) {
		String parameter = getParameter(name);
		LocalTime time = null;
		if (parameter != null) {
			// If the parameter is specified as a variable, determine the value
			// of this variable.
			Map<String, CoachVariable> variables = OntologyInspector
					.getVariables();
			if (variables.containsKey(parameter)) {
				Object value = OntologyInspector.readVariable(
						CoModel.getSingleton(), parameter);
				// Joda parses ISO time text, so "22:30" gives 22:30:00. Malformed text throws
				// IllegalArgumentException.
				time = LocalTime.parse(value.toString());
			} else {
				// Parse the parameter as a local time.
				time = LocalTime.parse(parameter);
			}
		}
		return time;
	}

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
	@Override
	public abstract void execute(Integer conversationId, Integer dialogueActionId,
			Integer optionId);

}
