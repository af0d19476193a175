/*
 * Placeholder ontology node for sleep quality; it declares no members of its own.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import nl.uu.science.coaching.ontology.OntologyObject;

public class SleepQuality extends OntologyObject<Object> {
}
