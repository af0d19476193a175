/*
 * Computes average sleep efficiency for several night ranges and judges whether the user has moved
 * between efficiency bands. Each nested range class runs its own averaging query when getAvg is
 * called. getCategoryChange takes the since-last-consult and previous-week averages, sorts each
 * into a band using getLow and getNorm, and compares the two bands to give a Trend. The norm
 * depends on the age stored in default shared preferences, so results can change between calls if
 * that preference changes.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

public class SleepEfficiency extends OntologyObject<Object> {

    private SinceLastSRConsult sinceLastSRConsult = new SinceLastSRConsult();
    private FirstWeek firstWeek = new FirstWeek();
    private All all = new All();
    private PreviousWeek previousWeek = new PreviousWeek();

    public FirstWeek getFirstWeek() {
        return firstWeek;
    }

    public All getAll() {
        return all;
    }

    public PreviousWeek getPreviousWeek() {
        return previousWeek;
    }

    public SinceLastSRConsult getSinceLastSRConsult() {
        return sinceLastSRConsult;
    }

    /**
     * Falls back step by step when a value is null: the current average tries all nights and then
     * 0, and a null previous average copies the current one, which forces NO_CHANGE.
     */
    public Trend getCategoryChange() {
        Integer currentAverage = getSinceLastSRConsult().getAvg();
        Integer previousAverage = getPreviousWeek().getAvg();

        if (currentAverage == null) {
            currentAverage = getAll().getAvg();
        }

        if (currentAverage == null) {
            currentAverage = 0;
        }

        if (previousAverage == null) {
            previousAverage = currentAverage;
        }

        int previousTrend, currentTrend;

        // Bands are 1 below getLow, 2 from getLow up to but not including getNorm, and 3 at or
        // above getNorm; an average exactly equal to the norm is already in the top band.
        if (previousAverage < getLow()) {
            previousTrend = 1;
        } else if (previousAverage >= getLow() && previousAverage < getNorm()) {
            previousTrend = 2;
        } else {
            previousTrend = 3;
        }

        if (currentAverage < getLow()) {
            currentTrend = 1;
        } else if (currentAverage >= getLow() && currentAverage < getNorm()) {
            currentTrend = 2;
        } else {
            currentTrend = 3;
        }

        // Only band numbers are compared, so movement within one band counts as NO_CHANGE; for
        // example, previous band 2 and current band 3 give INCREASING, and band 3 followed by band
        // 1 gives DECREASING.
        return (currentTrend > previousTrend) ? Trend.INCREASING : (previousTrend == currentTrend) ? Trend.NO_CHANGE : Trend.DECREASING;
    }

    /**
     * Chooses the low threshold according to which norm applies: SLEEP_EFFICIENCY_LOW_LOW when
     * getNorm equals SLEEP_EFFICIENCY_LOW_NORM, otherwise SLEEP_EFFICIENCY_LOW_HIGH.
     */
    public float getLow() {
        return getNorm() == CoModelConstants.SLEEP_EFFICIENCY_LOW_NORM ? CoModelConstants.SLEEP_EFFICIENCY_LOW_LOW : CoModelConstants.SLEEP_EFFICIENCY_LOW_HIGH;
    }

    /**
     * Reads age as a string from default shared preferences, where "-1" means unset; a non-numeric
     * value makes Integer.parseInt throw NumberFormatException. An unset age or one below
     * SLEEP_EFFICIENCY_AGE_THRESHOLD gives the rounded high norm; any other age gives the rounded
     * low norm.
     */
    public int getNorm() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
        String ageString = preferences.getString("age", "-1");
        int age = Integer.parseInt(ageString);

        return (age != -1) ? (age < CoModelConstants.SLEEP_EFFICIENCY_AGE_THRESHOLD) ? Math.round(CoModelConstants.SLEEP_EFFICIENCY_HIGH_NORM) : Math.round(CoModelConstants.SLEEP_EFFICIENCY_LOW_NORM) : Math.round(CoModelConstants.SLEEP_EFFICIENCY_HIGH_NORM);
    }

    /**
     * Averages only rows with non-negative sleep_efficiency over all nights. When select returns
     * null, FLOAT_DEFAULT is used instead. Math.round then turns the average into an integer, so
     * 84.5 becomes 85.
     */
    public static final class All extends OntologyObject<Float> {

        public Integer getAvg() {
            String selection = "sleep_efficiency >= 0 AND " + createSelectionFrom(Range.ALL, RangeType.NIGHTS);
            Float avg_sleepEfficiency = select(Sleepcare.Diary.Sleep.SleepEfficiency.CONTENT_URI, Float.class, new String[] { "avg(sleep_efficiency)" },
                    selection);

            if (avg_sleepEfficiency == null) {
                avg_sleepEfficiency = CoModelConstants.FLOAT_DEFAULT;
            }

            return Math.round(avg_sleepEfficiency);
        }
    }

    /**
     * Same query, fallback and rounding as All, limited to Range.FIRST_WEEK.
     */
    public static final class FirstWeek extends OntologyObject<Float> {

        public Integer getAvg() {
            String selection = "sleep_efficiency >= 0 AND " + createSelectionFrom(Range.FIRST_WEEK, RangeType.NIGHTS);
            Float avg_sleepEfficiency = select(Sleepcare.Diary.Sleep.SleepEfficiency.CONTENT_URI, Float.class, new String[] { "avg(sleep_efficiency)" },
                    selection);

            if (avg_sleepEfficiency == null) {
                avg_sleepEfficiency = CoModelConstants.FLOAT_DEFAULT;
            }

            return Math.round(avg_sleepEfficiency);
        }
    }

    /**
     * Same as All but over Range.PREVIOUS_WEEK; getCategoryChange uses this value as the earlier
     * one.
     */
    public static final class PreviousWeek extends OntologyObject<Float> {

        public Integer getAvg() {
            String selection = "sleep_efficiency >= 0 AND " + createSelectionFrom(Range.PREVIOUS_WEEK, RangeType.NIGHTS);
            Float avg_sleepEfficiency = select(Sleepcare.Diary.Sleep.SleepEfficiency.CONTENT_URI, Float.class, new String[] { "avg(sleep_efficiency)" },
                    selection);

            if (avg_sleepEfficiency == null) {
                avg_sleepEfficiency = CoModelConstants.FLOAT_DEFAULT;
            }

            return Math.round(avg_sleepEfficiency);
        }
    }

    public static final class SinceLastSRConsult extends OntologyObject<Float> {

        /**
         * Same as All over Range.SINCE_LAST_SR_CONSULT, but it returns a primitive int, so
         * getCategoryChange receives an autoboxed value.
         */
        public int getAvg() {
            String selection =
                    "sleep_efficiency >= 0 AND " + createSelectionFrom(Range.SINCE_LAST_SR_CONSULT, RangeType.NIGHTS);
            Float avg_sleepEfficiency = select(Sleepcare.Diary.Sleep.SleepEfficiency.CONTENT_URI, Float.class,
                    new String[] { "avg(sleep_efficiency)" },
                    selection);

            if (avg_sleepEfficiency == null) {
                avg_sleepEfficiency = CoModelConstants.FLOAT_DEFAULT;
            }

            return Math.round(avg_sleepEfficiency);
        }
    }

}
