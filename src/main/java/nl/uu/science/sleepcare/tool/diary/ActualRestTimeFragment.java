/*
 * One diary page where the user sets when they went to bed last night. enterFragment starts the
 * query for the night row whose _id is TimeHelper.getIdForLastNight(). onLoadFinished turns that
 * row into a Night and fills the picker with the stored rest time or a default. leaveFragment
 * turns the picker back into a timestamp, updates rest_timestamp and timezone_offset
 * asynchronously, and mirrors the time in the static DiaryActivity.restTimestamp.
 */
package nl.uu.science.sleepcare.tool.diary;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.TimeZone;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Factory;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;

public class ActualRestTimeFragment extends DiaryFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	static final String TAG = "ActualRestTimeFragment";
	/**
	 * Filled only from a loaded row and null until then; leaveFragment uses it to decide whether
	 * anything is saved.
	 */
	protected Night lastNight;

	/**
	 * Identifies the night query in this fragment's LoaderManager; onLoadFinished ignores loaders
	 * with any other id.
	 */
	private static final int NIGHT_DATA_CURSOR_LOADER = 1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.diary_entry_rest_timepicker,
				container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		TextView instructionView = (TextView) view
				.findViewById(R.id.instruction);
		instructionView.setText(getResources().getString(
				R.string.entry_rest_timepicker_instruction));

		TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.diary_entry_rest_time_timepicker);
		timePicker.setIs24HourView(true);
	}

	@Override
	protected void enterFragment() {
		Log.d(TAG, "Loading data");
		// Restore values
		Loader<Cursor> existingLoader = getLoaderManager().getLoader(
				NIGHT_DATA_CURSOR_LOADER);
		// An existing loader is restarted so the query runs again with last night's id as computed
		// at this moment; initLoader alone would reuse the earlier result.
		if (existingLoader != null && !existingLoader.isReset()) {
			getLoaderManager().restartLoader(NIGHT_DATA_CURSOR_LOADER, null,
					this);
		} else {
			getLoaderManager().initLoader(NIGHT_DATA_CURSOR_LOADER, null, this);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The id is an integer, so it is joined directly into the selection without selection
		// arguments.
		int idForLastNight = TimeHelper.getIdForLastNight();
		String filter = "_id = "
				+ Integer.toString(idForLastNight);

		return new CursorLoader(getActivity(),
				Sleepcare.Diary.Nights.CONTENT_URI, null, filter, null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first matching row is used. If no row exists, lastNight stays null and
		// leaveFragment saves nothing. The loader owns the cursor and may hand it back again, so it
		// is read from its first row and not closed here.
		if (loader.getId() == NIGHT_DATA_CURSOR_LOADER && data != null) {
			if (data.getCount() > 0) {
				if (data.moveToFirst()) {
					lastNight = Factory.createNight(data);
					initializeUi(lastNight);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void initializeUi(Night lastNight) {
		View view = getView();
		TimePicker restTimePicker = (TimePicker) view
				.findViewById(R.id.diary_entry_rest_time_timepicker);

		long restTimestamp = lastNight.getRestTimestamp();
		// A timestamp of zero or less counts as not yet entered. For example, a stored 23:15 in
		// the device's default zone sets the picker to hour 23 and minute 15.
		if (restTimestamp > 0) {
			DateTime restTime = new DateTime(restTimestamp);
			int restHour = restTime.getHourOfDay();
			restTimePicker.setCurrentHour(restHour);
			int restMinute = restTime.getMinuteOfHour();
			restTimePicker.setCurrentMinute(restMinute);

			// The static field is shared, so other code reading it sees the loaded time before
			// anything is saved.
			DiaryActivity.restTimestamp = restTimestamp;
		} else {

			restTimePicker.setCurrentHour(DefaultValues.getRestHour());
			restTimePicker.setCurrentMinute(DefaultValues.getRestMinute());

			// The default is also turned into a full timestamp against lastNight, so
			// DiaryActivity.restTimestamp has a value even if the user never touches the picker.
			DateTime timeToBed = interpretTimePicker(restTimePicker, lastNight);

			DiaryActivity.restTimestamp = timeToBed.getMillis();
		}
	}
	

	@Override
	protected void leaveFragment() {
		
		Log.d(TAG, "Saving data");
		if (lastNight != null) {
			// Store the current timezone in the database
			long now = TimeHelper.getNow().getMillis();
			// The offset in milliseconds at the current instant, daylight saving included; a zone
			// two hours ahead of UTC gives 7200000.
			long timezoneOffset = TimeZone.getDefault().getOffset(now);
			// Store the answers in the database
			int idForLastNight = TimeHelper.getIdForLastNight();
			String filter = "_id = "
					+ Integer.toString(idForLastNight);

			View view = getView();
			TimePicker restTimePicker = (TimePicker) view
					.findViewById(R.id.diary_entry_rest_time_timepicker);
			// Clearing focus commits a value still being typed into the picker fields before they
			// are read.
			restTimePicker.clearFocus();

			DateTime timeToBed = interpretTimePicker(restTimePicker, lastNight);

			DiaryActivity.restTimestamp = timeToBed.getMillis();

			ContentValues values = new ContentValues();
			values.put("timezone_offset",
					DataConversion.JavaTime2SQLite(timezoneOffset));
			values.put("rest_timestamp",
					DataConversion.JavaTime2SQLite(timeToBed.getMillis()));

			// AsyncQueryHandler is abstract, hence the empty anonymous subclass. No completion
			// callback is overridden, so the result of the update is not checked.
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(
					getActivity().getContentResolver()) {
			};
			// The update runs off the UI thread and touches only last night's row; token -1 and
			// the null cookie carry nothing back.
			queryHandler.startUpdate(-1, null,
					Sleepcare.Diary.Nights.CONTENT_URI, values, filter, null);

		}
	}
}
