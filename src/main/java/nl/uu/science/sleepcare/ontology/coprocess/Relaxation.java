/*
 * Exposes the relaxation co-process to the coaching model. Its stage is read from and written to
 * the co-process parameters row named coProcess.relaxation.stage. Two nested counters derive
 * numbers on demand: Entry counts completed-exercise daytime events, and Usage counts the days
 * since the latest relaxation consult. Neither counter caches anything, so every call recomputes
 * from storage.
 */
package nl.uu.science.sleepcare.ontology.coprocess;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.ontology.EnumOntologyObject;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.coaching.ontology.Stage;

public class Relaxation extends EnumOntologyObject {

    /**
     * Created once per Relaxation and handed out by the getters below, so all callers share these
     * two instances.
     */
    private Entry entry = new Entry();
    private Usage usage = new Usage();

    public Entry getTotalEntry() {
        return entry;
    }

    public Usage getTotalUsedDay() {
        return usage;
    }

    public Stage getStage() {
        String selection = "name = 'coProcess.relaxation.stage'";
        // The value column holds the enum constant's name, matching what setStage writes with
        // stage.name().
        return selectEnum(Coaching.CoProcess.Parameters.CONTENT_URI, Stage.class, selection,
                "value");
    }

    public void setStage(Stage stage) {
        ContentValues values = new ContentValues();
        values.put("value", stage.name());
        String selection = "name = 'coProcess.relaxation.stage'";
        update(Coaching.CoProcess.Parameters.CONTENT_URI, selection, values);
    }

    public static final class Entry extends OntologyObject<Integer> {

        /**
         * Counts EXERCISE_COMPLETED rows that fall in the range since the latest relaxation
         * consult; the event-type condition and the range condition are joined with AND.
         */
        public Integer getSinceLastREConsult() {
            String selection = "event_type = '"
                    + DaytimeEventType.EXERCISE_COMPLETED.name() + "'";
            return select(Coaching.CoProcess.DaytimeEvents.CONTENT_URI, Integer.class,
                    new String[]{"count(*)"}, selection + " AND " + createSelectionFrom(Range.SINCE_LAST_RE_CONSULT,
                            RangeType.DAYS));
        }

        @Override
        public Integer toTypedObject() {
            String selection = "event_type = '"
                    + DaytimeEventType.EXERCISE_COMPLETED.name() + "'";
            // Same count as getSinceLastREConsult but over the whole range, and this count serves
            // as the object's typed value.
            return select(Coaching.CoProcess.DaytimeEvents.CONTENT_URI, Integer.class,
                    new String[]{"count(*)"}, selection + " AND " + createSelectionFrom(Range.ALL, RangeType.DAYS));
        }
    }

    public static final class Usage extends OntologyObject<Integer> {

        /**
         * Counts days inclusively from the most recent consult in any of the three relaxation
         * categories up to today. A consult on day 8 seen on day 10 gives 10 - 8 + 1 = 3; without
         * such a consult the result stays 0.
         */
        public Integer getSinceLastREConsult() {
            Integer result = 0;
            Set<String> setOfRECategories = new HashSet<String>(Arrays.asList("'_RE._INTRO'",
                    "'_RE._EVAL'", "'_RE._EVAL._NONADHERENCE'"));
            int consultDayNum = Range.getDayNumberLatestConsult(setOfRECategories);
            // A day number of -1 or lower is taken as no consult found, leaving the default 0.
            if (consultDayNum > -1){
                result = TimeHelper.getDayNumberForNow()- consultDayNum +1;
            }
            return result;
        }

        @Override
        public Integer toTypedObject() {
            Integer result = 0;
            // Only the intro category is considered, so this count runs from the latest relaxation
            // intro even when later evaluations exist.
            Set<String> setOfRECategories = new HashSet<String>(Arrays.asList("'_RE._INTRO'"));
            int consultDayNum = Range.getDayNumberLatestConsult(setOfRECategories);
            if (consultDayNum > -1){
                result = TimeHelper.getDayNumberForNow()- consultDayNum +1;
            }
            return result;
        }
    }
}
