/*
 * Shows and stores the sleep quality and free-text comments of last night's diary row, the row
 * whose id comes from TimeHelper.getIdForLastNight. Entering the page starts a CursorLoader. When
 * the row arrives, initializeUI fills the spinner and text field and publishes the quality to
 * DiaryActivity.sleepQuality, which DiaryActivity's status check reads. Leaving the page reads
 * both views back and writes them to the same row in the background. onActivityCreated must have
 * filled spinnerValues before a load finishes. Nothing is written until a row has loaded.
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
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Factory;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;

public class SleepQualityFragment extends DiaryFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "SleepQualityFragment";

	/**
	 * Loader id. onLoadFinished ignores results that carry any other id.
	 */
	private static final int SLEEP_QUALITY_CURSOR_LOADER = 5;

	/**
	 * Spinner entries as strings in spinner order, so an index here is a spinner position.
	 */
	private List<String> spinnerValues;
	/**
	 * Stays null until a load returns a row, and while it is null leaveFragment writes nothing.
	 */
	private Night lastNight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.diary_entry_sleepquality, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String[] spinnerValueArray = getResources().getStringArray(
				R.array.sleep_quality_array);
		spinnerValues = Arrays.asList(spinnerValueArray);
	}

	@Override
	protected void enterFragment() {
		Log.d(TAG, "Loading data");

		Loader<Cursor> nightLoader = getLoaderManager().getLoader(
				SLEEP_QUALITY_CURSOR_LOADER);
		// A live loader is restarted so every entry queries the row again and shows what earlier
		// saves wrote; otherwise a new loader is created.
		if (nightLoader != null && !nightLoader.isReset()) {
			getLoaderManager().restartLoader(SLEEP_QUALITY_CURSOR_LOADER,
					null, this);
		} else {
			getLoaderManager().initLoader(SLEEP_QUALITY_CURSOR_LOADER, null,
					this);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		int lastNightId = TimeHelper.getIdForLastNight();
		String selection = "_id = " + Integer.toString(lastNightId);

		return new CursorLoader(getActivity(),
				Sleepcare.Diary.Nights.CONTENT_URI, null, selection, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() != SLEEP_QUALITY_CURSOR_LOADER || cursor == null) {
			return;
		}

		// Only the first row is used. An empty result leaves lastNight and the views unchanged.
		// The loader owns the cursor and may hand it back again, so it is not closed here.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			lastNight = Factory.createNight(cursor);

			initializeUI(lastNight);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void initializeUI(Night lastNight) {
		View contentView = getView();

		Spinner spinner = (Spinner) contentView
				.findViewById(R.id.diary_entry_sleep_quality_spinner);

		// A value above the undefined marker counts as stored: a stored 5 is turned into "5",
		// looked up in spinnerValues, and its index is selected.
		int sleepQuality = lastNight.getSleepQuality();
		if (sleepQuality > Constants.UNDEFINED_SLEEP_QUALITY) {
			String sleepQualityAsString = Integer.toString(sleepQuality);
			int position = spinnerValues.indexOf(sleepQualityAsString);
			spinner.setSelection(position);
			// Publishing the shown value lets the activity's check pass without the user touching
			// the spinner.
			DiaryActivity.sleepQuality = sleepQuality;
		} else {
			// No quality stored yet: preselect 7
			String sleepQualityAsString = Integer.toString(Constants.DEFAULT_SLEEP_QUALITY);
			int position = spinnerValues.indexOf(sleepQualityAsString);
			spinner.setSelection(position);
			// The default is published too, so visiting this page alone satisfies the quality test
			// in checkStatus whenever the default is above zero.
			DiaryActivity.sleepQuality = Constants.DEFAULT_SLEEP_QUALITY;
		}

		EditText comments = (EditText) contentView
				.findViewById(R.id.diary_entry_sleep_quality_comments);

		String commentsAsString = lastNight.getComments();
		comments.setText(commentsAsString);
	}

	@Override
	protected void leaveFragment() {
		Log.d(TAG, "Saving data");

		if (lastNight != null) {
			// The id is computed the same way as in onCreateLoader, so the update targets the row
			// that was loaded.
			int lastNightId = TimeHelper.getIdForLastNight();
			String selection = "_id = " + Integer.toString(lastNightId);

			View contentView = getView();

			Spinner spinner = (Spinner) contentView
					.findViewById(R.id.diary_entry_sleep_quality_spinner);
			// Spinner entries must be integer strings; parseInt throws on anything else. The
			// parsed value goes both to DiaryActivity and to the row.
			int currentlySelectedSleepQuality = Integer.parseInt(spinner
					.getSelectedItem().toString());
			DiaryActivity.sleepQuality = currentlySelectedSleepQuality;

			EditText comments = (EditText) contentView
					.findViewById(R.id.diary_entry_sleep_quality_comments);

			String commentsAsString = comments.getText().toString();

			// An anonymous subclass with no overrides: the update runs in the background and its
			// completion is ignored.
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(
					getActivity().getContentResolver()) {
			};
			ContentValues values = new ContentValues();
			// Only quality and comments are written; the bed times in the row are left as the
			// other pages stored them.
			values.put("sleep_quality", currentlySelectedSleepQuality);
			values.put("comments", commentsAsString);
			queryHandler.startUpdate(-1, null,
					Sleepcare.Diary.Nights.CONTENT_URI, values, selection, null);
		}
	}

}
