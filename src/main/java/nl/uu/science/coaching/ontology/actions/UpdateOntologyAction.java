package nl.uu.science.coaching.ontology.actions;

import nl.uu.science.coaching.AbstractAction;
import nl.uu.science.coaching.Engine;

/**
 * @desc Action to update one of the ontology entries. Parameters: target (the variable name, 
 *       without @ and {}), value (the value).
 * 
 */
public class UpdateOntologyAction extends AbstractAction {

    public UpdateOntologyAction() {
        super();
    }
    
	/**
	 * The three ids are ignored; only the target and value parameters are used.
	 */
	@Override
	public void execute(Integer conversationId, Integer dialogueActionId, Integer optionId)  {
		String target = this.getParameter("target");
		String value = this.getParameter("value");
		
		// Both values are passed on exactly as read, including null for a missing parameter.
		Engine.update(target, value);
	}
}
