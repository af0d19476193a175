/*
 * Shows last night's time in bed as a grid of quarter-hour toggle buttons and stores the
 * awakenings the user marks on it. Entering the page loads the night row. Once both bed times are
 * set, the grid is built, and the night's current awakenings are loaded and painted onto it, each
 * clipped to the bed times. Leaving the page reads the grid back into runs of equal non-asleep
 * quarters, marks the night's stored awakenings as no longer current, and inserts the runs as the
 * new current set. Button ids double as quarter indexes, so building, painting and reading the
 * grid all depend on offsetQuarters and quartersSpentInBed.
 */
package nl.uu.science.sleepcare.tool.diary;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import nl.uu.science.coaching.TimeConstants;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Factory;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.datamodel.Awakening;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;
import nl.uu.science.sleepcare.util.DeviceIndependence;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public class AwakeningsFragment extends DiaryFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "AwakeningsFragment";
    
    /**
     * Loader ids. The night loader's result starts the awakenings loader, so awakenings are read
     * only after the grid exists.
     */
    private static final int NIGHT_DATA_CURSOR_LOADER = 3;
    private static final int NIGHT_AWAKENINGS_LOADER = 4;

    /**
     * Hour of day of the rounded bedtime; it labels the first grid row.
     */
    private int offsetHours;
    /**
     * Quarter within that hour, 0 to 3, at which the rounded bedtime falls; this many leading
     * buttons stay disabled.
     */
    private long offsetQuarters;
    /**
     * Quarters from rounded bedtime to rounded rise time, rounded up; enabled button ids run from
     * offsetQuarters up to but not including offsetQuarters plus this.
     */
    private int quartersSpentInBed;
    /**
     * Whether the grid shows the stored awakenings of lastNight; only then does leaving the page
     * replace them with the grid's.
     */
    private boolean awakeningsLoaded;

    /**
     * Night row for TimeHelper's last-night id; null until the night loader returns a row.
     */
    protected Night lastNight;
    protected AlertDialog helpDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.diary_entry_awakenings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void enterFragment() {
        Log.d(TAG, "Loading data");
        
        // load data into the interface
        Loader<Cursor> nightLoader = getLoaderManager().getLoader(NIGHT_DATA_CURSOR_LOADER);
        // Restarting an existing loader reruns its query on each entry, so changes made since the
        // last visit are shown rather than the cached result.
        if (nightLoader != null && !nightLoader.isReset()) {
            getLoaderManager().restartLoader(NIGHT_DATA_CURSOR_LOADER, null, this);
        }
        else {
            getLoaderManager().initLoader(NIGHT_DATA_CURSOR_LOADER, null, this);
        }
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // Both queries use the same last-night id that leaveFragment writes under.
        int nightId = TimeHelper.getIdForLastNight();
        String where;

        switch (id) {
        case NIGHT_DATA_CURSOR_LOADER:
            where = "_id = " + Integer.toString(nightId);

            cursorLoader = new CursorLoader(
                    getActivity(), 
                    Sleepcare.Diary.Nights.CONTENT_URI,
                    null,
                    where,
                    null,
                    null);

            break;
        case NIGHT_AWAKENINGS_LOADER:
            where = "night_id = " + Integer.toString(nightId) + " AND current = 1";

            cursorLoader = new CursorLoader(
                    getActivity(), 
                    Sleepcare.Diary.Awakenings.CONTENT_URI,
                    null,
                    where,
                    null,
                    null);

            break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        
        if (id == NIGHT_DATA_CURSOR_LOADER) {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    lastNight = Factory.createNight(cursor);
                    // A newly loaded night blocks saving until its awakenings arrive, so leaving
                    // before then writes nothing.
                    awakeningsLoaded = false;

                    long restTime = lastNight.getRestTimestamp();
                    long riseTime = lastNight.getRiseTimestamp();

                    // A bed time of zero or less counts as not filled in; no grid is built and the
                    // awakenings are not loaded.
                    if (restTime <= 0 || riseTime <= 0) {
                        Toast.makeText(getActivity(), "Vul eerst je bedtijden in", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The grid must exist before the awakenings loader runs, because
                        // setAwakenings finds buttons by id.
                        initializeUI();

                        // load the remaining data
                        Loader<Cursor> awakeningsLoader = getLoaderManager().getLoader(NIGHT_AWAKENINGS_LOADER);
                        if (awakeningsLoader != null && !awakeningsLoader.isReset()) {
                            getLoaderManager().restartLoader(NIGHT_AWAKENINGS_LOADER, null, this);
                        }
                        else {
                            getLoaderManager().initLoader(NIGHT_AWAKENINGS_LOADER, null, this);
                        }
                    }
                }
                // The loader owns the cursor and may hand it back again, so it is not closed here.
            }
        }
        else if (id == NIGHT_AWAKENINGS_LOADER && cursor != null) {
            // Set even when the result is empty, so a night with no stored awakenings is still
            // saved on leaving.
            awakeningsLoaded = true;
            if (cursor.getCount() > 0) {
                long restTime = lastNight.getRestTimestamp();
                long riseTime = lastNight.getRiseTimestamp();

                List<Awakening> awakenings = new LinkedList<Awakening>();
                System.out.println("rest = " + new DateTime(restTime).toString("YYYY-MM-dd HH:mm:ss"));
                System.out.println("rise = " + new DateTime(riseTime).toString("YYYY-MM-dd HH:mm:ss"));
                
                // A cursor handed back again is read from the start.
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()) {
                    Awakening awakening = Factory.createAwakening(cursor);
                    awakenings.add(awakening);
                }
                
                setAwakenings(awakenings);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    

    
    private void initializeUI() {
        View view = getView();
        
        // Round the bed times to whole quarters
        long roundedRestTimestamp = roundToMultiple(lastNight.getRestTimestamp(), TimeConstants.MILLISECONDS_PER_QUARTER);
        DateTime timeToBed = new DateTime(roundedRestTimestamp);
 
        // Example: a bedtime of 22:40 rounds to 22:45, giving offsetHours 22 and offsetQuarters 3,
        // so the grid starts at 22:00 with three disabled buttons.
        offsetHours = timeToBed.getHourOfDay();
        offsetQuarters = timeToBed.getMinuteOfHour() / 15;
        
        long roundedRiseTimestamp = roundToMultiple(lastNight.getRiseTimestamp(), TimeConstants.MILLISECONDS_PER_QUARTER);
        DateTime timeOutOfBed = new DateTime(roundedRiseTimestamp);
        // Quarters from the rounded rise time to the next full hour, 1 to 4; a rise at 07:00 gives
        // 4, adding a whole disabled row after 07:00.
        int extraQuarters = 4 - timeOutOfBed.getMinuteOfHour() / 15;
        
        // Calculate the number of row to form as many quarters as needed for the entire night
        long timeInBedMillis = timeOutOfBed.getMillis() - timeToBed.getMillis();
        quartersSpentInBed = (int) (timeInBedMillis / TimeConstants.MILLISECONDS_PER_QUARTER);
        // A partial quarter left over still gets its own button.
        if (timeInBedMillis % TimeConstants.MILLISECONDS_PER_QUARTER > 0) {
            quartersSpentInBed++;
        }
        
        // Example: offsetQuarters 3, 33 quarters in bed (22:45 to 07:00) and 4 extra give 40
        // buttons, so 10 rows covering 22:00 to 08:00.
        int numberOfButtons = (int)(offsetQuarters + quartersSpentInBed + extraQuarters);
        int numberOfRows = numberOfButtons / 4;
        if (numberOfButtons % 4 > 0) {
            numberOfRows++;
        }

        TableLayout table = (TableLayout) view.findViewById(R.id.diary_entry_awakenings_table);
        table.setStretchAllColumns(true);
        // Clears the grid from an earlier load before rebuilding it.
        table.removeAllViews();

        /*
         * Create rows
         */
        for (int row = 0; row < numberOfRows; row++) {
            /* spacer row */
            TableRow spacerRow = new TableRow(getActivity());
            // Each hour adds three table children: an empty spacer row, a label row and a button
            // row. getAwakenings walks all of them.
            table.addView(spacerRow);
            
            /* time text row */
            table.addView(createTimesRow(row));

            /* button row */
            table.addView(createButtonRow(row));
        }
    }


    /**
     * Rounds to the nearest multiple of m, with halves going up; for example, d of 1.5 m gives 2 m
     * and 1.4 m gives m. Passing d as double keeps the division from truncating.
     */
    private long roundToMultiple(double d, int m) {
        return Math.round(d / m) * m; 
    }


    private TableRow createTimesRow(int row) {
        TableRow timesRow = new TableRow(getActivity());
        for (int column = 0; column < 4; column++) {
            TextView quarterHourTimeText = new TextView(getActivity());
            if (column == 0) {
                // Column 0 shows the row's starting hour and column 3 the next hour, so each row
                // spans one clock hour.
                quarterHourTimeText.setText(getTimeDisplayText(this.offsetHours + row));
                quarterHourTimeText.setGravity(Gravity.LEFT);
            }
            else if (column == 3) {
                quarterHourTimeText.setText(getTimeDisplayText(this.offsetHours + row + 1));
                quarterHourTimeText.setGravity(Gravity.RIGHT);
            }
            else {
                // Middle labels stay empty but keep the four columns aligned with the buttons.
                quarterHourTimeText.setText("");
            }
            TableRow.LayoutParams layout = new TableRow.LayoutParams();
            layout.leftMargin = 1;
            quarterHourTimeText.setLayoutParams(layout);

            timesRow.addView(quarterHourTimeText);
        }
        
        return timesRow;
    }

    private String getTimeDisplayText(int hours) {
        // The hour passes 23 when the night crosses midnight; 25, for example, shows as 01:00.
        return String.format(Constants.LOCALE, "%02d:00", hours % 24);
    }
    
    private TableRow createButtonRow(int row) {
        TableRow tableRowOfButtons = new TableRow(getActivity());
        
        for (int i = 0; i < 4; i++) {
            TriStateToggleButton button = new TriStateToggleButton(getActivity());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
            layoutParams.height = DeviceIndependence.getButtonHeight(getActivity());
            layoutParams.leftMargin = 1;
            button.setLayoutParams(layoutParams);
            button.setBackgroundResource(R.drawable.diarybutton);
            // Without the theme's minimum button width, the four quarters fit the screen's width.
            button.setMinimumWidth(0);
            button.setMinWidth(0);
            
            // The id is the button's quarter index counted from the grid's first hour, which
            // setAwakenings and getAwakenings rely on. It is never negative, unlike the unset ids
            // of the label views.
            button.setId(row * 4 + i);
            
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            
            /*
             * Disable button if out of sleep/awakening time frame
             */
            if (row * 4 + i < offsetQuarters || 
                    row * 4 + i >= offsetQuarters + quartersSpentInBed) {
                button.setEnabled(false);
                button.setText("--");
            }
            
            tableRowOfButtons.addView(button);
        }

        return tableRowOfButtons;
    }

    protected void setAwakenings(List<Awakening> awakenings) {
        for (Awakening awakening : awakenings) {
            // Clipped to the bed times; null when the awakening lies wholly outside them, in which
            // case it is skipped.
            Interval checkedAwakening = checkAwakening(lastNight, awakening);
            
            if (checkedAwakening == null) {
                continue;
            }
            
            // Whole quarters from bedtime to the clipped start, with the remainder truncated, then
            // shifted past the leading disabled quarters. The clipped length keeps the marks inside
            // the grid when the bed times have changed since the awakening was stored.
            int quarterNumber = (int) (offsetQuarters + ((checkedAwakening.getStartMillis() - lastNight.getRestTimestamp()) / TimeConstants.MILLISECONDS_PER_QUARTER));
            // Whole minutes of the clipped interval, truncated, which updateQuarterButton spreads
            // over consecutive buttons.
            updateQuarterButton(quarterNumber, awakening.getOutOfBed() ? State.OUT_OF_BED : State.AWAKE, (int) (checkedAwakening.toDurationMillis() / TimeConstants.MILLISECONDS_PER_MINUTE)); 
        }
    }

    /**
     * Sets this quarter's state, then recurses to the next id for each further started 15 minutes:
     * 40 minutes marks three buttons, 30 marks two, and 15 or fewer marks one.
     */
    private void updateQuarterButton(int quarterNumber, State state, int duration) {
        View view = getView();
        TriStateToggleButton button = (TriStateToggleButton) view.findViewById(quarterNumber);
        
        button.setState(state);
        
        if (duration > 15) {
            updateQuarterButton(quarterNumber + 1, state, duration - 15); 
        }
    }

    @Override
    protected void leaveFragment() {
        Log.d(TAG, "Saving data");
        if (lastNight != null && awakeningsLoaded) {
            int nightId = TimeHelper.getIdForLastNight();
            
            String where = "night_id = " + Integer.toString(nightId);
            
            ContentResolver contentResolver = getActivity().getContentResolver();
            
            ContentValues updateValues = new ContentValues();
            // Earlier sets are kept but demoted to current = 0 before the insert, so the loader's
            // current = 1 query returns only the grid's runs.
            updateValues.put("current", 0);
            
            contentResolver.update(
                    Sleepcare.Diary.Awakenings.CONTENT_URI, 
                    updateValues, where, null);

            
            /*
             * Bulk insert of all states
             */
            long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
            
            Set<Awakening> awakenings = getAwakenings();
            
            ContentValues[] setOfValues = new ContentValues[awakenings.size()];
            int counter = 0;
            
            for (Awakening awakening : awakenings) {
                Interval checkedAwakening = checkAwakening(lastNight, awakening);
                
                if (checkedAwakening == null) {
                    continue;
                }

                ContentValues values = new ContentValues();
                
                values.put("night_id", nightId);
                values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
                
                // One of sleep_onset, regular or terminal_wakefulness, as set by getAwakenings.
                values.put("awakening_type", awakening.getType());
                // Stored start and duration are the clipped ones, so no saved row extends outside
                // the bed times.
                values.put("awakening_timestamp", DataConversion.JavaTime2SQLite(checkedAwakening.getStartMillis()));
                values.put("duration", checkedAwakening.toDurationMillis() / TimeConstants.MILLISECONDS_PER_MINUTE);
                values.put("out_of_bed", awakening.getOutOfBed() ? 1 : 0);
                values.put("current", 1);
                
                setOfValues[counter++] = values;
            }

            contentResolver.bulkInsert(Sleepcare.Diary.Awakenings.CONTENT_URI, setOfValues);
        }
    }

    /**
     * Returns the part of the awakening that lies between rest and rise time, or null when they do
     * not overlap. For example, a 30-minute awakening that starts 15 minutes before rise is cut to
     * 15 minutes.
     */
    private Interval checkAwakening(Night lastNight, Awakening awakening) {        
        /*
         * Check if awakenings exists in time range
         */
        Interval bedTimesInterval = new Interval(lastNight.getRestTimestamp(), lastNight.getRiseTimestamp());
        
        /*
         * Convert awakening duration to interval
         */
        Interval awakeningInterval = new Interval(new DateTime(awakening.getTimestamp()), new Duration(TimeConstants.MILLISECONDS_PER_MINUTE * awakening.getDurationMinutes()));

        return bedTimesInterval.overlap(awakeningInterval);
    }

    /**
     * Turns the grid into runs of consecutive enabled quarters sharing a non-asleep state,
     * scanning row by row from left to right. A run opens when a quarter is awake or out of bed
     * and the previous one was asleep or had the other state. A matching state extends the run by
     * 15, and an asleep quarter closes it. Example: awake, awake, asleep, out, out gives a
     * 30-minute sleep_onset run and a 30-minute out-of-bed run retyped terminal_wakefulness.
     */
    protected Set<Awakening> getAwakenings() {
        View view = getView();

        Set<Awakening> awakenings = new HashSet<Awakening>();
        Awakening wakeup = null;

        TableLayout table = (TableLayout) view.findViewById(R.id.diary_entry_awakenings_table);

        int rows = table.getChildCount();
        TriStateToggleButton prevButton = null;

        int nightId = TimeHelper.getIdForLastNight();
        
        for (int row = 0; row < rows; row++) {
            TableRow tableRow = (TableRow) table.getChildAt(row);

            int columns = tableRow.getChildCount();

            for (int col = 0; col < columns; col++) {
                View child = tableRow.getChildAt(col);
                int id = child.getId();
                // Label views have no id set, which is negative, and disabled buttons lie outside
                // the bed times; neither changes prevButton.
                if (id < 0 || !child.isEnabled()) {
                    continue;
                }
                
                TriStateToggleButton button = (TriStateToggleButton) child;
                
                /* First button */
                if (prevButton == null) {
                    if (button.getState() != State.ASLEEP) {
                        wakeup = createAwakening(nightId, "sleep_onset", id, button.getState() == State.OUT_OF_BED);
                        awakenings.add(wakeup);
                    }
                    else {
                        wakeup = null;
                    }
                }
                /* Second (or more) button */
                else {
                    /* Previous button is from 'asleep' */
                    if (prevButton.getState() == State.ASLEEP) {
                        if (button.getState() != State.ASLEEP) {
                            wakeup = createAwakening(nightId, "regular", id, button.getState() == State.OUT_OF_BED);
                            awakenings.add(wakeup);
                        }
                    }
                    /* Previous button is NOT from 'asleep' */
                    else {
                        /* Current button is from 'asleep' */
                        if (button.getState() == State.ASLEEP) {
                            wakeup = null;
                        }
                        /* Current button is NOT from 'asleep' */
                        else {
                            if (prevButton.getState() != button.getState()) {
                                wakeup = createAwakening(nightId, "regular", id, button.getState() == State.OUT_OF_BED);
                                awakenings.add(wakeup);
                            }
                            else {
                                // wakeup is never null here: a non-asleep previous button always
                                // left wakeup holding the run it belongs to.
                                wakeup.extendWith(15);
                            }
                        }
                    }
                }

                prevButton = button;
            }
        }
        
        // If the last enabled quarter is not asleep, its run is retyped, even a sleep_onset run
        // that covers the whole night.
        if (wakeup != null) {
            wakeup.setType("terminal_wakefulness");
        }

        return awakenings;
    }

    
    private Awakening createAwakening(int nightId, String wakeupType, int offset, boolean outOfBed) {
        // Start is the unrounded bedtime plus 15 minutes for each quarter past offsetQuarters; id
        // 5 with offsetQuarters 3 starts 30 minutes after bedtime. Each run starts at 15 and grows
        // through extendWith.
        DateTime wakeupTimestamp = new DateTime(lastNight.getRestTimestamp()).plusMinutes((int) (15 * (offset - offsetQuarters)));
        
        return new Awakening(nightId, wakeupType, wakeupTimestamp.getMillis(), 15, outOfBed);
    }
}
