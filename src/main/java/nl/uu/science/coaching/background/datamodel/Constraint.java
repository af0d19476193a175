package nl.uu.science.coaching.background.datamodel;

/** Represents a constraint on the coprocess variables. */
public class Constraint {

	/**
	 * Holds no state, so all instances are interchangeable.
	 */
	public Constraint() {
		
		
	}

}
