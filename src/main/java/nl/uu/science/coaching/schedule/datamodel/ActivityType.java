/*
 * Lists the kinds of scheduled items, each tied to the screen class to open, a request code for
 * starting it, a Dutch label, the preference key for its notification setting, and whether it may
 * be rescheduled. Types are stored by name in the activity_type column and read back with valueOf,
 * so renaming a constant makes existing rows unreadable. DashboardAdapter shows the description
 * when a row has no title, and treats _RISETIME and INTO_BED as rows that cannot be clicked.
 */
package nl.uu.science.coaching.schedule.datamodel;

import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.MainActivity;
import nl.uu.science.sleepcare.SleepcareActivity;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;
import nl.uu.science.sleepcare.tool.diary.DiaryActivity;
import nl.uu.science.sleepcare.tool.exercise.ExerciseActivity;

public enum ActivityType {

	/**
	 * Both _RISETIME and INTO_BED open MainActivity with request code 0 and cannot be rescheduled.
	 */
	_RISETIME (MainActivity.class, 0, "Uit bed", "setting_notification_out_of_bed", false),
	_SLEEPDIARY (DiaryActivity.class, Constants.REQUEST_CODE_DIARY, "Dagboek invullen", "setting_notification_diary", true),
	_RELAXATION (ExerciseActivity.class, Constants.REQUEST_CODE_RELAXATION, "Ontspanningsoefening", "setting_notification_relaxation", true),
	CONSULT (DialogueActivity.class, Constants.REQUEST_CODE_DIALOGUE, "Gesprek met coach", "setting_notification_consult", true),
	INTO_BED (MainActivity.class, 0, "Naar bed", "setting_notification_to_bed", false);

	/**
	 * Filled by the constructor; the public setters change the single shared constant, so any
	 * change is seen everywhere the type is used for the rest of the process.
	 */
	private Class<? extends SleepcareActivity> activityClass;
	private int requestCode;
	private String description;
	private String setting;
	private boolean rescheduleAllowed;

	private ActivityType (Class<? extends SleepcareActivity> activityClass, int requestCode, String description, String setting, boolean rescheduleAllowed) {
		this.setActivityClass(activityClass);
		this.setRequestCode(requestCode);
		this.setDescription(description);
		this.setSetting(setting);
		this.setRescheduleAllowed(rescheduleAllowed);
	}

	public Class<? extends SleepcareActivity> getActivityClass() {
		return activityClass;
	}

	public void setActivityClass(Class<? extends SleepcareActivity> activityClass) {
		this.activityClass = activityClass;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public boolean isRescheduleAllowed() {
		return rescheduleAllowed;
	}

	public void setRescheduleAllowed(boolean rescheduleAllowed) {
		this.rescheduleAllowed = rescheduleAllowed;
	}

}
