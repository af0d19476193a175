// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.animation;

/**
 * Holds the easing options that can be passed to BarChart.animateY.
 */
public class Easing {

	public enum EasingOption {
		EaseInCubic
	}
}
