/*
 * Robolectric tests of activating the app with a participant number: refusing empty or unknown
 * numbers, the cold start of a first activation, the warm start that restores uploaded data on a
 * new phone, and the case without network. Background work of the registration's AsyncTask waits
 * in a PausedExecutorService, and continueWith types a number, clicks ready, runs that work and
 * then idles the main looper so its result reaches the screen. count and uri read any provider
 * table by name. StandIn.start() and the executor override run before every test.
 */
package nl.uu.science.sleepcare.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import nl.uu.science.coaching.schedule.ConstraintCheckAlarmReceiver;
import nl.uu.science.sleepcare.MainActivity;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.storage.SleepcareSyncAdapter;
import nl.uu.science.storage.StandIn;
import nl.uu.science.storage.standin.StandInServer;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepcareRegistrationActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs RegistrationTask's background part when the test says so. */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// From here on AsyncTask background work waits in the paused executor until runAll is
		// called.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@Test
	public void activationRefusesAnUnknownNumberAndStartsCoachingForAnAcceptedOne() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(home.get()).clickMenuItem(R.id.action_activate);
		ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
		// The home screen is paused and stopped as it would be while registration lies on top of
		// it.
		home.pause().stop();
		SleepcareRegistrationActivity registration = Robolectric
				.buildActivity(SleepcareRegistrationActivity.class, started.intent).setup().get();
		EditText input = (EditText) registration.findViewById(R.id.external_id_input);

		// An empty number gives the mandatory-field error and an unknown one the number error; in
		// both cases the screen stays open.
		continueWith(registration, "");
		assertEquals(app.getString(R.string.registration_external_id_mandatory), input.getError().toString());
		continueWith(registration, "999999");
		assertEquals(app.getString(R.string.registration_external_id_error), input.getError().toString());
		assertFalse(registration.isFinishing());

		continueWith(registration, "345678");
		assertTrue(registration.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		// the coaching content of the stand-in, every bg_* table
		JSONObject background = new JSONObject(new String(Files.readAllBytes(
				new File(StandInServer.FOLDER, "background.json").toPath()), "UTF-8"));
		// Each table named in background.json holds as many rows in the provider as its JSON array
		// has entries.
		for (Iterator<String> tables = background.keys(); tables.hasNext();) {
			String table = tables.next();
			assertEquals(table, background.getJSONArray(table).length(), count(table, null));
		}
		// the cold start, counted from today
		assertEquals(49, count("nights", null));
		assertEquals(1, count("cp_process_parameters", "name = 'start_time_coaching'"));
		assertTrue(count("cp_feel", "day_number = 1") > 0);
		assertEquals(count("cp_negotiation", null), count("cp_negotiation", "day_number = 1"));
		assertTrue(count("cp_zeal", null) > 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("345678", preferences.getString("external_id", ""));
		assertTrue(preferences.contains("start_time_coaching"));
		// the sync account with automatic and hourly sync, and the daily constraint check
		Account[] accounts = AccountManager.get(app).getAccountsByType(SpecificContentProvider.ACCOUNT_TYPE);
		assertEquals(1, accounts.length);
		assertTrue(ContentResolver.getSyncAutomatically(accounts[0], SpecificContentProvider.AUTHORITY));
		assertEquals(3600, ContentResolver.getPeriodicSyncs(accounts[0], SpecificContentProvider.AUTHORITY).get(0).period);
		boolean constraintCheck = false;
		// Every scheduled alarm is checked for one whose saved intent targets
		// ConstraintCheckAlarmReceiver.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			constraintCheck |= ConstraintCheckAlarmReceiver.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(constraintCheck);

		// back on the home screen: the drawer opens and the coach mark is gone
		home.restart();
		shadowOf(home.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(registration).getResultIntent());
		home.resume();
		shadowOf(Looper.getMainLooper()).idle();
		DrawerLayout drawer = (DrawerLayout) home.get().findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
		// Only the drawer remains in its parent.
		assertEquals(1, ((ViewGroup) drawer.getParent()).getChildCount());
		shadowOf(home.get()).clickMenuItem(R.id.action_activate);
		assertEquals("Uw app is al actief, met nummer 345678", ShadowToast.getTextOfLatestToast());
		// A second activation only shows a toast with the number and starts nothing.
		assertNull(shadowOf(home.get()).getNextStartedActivityForResult());
	}

	@Test
	public void warmStartRestoresWhatTheParticipantUploadedBefore() throws Exception {
		// an earlier phone: coaching started ten days ago, night 3 filled in, uploaded by a sync
		DateTime start = new DateTime().minusDays(10);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		preferences.edit().putString("external_id", "234567").putLong("start_time_coaching", start.getMillis()).commit();
		CoModel.getSingleton().initialize(start);
		ContentValues night = new ContentValues();
		night.put("sleep_quality", 4);
		night.put("complete", true);
		// Exactly one night row has from_day_nr 3.
		assertEquals(1, app.getContentResolver().update(uri("nights"), night, "from_day_nr = 3", null));
		// The sync is run directly so the filled-in data is uploaded before the local copy is
		// wiped.
		new SleepcareSyncAdapter(app, true).onPerformSync(null, new Bundle(), SpecificContentProvider.AUTHORITY, null, null);
		// The number of process parameters before the wipe, to compare with after the restore.
		int parameters = count("cp_process_parameters", null);
		// a new phone
		for (DatabaseTable table : DatabaseTable.values()) {
			if (table.isIncludedInSync()) {
				app.getContentResolver().delete(uri(table.getTableName()), null, null);
			}
		}
		preferences.edit().clear().commit();

		SleepcareRegistrationActivity registration = Robolectric.buildActivity(SleepcareRegistrationActivity.class).setup().get();
		continueWith(registration, "234567");
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.registration_import_confirmation), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the import and idling the looper lets the restore finish.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(registration.isFinishing());
		assertEquals("234567", preferences.getString("external_id", ""));
		// The start time comes back in whole seconds: 1234567 ms would return as 1234000.
		assertEquals(start.getMillis() / 1000 * 1000, preferences.getLong("start_time_coaching", 0));
		assertEquals(49, count("nights", null));
		assertEquals(1, count("nights", "from_day_nr = 3 AND sleep_quality = 4 AND complete = 1"));
		// The restore brings back as many process parameters as there were before the wipe, none
		// added.
		assertEquals(parameters, count("cp_process_parameters", null));
		assertEquals(1, AccountManager.get(app).getAccountsByType(SpecificContentProvider.ACCOUNT_TYPE).length);
	}

	@Test
	public void withoutNetworkActivationAsksForAConnection() {
		// With no active network, the activate item shows a toast and starts no activity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_activate);
		assertEquals("Uw telefoon moet verbonden zijn met internet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		SleepcareRegistrationActivity registration = Robolectric.buildActivity(SleepcareRegistrationActivity.class).setup().get();
		// The registration screen disables its input and ready button and shows the
		// internet-required dialog.
		assertFalse(registration.findViewById(R.id.external_id_input).isEnabled());
		assertFalse(registration.findViewById(R.id.registration_button_ready).isEnabled());
		assertEquals(app.getString(R.string.registration_internet_required),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private void continueWith(SleepcareRegistrationActivity registration, String number) {
		((EditText) registration.findViewById(R.id.external_id_input)).setText(number);
		registration.findViewById(R.id.registration_button_ready).performClick();
		// Background work runs first, then the main looper, so the task's result is handled before
		// the caller checks the screen.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int count(String table, String selection) {
		// Only the row count is used; the cursor is closed before returning.
		Cursor cursor = app.getContentResolver().query(uri(table), null, selection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static Uri uri(String table) {
		return Uri.parse("content://" + SpecificContentProvider.AUTHORITY + "/" + table);
	}
}
