/*
 * Eight stage constants; their declaration order fixes each one's ordinal.
 */
package nl.uu.science.coaching.ontology;

public enum Stage {
	
	INACTIVE,
	COACH_AND_TRAINING,
    INTRODUCTION,
    INTRODUCTION_COACHEE,
    PLAN_AND_COMMIT,
    TASK_EXECUTION,
    EVALUATION,
    CLOSURE;

}
