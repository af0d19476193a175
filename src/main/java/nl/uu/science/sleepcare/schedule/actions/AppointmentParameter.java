package nl.uu.science.sleepcare.schedule.actions;

/**
 * Parameter keys for the appointment actions, looked up by name().
 */
enum AppointmentParameter {
	title,				// title of the appointment
	type,				// activity type, like INTO_BED, CONSULT,..
	activity,			// contextual name of the activity
	offsetDayCount,		// number of days from today
	time,				// local time, extract hoursOfDay and minutesOfHour
	technique
}
