/*
 * Ends a conversation when its action fires: it closes the conversation with the given id through
 * a new DialogueManager, then asks the engine to evaluate its constraints again.
 */
package nl.uu.science.coaching.dialogue.actions;

import android.content.Context;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.Engine;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.sleepcare.SleepcareCoach;

public class CloseConversationAction extends AbstractAction {

	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		Context context = SleepcareCoach.getAppContext();
		DialogueManager dialogueManager = new DialogueManager(context);
		dialogueManager.closeConversation(conversationId);
		// Runs after the close, so any constraint evaluation happens with this conversation
		// already closed.
		Engine.evaluateConstraints();
	}
}
