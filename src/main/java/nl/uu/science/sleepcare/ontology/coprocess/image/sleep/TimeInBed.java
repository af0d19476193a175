/*
 * Reports average time in bed over all nights, since the last consult, or over the first week,
 * either in hours or in hours less half an hour. Unlike the other measures, Average runs its query
 * in its constructor and keeps the minutes it gets. Each getAvg call on All, SinceLastSRConsult or
 * FirstWeek therefore issues a new query and returns a new, fixed snapshot.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

public class TimeInBed extends OntologyObject<Object> {

    private All all = new All();
    private SinceLastSRConsult sinceLastSRConsult = new SinceLastSRConsult();
    private FirstWeek firstWeek = new FirstWeek();

    public All getAll() {
        return all;
    }

    public SinceLastSRConsult getSinceLastSRConsult() {
        return sinceLastSRConsult;
    }

    public FirstWeek getFirstWeek() {
        return firstWeek;
    }

    public static final class All extends OntologyObject<Float> {

        public Average getAvg() {
            return new Average(Range.ALL);
        }

    }

    public static final class SinceLastSRConsult extends OntologyObject<Object> {

        public Average getAvg() {
            return new Average(Range.SINCE_LAST_SR_CONSULT);
        }
    }

    public static final class FirstWeek extends OntologyObject<Object> {

        public Average getAvg() {
            return new Average(Range.FIRST_WEEK);
        }
    }

    public static final class Average extends OntologyObject<Float> {

        /**
         * Average minutes in bed, or FLOAT_DEFAULT when select returns null; this value does not
         * change after construction.
         */
        private Float avg_timeInBed_minutes;

        public Average(Range range) {
            String selection = "time_in_bed_minutes >= 0 AND " + createSelectionFrom(range, RangeType.NIGHTS);
            this.avg_timeInBed_minutes = select(Sleepcare.Diary.Sleep.TimeInBed.CONTENT_URI, Float.class, new String[] {"avg(time_in_bed_minutes)"},
                    selection);

            if (this.avg_timeInBed_minutes == null) {
                this.avg_timeInBed_minutes = CoModelConstants.FLOAT_DEFAULT;
            }
        }

        public float getSubtract30Minutes() {
            // Returns FLOAT_DEFAULT when no average exists or the average is 30 minutes or less,
            // which would otherwise give a zero or negative result. Otherwise 480 minutes gives
            // (480 - 30) / 60 = 7.5 hours before quarter rounding.
            return (this.avg_timeInBed_minutes <= CoModelConstants.FLOAT_DEFAULT || this.avg_timeInBed_minutes <= 30) ?

                    CoModelConstants.FLOAT_DEFAULT :

                    TimeHelper.roundUpNearestQuarter((this.avg_timeInBed_minutes - 30) / 60);
        }

        @Override
        public Float toTypedObject() {
            // Converts minutes to hours, so 450 minutes becomes 7.5 before rounding. Any value at
            // or below FLOAT_DEFAULT is returned as FLOAT_DEFAULT.
            return (this.avg_timeInBed_minutes <= CoModelConstants.FLOAT_DEFAULT) ? CoModelConstants.FLOAT_DEFAULT :

                    TimeHelper.roundUpNearestQuarter(this.avg_timeInBed_minutes / 60);
        }
    }
}
