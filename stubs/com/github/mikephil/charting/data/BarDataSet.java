// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Color;

/**
 * A labelled series of bars drawn in one colour.
 */
public class BarDataSet {

	private List<BarEntry> mEntries;
	private String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	// Percentage of each x slot left empty between bars.
	private float mBarSpacePercent = 15f;
	// Stored only: the stand-in draws no bar shadows.
	private int mBarShadowColor = Color.rgb(215, 215, 215);

	public BarDataSet(List<BarEntry> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	public List<BarEntry> getEntries() {
		return mEntries;
	}

	public void setBarSpacePercent(float percent) {
		mBarSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return mBarSpacePercent;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setBarShadowColor(int color) {
		mBarShadowColor = color;
	}
}
