/*
 * Bundles the sleep, commitment and zeal views into one object; each is built once with the Image
 * and returned by its getter.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image;

import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.sleepcare.ontology.coprocess.image.sleep.Sleep;

public class Image extends OntologyObject<Object> {
	
	private Sleep sleep = new Sleep();
	
	/**
	 * Caches no agreed values: Commitments queries the negotiation steps anew on each getCurrent
	 * or getPrevious call.
	 */
	private Commitments commitments = new Commitments();
	
	private Zeal zeal = new Zeal();
	
	public Image() {}
	
	public Sleep getSleep() {
		return sleep;
	}
	
	public Commitments getCommitments() {
		return commitments;
	}
	
	public Zeal getZeal() {
		return zeal;
	}

}
