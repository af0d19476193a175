/*
 * Links each app tool to the activity that shows it and to the request code used when that
 * activity is started for a result. The static lookup map is filled once from values(), after all
 * constants exist, and lets getByClass find the tool for an activity class. getByClass returns
 * null for any class that is not listed.
 */
package nl.uu.science.sleepcare.tool;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.schedule.ScheduleActivity;
import nl.uu.science.sleepcare.tool.diary.DiaryActivity;
import nl.uu.science.sleepcare.tool.diary.overview.DiaryOverviewActivity;
import nl.uu.science.sleepcare.tool.exercise.ExerciseActivity;
import nl.uu.science.sleepcare.tool.profile.ProfileActivity;
import nl.uu.science.sleepcare.tool.settings.SettingsActivity;
import nl.uu.science.sleepcare.tool.sleepeducation.SleepEducationActivity;
import nl.uu.science.sleepcare.tool.sleephygiene.SleepHygieneActivity;

public enum Tool {

	SLEEPDIARY(DiaryActivity.class, Constants.REQUEST_CODE_DIARY), SLEEP_DIARY_OVERVIEW(
			DiaryOverviewActivity.class, Constants.REQUEST_CODE_DIARY_OVERVIEW), RELAXATION(ExerciseActivity.class,
			Constants.REQUEST_CODE_RELAXATION), SCHEDULE(ScheduleActivity.class, Constants.REQUEST_CODE_SCHEDULE), SLEEPHYGIENEEDUCATION(
			SleepHygieneActivity.class, Constants.REQUEST_CODE_SLEEP_HYGIENE), SLEEPEDUCATION(
			SleepEducationActivity.class, Constants.REQUEST_CODE_SLEEP_EDUCATION), PROFILE(ProfileActivity.class, Constants.REQUEST_CODE_PROFILE), SETTINGS(
			SettingsActivity.class, Constants.REQUEST_CODE_SETTINGS);

	/**
	 * Keyed by activity class; every constant has a different class, so each tool gets its own
	 * entry.
	 */
	private static Map<Class<?>, Tool> lookup = new HashMap<Class<?>, Tool>();

	static {
		for (Tool e : values()) {
			lookup.put(e.getActivityClass(), e);
		}
	}

	public static Tool getByClass(Class<?> clazz) {
		return lookup.get(clazz);
	}

	private Class<? extends Activity> activityClass;
	private int requestCode;

	Tool(Class<? extends Activity> activityClass, int requestCode) {
		this.activityClass = activityClass;
		this.setRequestCode(requestCode);
	}

	public Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	/**
	 * Enum constants are shared across the whole app, so a change here is seen by every caller.
	 * lookup is not updated, so getByClass keeps answering for the class given at construction.
	 */
	public void setActivityClass(Class<? extends Activity> activityClass) {
		this.activityClass = activityClass;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * The same sharing applies here; the constructor also sets the code through this method.
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
