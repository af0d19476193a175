/*
 * Direction of change between two sleep-efficiency bands, ordered from decreasing to increasing.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

public enum Trend {
    DECREASING, NO_CHANGE, INCREASING
}
