/*
 * Shows one week of the schedule as an expandable list of days. A group loader queries the days
 * whose (day_number-1)/7 equals this fragment's week. The adapter then starts one child loader per
 * day, keyed by that day's _id and given its day_number. onLoadFinished hands the group cursor to
 * setGroupCursor, and each child cursor to the group position the adapter recorded for that id; it
 * then may expand one day. The week must arrive through setArguments before onActivityCreated
 * runs.
 */
package nl.uu.science.sleepcare.schedule;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.R;

/**
 * Fragment that displays an expandable list view of schedule items for one week.
 * This class uses a cursor tree adapter to populate the expandable list.
 * This class also manages the loaders necessary for the groups and children.
 */
public class ScheduleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Child loaders use each day's _id as their id, so this value is what onCreateLoader and the
	 * callbacks test to tell the group loader apart from them.
	 */
	private static final int SCHEDULE_CURSOR_LOADER = -1;
	private static final String TAG = "ScheduleFragment";
	
	public static final String WEEK_NUMBER = "week_number";
	
	private ScheduleCursorTreeAdapter mAdapter;
	private ExpandableListView mExpandableListView;
	private int weekNumber;
	
	@Override
	public void setArguments(Bundle bundle) {
		// The week number is 0-based. The arguments are kept, so a fragment the system recreates
		// reads its week from them again in onActivityCreated.
		super.setArguments(bundle);
		weekNumber = bundle.getInt(WEEK_NUMBER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schedule_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		weekNumber = getArguments().getInt(WEEK_NUMBER);
		View contentView = getView();
		
		// The adapter starts without a cursor; the days arrive later through onLoadFinished and
		// setGroupCursor.
		mAdapter = new ScheduleCursorTreeAdapter(null, this);
		
		mExpandableListView = (ExpandableListView) contentView.findViewById(R.id.schedule_expandable);
		mExpandableListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// An existing, unreset loader is restarted so the week is queried again each time the
		// fragment starts; otherwise initLoader creates it.
		Loader<Cursor> loader = getLoaderManager().getLoader(SCHEDULE_CURSOR_LOADER);
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(SCHEDULE_CURSOR_LOADER, null, this);
		} else {
			getLoaderManager().initLoader(SCHEDULE_CURSOR_LOADER, null, this);
		}			
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		CursorLoader loader;
		
		switch (loaderID) {
		case SCHEDULE_CURSOR_LOADER:
			// Integer division maps days 1 to 7 to week 0 and days 8 to 14 to week 1, matching the
			// 0-based weekNumber.
			loader = new CursorLoader(getActivity(), Coaching.Schedule.ByDay.CONTENT_URI, 
					null, "(day_number-1) / 7 = " + Integer.toString(weekNumber), null, 
					"date ASC");	
			break;
			
		default:
			// Every id other than the group id is a child loader, and its bundle must carry the
			// day_number that the adapter's getChildrenCursor puts in.
			loader = new CursorLoader(getActivity(), Coaching.Schedule.PerDay.CONTENT_URI, 
					null, "day_number = ?", new String [] { 
						bundle.getString("day_number") }, 
						"date ASC, time ASC");	
			break;
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		
		if (id == SCHEDULE_CURSOR_LOADER) {
			mAdapter.setGroupCursor(cursor);
		} else {
			try {
				SparseIntArray groupMap = mAdapter.getMapIdToPosition();
				// SparseIntArray.get returns 0 for an id the adapter never mapped, so such a
				// cursor goes to the first group.
				int groupPosition = groupMap.get(id);
				
				mAdapter.setChildrenCursor(groupPosition, cursor);
			} catch (NullPointerException e)  {
				Log.v(TAG, "Adapter expired, try again on the next query: " + e.getMessage());
			}
		}

		// When launched with this extra, the day of the latest CONSULT is expanded if it lies in
		// this week. Example: day 9 gives week 1, group 1.
		if (getActivity().getIntent().hasExtra("nl.uu.science.sleepcare.value")) {
			ScheduleManager scheduleManager = new ScheduleManager(getActivity());
			ScheduledActivity activity = scheduleManager.getLatestAppointment(ActivityType.CONSULT);
			
			int dayNumber = activity.getDayNumber();
			int weekNumber = (dayNumber - 1) / 7;
			
			if (this.weekNumber == weekNumber) {
				int groupPos = dayNumber - 1 - weekNumber * 7;
				mExpandableListView.expandGroup(groupPos);
			}
			
		} else if (TimeHelper.getWeekNumberForToday() == this.weekNumber + 1) {
			int groupPos = TimeHelper.getDayNumberForNow() - 1 - this.weekNumber * 7;
			int groupCount = mExpandableListView.getExpandableListAdapter().getGroupCount();
			
			if (groupCount < 7) {
				groupPos -= 7 - groupCount;
			}
			if (groupPos >= 0) {
				mExpandableListView.expandGroup(groupPos);
			}
		}		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		
		if (id != SCHEDULE_CURSOR_LOADER) {
			try {
				System.out.println("Reset child loader for id #" + id);
				// Clears the children of the group that this child loader fed, found through the
				// adapter's id-to-position map.
				mAdapter.setChildrenCursor(mAdapter.getMapIdToPosition().get(id), null);
			} catch (NullPointerException e)  {
				Log.v(TAG, "Adapter expired, try again on the next query: " + e.getMessage());
			}
		} else {
			Log.v(TAG, "Reset group loader");
			mAdapter.setGroupCursor(null);
		}
	}
}
