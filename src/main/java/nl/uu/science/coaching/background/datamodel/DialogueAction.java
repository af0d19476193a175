package nl.uu.science.coaching.background.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an interaction recipe: a group of alternative templates, of which the dialogue
 * manager selects one. Equality is identity, so actions that are not yet stored (id 0) stay
 * distinct in sets.
 */
public class DialogueAction {

	private int id;
	private List<Template> templates = new ArrayList<Template>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void addTemplate(Template template) {
		templates.add(template);
	}

	public Iterable<Template> getTemplates() {
		return templates;
	}
}
