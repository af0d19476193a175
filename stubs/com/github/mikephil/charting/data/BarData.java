// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * The x labels and data sets of a bar chart, with the style of the value labels drawn above the
 * bars. The chart reads the style when it draws, so it may be set before or after setData.
 */
public class BarData {

	private List<String> mXVals;
	private List<BarDataSet> mDataSets;
	private Typeface mValueTypeface;
	private int mValueTextColor = Color.BLACK;
	private ValueFormatter mValueFormatter;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<BarDataSet> getDataSets() {
		return mDataSets;
	}

	public void setValueTypeface(Typeface tf) {
		mValueTypeface = tf;
	}

	public Typeface getValueTypeface() {
		return mValueTypeface;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
