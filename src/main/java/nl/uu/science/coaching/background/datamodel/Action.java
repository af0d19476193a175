package nl.uu.science.coaching.background.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action as read from dialogue content: its type and named parameters. It is only stored;
 * the executable form is created from the database by Factory.createAction.
 */
public class Action {

	private ActionType type;
	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	public ActionType getType() {
		return type;
	}

	public void setType(ActionType type) {
		this.type = type;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
