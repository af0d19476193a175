/*
 * Lifecycle states of a schedule entry, stored by name in the status column.
 */
package nl.uu.science.coaching.schedule.datamodel;

public enum ScheduledActivityStatusType {

	UNKNOWN,
	PLANNED,
	ACTUAL,
	MISSED,
	CANCELLED

}
