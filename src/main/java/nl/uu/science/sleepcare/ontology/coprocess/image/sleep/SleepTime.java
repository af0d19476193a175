/*
 * Reports average nightly sleep time in hours for four night ranges, next to fixed norm and
 * minimum values taken from CoModelConstants. Each Average keeps only its range and runs its query
 * again on every getAvg call.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

public class SleepTime extends OntologyObject<Object> {

    /**
     * The four averages are built once here and the getters hand out these same instances.
     */
    private Average all = new Average(Range.ALL);
    private Average sinceLastSRConsult = new Average(Range.SINCE_LAST_SR_CONSULT);
    private Average previousWeek = new Average(Range.PREVIOUS_WEEK);
    private Average firstWeek = new Average(Range.FIRST_WEEK);

    public Float getNorm() {
        return CoModelConstants.SLEEPTIME_NORM;
    }

    public Average getAll() {
        return all;
    }

    public Average getPreviousWeek() {
        return previousWeek;
    }

    public Average getSinceLastSRConsult() {
        return sinceLastSRConsult;
    }

    public Average getFirstWeek() {
        return firstWeek;
    }

    public float getMinimal() {
        return CoModelConstants.SLEEPTIME_MINIMAL;
    }

    public static final class Average extends OntologyObject<Float> {

        private Range range;

        public Average(Range range) {
            super();
            this.range = range;
        }

        public Float getAvg() {
            // Averages the non-negative minute rows and divides by 60 in SQL, so an average of 450
            // minutes gives 7.5 hours before TimeHelper.roundUpNearestQuarter is applied. A null
            // result becomes FLOAT_DEFAULT, which is still passed through that rounding.
            String selection = "sleep_time_minutes >= 0 AND " + Range.createSelectionFrom(this.range, RangeType.NIGHTS);
            Float sleep_time_hours = select(Sleepcare.Diary.Sleep.SleepTime.CONTENT_URI, Float.class, new String[] {"avg(sleep_time_minutes)/60"},
                    selection);

            if (sleep_time_hours == null) {
                sleep_time_hours = CoModelConstants.FLOAT_DEFAULT;
            }

            return TimeHelper.roundUpNearestQuarter(sleep_time_hours);
        }

    }

}
