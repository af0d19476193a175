/*
 * Loads the recipe named by the "target" parameter into whichever conversation is active. If no
 * conversation is active, it only logs an error. None of the three ids passed to execute are used.
 */
package nl.uu.science.coaching.dialogue.actions;

import android.content.Context;
import android.util.Log;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.sleepcare.SleepcareCoach;

public class LaunchRecipeAction extends AbstractAction {
	private static final String TAG = "LaunchRecipeAction";
	
	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		Context context = SleepcareCoach.getAppContext();
    	
    	DialogueManager dialogueManager = new DialogueManager(context);
    	String recipeName = getParameter("target");
    	// The recipe is loaded into the currently active conversation
    	ActualConversation conversation = dialogueManager.getActiveConversation();
    	// With no active conversation nothing is loaded, and the recipe name goes only to the
    	// error log.
    	if (conversation != null) {
    		Log.d(TAG, "Loading '" + recipeName + "' into active conversation '" + conversation.getBackgroundName() + "'");
    		// Uses the active conversation's own id rather than the conversationId argument, so
    		// the recipe always joins the conversation that is active now.
    		dialogueManager.continueConversationWith(conversation.getId(), recipeName);
    	} else {
    		Log.e(TAG, "Cannot load recipe '" + recipeName + "', no active conversation found");
    	}
    }
}
