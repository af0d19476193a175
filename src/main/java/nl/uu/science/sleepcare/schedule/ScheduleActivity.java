/*
 * Shows the schedule as seven weekly pages in a ViewPager, each paired with an action-bar tab.
 * onTabSelected and onPageSelected keep tab and page selection in step in both directions. Pages
 * come from ScheduleFragmentPagerAdapter. onStart moves to the current week, and onResume, which
 * runs after it, can instead jump to the week of the latest consult appointment when the starting
 * intent carries the matching extra. The today button reselects the current week, and the ready
 * button closes the screen with RESULT_OK.
 */
package nl.uu.science.sleepcare.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

public class ScheduleActivity extends SleepcareActivity implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {

	// Tab titles
	private String[] tabs = { "Week 1", "Week 2", "Week 3", "Week 4", "Week 5", "Week 6", "Week 7" };
	private ActionBar actionBar;
	private ViewPager viewPager;
	private FragmentStatePagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_activity);
		setTitle(R.string.schedule_title);

		// Initilization
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mAdapter = new ScheduleFragmentPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.schedule_view_pager);
		viewPager.setAdapter(mAdapter);
		// Keeps up to seven pages on each side of the current one alive, which covers all seven
		// tabs, so swiping does not recreate week fragments.
		viewPager.setOffscreenPageLimit(7);

		// Adding Tabs
		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}

		/**
		 * on swipe
		 * */
		viewPager.setOnPageChangeListener(this);

		Button todayButton = (Button) findViewById(R.id.schedule_button_today);
		todayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				todayClicked();

			}
		});

		Button readyButton = (Button) findViewById(R.id.schedule_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readyClicked();

			}
		});

	}

	private void todayClicked() {
		selectWeekForToday();
	}


	private int selectWeekForToday() {
		// TimeHelper numbers weeks from 1 while pages start at 0, so week 3 selects page 2.
		int weekNumberForToday = TimeHelper.getWeekNumberForToday()-1;
		viewPager.setCurrentItem(weekNumberForToday);
		return weekNumberForToday;
	}

	private void expandTodayInWeek(int tabNumberForToday) {
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.schedule_expandable);
		int groupPos = TimeHelper.getDayNumberForNow() - tabNumberForToday*7;
		expandableListView.expandGroup(groupPos);
	}

	private void readyClicked() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result","put-your-result-here");
		setResult(RESULT_OK,returnIntent);
		// The caller receives RESULT_OK and this intent in its onActivityResult.
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible again, so returning to it resets the view to
		// the current week.
		selectWeekForToday();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// if called with nl.uu.science.sleepcare.value, go to latest consult appointment
		if (getIntent().hasExtra("nl.uu.science.sleepcare.value")) {
			ScheduleManager scheduleManager = new ScheduleManager(this);
			ScheduledActivity activity = scheduleManager.getLatestAppointment(ActivityType.CONSULT);
			// select the week in which that appointment is
			int dayNumber = activity.getDayNumber();
			// onResume runs after onStart, so this overrides the current-week selection. Day
			// numbers start at 1: days 1–7 map to page 0 and day 14 to page 1.
			int weekNumber = (dayNumber-1)/7;
			viewPager.setCurrentItem(weekNumber);
		}
	}

	/**
	 * No action is needed here, because the pager already shows the tab's page.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * On swiping the viewpager make respective tab selected
	 * */
	@Override
	public void onPageSelected(int position) {
		// on changing the page
		// make respected tab selected
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
