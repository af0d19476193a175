package nl.uu.science.sleepcare.tool.diary.overview;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Factory;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.datamodel.Awakening;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;

/**
 * Shows nights and awakenings on a SleepAwakeGraph, with an HourScaleAxisView kept in step with
 * the graph's layout.
 */
public class SleepAwakeGraphFragment extends GraphFragment implements View.OnLayoutChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * The two loaders run independently and can deliver in either order, so each branch of
	 * onLoadFinished updates only its own part of the graph.
	 */
	private static final int NIGHT_DATA_CURSOR_LOADER = 0;
	private static final int AWAKENINGS_DATA_CURSOR_LOADER = 1;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
    	return inflater.inflate(
    			R.layout.diary_overview_sleep_awake, container, false);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Process of loading data to SleepAwakeGraph and HourScaleAxisView is in three steps:
        // 1. Load data necessary for SleepAwakeGraph and add a OnLayoutChangeListener to it
        // 2. When OnLayoutChangeListener triggered, supply data to HourScaleAxisView that comes 
        //    from SleepAwakeGraph itself
        // 3. Load data for HourScaleAxisView
        View contentView = getView();
        SleepAwakeGraph sleepAwakeGraph = (SleepAwakeGraph) contentView.findViewById(R.id.diary_overview_sleep_awake_graph);
        // The axis gets the quarter size after every layout of the graph, including the layout
        // that follows new nights being set.
        sleepAwakeGraph.addOnLayoutChangeListener(this);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so the data is queried again whenever the fragment comes back into
		// view.
		loadData();
	}
    
    @Override
    protected void loadData() {
        // A loader that exists and is not reset is restarted so the query runs again. initLoader
        // on such a loader would only hand back its cached cursor.
        Loader<Cursor> loader = getLoaderManager().getLoader(NIGHT_DATA_CURSOR_LOADER);
        if (loader != null && !loader.isReset()) {
        	getLoaderManager().restartLoader(NIGHT_DATA_CURSOR_LOADER, null, this);
        } else {
        	getLoaderManager().initLoader(NIGHT_DATA_CURSOR_LOADER, null, this);
        }
        loader = getLoaderManager().getLoader(AWAKENINGS_DATA_CURSOR_LOADER);
        if (loader != null && !loader.isReset()) {
        	getLoaderManager().restartLoader(AWAKENINGS_DATA_CURSOR_LOADER, null, this);
        } else {
        	getLoaderManager().initLoader(AWAKENINGS_DATA_CURSOR_LOADER, null, this);
        }
    }

	@Override
	public void onLayoutChange(View view, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// The id check limits the update to layouts of the graph view.
		if (view.getId() == R.id.diary_overview_sleep_awake_graph) {
			View contentView = getView();
			SleepAwakeGraph sleepAwakeGraph = (SleepAwakeGraph) contentView.findViewById(R.id.diary_overview_sleep_awake_graph);
			HourScaleAxisView hourScaleAxisView = (HourScaleAxisView) contentView.findViewById(R.id.diary_overview_hour_scale_axis_view);
			// The quarter size comes from the graph's measured layout, so it is only meaningful
			// after the graph has been laid out.
			hourScaleAxisView.setQuarterSize(sleepAwakeGraph.getQuarterSize());
			hourScaleAxisView.invalidate();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		CursorLoader loader = null;
		// Any other id returns null.
		switch(loaderId) {
		case NIGHT_DATA_CURSOR_LOADER:
			loader = new CursorLoader(
		    	getActivity(), 
		    	Sleepcare.Diary.Nights.CONTENT_URI, 
		        null, // Return all columns
		        null, // No selection clause
		        null, // No selection arguments
		        null  // Use default sorting order
		    );
			break;
		case AWAKENINGS_DATA_CURSOR_LOADER:
			loader = new CursorLoader(
		    	getActivity(), 
		    	Sleepcare.Diary.Awakenings.CONTENT_URI, 
		        null, // Return all columns
		        "current = 1", // Only the awakenings not replaced since
		        null, // No selection arguments
		        null  // Use default sorting order
		    );
			break;
		}

	    // Finally, create and return a CursorLoader object
	    return loader;
	}
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		View contentView = getView();
		
		switch(loader.getId()) {
		case NIGHT_DATA_CURSOR_LOADER:
			// An empty or null cursor leaves the graph and the axis showing their previous nights.
			if(cursor != null && cursor.getCount() > 0) {
				SparseArray<Night> nights = new SparseArray<Night>();
				// The loader owns the cursor and may hand it back again, so it is read from the
				// start and not closed here.
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					Night night = Factory.createNight(cursor);
					// Nights are keyed by night id. A duplicate id keeps the row read last.
					nights.put(night.getNightId(), night);
				}
			
				SleepAwakeGraph sleepAwakeGraph = (SleepAwakeGraph) contentView.findViewById(R.id.diary_overview_sleep_awake_graph);
				sleepAwakeGraph.setNights(nights);
				
				HourScaleAxisView hourScaleAxisView = (HourScaleAxisView) contentView.findViewById(R.id.diary_overview_hour_scale_axis_view);
				// These fields are read after setNights, so the axis takes whatever values the
				// graph holds once it has the new nights.
				hourScaleAxisView.setStartHour(sleepAwakeGraph.minRestTimeHours_hour);
				hourScaleAxisView.setNumberOfHours(sleepAwakeGraph.hoursSpentInBed);
			}
			
			// Scrolling to top.
			final ScrollView scrollview = (ScrollView) contentView.findViewById(R.id.diary_overview_sleep_awake_scrollview);
			// Posted so the scroll runs after the pending layout pass, when the content height
			// reflects the new data.
			scrollview.post(new Runnable() {
			    @Override
			    public void run() {
			        scrollview.fullScroll(ScrollView.FOCUS_UP);
			    }
			});    
			
			break;
		case AWAKENINGS_DATA_CURSOR_LOADER:
			if (cursor != null) {
				// An empty cursor keeps the graph's previous awakenings. The loader owns the cursor,
				// so it is read from the start and not closed here.
				if(cursor.getCount() > 0) {
					List<Awakening> awakenings = new ArrayList<Awakening>();
					cursor.moveToPosition(-1);
					while(cursor.moveToNext()) {
						awakenings.add(Factory.createAwakening(cursor));
					}
						
					SleepAwakeGraph sleepAwakeGraph = (SleepAwakeGraph) contentView.findViewById(R.id.diary_overview_sleep_awake_graph);
					sleepAwakeGraph.setAwakenings(awakenings);
				}
			}
			break;
		}
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
