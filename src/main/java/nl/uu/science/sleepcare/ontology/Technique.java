/*
 * Enumerates four techniques: sleep restriction, sleep diary, relaxation and sleep hygiene
 * education.
 */
package nl.uu.science.sleepcare.ontology;

public enum Technique {
	SLEEP_RESTRICTION,
	SLEEP_DIARY,
	RELAXATION,
	SLEEP_HYGIENE_EDUCATION;
}
