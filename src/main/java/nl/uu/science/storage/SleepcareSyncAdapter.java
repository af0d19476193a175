package nl.uu.science.storage;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import nl.uu.science.coaching.schedule.AlarmHelper;
import nl.uu.science.sleepcare.storage.DatabaseTable;

import org.apache.http.client.ClientProtocolException;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads every synced table's records changed since the last accepted sync, together with device
 * and app details, as one JSON POST.
 */
public class SleepcareSyncAdapter extends AbstractThreadedSyncAdapter {

	private ContentResolver contentResolver;	

	private String TAG = "SleepcareSyncAdapter";
	
	public SleepcareSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		contentResolver = context.getContentResolver();
	}

	@Override
	public void onPerformSync(
			Account account,
			Bundle extras,
			String authority,
			ContentProviderClient provider, 
			SyncResult syncResult) {
		
		// get the timestamp for starting sync in SQLite time
		long timeThisSyncStarted = DataConversion.JavaTime2SQLite(new DateTime().getMillis());
		
		// check if alarm needs to be set
		AlarmHelper alarmHelper = new AlarmHelper(getContext());
		// The alarm checks run on every sync, whatever the upload result.
		alarmHelper.checkAlarmForNextAppointment();
		alarmHelper.registerConstraintCheckReceiver();

		// retrieve the time last sync was started
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A default of 0 selects every record, so the first sync uploads everything.
		long timeLastSyncStarted = settings.getLong(StorageConstants.TIME_LAST_SYNC_STARTED, 0);
		
		String timeLastSyncStartedAsString = new DateTime(DataConversion.SQLite2JavaTime(timeLastSyncStarted)).toString();
		Log.v(TAG, "Last sync started at " + timeLastSyncStartedAsString);
		
		JSONObject updatedRecords = getRecordsUpdatedSince(timeLastSyncStarted);

		// add other information to request message
		try {
			Context context = getContext();
			// Falls back to "000000" when no external id is stored.
			String externalId = settings.getString(StorageConstants.SETTING_EXTERNAL_ID, "000000");
			updatedRecords.put(StorageConstants.SETTING_EXTERNAL_ID, externalId);
			updatedRecords.put(StorageConstants.ANDROID_RELEASE, Build.VERSION.RELEASE);

			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				updatedRecords.put(StorageConstants.SETTING_VERSION_CODE, packageInfo.versionCode);
				updatedRecords.put(StorageConstants.SETTING_VERSION_NAME, packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			int response = sendToServer(StorageConstants.SYNCHRONIZATION_URL, updatedRecords);
			// Any other code, including 0 from a failed connection, leaves the stored time
			// unchanged, so the next sync resends the same window.
			if (response == HttpURLConnection.HTTP_OK) {
				writeLong(StorageConstants.TIME_LAST_SYNC_STARTED, timeThisSyncStarted);
			}
		} catch (JSONException e1) {
			// never occurs
		}
	}

	/**
	 * Get new or updated records from database. Returns JSONObject containing all new/updated records.
	 * 
	 * Algorithm:
	 * 
	 * - For all DatabaseTables with isIncludedInSync() return true
	 *     - query the db for records modified since the previous sync started
	 *     - create a JSONArray with all records, and add that array to the overall JSONObject
	 *         - wrap all records from the Cursor in JSONObjects, and add all individual JSONObjects to a new JSONArray
	 *         
	 * @param timeLastSyncStarted time the previous sync was started; NOT the time the previous sync succeeded!!!
	 * @return JSONObject containing all new/update records
	 */
	private JSONObject getRecordsUpdatedSince(long timeLastSyncStarted) {
		JSONObject returnValue = new JSONObject();
			try {
				for (DatabaseTable t:DatabaseTable.values()) {
					if (t.isIncludedInSync()) {
						JSONArray recordsArray = new JSONArray();
						// The number in the path only lets the URI match the modified-since
						// pattern. The filtering comes from the selection below.
						String contentProviderString = "content://" + SleepcareContentProvider.AUTHORITY + "/" + t.getTableName() + "/modified-since/" + timeLastSyncStarted;
						Uri recordsUri = Uri.parse(contentProviderString);
						// Every synced table must have a record_timestamp column. The stored time
						// is read as Unix seconds here.
						String selection = "record_timestamp >= datetime(" + timeLastSyncStarted + ", 'unixepoch')";
						Cursor modifiedRecords = contentResolver.query(recordsUri, null, selection, null, null);
						if (modifiedRecords != null) {
							// Tables with no matching rows are left out of the JSON rather than
							// sent as empty arrays.
							if (modifiedRecords.getCount() > 0) {			
								if (modifiedRecords.isBeforeFirst()) {
									while (modifiedRecords.moveToNext()) {
										JSONObject currentRecord = new JSONObject();
										int columnCount = modifiedRecords.getColumnCount();
										for (int col=0;col<columnCount; col++) {
											String columnName = modifiedRecords.getColumnName(col);
											// Every value is sent as a string. For a null column,
											// org.json's put removes the key, so that field is
											// absent from the record.
											String columnValue = modifiedRecords.getString(col);
											currentRecord.put(columnName, columnValue);
										}
										recordsArray.put(currentRecord);
									}
								}
								returnValue.put(t.getTableName(), recordsArray);
							}
							modifiedRecords.close();
						}
					}
				}
			} catch (JSONException e) {
				// never occurs
			}
		return returnValue;
	}

	/**
	 * Open HttpsURLConnection to the given URL and send JSONObject data.
	 * 
	 * @param urlAsString URL to send the data to.
	 * @param data JSONObject to send to the server.
	 * @return response code from the server.
	 */
	private int sendToServer(String urlAsString, JSONObject data) {
		// Stays 0 when opening, writing or reading the response fails.
		int response = 0;
		OutputStream os = null;
		try {
			URL url = new URL(urlAsString);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			os = urlConnection.getOutputStream();
			String dataAsString = data.toString();
			// On Android getBytes() encodes as UTF-8.
			os.write(dataAsString.getBytes());
			// This call completes the request and blocks until the status line is read.
			response = urlConnection.getResponseCode();
			Log.e(TAG,"response: " + response + " = " + urlConnection.getResponseMessage());
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Write a long to the preferences.
	 * 
	 * @param key key of the preference to write
	 * @param value long value to write
	 */
	private void writeLong(String key, long value) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putLong(key, value);
	    // apply() persists asynchronously, so the value is visible in memory at once.
	    editor.apply();
	}
	

}
