/*
 * Reports the average total time awake per night, in hours, over all nights. Its Average keeps
 * only its range and runs the query again on each getAvg call.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

public class TotalTimeAwake extends OntologyObject<Object> {

    private Average all = new Average(Range.ALL);

    public Average getAll() {
        return all;
    }

    public static final class Average extends OntologyObject<Float> {

        private Range range;

        public Average(Range range) {
            super();
            this.range = range;
        }

        public Float getAvg() {
            // Averages non-negative total_awake_minutes and divides by 60 in SQL, so 90 minutes
            // gives 1.5 hours before TimeHelper.roundUpNearestQuarter. A null result becomes
            // FLOAT_DEFAULT first.
            String selection = "total_awake_minutes >= 0 AND " + createSelectionFrom(this.range, RangeType.NIGHTS);
            Float avg_totalTimeAwake_hours =
                    select(Sleepcare.Diary.Sleep.TotalTimeAwake.CONTENT_URI, Float.class, new String[] {"avg(total_awake_minutes)/60"}, selection);

            if (avg_totalTimeAwake_hours == null) {
                avg_totalTimeAwake_hours = CoModelConstants.FLOAT_DEFAULT;
            }

            return TimeHelper.roundUpNearestQuarter(avg_totalTimeAwake_hours);
        }
    }
}
