// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * A y axis of a bar chart. The stand-in draws no axis labels: typeface, label count and formatter
 * are stored only. The axis maximum (or, without one, the highest value plus spaceTop percent)
 * bounds the scale, and the limit lines of the left axis are drawn.
 */
public class YAxis {

	private Typeface mTypeface;
	private int mLabelCount = 6;
	// Percentage of the highest value added above it when no maximum is set.
	private float mSpaceTop = 10f;
	private float mAxisMaxValue = Float.NaN;
	private ValueFormatter mValueFormatter;
	private List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

	public void setTypeface(Typeface tf) {
		mTypeface = tf;
	}

	public void setLabelCount(int count) {
		mLabelCount = count;
	}

	public void setSpaceTop(float percent) {
		mSpaceTop = percent;
	}

	public float getSpaceTop() {
		return mSpaceTop;
	}

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	/**
	 * @return the maximum set with setAxisMaxValue, or NaN when none was set
	 */
	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public void addLimitLine(LimitLine limitLine) {
		mLimitLines.add(limitLine);
	}

	public void removeAllLimitLines() {
		mLimitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return mLimitLines;
	}
}
