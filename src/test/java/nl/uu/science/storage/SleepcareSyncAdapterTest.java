package nl.uu.science.storage;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.uu.science.coaching.schedule.ConstraintCheckAlarmReceiver;
import nl.uu.science.sleepcare.storage.SleepcareSyncService;
import nl.uu.science.sleepcare.storage.SpecificContentProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepcareSyncAdapterTest {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void syncUploadsEveryRowThenOnlyTheChangedOnes() throws Exception {
		StandIn.start();
		// the manifest's authenticator and sync adapter, for the sync account's type and the
		// provider's authority
		String[][] services = { { "android.accounts.AccountAuthenticator", AuthenticatorService.class.getName() },
				{ "android.content.SyncAdapter", SleepcareSyncService.class.getName() } };
		for (String[] service : services) {
			ResolveInfo info = app.getPackageManager().resolveService(
					new Intent(service[0]).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
			assertEquals(service[1], info.serviceInfo.name);
			XmlResourceParser xml = app.getResources().getXml(info.serviceInfo.metaData.getInt(service[0]));
			while (xml.next() != XmlResourceParser.START_TAG) {
			}
			assertEquals(SpecificContentProvider.ACCOUNT_TYPE, xml.getAttributeValue(ANDROID, "accountType"));
			if (xml.getName().equals("sync-adapter")) {
				assertEquals(SpecificContentProvider.AUTHORITY, xml.getAttributeValue(ANDROID, "contentAuthority"));
			}
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// rows written before the first sync
		insert("nights", "from_day_nr", 1);
		insert("nights", "from_day_nr", 2);
		insert("cp_process_parameters", "name", "start_time_coaching");

		// an id that the server refuses: nothing is remembered, so the next sync sends it all again
		sync();
		assertFalse(preferences.contains(StorageConstants.TIME_LAST_SYNC_STARTED));

		preferences.edit().putString("external_id", "456789").commit();
		sync();
		assertTrue(preferences.contains(StorageConstants.TIME_LAST_SYNC_STARTED));
		JSONObject stored = StandIn.register("456789").getJSONObject("process_data");
		assertEquals(2, stored.getJSONArray("nights").length());
		assertEquals("start_time_coaching", stored.getJSONArray("cp_process_parameters").getJSONObject(0).getString("name"));
		assertEquals(2, stored.length());

		// a change after that sync; the next upload goes out under a second number, which shows
		// exactly what it held
		ContentValues change = new ContentValues();
		change.put("sleep_quality", 3);
		app.getContentResolver().update(uri("nights"), change, "from_day_nr = 2", null);
		preferences.edit().putString("external_id", "567890").commit();
		sync();
		stored = StandIn.register("567890").getJSONObject("process_data");
		assertEquals(1, stored.length());
		JSONArray nights = stored.getJSONArray("nights");
		assertEquals(1, nights.length());
		assertEquals("2", nights.getJSONObject(0).getString("from_day_nr"));
		assertEquals("3", nights.getJSONObject(0).getString("sleep_quality"));

		// each sync re-arms the daily constraint check
		boolean constraintCheck = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			constraintCheck |= ConstraintCheckAlarmReceiver.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(constraintCheck);
	}

	/**
	 * Runs a sync as the sync manager does: the manifest's sync service for the authority and
	 * account type, its adapter's binder, and a wait for the adapter's thread to finish.
	 */
	private void sync() throws Exception {
		Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		SleepcareSyncService syncService = Robolectric.buildService(SleepcareSyncService.class, intent).create().get();
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(syncService.onBind(intent));
		final CountDownLatch finished = new CountDownLatch(1);
		final Thread[] syncThread = new Thread[1];
		// the adapter takes calls only from the system's sync manager
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				syncThread[0] = Thread.currentThread();
				finished.countDown();
			}
		}, SpecificContentProvider.AUTHORITY, new Account("dummy_account", SpecificContentProvider.ACCOUNT_TYPE), new Bundle());
		assertTrue(finished.await(30, TimeUnit.SECONDS));
		// the adapter reports the end before its thread leaves; a sync started before that would
		// be answered "already in progress" and not run
		syncThread[0].join(30000);
	}

	/** A row with a record_timestamp well before any sync. */
	private void insert(String table, String column, Object value) {
		ContentValues values = new ContentValues();
		values.put("record_timestamp", "2020-01-01 10:00:00");
		values.put(column, String.valueOf(value));
		app.getContentResolver().insert(uri(table), values);
	}

	private static Uri uri(String table) {
		return Uri.parse("content://" + SpecificContentProvider.AUTHORITY + "/" + table);
	}
}
