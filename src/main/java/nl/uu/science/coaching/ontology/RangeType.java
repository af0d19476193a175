/*
 * Chooses which column and which set Range.createSelectionFrom writes into its clause.
 */
package nl.uu.science.coaching.ontology;

public enum RangeType {
	
	DIARY,
	NIGHTS,
	DAYS;

}
