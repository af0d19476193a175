/*
 * Carries a template's id, speech act type and option strings. The option list starts as an empty
 * LinkedList. setOptions stores the caller's list itself, so later changes to that list show
 * through getOptions.
 */
package nl.uu.science.coaching.dialogue.datamodel;

import java.util.LinkedList;
import java.util.List;

public class ActualTemplate {

	private int id;
	/**
	 * Null until setSpeechActType is called, since no constructor sets it.
	 */
	private SpeechActType speechActType;
	private List<String> optionsList = new LinkedList<String>();

	public SpeechActType getSpeechActType() {
		return speechActType;
	}

	public void setSpeechActType(SpeechActType speechActType) {
		this.speechActType = speechActType;
	}

	public void setOptions(List<String> optionsList) {
		this.optionsList = optionsList;
	}

	public List<String> getOptions() {
		return this.optionsList;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
