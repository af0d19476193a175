/*
 * Groups the coachee's current state: an Identity read from preferences, a Feel backed by stored
 * impressions, and today's day number from TimeHelper.
 */
package nl.uu.science.sleepcare.ontology.coactual;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;

public class CoActual extends OntologyObject<Object> {


    private Identity identity = new Identity();
    private Feel feel = new Feel();

    public int getDayNumber() {
        return TimeHelper.getDayNumberForNow();
    }

    public Identity getIdentity() {
        return identity;
    }

    public Feel getFeel() {
        return feel;
    }
}
