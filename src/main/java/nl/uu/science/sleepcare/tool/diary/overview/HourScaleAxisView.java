/*
 * Draws a horizontal hour axis: for each hour from startHour, a short tick and a two-digit hour
 * label. Callers set quarterSize and startHour, then setNumberOfHours, which measures the widest
 * and tallest label and invalidates. One hour spans four quarterSize pixels. Tick x positions use
 * the same formula as the grid lines in SleepAwakeGraph, so the ticks line up with that grid when
 * both get the same quarter size and label width.
 */
package nl.uu.science.sleepcare.tool.diary.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;

public class HourScaleAxisView extends View {
	
	/**
	 * Gap in pixels between the label baseline and the bottom edge of the view.
	 */
	private final int MARGIN_BETWEEN_NIGHTS = 5;

	private Paint paint;
	private Rect reusableBounds;

	private int numberOfHours;
	private int startHour;
	int maxHourLabelWidth;
	/**
	 * Only grows: recalculateParameters resets the width but keeps the largest height seen so far.
	 */
	int maxHourLabelHeight;

	/**
	 * Pixels per quarter hour; while it is 0, every tick and label is drawn at the left edge.
	 */
	int quarterSize;

	public HourScaleAxisView(Context context) {
		super(context);
		init();
	}

	public HourScaleAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HourScaleAxisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Init objects which are reused in other methods, saves time
		reusableBounds = new Rect();
		paint = new Paint();
		
		// Get font size from resources
		float fontsize = getResources().getDimensionPixelSize(R.dimen.fontsize);
		paint.setTextSize(fontsize);

		// numberOfHours is still 0 here, so the loop measures nothing and the label width stays 0.
		recalculateParameters();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int desiredWidth = 1280;
		// Label height, margin and a 15-pixel tick, e.g. a 20-pixel label gives 40.
		int desiredHeight = maxHourLabelHeight + MARGIN_BETWEEN_NIGHTS + 15;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			// Be whatever you want
			width = desiredWidth;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			// Be whatever you want
			height = desiredHeight;
		}

		// MUST CALL THIS
		setMeasuredDimension(width, height);
	}

	public void setQuarterSize(int quarterSize) {
		this.quarterSize = quarterSize;
	}

	/**
	 * Neither recalculates nor redraws, so set it before setNumberOfHours for the labels to be
	 * measured with it.
	 */
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public void setNumberOfHours(int numberOfHours) {
		this.numberOfHours = numberOfHours;
		recalculateParameters();
	}

	private void recalculateParameters() {
		// Find measure for widest and highest number hour labels
		maxHourLabelWidth = 0;
		for (int hour = 0; hour < numberOfHours; hour++) {
			// Wraps past midnight, e.g. startHour 22 plus 3 gives "01".
			String hourLabel = String.format(Constants.LOCALE, "%02d", (startHour + hour) % 24);
			paint.getTextBounds(hourLabel, 0, hourLabel.length(), reusableBounds);
			maxHourLabelWidth = Math.max(maxHourLabelWidth, reusableBounds.width());
			maxHourLabelHeight = Math.max(maxHourLabelHeight, reusableBounds.height());
		}
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Remeasures the labels and invalidates, so the new size is drawn.
		recalculateParameters();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paintHourLabels(canvas);
	}

	/**
	 * Draws numberOfHours + 1 labels so the end hour also gets one, e.g. start 22 with 3 hours
	 * gives 22, 23, 00, 01. Each tick is 15 pixels tall and ends just above the label. Each label
	 * starts half the widest label's width left of its tick, so it is centered under the tick only
	 * when it is as wide as the widest label.
	 */
	private void paintHourLabels(Canvas canvas) {
		paint.setColor(getResources().getColor(R.color.darkGray));
		// Paint hour labels. One at each hour
		for (int hour = 0; hour <= numberOfHours; hour++) {
			// Add 00 as hour padding
			String hourLabel = String.format(Constants.LOCALE, "%02d", (startHour + hour) % 24);
			// Draw hour-separators on bars
			canvas.drawLine(maxHourLabelWidth / 2 + hour * 4 * quarterSize, getHeight() - MARGIN_BETWEEN_NIGHTS - maxHourLabelHeight
					- 15, maxHourLabelWidth / 2 + hour * 4 * quarterSize, getHeight() - MARGIN_BETWEEN_NIGHTS - maxHourLabelHeight, paint);
			// Draw hour-labels
			canvas.drawText(hourLabel, hour * 4 * quarterSize, getHeight() - MARGIN_BETWEEN_NIGHTS, paint);
		}
	}
}
