/*
 * Names the kinds of dialogue action. Each one is tied to a display name and an Android layout
 * resource id for rendering it.
 */
package nl.uu.science.coaching.dialogue.datamodel;

import nl.uu.science.sleepcare.R;

public enum SpeechActType {

	IMAGE ("Image", R.layout.dialogue_action_image), 
	STATEMENT ("Mededeling", R.layout.dialogue_action_statement), 
	SINGLE_CHOICE("Bevestiging", R.layout.dialogue_action_single_choice), 
	MULTIPLE_CHOICE("Keuze", R.layout.dialogue_action_multiple_choice),
	BUTTONS("Buttons", R.layout.dialogue_action_buttons), 
	TIMEPICKER("Time picker", R.layout.dialogue_action_timepicker), 
	TEXTFIELD("Textfield", R.layout.dialogue_action_textfield);

	/**
	 * Enum constructors are always private. The setters are public, and each constant is a single
	 * shared instance, so calling one changes the name or layout for every user of that constant.
	 */
	private SpeechActType(String name, int layoutId) {
		this.setName(name);
		this.setLayoutId(layoutId);
	}

	private String name;
	private int layoutId;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLayoutId() {
		return this.layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

}
