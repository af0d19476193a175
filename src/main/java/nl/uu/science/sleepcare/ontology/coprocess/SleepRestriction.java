/*
 * Models the sleep restriction co-process. Its stage is kept in the co-process parameters row
 * coProcess.sleepRestriction.stage, and it holds named assignments, a negotiation object and a day
 * counter. TotalUsedDay is an inner class because its counts depend on the enclosing object's
 * current stage, and they stay 0 outside TASK_EXECUTION. getTotalEntry and getTotalUsedDay hand
 * out the same counter instance.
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
import nl.uu.science.coaching.ontology.Stage;
import nl.uu.science.sleepcare.ontology.CoModelConstants;

public final class SleepRestriction extends EnumOntologyObject {

    private Assignments assignments = new Assignments();
    private Negotiation negotiation = new Negotiation();
    private TotalUsedDay totalUsedDay = new TotalUsedDay();

    public Stage getStage() {
        String selection = "name = 'coProcess.sleepRestriction.stage'";
        return selectEnum(Coaching.CoProcess.Parameters.CONTENT_URI, Stage.class, selection,
                "value");
    }

    public void setStage(Stage stage) {
        ContentValues values = new ContentValues();
        values.put("value", stage.name());
        String selection = "name = 'coProcess.sleepRestriction.stage'";
        update(Coaching.CoProcess.Parameters.CONTENT_URI, selection, values);
    }

    /**
     * Returns the same TotalUsedDay instance as getTotalUsedDay, so entry queries and used-day
     * queries give the same numbers.
     */
    public TotalUsedDay getTotalEntry(){
        return getTotalUsedDay();
    }

    public TotalUsedDay getTotalUsedDay(){
        return totalUsedDay;
    }

    /**
     * This is the same constant that SleepDiary.getEntryShortage compares the diary count against.
     */
    public int getMinimalDiaryEntryNumber() {
        return CoModelConstants.SLEEP_RESTRICTION_MINIMAL_DIARY_ENTRY;
    }

    public Assignments getAssignments() {
        return assignments;
    }

    public Negotiation getNegotiation() {
        return negotiation;
    }

    public final class Assignments extends OntologyObject<Object> {

        /**
         * These are created once with the enclosing Assignments, so each getter returns the same
         * instance every time.
         */
        private Negotiation.Assignment reward = new Negotiation.Assignment("reward");
        private Negotiation.Assignment morningActivity = new Negotiation.Assignment("morningActivity");
        private Negotiation.Assignment eveningActivity = new Negotiation.Assignment("eveningActivity");

        public Negotiation.Assignment getReward() {
            return reward;
        }

        public Negotiation.Assignment getMorningActivity() {
            return morningActivity;
        }

        public Negotiation.Assignment getEveningActivity() {
            return eveningActivity;
        }
    }

    public final class TotalUsedDay extends OntologyObject<Integer> {

        /**
         * Counts days inclusively since the latest consult in the intro, evaluation or
         * non-adherence category, but only while the stage is TASK_EXECUTION. A consult on day 12
         * seen on day 15 gives 15 - 12 + 1 = 4. Any other stage, or no consult, gives 0.
         */
        public Integer getSinceLastSRConsult() {
            Integer result = 0;
            Set<String> setOfCategories = new HashSet<String>(Arrays.asList("'_SR._INTRO'",
                    "'_SR._EVAL'", "'_SR._EVAL._NONADHERENCE'"));
            int consultDayNum = Range.getDayNumberLatestConsult(setOfCategories);
            if (consultDayNum > -1){
                // The stage is read only after a consult has been found, so without a consult no
                // parameter lookup happens.
                Stage stage = SleepRestriction.this.getStage();
                if(stage.equals(Stage.TASK_EXECUTION)) {
                    result = TimeHelper.getDayNumberForNow()- consultDayNum +1;
                }
            }
            return result;
        }

        @Override
        public Integer toTypedObject() {
            Integer result = 0;
            // Only the intro consult starts this count, so later evaluations do not reset it.
            Set<String> setOfSRCategories = new HashSet<String>(Arrays.asList("'_SR._INTRO'"));
            int consultDayNum = Range.getDayNumberLatestConsult(setOfSRCategories);
            if (consultDayNum > -1){
                Stage stage = SleepRestriction.this.getStage();
                if(stage.equals(Stage.TASK_EXECUTION)) {
                    result = TimeHelper.getDayNumberForNow()- consultDayNum +1;
                }
            }
            return result;
        }
    }
}
