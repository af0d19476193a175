/*
 * One diary page where the user sets when they got out of bed last night. enterFragment runs or
 * reruns a query for the night row with _id TimeHelper.getIdForLastNight(). onLoadFinished builds
 * a Night from it and shows the stored rise time, or a default when none is stored. leaveFragment
 * reads the picker back into a timestamp through interpretTimePicker and writes rise_timestamp and
 * timezone_offset to that row asynchronously. It also keeps the value in the static
 * DiaryActivity.riseTimestamp.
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

public class ActualRiseTimeFragment extends DiaryFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "ActualRiseTimeFragment";
	/**
	 * Tags this fragment's night query; onLoadFinished acts only on a loader with this id.
	 */
	private static final int NIGHT_DATA_CURSOR_LOADER = 2;
	/**
	 * Stays null until a row has loaded, and while it is null leaveFragment writes nothing.
	 */
	protected Night lastNight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.diary_entry_rise_timepicker,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		TextView instructionView = (TextView) view
				.findViewById(R.id.diary_entry_risetime_instruction);
		instructionView.setText(getResources().getString(
				R.string.entry_rise_timepicker_instruction));

		TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.diary_entry_risetime_timepicker);
		timePicker.setIs24HourView(true);
	}

	@Override
	protected void enterFragment() {
		Log.d(TAG, "Loading data");

		Loader<Cursor> existingLoader = getLoaderManager().getLoader(
				NIGHT_DATA_CURSOR_LOADER);
		// Restarting an existing loader makes it query again, so the row id is recomputed when the
		// page is entered; initLoader would hand back the old data.
		if (existingLoader != null && !existingLoader.isReset()) {
			getLoaderManager().restartLoader(NIGHT_DATA_CURSOR_LOADER, null,
					this);
		} else {
			getLoaderManager().initLoader(NIGHT_DATA_CURSOR_LOADER, null, this);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The integer id is appended straight into the selection string, so no selection arguments
		// are needed.
		int idForLastNight = TimeHelper.getIdForLastNight();
		String filter = "_id = "
				+ Integer.toString(idForLastNight);

		return new CursorLoader(getActivity(),
				Sleepcare.Diary.Nights.CONTENT_URI, null, filter, null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first matching row is used. When the row is missing, lastNight stays null and
		// nothing is saved on leaving. The loader owns the cursor and may hand it back again, so it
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
		TimePicker riseTimePicker = (TimePicker) view
				.findViewById(R.id.diary_entry_risetime_timepicker);

		long riseTimestamp = lastNight.getRiseTimestamp();
		// Zero or a negative value means no rise time was entered yet. For example, a stored 07:30
		// in the device's default zone puts hour 7 and minute 30 on the picker.
		if (riseTimestamp > 0) {
			DateTime riseTime = new DateTime(riseTimestamp);
			int riseHour = riseTime.getHourOfDay();
			riseTimePicker.setCurrentHour(riseHour);
			int riseMinute = riseTime.getMinuteOfHour();
			riseTimePicker.setCurrentMinute(riseMinute);

			// The static DiaryActivity field is shared with other code, so it reflects the loaded
			// time even if this page is never saved.
			DiaryActivity.riseTimestamp = riseTimestamp;
		} else {

			riseTimePicker.setCurrentHour(DefaultValues.getRiseHour());
			riseTimePicker.setCurrentMinute(DefaultValues.getRiseMinute());

			// The default is converted to a full timestamp relative to lastNight, so
			// DiaryActivity.riseTimestamp is set before the user changes anything.
			DateTime timeOutOfBed = interpretTimePicker(riseTimePicker,
					lastNight);

			DiaryActivity.riseTimestamp = timeOutOfBed.getMillis();
		}
	}

	@Override
	protected void leaveFragment() {

		Log.d(TAG, "Saving data");

		if (lastNight != null) {
			// Store the answers in the database
			int idForLastNight = TimeHelper.getIdForLastNight();
			String filter = "_id = "
					+ Integer.toString(idForLastNight);
			// Store the current timezone in the database
			long now = TimeHelper.getNow().getMillis();
			// The offset from UTC in milliseconds at the current instant, including daylight
			// saving; one hour ahead gives 3600000.
			long timezoneOffset = TimeZone.getDefault().getOffset(now);

			View view = getView();
			TimePicker riseTimePicker = (TimePicker) view
					.findViewById(R.id.diary_entry_risetime_timepicker);
			// Removing focus makes the picker accept a value still being edited before its hour
			// and minute are read.
			riseTimePicker.clearFocus();

			DateTime timeOutOfBed = interpretTimePicker(riseTimePicker,
					lastNight);

			DiaryActivity.riseTimestamp = timeOutOfBed.getMillis();

			ContentValues values = new ContentValues();
			values.put("timezone_offset",
					DataConversion.JavaTime2SQLite(timezoneOffset));
			values.put("rise_timestamp",
					DataConversion.JavaTime2SQLite(timeOutOfBed.getMillis()));

			// The empty anonymous subclass is needed because AsyncQueryHandler is abstract. No
			// completion callback is overridden, so the outcome of the update is ignored.
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(
					getActivity().getContentResolver()) {
			};
			// The update runs asynchronously and matches only last night's row; token -1 and the
			// null cookie carry no information.
			queryHandler.startUpdate(-1, null,
					Sleepcare.Diary.Nights.CONTENT_URI, values, filter, null);

		}
	}
}
