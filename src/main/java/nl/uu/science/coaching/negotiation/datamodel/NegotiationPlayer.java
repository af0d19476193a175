/*
 * Declares two enum constants, COACHEE and COACH, with no further behaviour.
 */
package nl.uu.science.coaching.negotiation.datamodel;

public enum NegotiationPlayer {
	COACHEE, 
	COACH
}
