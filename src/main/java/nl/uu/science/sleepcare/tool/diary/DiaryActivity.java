package nl.uu.science.sleepcare.tool.diary;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;
import nl.uu.science.sleepcare.storage.Factory;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;

import org.joda.time.DateTime;

/**
 * Hosts the four diary pages as swipeable tabs. The static fields below carry the values entered
 * on the pages, so the ready check and the save in onPause can read them without asking each
 * fragment.
 */
public class DiaryActivity extends SleepcareActivity {

	/**
	 * 0 for a timestamp and -1 for the quality mean "not entered". checkStatus treats these values
	 * as incomplete.
	 */
	public static long restTimestamp = 0;
	public static long riseTimestamp = 0;
	public static int sleepQuality = Constants.UNDEFINED_SLEEP_QUALITY;
	private static final String TAG = null;

	private String[] tabs = { "Naar bed", "Uit bed", "Wakker", "Kwaliteit" };
	private ActionBar actionBar;
	private ViewPager viewPager;
	private FragmentPagerAdapter mAdapter;

	private Night lastNight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh diary starts with nothing entered; the values of an earlier visit don't carry over.
		if (savedInstanceState == null) {
			restTimestamp = 0;
			riseTimestamp = 0;
			sleepQuality = Constants.UNDEFINED_SLEEP_QUALITY;
		}

		setContentView(R.layout.diary_activity);
		setTitle(R.string.diary_title);

		viewPager = (ViewPager) findViewById(R.id.diary_view_pager);
		actionBar = getSupportActionBar();

		mAdapter = new DiaryFragmentPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Keep all fragments in memory
		viewPager.setOffscreenPageLimit(4);

		// Set the listener for swipe events
		viewPager.setOnPageChangeListener(onPageChangeListener);

