// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * A plain bar chart: one slot per x label, the bars of each data set side by side in its colour,
 * the formatted value above each bar, the limit lines of the left axis as horizontal lines with
 * their label, and the x labels below. The scale runs from 0 to the left axis maximum (or, without
 * one, the highest value plus the axis' spaceTop percent). Axis labels, grid, description, bar
 * shadows and animation are not drawn.
 */
public class BarChart extends View {

	// Height used when the layout leaves it open (wrap_content), in dp.
	private static final float DEFAULT_HEIGHT_DP = 200f;
	// Space around the drawing area, in dp.
	private static final float PADDING_DP = 8f;
	private static final float VALUE_TEXT_SIZE_DP = 9f;
	private static final float X_LABEL_TEXT_SIZE_DP = 10f;

	private BarData mData;
	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis();
	private YAxis mAxisRight = new YAxis();
	private String mDescription = "";
	private boolean mDrawGridBackground = true;
	private OnChartValueSelectedListener mSelectionListener;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public BarChart(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setData(BarData data) {
		mData = data;
	}

	/**
	 * Stored only: the stand-in draws no description.
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * Stored only: the stand-in draws no grid background.
	 */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	/**
	 * @return the mean of all y values of the current data
	 */
	public float getAverage() {
		float sum = 0f;
		int count = 0;
		for (BarDataSet set : mData.getDataSets()) {
			for (BarEntry entry : set.getEntries()) {
				sum += entry.getVal();
				count++;
			}
		}
		return sum / count;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	/**
	 * The stand-in does not render the animation; it only redraws the chart in its final state.
	 */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT_DP * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null) {
			return;
		}

		float top = contentTop();
		float bottom = contentBottom();
		float left = contentLeft();
		float right = getWidth() - PADDING_DP * mDensity;
		float yMax = scaleMax();

		// Bars and their value labels
		List<BarDataSet> sets = mData.getDataSets();
		ValueFormatter formatter = mData.getValueFormatter();
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < sets.size(); i++) {
			BarDataSet set = sets.get(i);
			float barWidth = barWidth(set);
			for (BarEntry entry : set.getEntries()) {
				float barLeft = barLeft(set, i, entry.getXIndex());
				float barTop = bottom - Math.min(entry.getVal(), yMax) / yMax * (bottom - top);

				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getColor());
				canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, mPaint);

				String label = formatter != null ? formatter.getFormattedValue(entry.getVal()) : String.valueOf(entry.getVal());
				mPaint.setTypeface(mData.getValueTypeface());
				mPaint.setTextSize(VALUE_TEXT_SIZE_DP * mDensity);
				mPaint.setColor(mData.getValueTextColor());
				canvas.drawText(label, barLeft + barWidth / 2, barTop - 2 * mDensity, mPaint);
			}
		}

		// Limit lines of the left axis, each with its label right-aligned above it
		for (LimitLine limitLine : mAxisLeft.getLimitLines()) {
			float y = bottom - limitLine.getLimit() / yMax * (bottom - top);

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(limitLine.getLineWidth() * mDensity);
			mPaint.setColor(limitLine.getLineColor());
			canvas.drawLine(left, y, right, y, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			mPaint.setTypeface(null);
			mPaint.setTextSize(limitLine.getTextSize() * mDensity);
			mPaint.setColor(limitLine.getTextColor());
			canvas.drawText(limitLine.getLabel(), right, y - limitLine.getLineWidth() * mDensity - 2 * mDensity, mPaint);
		}

		// X labels, centred below their slots
		List<String> xVals = mData.getXVals();
		float slot = slotWidth();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(mXAxis.getTypeface());
		mPaint.setTextSize(X_LABEL_TEXT_SIZE_DP * mDensity);
		mPaint.setColor(Color.DKGRAY);
		for (int x = 0; x < xVals.size(); x++) {
			canvas.drawText(xVals.get(x), left + (x + 0.5f) * slot, getHeight() - PADDING_DP * mDensity, mPaint);
		}
	}

	/**
	 * On ACTION_UP, reports the bar whose column (its width, over the whole drawing height) holds
	 * the touch, or that nothing was selected.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSelectionListener == null || mData == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			if (y >= contentTop() && y <= contentBottom()) {
				List<BarDataSet> sets = mData.getDataSets();
				for (int i = 0; i < sets.size(); i++) {
					BarDataSet set = sets.get(i);
					for (BarEntry entry : set.getEntries()) {
						float barLeft = barLeft(set, i, entry.getXIndex());
						if (x >= barLeft && x <= barLeft + barWidth(set)) {
							mSelectionListener.onValueSelected(entry, i, new Highlight(entry.getXIndex(), i));
							return true;
						}
					}
				}
			}
			mSelectionListener.onNothingSelected();
		}
		return true;
	}

	private float contentLeft() {
		return PADDING_DP * mDensity;
	}

	private float contentTop() {
		return PADDING_DP * mDensity;
	}

	private float contentBottom() {
		// Room below the bars for the x labels
		return getHeight() - 2 * PADDING_DP * mDensity - X_LABEL_TEXT_SIZE_DP * mDensity;
	}

	/**
	 * @return the width of one x slot; there is a slot per x label, or per x index if that is more
	 */
	private float slotWidth() {
		int slots = mData.getXVals().size();
		for (BarDataSet set : mData.getDataSets()) {
			for (BarEntry entry : set.getEntries()) {
				slots = Math.max(slots, entry.getXIndex() + 1);
			}
		}
		return (getWidth() - 2 * PADDING_DP * mDensity) / slots;
	}

	private float barWidth(BarDataSet set) {
		return slotWidth() * (1f - set.getBarSpacePercent() / 100f) / mData.getDataSets().size();
	}

	private float barLeft(BarDataSet set, int dataSetIndex, int xIndex) {
		float slot = slotWidth();
		return contentLeft() + xIndex * slot + slot * set.getBarSpacePercent() / 200f + dataSetIndex * barWidth(set);
	}

	/**
	 * @return the value drawn at the top of the drawing area
	 */
	private float scaleMax() {
		if (!Float.isNaN(mAxisLeft.getAxisMaxValue())) {
			return mAxisLeft.getAxisMaxValue();
		}
		float max = 0f;
		for (BarDataSet set : mData.getDataSets()) {
			for (BarEntry entry : set.getEntries()) {
				max = Math.max(max, entry.getVal());
			}
		}
		return max * (1f + mAxisLeft.getSpaceTop() / 100f);
	}
}
