package nl.uu.science.sleepcare.schedule.actions;

/**
 * Parameter keys for AbortTechniqueAction, looked up by name().
 */
enum TechniqueParameter {
	technique,	// one of the Technique types such as SLEEP_RESTRICTION
	stage		// new value of the coProcess stage parameter
}
