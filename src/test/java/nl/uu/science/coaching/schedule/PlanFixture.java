package nl.uu.science.coaching.schedule;

import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.ontology.CoModel;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.DateTimeUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A coaching plan started as a cold start starts it, on a clock the tests set.
 */
public final class PlanFixture {

	/** Monday of a seven-week span without daylight-saving changes. */
	private static final DateTime START = new DateTime(2024, 6, 3, 10, 0);

	private PlanFixture() {
	}

	/**
	 * Cold start on START (CoModel.initialize, then the preference the registration stores), and the
	 * clock on the given day number and time.
	 */
	public static void startPlan(int dayNumber, int hour, int minute) {
		setClock(START);
		CoModel.getSingleton().initialize(START);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("start_time_coaching", START.getMillis()).commit();
		setClock(day(dayNumber, hour, minute));
	}

	/** The time on the date of the given day number. */
	public static DateTime day(int dayNumber, int hour, int minute) {
		return START.plusDays(dayNumber - 1).withTime(hour, minute, 0, 0);
	}

	public static void setClock(DateTime now) {
		DateTimeUtils.setCurrentMillisFixed(now.getMillis());
	}

	public static void releaseClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Lets the provider's async handlers finish and delivers their callbacks. */
	public static void settle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles until the condition holds; loaders load on a worker thread of their own. */
	public static void settleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		settle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}

	/**
	 * Imports a tiny coaching content: conversation 1 "CV_test" (one statement, a notification
	 * text, and the given constraint, or none when null).
	 */
	public static void importConversation(String constraint) {
		try {
			JSONObject content = new JSONObject("{"
					+ "bg_conversations:[{_id:1,name:'CV_test',title:'Testgesprek',category:'_SR',scope:'',root_recipe_id:'CV_test#root'}],"
					+ "bg_recipes:[{_id:1,conversation_id:1,name:'CV_test#root',is_root:1}],"
					+ "bg_dialogue_actions:[{_id:1,recipe_id:1}],"
					+ "bg_templates:[{_id:1,precondition:'',speechact_type:'STATEMENT',dialogue_action_id:1,text:'Hallo'}],"
					+ "bg_notifications:[{_id:1,conversation_id:1,expiration:1,max_number:1,message:'Tijd voor een gesprek',action:''}],"
					+ "bg_constraints:[]}");
			if (constraint != null) {
				content.getJSONArray("bg_constraints").put(new JSONObject().put("expression", constraint).put("conversation_id", 1));
			}
			new BackgroundHelper(RuntimeEnvironment.getApplication()).importJSONContent(content);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The status colour a schedule row's time view shows. */
	public static int statusColour(View timeView) {
		return ((GradientDrawable) timeView.getBackground()).getColor().getDefaultColor();
	}

	/** A colour resource's value. */
	public static int colour(int colourId) {
		return RuntimeEnvironment.getApplication().getResources().getColor(colourId);
	}

	/** The stored appointments of a type, soonest first. */
	public static List<ScheduledActivity> appointments(ActivityType type) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Coaching.Schedule.CONTENT_URI,
				null, "activity_type = ?", new String[] { type.name() }, "scheduled_time ASC");
		List<ScheduledActivity> result = new ArrayList<ScheduledActivity>();
		while (cursor.moveToNext()) {
			result.add(Factory.createScheduleEntry(cursor));
		}
		cursor.close();
		return result;
	}
}
