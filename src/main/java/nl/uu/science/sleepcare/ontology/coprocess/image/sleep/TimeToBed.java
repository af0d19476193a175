/*
 * Averages the diary's rest_timestamp values since the last consult and offers that time shifted
 * 15 or 30 minutes earlier. Average runs its query in its constructor, so each getAvg call on
 * SinceLastSRConsult runs a new query and returns a fixed snapshot.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import java.util.List;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

import org.joda.time.LocalTime;

public class TimeToBed extends OntologyObject<Object> {

    private SinceLastSRConsult average = new SinceLastSRConsult();

    public SinceLastSRConsult getSinceLastSRConsult() {
        return average;
    }

    public static final class SinceLastSRConsult extends OntologyObject<Object> {

        public Average getAvg() {
            return new Average(Range.SINCE_LAST_SR_CONSULT);
        }
    }

    public static final class Average extends OntologyObject<LocalTime> {

        private LocalTime avg_timeToBed;

        public Average(Range range) {
            List<LocalTime> tobed_times = selectAll(Sleepcare.Diary.Nights.CONTENT_URI, LocalTime.class, new String[] {"rest_timestamp"},
                    createSelectionFrom(range, RangeType.DIARY), null);

            // A null list from selectAll leaves LOCAL_TIME_DEFAULT in place of an average.
            if (tobed_times != null) {
                this.avg_timeToBed = TimeHelper.averageLocalTime(tobed_times);
            } else {
                this.avg_timeToBed = CoModelConstants.LOCAL_TIME_DEFAULT;
            }
        }

        public LocalTime getSubtract15Minutes() {
            // The default time is returned unchanged, so a missing average is never shifted; any
            // other time wraps past midnight, so 00:10 minus 15 minutes becomes 23:55.
            return this.avg_timeToBed.isEqual(CoModelConstants.LOCAL_TIME_DEFAULT) ? CoModelConstants.LOCAL_TIME_DEFAULT : this.avg_timeToBed.minusMinutes(15);
        }

        public LocalTime getSubtract30Minutes() {
            return this.avg_timeToBed.isEqual(CoModelConstants.LOCAL_TIME_DEFAULT) ? CoModelConstants.LOCAL_TIME_DEFAULT : this.avg_timeToBed.minusMinutes(30);
        }

        @Override
        public LocalTime toTypedObject() {
            return this.avg_timeToBed;
        }

        @Override
        public String toString() {
            // Formats the time as 24-hour hours and minutes, for example 23:05.
            return avg_timeToBed.toString("HH:mm");
        }

    }

}
