package nl.uu.science.coaching.background.datamodel;

import java.util.ArrayList;
import java.util.List;

import nl.uu.science.coaching.dialogue.datamodel.SpeechActType;

/**
 * A coach utterance of a given speech act type. The condition is a constraint expression; an empty
 * condition always holds. The content may contain ${variable} placeholders.
 */
public class Template {

	private int id;
	private SpeechActType speechActType;
	private String condition = "";
	private String content = "";
	private List<CoacheeOption> options = new ArrayList<CoacheeOption>();

	public Template(SpeechActType speechActType) {
		this.speechActType = speechActType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public SpeechActType getSpeechActType() {
		return speechActType;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void addOption(CoacheeOption option) {
		options.add(option);
	}

	public Iterable<CoacheeOption> getOptions() {
		return options;
	}
}
