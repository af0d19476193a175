package nl.uu.science.coaching.background.datamodel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a set of events that will be initiated sequentially by the dialogue
 * manager.
 */
public class InteractionRecipe {

	private String name; // to be used for humans
	private LinkedHashSet<DialogueAction> actions; // #TODO: consider storing
													// link to DIALOGUE_ACTIONS
													// tab directly

	public InteractionRecipe(String name) {
		this.name = name;
		// Insertion order is kept, so actions come back in the order they were added. Re-adding an
		// equal action is ignored.
		this.actions = new LinkedHashSet<DialogueAction>();
	}

	public void addDialogueAction(DialogueAction action) {
		actions.add(action);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the internal set, not a copy.
	 */
	public Set<DialogueAction> getDialogueActions() {
		return this.actions;
	}

}
