/*
 * Lists three assignment kinds: a morning activity, an evening activity and a reward.
 */
package nl.uu.science.sleepcare.ontology;

public enum Assignment {
	MORNING_ACTIVITY, EVENING_ACTIVITY, REWARD;
}
