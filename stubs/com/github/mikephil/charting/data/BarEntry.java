// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * One bar: its height (val) at an x index, with optional data attached to it.
 */
public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex, Object data) {
		super(val, xIndex, data);
	}

	public BarEntry(float val, int xIndex) {
		super(val, xIndex, null);
	}
}
