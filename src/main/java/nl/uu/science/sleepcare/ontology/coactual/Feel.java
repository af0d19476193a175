/*
 * Keeps four named coachee impressions, each a CoacheeImpression that appends rows to the Feel
 * content table and reads back the latest one. Writes go through setCurrentValue, which stamps
 * each row with timezone offset and day number. Reads go through getCurrentValue, which orders by
 * descending _id and substitutes INTEGER_DEFAULT when nothing matches.
 */
package nl.uu.science.sleepcare.ontology.coactual;

import android.content.ContentValues;
import android.util.Log;

import java.util.TimeZone;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.storage.DataConversion;

public final class Feel extends OntologyObject<Object> {


    private CoacheeImpression sleepRestrictionEvaluation = new CoacheeImpression("sleepRestrictionEvaluation");
    private CoacheeImpression sleepDiaryEvaluation = new CoacheeImpression("sleepDiaryEvaluation");
    private CoacheeImpression relaxationEvaluation = new CoacheeImpression("relaxationEvaluation");
    private CoacheeImpression sleepiness = new CoacheeImpression("sleepiness");

    public CoacheeImpression getSleepRestrictionEvaluation() {
        return sleepRestrictionEvaluation;
    }

    public CoacheeImpression getSleepDiaryEvaluation() {
        return sleepDiaryEvaluation;
    }

    public CoacheeImpression getRelaxationEvaluation() {
        return relaxationEvaluation;
    }

    public CoacheeImpression getSleepiness() {
        return sleepiness;
    }

    public final static class CoacheeImpression extends OntologyObject<Integer> {


        /**
         * The row name used both for storing and for querying; it is compared literally, so only
         * "sleepiness" switches on the five-day window.
         */
        private String name;

        CoacheeImpression(String name) {
            this.name = name;
        }

        /**
         * Each call queries the content provider afresh, so toString and every caller see the
         * latest stored row rather than a cached value.
         */
        public Integer getCurrentValue() {
            String selection;
            if (name.equals("sleepiness")) {
                int date_current = TimeHelper.getDayNumberForNow();
                // Rows count only if their day_number is at least five below today; with today at
                // 100 the filter is day_number >= 95, which covers six day numbers.
                int date_5daysago = date_current - 5;
                selection = "name = '" + name + "' AND day_number >= " + date_5daysago;
            } else
                selection = "name = '" + name + "'";
            String order = "_id DESC";
            Integer currentValue = select(Coaching.CoProcess.Feel.CONTENT_URI, Integer.class, new String[]{"value"}, selection, order);
            if (currentValue == null) {
                currentValue = CoModelConstants.INTEGER_DEFAULT;
            }
            Log.v("OntologyObject", "get current value of " + name + " = " + currentValue);
            return currentValue;
        }

        public void setCurrentValue(Integer value) {
            // Offset of the default zone at the current instant, in milliseconds, so the daylight
            // saving state at the moment of writing is captured.
            long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
            if (value == null) {
                value = CoModelConstants.INTEGER_DEFAULT;
            }
            ContentValues values = new ContentValues();
            values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
            values.put("day_number", TimeHelper.getDayNumberForNow());
            values.put("name", name);
            values.put("value", value);
            // Every call appends a new row instead of updating one, so history is kept and
            // getCurrentValue picks the newest by _id.
            insert(Coaching.CoProcess.Feel.CONTENT_URI, values);
            Log.v("OntologyObject", "set current value of " + name + " = " + value);
        }

        @Override
        public String toString() {
            return String.valueOf(getCurrentValue());
        }
    }
}
