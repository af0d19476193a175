/*
 * Parameter keys that negotiation actions look up through name().
 */
package nl.uu.science.sleepcare.negotiation.actions;

public enum NegotiationParameter {
	player,
	value
}
