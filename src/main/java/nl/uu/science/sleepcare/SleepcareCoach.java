package nl.uu.science.sleepcare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application. Gives code without a context of its own access to the application context and
 * to the activity currently in the foreground.
 */
public class SleepcareCoach extends Application {

	private static Context context;

	/**
	 * Set by CoachingActivity in onResume and cleared in onPause/onDestroy, so it is null while no
	 * coaching activity is in the foreground.
	 */
	private static Activity currentActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		SleepcareCoach.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return SleepcareCoach.context;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
