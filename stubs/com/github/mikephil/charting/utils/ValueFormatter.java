// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.utils;

/**
 * Turns a value into the text shown for it in a chart.
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
