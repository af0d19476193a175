// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * The x axis of a bar chart. The stand-in always draws the x labels below the bars, in this
 * typeface, and draws no grid lines.
 */
public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM;
	private Typeface mTypeface;
	private boolean mDrawGridLines = true;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public void setTypeface(Typeface tf) {
		mTypeface = tf;
	}

	public Typeface getTypeface() {
		return mTypeface;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}
}
