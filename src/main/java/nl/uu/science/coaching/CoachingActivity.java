package nl.uu.science.coaching;

import android.support.v7.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.TimeZone;

import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.storage.DataConversion;

/**
 * This class should be extended by all coaching activities. It contains generic
 * activity behaviour like logging of the activity lifecycle and showing
 * dialogs.
 * 
 */
public class CoachingActivity extends ActionBarActivity {

	/**
	 * The dialog currently shown by this activity, if any.
	 */
	protected AlertDialog alertDialog;

	/**
	 * Sets the layout content of this activity to the layout file with the
	 * specified id, wrapped in a frame layout.
	 * 
	 * @param layoutResID
	 */
	protected void setContentWithOverlay(int layoutResID) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		FrameLayout frameLayout = new FrameLayout(this);
		// The FrameLayout becomes the content view, so views added to it later draw on top of the
		// inflated layout. Inflating with a null root drops the layout parameters of the layout's
		// top element.
		this.setContentView(frameLayout);

		View content = layoutInflater.inflate(layoutResID, null);
		frameLayout.addView(content);
	}

	/**
	 * Sets the sub title for the current component.
	 *
	 * @param subTitle
	 */
	protected void setSubtitle(String subTitle) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setSubtitle(subTitle);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// If this activity was started from a notification, save that fact in the CoProcess data for later analysis
		Intent launchingIntent = getIntent();
		if (launchingIntent != null) {
			Bundle extras = launchingIntent.getExtras();
			if (extras != null && launchingIntent.hasExtra("nl.uu.science.sleepcare.started_from_notification")) {
				
				ScheduleManager scheduleManager = new ScheduleManager(this);
				// A missing extra defaults to 0, and the logged value is then the current epoch
				// time. A notification at 1,000,000 ms opened at 1,045,000 ms logs "45000".
				long notificationTime = launchingIntent.getLongExtra("nl.uu.science.sleepcare.notification_time", 0);
				long responseTime = TimeHelper.getNow().getMillis() - notificationTime;
				scheduleManager.saveDaytimeEventWithExtra(DaytimeEventType.USER_RESPONSE_TO_NOTIFICATION, Long.toString(responseTime));
				// Logged once: a later onStart of the same launch, back from another screen, is no response.
				launchingIntent.removeExtra("nl.uu.science.sleepcare.started_from_notification");
			}
		}

		// Log the starting of the activity in the CoProcess database.
		// Make an asynchronous method call, not caring about when the query is executed
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(this.getContentResolver()) {
			// Empty by design
		};

		// The offset is taken at the current instant, so it includes daylight saving. For example,
		// UTC+2 gives 7,200,000 ms before conversion.
		long timezoneOffset = TimeZone.getDefault().getOffset(
				TimeHelper.getNow().getMillis());
		ContentValues values = new ContentValues();
		values.put(Coaching.CoProcess.ActivityLog.ACTIVITY_NAME,
				this.getLocalClassName());
		values.put("timezone_offset", DataConversion
				.JavaTime2SQLite(timezoneOffset));
		values.put(Coaching.CoProcess.ActivityLog.ENTRY_TYPE,
				CoachingConstants.ACTIVITY_STARTING);
		queryHandler.startInsert(-1, null,
				Coaching.CoProcess.ActivityLog.CONTENT_URI, values);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set application's current activity to this activity.
		SleepcareCoach.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {

		// Log the pausing of the activity in the CoProcess database.
		// Make an asynchronous method call, not caring about when the query is
		// executed
		long timezoneOffset = TimeZone.getDefault().getOffset(
				TimeHelper.getNow().getMillis());
		// Logging happens before clearReferences and super.onPause, while this activity is still
		// the registered current one.
		ContentValues values = new ContentValues();
		values.put(Coaching.CoProcess.ActivityLog.ACTIVITY_NAME,
				this.getLocalClassName());
		values.put("timezone_offset", DataConversion
				.JavaTime2SQLite(timezoneOffset));
		values.put(Coaching.CoProcess.ActivityLog.ENTRY_TYPE,
				CoachingConstants.ACTIVITY_PAUSING);
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(this
				.getContentResolver()) {
			// Empty by design
		};
		queryHandler.startInsert(-1, null,
				Coaching.CoProcess.ActivityLog.CONTENT_URI, values);

		// onResume registers this activity again.
		clearReferences();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * Clear references of this activity from the application.
	 */
	private void clearReferences() {
		Activity currentActivity = SleepcareCoach.getCurrentActivity();
		// The equals check keeps an older activity's late onDestroy from clearing a newer activity
		// that has already registered itself in onResume.
		if (currentActivity != null && currentActivity.equals(this)) {
			SleepcareCoach.setCurrentActivity(null);
		}
	}

	/**
	 * Show a dialog with a simple message and a yes button, which dismisses
	 * the dialog.
	 * 
	 * @param title
	 *            the dialog title.
	 * @param message
	 *            the dialog message.
	 * @return the dialog (already shown).
	 */
	protected AlertDialog showAlertDialog(String title, String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Set title, message, buttons
		alertDialogBuilder
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// This dismisses whatever alertDialog holds when the button is
								// pressed.
								dismissDialog();

							}

						});

		// Create alert dialog
		alertDialog = alertDialogBuilder.create();

		// Show it
		alertDialog.show();
		
		return alertDialog;
	}

	/**
	 * In case an alert dialog is present, this will be closed.
	 */
	
	protected void dismissDialog() {
		// The field is null until one of the show methods has run.
		if(alertDialog!=null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Create a yes-no dialog. The listeners for the buttons need to be
	 * provided by the caller.
	 * 
	 * @param message
	 *            the resource id of the dialog message.
	 * @param yesListener
	 *            the listener for pressing the yes button.
	 * @param noListener
	 *            the listener for pressing the no button.
	 * @return the dialog (already shown).
	 */
	protected AlertDialog showYesNoDialog(int message,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {

		// Create a new builder for the dialog.
		AlertDialog.Builder yesNoDialogBuilder = new AlertDialog.Builder(this);

		// Set title, message, buttons
		yesNoDialogBuilder
				.setTitle(getResources().getString(R.string.question))
				.setMessage(getResources().getString(message))
				.setCancelable(false)
				.setPositiveButton(R.string.yes, yesListener)
				.setNegativeButton(R.string.no, noListener);

		// Create alert dialog
		alertDialog = yesNoDialogBuilder.create();

		// Show it
		alertDialog.show();
		
		return alertDialog;
	}

	/**
	 * Check if the device is connected to a network.
	 * @return true if the device is connected, false otherwise.
	 */
	protected boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no default network exists.
		return (activeNetwork != null) && (activeNetwork.isConnected());
	}
	
	protected void showProgressDialog(int message) {
		// ProgressDialog extends AlertDialog, so it shares the alertDialog field. It is
		// indeterminate and cannot be cancelled, so it stays until dismissDialog is called.
		alertDialog = ProgressDialog.show(this, getResources().getString(
				R.string.progress), getResources().getString(
						message), true, false);
	}
	
	
}
