/*
 * Averages the diary's rise_timestamp values over a date range and exposes the result as a
 * last-week-workdays average on the rise-time ontology node.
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

public class RiseTime extends OntologyObject<Object> {

    /**
     * Returns a new Average on every call; no query runs until getAvg is invoked on it.
     */
    public Average getLastWeekWorkdays() {
        return new Average(Range.LAST_WEEK_WORKDAYS);
    }

    public static final class Average extends OntologyObject<LocalTime> {

        private Range range;

        public Average(Range range) {
            super();
            this.range = range;
        }

        /**
         * Queries the Nights diary table each time it is called, so the result follows the latest
         * entries; a null list from selectAll yields LOCAL_TIME_DEFAULT instead of an averaged
         * time.
         */
        public LocalTime getAvg() {
            List<LocalTime> rise_times = selectAll(Sleepcare.Diary.Nights.CONTENT_URI, LocalTime.class, new String[] {"rise_timestamp"},
                    createSelectionFrom(range, RangeType.DIARY), null);

            return rise_times != null ? TimeHelper.averageLocalTime(rise_times) : CoModelConstants.LOCAL_TIME_DEFAULT;
        }
    }
}
