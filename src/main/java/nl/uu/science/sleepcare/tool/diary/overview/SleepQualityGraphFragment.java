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
import java.util.List;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Sleepcare;

import org.joda.time.DateTime;

/**
 * Lists one chart of daily sleep quality per week, with one row per cursor row.
 */
public class SleepQualityGraphFragment extends GraphFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * This is the only loader id this fragment handles. Any other id makes onCreateLoader return
	 * null.
	 */
	private static final int GRAPH_DATA_CURSOR_LOADER = 3;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
    	return inflater.inflate(R.layout.diary_overview_sleep_quality_listview, container, false);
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
		    	Sleepcare.Diary.Sleep.SleepQuality.PerWeek.CONTENT_URI, 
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
		
		if(loader.getId() == GRAPH_DATA_CURSOR_LOADER) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Find the ListView
					ListView lv = (ListView) contentView.findViewById(R.id.sleep_quality_listview);
					
					// The ArrayList containing the BarData objects added to the ListView lv
					ArrayList<BarData> list = new ArrayList<BarData>(); 
					
					// Iterate through the rows
					String sleepQualityPerWeek;
					String sleepCommentsPerWeek;
					
					// The loader owns the cursor and may hand it back again, so it is read from the
					// start and not closed here.
					cursor.moveToPosition(-1);
					while(cursor.moveToNext()) {
						sleepQualityPerWeek = cursor.getString(cursor.getColumnIndex("sleep_quality_per_week"));
						sleepCommentsPerWeek = cursor.getString(cursor.getColumnIndex("sleep_comments_per_week"));
										
						// Adding 1 makes the first row "Week 1". Every row here is a daily chart,
						// with no average row.
						BarData barData = generateDataFrom(sleepQualityPerWeek, sleepCommentsPerWeek, cursor.getPosition() + 1);
						if (barData != null) {
							list.add(barData);
						}
					}
					
					// Create a ChartDataAdapter that will fill the ListView lv.
					ChartDataAdapter cda = new ChartDataAdapter(getActivity(), list);
					// Rows whose values are all negative are dropped, so list positions can differ
					// from cursor positions.
					lv.setAdapter(cda);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Formats the sleep quality data per week
	 * 
	 * @param sleepQualityPerWeek	a string array with sleep quality values [01,10] 
	 * 								seperated by ',' per week
	 * @return the sleep quality data per week. Null if no data available
	 */
	private BarData generateDataFrom(String sleepQualityPerWeek, String sleepCommentsPerWeek, int weekNumber) {
		
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		
		String[] data = sleepQualityPerWeek.split(",");
		// Expects a non-null comments string. The limit caps the pieces at data.length, so extra
		// '#' stay in the last comment.
		String[] comments = sleepCommentsPerWeek.split("#", data.length); 

		int sleepQuality;
		
		for (int i = 0; i < data.length; i++) {
			// Values must be integers: "7.0" throws NumberFormatException. Negative values are
			// skipped but keep their x index.
			sleepQuality = Integer.parseInt(data[i]);
			if (sleepQuality >= 0) {
				// A value without a comment at the same index gets an empty one.
				entries.add(new BarEntry(sleepQuality, i, i < comments.length ? comments[i] : ""));
			}
		}
		
		BarData barData = null;
		
		if (!entries.isEmpty()) {
			ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
		
			BarDataSet dataSet = new BarDataSet(entries, "Week " + weekNumber + ", slaapkwaliteit per dag");
			dataSet.setBarSpacePercent(20f);
			dataSet.setColor(getResources().getColor(R.color.asleep));
			dataSet.setBarShadowColor(Color.rgb(203, 203, 203));
			
			sets.add(dataSet);
			
			barData = new BarData(getDayOfWeek(), sets);
		}
		
		// Returns null when no value in the row is non-negative.
		return barData;
	}
	// Method for establishing the days of the week at the X axis
	private ArrayList<String> getDayOfWeek() {
		// Labels start at the weekday of the coaching start, one per day for seven days.
		ArrayList<String> daysOfWeek = new ArrayList<String>();
		
		DateTime startCoachingDate = TimeHelper.getStartOfCoaching();
		for(int i = 0; i < 7; i++) {
			DateTime.Property day = startCoachingDate.plusDays(i).dayOfWeek();
			daysOfWeek.add(day.getAsShortText());
		}
		return daysOfWeek;
	}

	// Custom formatter for presenting the sleep quality value as an integer (e.g. 5)
	ValueFormatter integerFormatter = new ValueFormatter() {
		
		@Override
		public String getFormattedValue(float value) {
			// "##" applied to the truncated int gives, for example, 7.9 → "7".
			DecimalFormat format = new DecimalFormat("##");
			
			return format.format((int) value);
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
					// Entry data is always the comment String set in generateDataFrom.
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
			
			// A new row view gets its axis setup once. Recycled views keep that setup.
			if(convertView == null) {
				
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);
				holder.chart = (BarChart) convertView.findViewById(R.id.chart);
				
				XAxis xAxis = holder.chart.getXAxis();
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setTypeface(mTf);
				xAxis.setDrawGridLines(false);
				
				YAxis leftAxis = holder.chart.getAxisLeft();
				leftAxis.setTypeface(mTf);
				leftAxis.setLabelCount(5);
				leftAxis.setSpaceTop(15f);
				// The maximum of 11 leaves room above the top score of 10 for the value labels.
				leftAxis.setAxisMaxValue(11f);
				leftAxis.setValueFormatter(integerFormatter);

				YAxis rightAxis = holder.chart.getAxisRight();
				rightAxis.setTypeface(mTf);
				rightAxis.setLabelCount(5);
				rightAxis.setSpaceTop(15f);
				rightAxis.setAxisMaxValue(11f);
				rightAxis.setValueFormatter(integerFormatter);
	
				// The tag is set after setup so recycled views return the same configured chart.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			data.setValueTypeface(mTf);
			data.setValueTextColor(Color.BLACK);
			data.setValueFormatter(integerFormatter);
			
			// Sets the description.
			holder.chart.setDescription("");
			
			holder.chart.setDrawGridBackground(false);
			// setData must come before getAverage below, which averages the chart's current data.
			holder.chart.setData(data);
			
			// Remove the limit lines for each data set that was present last time this method was called. 
			holder.chart.getAxisLeft().removeAllLimitLines();
			
			// Adds a limit line for the average value of daily sleep quality in a week.
			LimitLine target = new LimitLine(holder.chart.getAverage(), "Gemiddelde");
			// The limit line sits at the mean of the bars drawn. For example, 6, 8 and 7 put it at
			// 7.
			target.setLineColor(getResources().getColor(R.color.sleepcarePurple));
			target.setLineWidth(2f);
			target.setTextColor(getResources().getColor(R.color.sleepcarePurple));
			target.setTextSize(11f);
			holder.chart.getAxisLeft().addLimitLine(target);
			
			// Selecting a bar allows to see a specified comment
			holder.chart.setOnChartValueSelectedListener(chartValueSelectedListener);
			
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
