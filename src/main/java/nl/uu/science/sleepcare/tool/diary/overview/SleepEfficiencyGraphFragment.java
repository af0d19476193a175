package nl.uu.science.sleepcare.tool.diary.overview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Sleepcare;

import org.joda.time.DateTime;

/**
 * Lists one bar chart per row of the per-week sleep efficiency query. Row 0 becomes the chart of
 * weekly averages, and row N becomes the daily chart of week N.
 */
public class SleepEfficiencyGraphFragment extends GraphFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int GRAPH_DATA_CURSOR_LOADER = 2;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
    	return inflater.inflate(R.layout.diary_overview_sleep_efficiency_listview, container, false);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStart() {
		super.onStart();
		
		loadData();
	}
    
    @Override
    protected void loadData() {
        // Restarting a live loader forces a fresh query. Otherwise the loader is created with
        // initLoader.
        Loader<Cursor> loader = getLoaderManager().getLoader(GRAPH_DATA_CURSOR_LOADER);
        if (loader != null && !loader.isReset()) {
        	getLoaderManager().restartLoader(GRAPH_DATA_CURSOR_LOADER, null, this);
        } else {
        	getLoaderManager().initLoader(GRAPH_DATA_CURSOR_LOADER, null, this);
        }
    }

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		CursorLoader loader = null;
		if(loaderId == GRAPH_DATA_CURSOR_LOADER) {
			loader = new CursorLoader(
		    	getActivity(), 
		    	Sleepcare.Diary.Sleep.SleepEfficiency.PerWeek.CONTENT_URI, 
		        null, // Return all columns
		        null, // No selection clause
		        null, // No selection arguments
		        null  // Use default sorting order
		    );
		}
	    // Finally, create and return a CursorLoader object
	    return loader;
	}
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		View contentView = getView();
		
		if (loader.getId() == GRAPH_DATA_CURSOR_LOADER) {
			if (cursor != null ) {
				if (cursor.getCount() > 0) {
					// find the ListView
					ListView lv = (ListView) contentView.findViewById(R.id.sleep_efficiency_listview);
					
						
					// The ArrayList containing the BarData objects added to the ListView lv
					ArrayList<BarData> list = new ArrayList<BarData>(); 
					
					// Iterate through the rows
					String sleepEfficiencyPerWeek;
					String sleepCommentsPerWeek;
					
					// The loader owns the cursor and may hand it back again, so it is read from the
					// start and not closed here.
					cursor.moveToPosition(-1);
					while(cursor.moveToNext()) {
						// Both columns are looked up by name in each row. getColumnIndex returns
						// -1 when a column is absent.
						sleepEfficiencyPerWeek = cursor.getString(cursor.getColumnIndex("sleep_efficiency_per_week"));
						sleepCommentsPerWeek = cursor.getString(cursor.getColumnIndex("sleep_comments_per_week"));
						
						// The cursor position is passed as the week number, so position 0 selects
						// the weekly-average layout. Rows with no usable values are dropped, so
						// list positions can then differ from cursor positions.
						BarData barData = generateDataFrom(sleepEfficiencyPerWeek, sleepCommentsPerWeek, cursor.getPosition());
						if (barData != null) {
							list.add(barData);
						}
					}
					
					// Create a ChartDataAdapter that will fill the ListView lv.
					ChartDataAdapter cda = new ChartDataAdapter(getActivity(), list);
					lv.setAdapter(cda);
				}
			}
		}
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Formats the sleep efficiency data per week
	 *  
	 * @param sleepEfficiencyPerWeek	a string array with sleep efficiency values [0.00,100.00] 
	 * 									seperated by ',' per week
	 * @return the sleep efficiency data per week. Null if not data available
	 */
	private BarData generateDataFrom(String sleepEfficiencyPerWeek, String sleepCommentsPerWeek, int weekNumber) {

		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		
		// Values are separated by ',' and comments by '#'. With the limit set to data.length, any
		// extra '#' stays inside the last comment.
		String[] data = sleepEfficiencyPerWeek.split(",");
		String[] comments = null;
		if (sleepCommentsPerWeek != null) {
			comments = sleepCommentsPerWeek.split("#", data.length); 
		}
		
		int sleepEfficiency;
		
		for (int i = 0; i < data.length; i++) {
			// Convert float point to int point percentage.
			sleepEfficiency = (int) Float.parseFloat(data[i]);
			// Negative values are skipped but keep their x index i, which leaves a gap at that day
			// or week.
			if (sleepEfficiency >= 0) {
				if (comments != null && data.length == comments.length) { // seems to see the length of a String array provided by a SQLite database is 1 if no data is available. 
					// A comment is attached only when there is exactly one per value. Otherwise
					// the entries carry no data and tapping a bar shows nothing.
					entries.add(new BarEntry(sleepEfficiency, i, comments[i]));
				} else {
					entries.add(new BarEntry(sleepEfficiency, i));
				}
			}
		}
		 
		BarData barData = null;
		
		if (!entries.isEmpty()) {
			// Define a list containing data sets. In our case there will be only one data set.
			ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
			
			// Define two different BarDataSet for the two possible states:
			// 1. a list of the weekly sleep efficiencies per week
			// 2. a list of the daily sleep efficiencies per week
			// The second BarDataSet is default
			BarDataSet dataSet;
			// Week 0 is the average chart, labelled "1" to "7" on the x axis. Later weeks use day
			// names as labels.
			if (weekNumber > 0) {
				dataSet = new BarDataSet(entries, "Week " + weekNumber + ", slaapeffici\u00ebntie per dag");
				dataSet.setBarSpacePercent(20f);
				dataSet.setColor(getResources().getColor(R.color.asleep));
				sets.add(dataSet);
				barData = new BarData(getDayOfWeek(), sets);
			} else {
				dataSet = new BarDataSet(entries, "Gemiddelde slaapeffici\u00ebntie per week");
				dataSet.setBarSpacePercent(20f);
				dataSet.setColor(getResources().getColor(R.color.sleepcarePurple));
				sets.add(dataSet);
				// Only seven x labels are provided, one per week.
				List<String> weekNumbers = Arrays.asList(new String[] {"1","2","3","4","5","6","7"});
				barData = new BarData(weekNumbers, sets);
			}
			// Set bar shadow color for both states;
			dataSet.setBarShadowColor(Color.rgb(203, 203, 203));
		}
		// Returns null when no value in the row is non-negative.
		return barData;
	}
	
	// Method for establishing the days of the week at the X axis
	private ArrayList<String> getDayOfWeek() {
		ArrayList<String> daysOfWeek = new ArrayList<String>();
		
		// Labels start at the weekday of the coaching start. Joda gives the short names in the
		// default locale.
		DateTime startCoachingDate = TimeHelper.getStartOfCoaching();
		for(int i = 0; i < 7; i++) {
			DateTime.Property day = startCoachingDate.plusDays(i).dayOfWeek();
			daysOfWeek.add(day.getAsShortText());
		}
		return daysOfWeek;
	}


	/**
	 * Custom formatter for presenting the sleep efficiency value as a percentage (e.g. 50%)
	 */
	ValueFormatter percentageFormatter = new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value) {
				// "###" applied to the truncated int gives, for example, 87.9 → "87%".
				DecimalFormat format = new DecimalFormat("###");
				
				return format.format((int) value) + "%";
			}
	};
	
	/**
	 * Custom listener triggered on clicking on an entry in a bar chart
	 */
	private OnChartValueSelectedListener chartValueSelectedListener = new OnChartValueSelectedListener() {
		
		@Override
		public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
			// Acts only when the highlight and the entry refer to the same x index.
			if (e != null && h.getXIndex() == e.getXIndex()) {
	            // Get data from this entry, which is now the comment or an empty string "" 
				Object data = e.getData(); 
				if (data != null) {
					// In this class an entry's data is only ever set to a comment String.
					String comment = (String)data;
					// if comment is not empty trigger an toast
					if (!comment.equals("")) {
						Toast.makeText(getActivity(), "Opmerking: " + comment, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onNothingSelected() {
		}
	};
	
	/**
	 * Adapter for the ListView view
	 */
	private class ChartDataAdapter extends ArrayAdapter<BarData> {

		private Typeface mTf;
		
		public ChartDataAdapter(Context context, List<BarData> objects) {
			super(context, 0, objects);

			// The font is loaded from assets once per adapter, not once per row.
			mTf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BarData data = getItem(position);
			
			ViewHolder holder = null;
			
			// A new row view gets its axis setup once. Recycled views keep that setup and only get
			// new data.
			if(convertView == null) {
				
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);
				holder.chart = (BarChart) convertView.findViewById(R.id.chart);
				convertView.setTag(holder);
				
				XAxis xAxis = holder.chart.getXAxis();
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setTypeface(mTf);
				xAxis.setDrawGridLines(false);
				
				YAxis leftAxis = holder.chart.getAxisLeft();
				leftAxis.setTypeface(mTf);
				leftAxis.setLabelCount(5);
				leftAxis.setSpaceTop(15f);
				// The maximum of 115 leaves headroom above 100% for the value labels drawn on top
				// of the bars.
				leftAxis.setAxisMaxValue(115f);
				leftAxis.setValueFormatter(percentageFormatter);

				YAxis rightAxis = holder.chart.getAxisRight();
				rightAxis.setTypeface(mTf);
				rightAxis.setLabelCount(5);
				rightAxis.setSpaceTop(15f);
				rightAxis.setAxisMaxValue(115f);
				rightAxis.setValueFormatter(percentageFormatter);
	
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			// setData must come before getAverage below, which averages the chart's current data.
			holder.chart.setData(data);
			
			data.setValueTypeface(mTf);
			data.setValueTextColor(Color.BLACK);
			data.setValueFormatter(percentageFormatter);

			// Sets the description.
			holder.chart.setDescription("");
			
			holder.chart.setDrawGridBackground(false);
			
			// Remove the limit lines for each data set that was present last time this method was called. 
			holder.chart.getAxisLeft().removeAllLimitLines();
			
			// The first chart shows the weekly averages; only the daily charts of a week get
			// an average line and comment selection.
			if (position > 0) {	
				// Adds a limit line for the average value of daily sleep efficiency in a week.
				LimitLine target = new LimitLine(holder.chart.getAverage(), "Gemiddelde");
				// The limit line sits at the mean of the bars drawn. For example, 80, 90 and 70
				// put it at 80.
				target.setLineColor(getResources().getColor(R.color.sleepcarePurple));
				target.setLineWidth(2f);
				target.setTextColor(getResources().getColor(R.color.sleepcarePurple));
				target.setTextSize(11f);
				holder.chart.getAxisLeft().addLimitLine(target);
				
				// Selecting a bar allows to see a specified comment
				holder.chart.setOnChartValueSelectedListener(chartValueSelectedListener);
			}

			holder.chart.invalidate();
			// Replays the bar animation each time a row is bound, including on scroll.
			holder.chart.animateY(700, Easing.EasingOption.EaseInCubic);

			return convertView;
		}

		private class ViewHolder {
			BarChart chart;
		}
	}
}
