package nl.uu.science.coaching.background.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer the coachee can give to a template, with the actions it triggers.
 */
public class CoacheeOption {

	private String text = "";
	private List<Action> actions = new ArrayList<Action>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	public Iterable<Action> getActions() {
		return actions;
	}
}
