package nl.uu.science.sleepcare.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes given in density-independent pixels, converted to pixels for the current screen.
 */
public class DeviceIndependence {

	/**
	 * Height of a quarter-hour button in the diary's awakenings grid.
	 */
	private static final float BUTTON_HEIGHT_DP = 48;

	/**
	 * @return the height of a quarter-hour grid button in pixels.
	 */
	public static int getButtonHeight(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
	}
}
