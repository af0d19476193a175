/*
 * An action that does nothing when triggered: execute ignores all three ids and changes no state.
 */
package nl.uu.science.coaching.dialogue.actions;

import nl.uu.science.coaching.AbstractAction;

public class StartConversationAction extends AbstractAction {
	
	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		// Nothing to do
	}
}
