/*
 * Declares six enum constants, NONE through REFUSED, with no further behaviour.
 */
package nl.uu.science.coaching.negotiation.datamodel;

public enum NegotiationAttempt {
		NONE,
		FAILED,
		SUCCESS,
		EXCLUDED, 
		POSTPONED,
		REFUSED
	}
