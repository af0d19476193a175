/*
 * Models the sleep diary co-process. Its stage lives in the co-process parameters row
 * coProcess.sleepDiary.stage. TotalEntry counts complete diary nights over several ranges, and
 * TotalUsedDay counts days since the latest diary consult. getEntryShortage compares the total
 * entry count against the sleep restriction minimum. The counters recompute on every call, and the
 * TotalEntry counts report 0 when the count query yields null.
 */
package nl.uu.science.sleepcare.ontology.coprocess;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.ontology.EnumOntologyObject;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.coaching.ontology.Stage;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.storage.Sleepcare;

public final class SleepDiary extends EnumOntologyObject {

    protected static final String TAG = "SleepDiary";

    private TotalEntry totalEntry = new TotalEntry();
    private TotalUsedDay totalUsedDay = new TotalUsedDay();

    public Stage getStage() {
        String selection = "name = 'coProcess.sleepDiary.stage'";
        return selectEnum(Coaching.CoProcess.Parameters.CONTENT_URI, Stage.class, selection,
                "value");
    }

    public void setStage(Stage stage) {
        ContentValues values = new ContentValues();
        values.put("value", stage.name());
        String selection = "name = 'coProcess.sleepDiary.stage'";
        update(Coaching.CoProcess.Parameters.CONTENT_URI, selection, values);
    }

    public TotalEntry getTotalEntry() {
        return totalEntry;
    }

    public TotalUsedDay getTotalUsedDay() {
        return totalUsedDay;
    }

    /**
     * Returns how many more complete entries are needed to reach the minimum. With a minimum of 7
     * and 5 entries it returns 2. With 7 or more entries it returns 0, because the subtraction is
     * only done when entry does not exceed the minimum.
     */
    public int getEntryShortage() {
        int minimalDiaryEntryNumber = CoModelConstants.SLEEP_RESTRICTION_MINIMAL_DIARY_ENTRY;
        Integer entry = totalEntry.toTypedObject();
        // toTypedObject already maps null to 0; this guard keeps the comparison from unboxing
        // null.
        if (entry == null) entry = 0;
        return (entry <= minimalDiaryEntryNumber) ? minimalDiaryEntryNumber - entry : 0;
    }

    /**
     * Every method here counts only nights with complete = 1, so partly filled diary nights are
     * ignored. The methods differ only in the range passed to createSelectionFrom.
     */
    public static final class TotalEntry extends OntologyObject<Integer> {

        public Integer getSinceLastSRConsult() {
            String selection = "complete = 1 AND "
                    + createSelectionFrom(Range.SINCE_LAST_SR_CONSULT, RangeType.DIARY);
            Integer totalEntry = select(Sleepcare.Diary.Nights.CONTENT_URI, Integer.class,
                    new String[]{"count(*)"}, selection);
            // A null result from select is reported as 0, so callers can do arithmetic on the
            // count directly.
            if (totalEntry == null) totalEntry = 0;
            return totalEntry;
        }

        public Integer getSinceLastSDConsult() {
            String selection = "complete = 1 AND "
                    + createSelectionFrom(Range.SINCE_LAST_SD_CONSULT, RangeType.DIARY);
            Integer totalEntry = select(Sleepcare.Diary.Nights.CONTENT_URI, Integer.class,
                    new String[]{"count(*)"}, selection);
            if (totalEntry == null) totalEntry = 0;
            return totalEntry;
        }

        public Integer getLastNight() {
            String selection = "complete = 1 AND "
                    + createSelectionFrom(Range.LAST_NIGHT, RangeType.DIARY);
            Integer totalEntry = select(Sleepcare.Diary.Nights.CONTENT_URI, Integer.class,
                    new String[]{"count(*)"}, selection);
            if (totalEntry == null) totalEntry = 0;
            return totalEntry;
        }

        @Override
        public Integer toTypedObject() {
            String selection = "complete = 1 AND "
                    + createSelectionFrom(Range.ALL, RangeType.DIARY);
            Integer totalEntry = select(Sleepcare.Diary.Nights.CONTENT_URI, Integer.class,
                    new String[]{"count(*)"}, selection);
            if (totalEntry == null) totalEntry = 0;
            return totalEntry;
        }
    }

    public static final class TotalUsedDay extends OntologyObject<Integer> {

        /**
         * Inclusive day count from the latest consult in the intro, evaluation or non-adherence
         * category. A consult today gives 1, a consult on day 3 seen on day 5 gives 3, and no
         * consult leaves 0.
         */
        public Integer getSinceLastSDConsult() {
            Integer result = 0;
            Set<String> setOfSDCategories = new HashSet<String>(Arrays.asList("'_SD._INTRO'",
                    "'_SD._EVAL'", "'_SD._EVAL._NONADHERENCE'"));
            int consultDayNum = Range.getDayNumberLatestConsult(setOfSDCategories);
            if (consultDayNum > -1){
                result = TimeHelper.getDayNumberForNow()- consultDayNum +1;
            }
            return result;
        }

        @Override
        public Integer toTypedObject() {
            Integer result = 0;
            // Only the intro category is used, so this measures days since the diary was
            // introduced rather than days since the last evaluation.
            Set<String> setOfSDCategories = new HashSet<String>(Arrays.asList("'_SD._INTRO'"));
            int consultDayNum = Range.getDayNumberLatestConsult(setOfSDCategories);
            if (consultDayNum > -1){
                result = TimeHelper.getDayNumberForNow()- consultDayNum +1;
            }
            return result;
        }
    }
}
