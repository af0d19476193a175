package nl.uu.science.sleepcare.tool.diary;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.sleepcare.storage.Sleepcare;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.robolectric.RuntimeEnvironment;


/**
 * A coaching plan started as a cold start starts it, with the clock held at noon of a given day.
 */
public final class DiaryFixture {

	private DiaryFixture() {
	}

	/**
	 * Cold start (the start time the registration stores, then CoModel.initialize) so that today
	 * is the given day number; the clock stays at 12:00 today. Returns the start.
	 */
	public static DateTime coldStart(int today) {
		DateTime noon = new DateTime().withTime(12, 0, 0, 0);
		DateTimeUtils.setCurrentMillisFixed(noon.getMillis());
		DateTime start = noon.minusDays(today - 1).withTime(10, 0, 0, 0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("start_time_coaching", start.getMillis()).commit();
		CoModel.getSingleton().initialize(start);
		return start;
	}

	/**
	 * Stores a night as the diary's pages and Ready leave it: times, quality, comments, complete.
	 */
	public static void enterNight(int nightId, DateTime rest, DateTime rise, int quality, String comments) {
		ContentValues values = new ContentValues();
		values.put("rest_timestamp", seconds(rest));
		values.put("rise_timestamp", seconds(rise));
		values.put("sleep_quality", quality);
		values.put("comments", comments);
		values.put("complete", true);
		RuntimeEnvironment.getApplication().getContentResolver().update(Sleepcare.Diary.Nights.CONTENT_URI, values,
				"_id = " + nightId, null);
	}

	/** Stores a current awakening as the diary's grid leaves it. */
	public static void enterAwakening(int nightId, String type, DateTime start, int minutes, boolean outOfBed) {
		ContentValues values = new ContentValues();
		values.put("night_id", nightId);
		values.put("awakening_type", type);
		values.put("awakening_timestamp", seconds(start));
		values.put("duration", minutes);
		values.put("out_of_bed", outOfBed ? 1 : 0);
		values.put("current", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Sleepcare.Diary.Awakenings.CONTENT_URI, values);
	}

	/** The first row's value of a column, as text, or null without a row. */
	public static String value(Uri uri, String column, String selection) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { column }, selection, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Unix seconds, as the tables store times. */
	public static long seconds(DateTime time) {
		return time.getMillis() / 1000;
	}
}
