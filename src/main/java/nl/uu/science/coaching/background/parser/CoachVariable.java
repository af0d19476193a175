package nl.uu.science.coaching.background.parser;

import java.lang.reflect.Method;

/**
 * Describes one property of the ontology: its dotted path from the CoModel root, its getter, its
 * setter and its type. OntologyInspector creates one per property path.
 */
public class CoachVariable {

	/** Dotted property path, e.g. coProcess.sleepRestriction.stage. **/
	private String path;

	/** Getter of the property. **/
	private Method reader;

	/** Setter of the property; null for a read-only property. **/
	private Method writer;

	/** Return type of the getter. **/
	private Class<?> type;

	public CoachVariable(String path) {
		this.path = path;
	}

	public void setReader(Method reader) {
		this.reader = reader;
	}

	public void setWriter(Method writer) {
		this.writer = writer;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}
}
