package nl.uu.science.coaching.ontology;

/**
 * Programme stages; ordinal() follows the declared order, INTRODUCTION being 0.
 */
public enum Phase {
	INTRODUCTION, INTERVENTION, CLOSURE
}