		// Add tabs to the action bar
		for (String tab_name : tabs) {
			// Tabs and pages are linked only by position, so this order must match the page
			// indices in DiaryFragmentPagerAdapter.
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(tabListener));
		}

		// Set up the ready button.
		Button readyButton = (Button) findViewById(R.id.diary_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readyClicked();
			}

		});

	}

	@Override
	public void onStart() {
		super.onStart();

		// Reads the last night's row only to show it as the subtitle. If no row matches, lastNight
		// keeps its previous value.
		int lastNightId = TimeHelper.getIdForLastNight();
		String selection = "_id = " + Integer.toString(lastNightId);
		Cursor cursor = getContentResolver().query(
				Sleepcare.Diary.Nights.CONTENT_URI, null, selection, null, null);

		// Only the first matching row is used.
		if (cursor != null && cursor.isBeforeFirst() && cursor.moveToNext()) {
			lastNight = Factory.createNight(cursor);
			setSubtitle(lastNight.toString());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Only a correct diary closes the activity, with its result. In the other cases a toast says
	 * what to check and the user stays on the pages. Storing happens in onPause, not here.
	 */
	protected void readyClicked() {

		switch (checkStatus()) {
		case INCOMPLETE:
			Toast.makeText(this, "Heb je alle gegevens wel ingevuld?",
					Toast.LENGTH_LONG).show();
			break;
		case COMPLETE_BUT_INCORRECT:
			Toast.makeText(this, "Heb je de bedtijden misschien verwisseld?",
					Toast.LENGTH_LONG).show();
			break;
		case CORRECT:
			// The result reaches the caller only when it is set before finish(), not in onPause.
			Intent returnIntent = new Intent();
			String continuation = getIntent().getStringExtra("nl.uu.science.sleepcare.continuation");
			if (continuation != null) {
				returnIntent.putExtra("nl.uu.science.sleepcare.continuation", continuation);
			}
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(TAG, "Leaving activity");

		// Add the continuation parameter which may be contained in the calling
		// intent.
		Intent returnIntent = new Intent();
		Intent launchingIntent = getIntent();
		if (launchingIntent != null) {
			Bundle extras = launchingIntent.getExtras();
			if (extras != null
					&& launchingIntent
							.hasExtra("nl.uu.science.sleepcare.continuation")) {
				String continuation = extras
						.getString("nl.uu.science.sleepcare.continuation");
				if (continuation != null) {
					returnIntent.putExtra(
							"nl.uu.science.sleepcare.continuation",
							continuation);
				}
			}
		}

		// Every outcome updates the same night row. Incomplete or swapped entries also clear the
		// stored times and quality, so the row is left marked not complete. Without a stored row
		// for last night there is nothing to update.
		if (lastNight == null) {
			return;
		}
		String selection = "_id = " + Integer.toString(lastNight.getNightId());
		ContentValues values = new ContentValues();

		switch (checkStatus()) {
		case INCOMPLETE:
			values.put("complete", false);
			values.put("rest_timestamp", 0);
			values.put("rise_timestamp", 0);
			values.put("sleep_quality", -1);

			// Save in the background, make sure the user sees a message if the
			// diary is incomplete
			AsyncQueryHandler incompleteHandler = new AsyncQueryHandler(
					getContentResolver()) {
				@Override
				protected void onUpdateComplete(int token, Object cookie,
						int result) {
					Toast.makeText(DiaryActivity.this,
							"Heb je alle gegevens wel ingevuld?",
							Toast.LENGTH_LONG).show();

					// Reset data, so the user sees a clear starting point.
					DiaryActivity.riseTimestamp = 0;
					DiaryActivity.restTimestamp = 0;
					DiaryActivity.sleepQuality = Constants.UNDEFINED_SLEEP_QUALITY;
				}
			};
			// The static values are reset in onUpdateComplete, after the write, so the next visit
			// starts empty. A single update per handler needs no token or cookie.
			incompleteHandler.startUpdate(-1, null,
					Sleepcare.Diary.Nights.CONTENT_URI, values, selection, null);
			break;
		case COMPLETE_BUT_INCORRECT:
			values.put("rest_timestamp", 0);
			values.put("rise_timestamp", 0);
			values.put("sleep_quality", -1);
			values.put("complete", false);

			// Save in the background, make sure the user sees a message if the
			// filling in the diary was incorrect
			AsyncQueryHandler completeHandler = new AsyncQueryHandler(
					getContentResolver()) {
				@Override
				protected void onUpdateComplete(int token, Object cookie,
						int result) {
					Toast.makeText(DiaryActivity.this,
							"Heb je de bedtijden misschien verwisseld?",
							Toast.LENGTH_LONG).show();

					// Reset data, so the user sees a clear starting point.
					DiaryActivity.riseTimestamp = 0;
					DiaryActivity.restTimestamp = 0;
					DiaryActivity.sleepQuality = Constants.UNDEFINED_SLEEP_QUALITY;
				}
			};
			completeHandler.startUpdate(-1, null,
					Sleepcare.Diary.Nights.CONTENT_URI, values, selection, null);
			break;
		case CORRECT:
			// Only the flag is written here; the times and quality were already stored by the
			// fragments when they were left.
			values.put("complete", true);

			// Save in the background. We are leaving anyway.
			AsyncQueryHandler correctHandler = new AsyncQueryHandler(
					getContentResolver()) {
				@Override
				protected void onUpdateComplete(int token, Object cookie,
						int result) {

					// Update the schedule
					ScheduleManager scheduleManager = new ScheduleManager(
							DiaryActivity.this);
					// The schedule is updated only once the night row has been written.
					scheduleManager
							.saveDaytimeEvent(DaytimeEventType.SLEEP_DIARY_FILLED);
					scheduleManager
							.markScheduleEntryComplete(ActivityType._SLEEPDIARY);
				}
			};
			correctHandler.startUpdate(-1, null,
					Sleepcare.Diary.Nights.CONTENT_URI, values, selection, null);
			// The result carries the continuation extra from the launching intent. It is set only
			// when the diary is correct.
			setResult(RESULT_OK, returnIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * Rules: INCOMPLETE unless both timestamps are nonzero and quality is above 0. Then
	 * COMPLETE_BUT_INCORRECT unless rise is strictly after rest, else CORRECT. Example: rest
	 * 23:30, rise 07:00 the next day gives CORRECT; rest and rise both at 07:00 gives
	 * COMPLETE_BUT_INCORRECT.
	 */
	private DiaryStatus checkStatus() {
		Log.i(TAG, "Diary status = rest time " + restTimestamp);
		Log.i(TAG, "Diary status = rise time " + riseTimestamp);
		Log.i(TAG, "Diary status = sleep quality " + sleepQuality);

		DiaryStatus currentStatus = DiaryStatus.INCOMPLETE;

		if (restTimestamp != 0 && riseTimestamp != 0) {
			DateTime restTime = new DateTime(restTimestamp);
			DateTime riseTime = new DateTime(riseTimestamp);

			// A quality of 0 counts as not entered, the same as -1.
			if (sleepQuality > 0) {
				currentStatus = DiaryStatus.COMPLETE_BUT_INCORRECT;

				if (riseTime.isAfter(restTime)) {
					currentStatus = DiaryStatus.CORRECT;
				}
			}
		}

		return currentStatus;
	}

	/**
	 * Shows the page belonging to the selected action bar tab.
	 */
	private ActionBar.TabListener tabListener = new ActionBar.TabListener() {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Switching tabs moves the pager. onPageChangeListener does the reverse, keeping tab
			// and page in step.
			viewPager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		// Keeps the selected tab in step when the user swipes instead of tapping a tab.
		@Override
		public void onPageSelected(int position) {
			// Set action bar tab position when a swipe event occurred.
			DiaryActivity.this.actionBar.setSelectedNavigationItem(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

}
