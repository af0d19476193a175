/*
 * Handles the server's answer to a registration request and prepares the app for coaching.
 * onTaskRun imports any background data first. Without process_data it cold starts from the
 * current time; with it, the answer is kept in dataReturnedByServer and the user is asked whether
 * to import the stored process data. The two dialog listeners read that field once the user
 * answers. warmStartFor sets up hourly syncing, background checks and the stored id and start
 * time, and coldStartFor does the same and then resets the model.
 */
package nl.uu.science.sleepcare.storage;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.TimeConstants;
import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.coaching.schedule.AlarmHelper;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.storage.AbstractRegistrationActivity;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepcareRegistrationActivity extends AbstractRegistrationActivity {

	public static final String TAG = SleepcareRegistrationActivity.class.getSimpleName();
	/**
	 * Carries the server answer from onTaskRun to the dialog listeners, which run only after
	 * onTaskRun has returned; it is set just before the import question is shown.
	 */
	private JSONObject dataReturnedByServer;
	
	@Override
	public void onTaskRun(JSONObject result) {
		try {
			// A null result means the id was not accepted, so the progress dialog closes and the
			// input field shows the id error.
			if (result == null) {
				dismissDialog();
				externalIdInput.setError(getResources().getString(
						R.string.registration_external_id_error));
			} else {
				//Coach data...
				if (result.has("background")) {
					// Only the dialog message is posted to the UI thread; the background import
					// below runs on the calling thread, before the dialog is dismissed.
					runOnUiThread(new Runnable() {
						public void run() {
							alertDialog.setMessage(getResources().getString(R.string.registration_prepare_coach));
						}
					});
					importBackground(result.getJSONObject("background"));	
				}

				dismissDialog();
				if (result.has("process_data")) {
					dataReturnedByServer = result;
					showYesNoDialog(R.string.registration_import_confirmation,
							onImportConfirmedListener, onImportDeniedListener);
				} else {
					// Without process_data there is nothing to import, so coaching starts fresh
					// from the current time.
					String externalId = result.getString("external_id");
					coldStartFor(externalId, new DateTime());
					initializationComplete();
				}
			}
		} catch (JSONException e) {
			// A malformed result closes the progress dialog and shows the id error, as a refused
			// id does.
			dismissDialog();
			externalIdInput.setError(getResources().getString(
					R.string.registration_external_id_error));
			e.printStackTrace();
		}
	}
	
	private void importBackground(JSONObject background) throws JSONException {
		BackgroundHelper backgroundHelper = new BackgroundHelper(this);
		backgroundHelper.importJSONContent(background);
	}

	/**
	 * Imports the existing data from the webinterface when the user confirms
	 */
	DialogInterface.OnClickListener onImportConfirmedListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			try {
				if (dataReturnedByServer != null) {
					BackgroundHelper backgroundHelper = new BackgroundHelper(SleepcareRegistrationActivity.this);
					JSONObject processData = dataReturnedByServer
							.getJSONObject("process_data");
					// The process data is imported before its start time is looked up. If no
					// start_time_coaching parameter exists, the imported data stays in place, but
					// there is no warm start and the id error is shown.
					backgroundHelper.importJSONContent(processData);
					String externalId = dataReturnedByServer
							.getString("external_id");
					DateTime startTimeCoaching = findStartTimeCoaching(processData);
					if (startTimeCoaching != null) {
						warmStartFor(externalId, startTimeCoaching);
						initializationComplete();
					} else {
						externalIdInput.setError(getResources().getString(
								R.string.registration_external_id_error));
					}
				}
			} catch (JSONException e) {
				externalIdInput.setError(getResources().getString(
						R.string.registration_external_id_error));
				e.printStackTrace();
			}
		}
	};

	DialogInterface.OnClickListener onImportDeniedListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			try {
				if (dataReturnedByServer != null) {
					String externalId = dataReturnedByServer
							.getString("external_id");
					coldStartFor(externalId, new DateTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whether or not a cold start took place, including when external_id is missing
			// and the exception was only printed.
			initializationComplete();
		}
	};

	/**
	 * Scans every entry of cp_process_parameters, and when several are named start_time_coaching
	 * the last one wins. It returns null when none matches; a missing array throws JSONException,
	 * which the confirm listener turns into the id error.
	 */
	private DateTime findStartTimeCoaching(JSONObject processData)
			throws JSONException {
		DateTime startTimeCoaching = null;

		JSONArray processParameters = processData
				.getJSONArray("cp_process_parameters");
		// The start time of the coaching is derived from a parameter on the
		// webinterface
		for (int m = 0; m < processParameters.length(); m++) {
			JSONObject processParameter = processParameters.getJSONObject(m);
			if (processParameter.has("name")
					&& processParameter.getString("name").equals(
							"start_time_coaching")) {
				// DataConversion.SQLite2JavaTime converts the stored value to the millisecond time
				// that the DateTime constructor expects.
				long startTimeAsLong = DataConversion
						.SQLite2JavaTime(processParameter.getLong("value"));
				startTimeCoaching = new DateTime(startTimeAsLong);
			}
		}

		return startTimeCoaching;
	}

	/**
	 * Unlike a warm start, this also resets the model to the given start time. The warm start runs
	 * first: it stores that time, from which the model's first rows count their day numbers.
	 */
	void coldStartFor(String externalId, DateTime startTimeCoaching) {
		warmStartFor(externalId, startTimeCoaching);
		CoModel.getSingleton().initialize(startTimeCoaching);
	}

	void warmStartFor(String externalId, DateTime startTimeCoaching) {
		Account mAccount = createSyncAccount(this, "dummy_account",
				SpecificContentProvider.ACCOUNT_TYPE);

		// Turns on automatic sync for the whole device, without which the per-account setting
		// below has no effect.
		ContentResolver.setMasterSyncAutomatically(true);

		ContentResolver.setSyncAutomatically(mAccount,
				SpecificContentProvider.AUTHORITY, true);
		// The interval is in seconds, so a sync runs hourly.
		ContentResolver.addPeriodicSync(mAccount,
				SpecificContentProvider.AUTHORITY, new Bundle(), TimeConstants.ONE_HOUR_IN_SECONDS);

		// Enable background checks
		AlarmHelper alarmHelper = new AlarmHelper(this);
		alarmHelper.registerConstraintCheckReceiver();

		// Register external Id and start time coaching permanently
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("external_id", externalId);
		editor.putLong("start_time_coaching", startTimeCoaching.getMillis());
		// commit writes synchronously, so the id and the start time in milliseconds are stored
		// before either caller goes on to initializationComplete or the model reset.
		editor.commit();
	}

}
