package nl.uu.science.sleepcare.tool.diary.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

import nl.uu.science.coaching.TimeConstants;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.tool.diary.datamodel.Awakening;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;

import org.joda.time.DateTime;

/**
 * Draws one bar per night on an x-axis counted in quarters of an hour from the earliest rest time.
 * Each night gets a row chosen by its nightId.
 */
public class SleepAwakeGraph extends View {

	// Space above and under each 'bar' in the graph
	private final int MARGIN_BETWEEN_NIGHTS = 5;

	// Nights in this graph are grouped per offset, so that all bars with the
	// same offset are at the same x-offset
	private SparseArray<Long> offsetPerNight;

	/**
	 * Keyed by night id. paintAwakenings looks nights up by the awakening's night id.
	 */
	private SparseArray<Night> nights;
	private List<Awakening> awakenings;

	private Paint paint;
	private Rect reusableBounds;

	/** How many quarters are spent in bed */
	private long quartersSpentInBed;

	/** The hour of the day at which the earliest rest time lies */
	public int minRestTimeHours_hour;

	/** The number of hours that are presented on the graph */
	public int hoursSpentInBed;

	private int heightPerNight;
	/** The size of a quarter of an hour, i.e. a quarter from the hour-scale */
	public int quarterSize;
	
	private int maxHourLabelHeight;
	/**
	 * The initial value only applies until recalculateParameters, which resets it to 0 and
	 * remeasures.
	 */
	private int maxHourLabelWidth = 26;

	/**
	 * The minimal offset of a rest time from the start of its night.
	 */
	private long minRestTimeOffset_ms;
	/**
	 * The largest offset of a rise time from the start of its night.
	 */
	private long maxRiseTimeOffset_ms;

	// Times below are used to calculate details in onDraw() later

	private long extraRestOffset_quarter;
	private long extraRiseOffset_quarter;

	/** The time of the first rest of the graph */
	private long minRestTimestamp_ms;
	/** The time of the latest rise of the graph */
	private long maxRiseTimestamp_ms;

	public SleepAwakeGraph(Context context) {
		super(context);
		init();
	}

	public SleepAwakeGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SleepAwakeGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Ensures onDraw is called for this custom view.
		setWillNotDraw(false);
		this.heightPerNight = 0;
		this.quartersSpentInBed = 0;

		// Init objects which are reused in other methods, saves time
		reusableBounds = new Rect();
		paint = new Paint();
		
		// Get font size from resources
		float fontsize = getResources().getDimensionPixelSize(R.dimen.fontsize);
		paint.setTextSize(fontsize);

		offsetPerNight = new SparseArray<Long>();
	}

	/**
	 * Assign nights to this view to be displayed. All nights should belong to
	 * the same day.
	 */
	public void setNights(SparseArray<Night> nights) {
		this.nights = nights;

		recalculateParameters();
		// The sizes per quarter and per night follow the new nights even if the view keeps its size
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		// Call view to redraw itself with the correct settings
		requestLayout();
		invalidate();
	}

	public void setAwakenings(List<Awakening> awakenings) {
		this.awakenings = awakenings;
		invalidate();
	}

	public int getQuarterSize() {
		return this.quarterSize;
	}

	private void recalculateParameters() {
	
		minRestTimeOffset_ms = 0;
		// The first night's length (toDate - fromDate) is the starting minimum, so only rest
		// offsets below it count. If none qualify, minRestTimestamp_ms stays 0.
		if (nights != null && nights.size() > 0) {
			Night night = nights.get(nights.keyAt(0));
			minRestTimeOffset_ms = night.getToDate() - night.getFromDate();
		}
		maxRiseTimeOffset_ms = 0;
		extraRestOffset_quarter = 0;
		extraRiseOffset_quarter = 0;

		minRestTimestamp_ms = 0;
		maxRiseTimestamp_ms = 0;

		if (nights != null) {

			// First determine the minRestTimeOffset, which is the offset from
			// the start of the night.
			for (int i = 0; i < nights.size(); i++) {
				Night night = nights.valueAt(i);

				long restTimestamp_ms = night.getRestTimestamp();
				// Timestamps of 0 or less are treated as not set.
				if (restTimestamp_ms > 0) {
					long restOffset_ms = restTimestamp_ms - night.getFromDate();
					if (restOffset_ms < minRestTimeOffset_ms) {
						// Found a new minimum for the rest offset
						minRestTimestamp_ms = restTimestamp_ms;
						minRestTimeOffset_ms = restOffset_ms;

						// Round the minutes of this time to the nearest
						// quarter and divide by fifteen. This will be the
						// extra margin left in the graph.
						
						int minutesFromTimestamp = getMinutesFromTimestamp(restTimestamp_ms);
						// Rest at minute 40: 40 / 15 = 2.67, rounded to 3 quarters. Minute 53
						// rounds to 4.
						extraRestOffset_quarter = roundToMultiple(minutesFromTimestamp, 15) / 15;
					}
				} 

				long riseTimestamp_ms = night.getRiseTimestamp();
				if (riseTimestamp_ms > 0) {
					long riseOffset_ms = riseTimestamp_ms - night.getFromDate();
					if (riseOffset_ms > maxRiseTimeOffset_ms) {
						// Found a new maximum for the rise offset
						maxRiseTimestamp_ms = riseTimestamp_ms;
						maxRiseTimeOffset_ms = riseOffset_ms;

						// Round the minutes of this time to the nearest
						// quarter and divide by fifteen. This will be the
						// extra margin left in the graph.
						int minutesFromTimestamp = getMinutesFromTimestamp(riseTimestamp_ms);
						extraRiseOffset_quarter = roundToMultiple(minutesFromTimestamp, 15) / 15;
					}
				} 
			}

			// Use minimal offset to find all offsets from that time
			// in the graph of every night. We only compute the
			// 'offset-quarters', and not the 'left-offset', because
			// the quarterSize is determined in onSizeChanged.
			for (int i = 0; i < nights.size(); i++) {
				Night night = nights.valueAt(i);
				// Calculate and map this offset to the night id
				long nightOffset_millis = timeDifference(minRestTimestamp_ms, night.getRestTimestamp());
				// Round to fifteen minute intervals
				long nightOffset_quarter = roundToMultiple(nightOffset_millis, TimeConstants.MILLISECONDS_PER_QUARTER);
				// Divide by number of milliseconds in quarter
				nightOffset_quarter = nightOffset_quarter / TimeConstants.MILLISECONDS_PER_QUARTER;
				// Entries are overwritten per id but never removed.
				offsetPerNight.put(night.getNightId(), nightOffset_quarter);
			}
		}

		// Determine number of quarters spent in bed
		long bedtimeIntervalLength_ms = timeDifference(minRestTimestamp_ms, maxRiseTimestamp_ms);

		// Round this number to multiple of quarter, and find hours
		quartersSpentInBed = roundToMultiple(bedtimeIntervalLength_ms, TimeConstants.MILLISECONDS_PER_QUARTER) / TimeConstants.MILLISECONDS_PER_QUARTER;

		// Take bedtime interval length, and add extra offsets to make sure
		// everything fits on the x-axis; the extra quarters are rounded up to whole hours
		hoursSpentInBed = (int) (bedtimeIntervalLength_ms / TimeConstants.MILLISECONDS_PER_HOUR + roundUpToMultiple(extraRestOffset_quarter
				+ extraRiseOffset_quarter, 4) / 4);

		// Uses the default time zone. With no qualifying rest time, this is the hour of timestamp
		// 0.
		minRestTimeHours_hour = getHoursFromTimestamp(minRestTimestamp_ms);

		// Find measure for widest and highest number hour labels
		maxHourLabelWidth = 0;
		for (int hour = 0; hour < hoursSpentInBed; hour++) {
			// Add 00 as hour padding
			String hourLabel = String.format(Constants.LOCALE, "%02d", (minRestTimeHours_hour + hour) % 24);
			paint.getTextBounds(hourLabel, 0, hourLabel.length(), reusableBounds);
			maxHourLabelWidth = Math.max(maxHourLabelWidth, reusableBounds.width());
			maxHourLabelHeight = Math.max(maxHourLabelHeight, reusableBounds.height());
		}
	}

	private long roundToMultiple(double value, int multiple) {
		// Math.round rounds halves up. Taking a double lets millisecond longs be passed in.
		return Math.round(value / multiple) * multiple;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int desiredWidth = 1280;
		int desiredHeight = 0;
		if (nights != null) {
			// 80 px requested per night.
			desiredHeight += (nights.size() * 80);
		}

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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (quartersSpentInBed != 0) {
			// Find the size of a quarter (on the x-scale) of the current view
			quarterSize = (int) (getWidth() / (extraRestOffset_quarter + quartersSpentInBed + extraRiseOffset_quarter));
		} else {
			quarterSize = 0;
		}

		heightPerNight = 0;
		if (nights != null && nights.size() > 0) {
			// Height 240 with 3 nights: (240 - 2 * 5) / 3 = 76 px per row.
			heightPerNight = (h - ((nights.size() - 1) * MARGIN_BETWEEN_NIGHTS)) / nights.size();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (nights != null) {
			paintGrid(canvas);
			paintBedtimeIntervals(canvas);
			paintNightLabels(canvas);
		}
		// The awakenings loader may finish before the nights loader, and awakenings are painted on
		// their nights.
		if (nights != null && awakenings != null) {
			paintAwakenings(canvas);
		}
	}

	private void paintGrid(Canvas canvas) {
		// Paint with vertical lines
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		// The paint is shared by all paint methods, so the color, style and dash effect are
		// restored afterwards.
		int oldColor = paint.getColor();
		paint.setColor(getResources().getColor(R.color.lightGray));
		Paint.Style oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		for (int hour = 0; hour <= hoursSpentInBed; hour++) {
			// Draw hour-separators on bars
			canvas.drawLine(maxHourLabelWidth / 2 + hour * 4 * quarterSize, 0, maxHourLabelWidth / 2 + hour * 4 * quarterSize,
					getHeight(), paint);
		}
		paint.setStyle(oldStyle);
		paint.setColor(oldColor);
		paint.setPathEffect(null);
	}

	private void paintBedtimeIntervals(Canvas canvas) {
		// Paint intervals in which user was asleep (rest)
		for (int i = 0; i < nights.size(); i++) {
			Night night = nights.valueAt(i);
			
			// Determine offset of this bedtime interval, and draw it
			int nightId = night.getNightId();
			// Unboxing throws if this night has no entry. Entries are added for every night in
			// recalculateParameters.
			long nightOffset_quarter = offsetPerNight.get(nightId);

			// Use sleep color
			paint.setColor(getResources().getColor(R.color.asleep));
			// This bold typeface stays set for the night labels drawn next.
			paint.setTypeface(Typeface.DEFAULT_BOLD);

			// Rows are placed by nightId rather than by index, so ids 0 to nights.size() - 1 fill
			// the measured height. The bar fills the lower half of its row, inset 2 px, and the
			// label sits above it.
			canvas.drawRect(maxHourLabelWidth / 2 + (extraRestOffset_quarter + nightOffset_quarter) * quarterSize, (float) ((nightId + 0.5) * heightPerNight + 2), maxHourLabelWidth / 2
					+ (extraRestOffset_quarter + nightOffset_quarter + night.getLengthInQuarters()) * quarterSize, (float) ((nightId + 1.0)
					* heightPerNight - 2), paint);
		}
	}

	private void paintNightLabels(Canvas canvas) {
		// Paint night-labels
		for (int i = 0; i < nights.size(); i++) {
			Night night = nights.valueAt(i);

			int nightId = night.getNightId();

			String nightLabel = night.toString();
			paint.getTextBounds(nightLabel, 0, nightLabel.length(), reusableBounds);

			// Determine offset of this bedtime interval, and draw the label there
			long nightOffset_quarter = offsetPerNight.get(nightId);

			int oldColor = paint.getColor();
			paint.setColor(getResources().getColor(R.color.sleepcareDarkPurple));
			canvas.drawText(nightLabel, maxHourLabelWidth / 2 + (extraRestOffset_quarter + nightOffset_quarter) * quarterSize,
					(float) ((nightId + 0.5) * heightPerNight - MARGIN_BETWEEN_NIGHTS), paint);
			paint.setColor(oldColor);
		}
	}

	private void paintAwakenings(Canvas canvas) {
		// Paint intervals in which user was awake, in or out of bed
		// TODO: If in bed, and not awake, draw triangle
		for (Awakening awakening : awakenings) {
			// Determine offset of this awakening, and draw it
			int nightId = awakening.getNightId();

			// The awakening's night must be present in nights and offsetPerNight, or the lookups
			// below fail.
			Night night = nights.get(nightId);

			long nightOffset_quarter = offsetPerNight.get(nightId);

			// Offset from this night's own rest time, by time of day.
			long awakeningOffset_ms = timeDifference(night.getRestTimestamp(), awakening.getTimestamp());

			// Round to fifteen minute intervals
			long awakeningOffset_quarter = roundToMultiple(awakeningOffset_ms, TimeConstants.MILLISECONDS_PER_QUARTER);
			// Divide by number of milliseconds in quarter
			awakeningOffset_quarter = awakeningOffset_quarter / TimeConstants.MILLISECONDS_PER_QUARTER;

			if (awakening.getOutOfBed()) {
				paint.setColor(getResources().getColor(R.color.out_of_bed));
			} else {
				paint.setColor(getResources().getColor(R.color.awake));
			}

			canvas.drawRect(
					maxHourLabelWidth / 2 + quarterSize * (extraRestOffset_quarter + nightOffset_quarter + awakeningOffset_quarter),
					(float) ((nightId + 0.5) * heightPerNight + 2),
					maxHourLabelWidth / 2 + quarterSize * (extraRestOffset_quarter + nightOffset_quarter + awakeningOffset_quarter + awakening.getDurationQuarters()),
					(float) ((nightId + 1.0) * heightPerNight - 2), paint);
		}
	}

	private int getHoursFromTimestamp(long timestamp) {
		DateTime time = new DateTime(timestamp);
		return time.getHourOfDay();
	}

	/**
	 * Uses the default time zone.
	 */
	private int getMinutesFromTimestamp(long timestamp) {
		DateTime time = new DateTime(timestamp);
		return time.getMinuteOfHour();
	}

	// Difference in time of day from the first to the second timestamp,
	// wrapping around midnight
	private long timeDifference(long timestamp, long timestamp2) {
		DateTime time = new DateTime(timestamp);
		DateTime time2 = new DateTime(timestamp2);

		int h1 = time.getHourOfDay();
		int h2 = time2.getHourOfDay();
		int m1 = time.getMinuteOfHour();
		int m2 = time2.getMinuteOfHour();
		int dh = h2 - h1;
		int dm;

		if (dh < 0) {
			dh = h2 + TimeConstants.HOURS_PER_DAY - h1;
		}
		dm = m2 - m1;
		if (dm < 0) {
			dm = dm + TimeConstants.MINUTES_PER_HOUR;
			dh = dh - 1;
		}

		return dh * TimeConstants.MILLISECONDS_PER_HOUR + dm * TimeConstants.MILLISECONDS_PER_MINUTE;
	}

	/**
	 * Rounds away from zero: (5, 4) gives 8, and (-5, 4) gives -8. A multiple of 0 returns the
	 * input unchanged.
	 */
	public long roundUpToMultiple(long numToRound, int multiple) {
		if (multiple == 0) {
			return numToRound;
		}

		long remainder = numToRound % multiple;

		if (remainder == 0) {
			return numToRound;
		} else if (numToRound < 0) {
			return numToRound - multiple - (numToRound % multiple);
		}
			
		return numToRound + multiple - (numToRound % multiple);
	}
}
