/*
 * Models sleep-restriction negotiation state stored as rows in the NegotiationStep content table.
 * Writers such as setCoachee and setAttempt append a row with timezone offset, day number, actor,
 * name, value and agreement. Readers pick rows by name, and optionally by actor or agreement,
 * ordered by descending _id so the newest row comes first, and fall back to a CoModelConstants
 * default when none matches. Time-in-bed values are stored in minutes and returned in hours;
 * getTimeToBed and getRiseTime pass the chosen time in bed to TimeProposal, which turns the
 * average rise time into clock times. Assignment tasks are kept in shared preferences instead.
 */
package nl.uu.science.sleepcare.ontology.coprocess;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.TimeZone;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.negotiation.datamodel.NegotiationAttempt;
import nl.uu.science.coaching.negotiation.datamodel.NegotiationPlayer;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.coaching.ontology.Range;
import nl.uu.science.coaching.ontology.RangeType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.ontology.coactual.CoActual;
import nl.uu.science.sleepcare.ontology.coprocess.image.sleep.SleepTime;
import nl.uu.science.sleepcare.ontology.coprocess.image.sleep.TimeInBed;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.storage.DataConversion;

import org.joda.time.LocalTime;

public final class Negotiation extends OntologyObject<String> {


    /**
     * Holds the single 'timeInBed' Proposal whose selected or latest value getTimeToBed and
     * getRiseTime read.
     */
    private TimeInBedProposal timeInBed = new TimeInBedProposal();
    private final static String TAG = "Negotiation";

    private Turn turn = new Turn();

    public final static class AdjustedProposal extends OntologyObject<Float> {

        /**
         * Latest stored value for this name and actor, in minutes, fixed at construction; rows
         * inserted later are not seen by an existing instance.
         */
        private Float time_minutes;

        public AdjustedProposal(String name, String player) {
            String selection = "name = '" + name + "' AND actor = '" + player + "'";
            time_minutes = select(Coaching.NegotiationStep.CONTENT_URI, Float.class, new String[]{"value"}, selection, "_id DESC");
            if (time_minutes == null)
                time_minutes = CoModelConstants.FLOAT_DEFAULT;
        }

        /**
         * Upper bound in hours for the time in bed the coachee may propose, derived from
         * first-week averages of sleep time and time in bed.
         */
        public Float getMaximum() {

            SleepTime sleepTime = new SleepTime();
            Float avg_sleepTime_hours = sleepTime.getFirstWeek().getAvg();
            Log.v("OntologyObject", "getSpaceTIBProprosalCoachee sleepTime = " + avg_sleepTime_hours);

            //average time in bed of coachee
            TimeInBed timeInBed = new TimeInBed();
            Float avg_timeInBed_hours = timeInBed.getFirstWeek().getAvg().toTypedObject();
            Log.v("OntologyObject", "getSpaceTIBProprosalCoachee avg_tib = " + avg_timeInBed_hours);

            //max: sleep time plus half of the time spent awake (avg TIB - sleepTime)
            float max_timeInBed_hours = ((avg_timeInBed_hours - avg_sleepTime_hours) / 2) + avg_sleepTime_hours;
            // When more than four hours in bed are spent awake, the halfway rule is replaced: 8.5
            // h in bed with 3.5 h sleep gives 6, 9.5 h with 3 h gives 7, and 7 h with 2.5 h gives
            // 2.5 + 2 = 4.5, later raised to 5.
            if (avg_timeInBed_hours - avg_sleepTime_hours > 4) { //time in bed is spent much longer awake than sleeping
                if (avg_timeInBed_hours < 9 && avg_timeInBed_hours >= 8 && avg_sleepTime_hours < 4) {
                    max_timeInBed_hours = 6;
                } else {
                    if (avg_timeInBed_hours >= 9 && avg_sleepTime_hours < 4)
                        max_timeInBed_hours = 7;
                    else
                        max_timeInBed_hours = avg_sleepTime_hours + 2;
                }
            } else {
                // Otherwise the halfway value is capped one hour below a time in bed of eight
                // hours or more: 8 h in bed with 6.5 h sleep gives 0.75 + 6.5 = 7.25, which
                // exceeds 7 and is lowered to 7.
                if (avg_timeInBed_hours >= 8 && max_timeInBed_hours > avg_timeInBed_hours - 1) {
                    max_timeInBed_hours = avg_timeInBed_hours - 1;

                }
            }
            // The 5 to 9 hour clamp comes before the sleepiness step below, so that step's result
            // is not held to this range.
            if (max_timeInBed_hours < 5) //at least 5 hours
                max_timeInBed_hours = 5;
            else if (max_timeInBed_hours > 9)  //at most 9 hours
                max_timeInBed_hours = 9;
            Log.v("OntologyObject", "getSpaceTIBProprosalCoachee tib.max = " + max_timeInBed_hours);
            //adjust maximum to the sleepiness reported over the last 5 days
            CoActual coActual = new CoActual();

            // Reads the newest sleepiness impression from the last five days, or INTEGER_DEFAULT
            // when none is stored.
            int sleepiness = coActual.getFeel().getSleepiness().getCurrentValue();

            // Short sleepers reporting sleepiness 1 get one more hour, but never more than half an
            // hour below their average time in bed: a maximum of 6 with 8.5 h in bed becomes 7,
            // while 6 with 7 h in bed becomes 6.5.
            if (avg_sleepTime_hours < 5 && sleepiness == 1) {
                if (max_timeInBed_hours + 1 < avg_timeInBed_hours - 0.5F)
                    max_timeInBed_hours = max_timeInBed_hours + 1;
                else
                    max_timeInBed_hours = avg_timeInBed_hours - 0.5F;

            }
            // Rounding happens last, after the clamp and the sleepiness step.
            max_timeInBed_hours = TimeHelper.roundUpNearestQuarter(max_timeInBed_hours);
            return max_timeInBed_hours;
        }

        /**
         * Creates a new OptimalProposal on each call, which runs its database query in the
         * constructor.
         */
        public OptimalProposal getOptimum() {
            return new OptimalProposal();
        }

        public Float getAdd15Minutes() {
            // Values at or below FLOAT_DEFAULT count as no stored proposal and return the default
            // unchanged; otherwise 420 stored minutes give (420 + 15) / 60 = 7.25 hours.
            if (time_minutes.floatValue() <= CoModelConstants.FLOAT_DEFAULT.floatValue())
                return CoModelConstants.FLOAT_DEFAULT;
            return (time_minutes.floatValue() + 15) / 60f;
        }

        public Float getAdd30Minutes() {
            if (time_minutes.floatValue() <= CoModelConstants.FLOAT_DEFAULT.floatValue())
                return CoModelConstants.FLOAT_DEFAULT;
            return (time_minutes.floatValue() + 30) / 60f;
        }

        public Float getAdd60Minutes() {
            if (time_minutes.floatValue() <= CoModelConstants.FLOAT_DEFAULT.floatValue())
                return CoModelConstants.FLOAT_DEFAULT;
            return (time_minutes.floatValue() + 60) / 60f;
        }

        @Override
        public Float toTypedObject() {
            if (time_minutes.floatValue() <= CoModelConstants.FLOAT_DEFAULT.floatValue())
                return CoModelConstants.FLOAT_DEFAULT;
            return time_minutes.floatValue() / 60f;
        }

        @Override
        public String toString() {
            // Unlike toTypedObject, no default check is made here, so the stored minutes are
            // always divided by 60.
            return String.valueOf(time_minutes.floatValue() / 60f);
        }
    }

    public final static class Assignment extends OntologyObject<String> {


        private String name;

        public Assignment(String name) {
            this.name = name;
        }

        public String getTask() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
            // Task text is kept per assignment name in the default shared preferences, with
            // CoModelConstants.NONE when unset.
            return preferences.getString(name, CoModelConstants.NONE);
        }

        public void setTask(String value) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
            // commit writes synchronously, so the new task is persisted before setTask returns.
            preferences.edit().putString(name, value).commit();
        }
    }

    public final static class OptimalProposal extends OntologyObject<Float> {

        /**
         * Optimal time in bed in hours, computed once in the constructor.
         */
        private float optimalProposal_time_hours;

        public OptimalProposal() {
            //average sleep time since the last sleep restriction consult, at least 5 hours
            String selection = "sleep_time_minutes >= 0 AND " +
                    createSelectionFrom(Range.SINCE_LAST_SR_CONSULT, RangeType.NIGHTS);
            // The database computes the average in hours; nights of 360 and 390 minutes yield
            // 6.25, which is then passed through roundUpNearestQuarter.
            Float sleep_time_hours = select(Sleepcare.Diary.Sleep.SleepTime.CONTENT_URI, Float.class, new String[]{"avg(sleep_time_minutes)/60"}, selection);
            // No nights at all and an average under five hours both give the five-hour floor.
            if (sleep_time_hours == null || sleep_time_hours < 5)
                optimalProposal_time_hours = 5;
            else {
                if (sleep_time_hours >= 5) {
                    optimalProposal_time_hours = TimeHelper.roundUpNearestQuarter(sleep_time_hours);
                }
            }
        }

        public Float getAdd60Minutes() {
            // Adds one hour to the optimum, so 6.25 becomes 7.25.
            return optimalProposal_time_hours + 1;
        }

        @Override
        public Float toTypedObject() {
            return optimalProposal_time_hours;
        }
    }

    /**
     * Reads and writes one named negotiation value; every reader converts the stored minutes to
     * hours by dividing by 60.
     */
    public final static class Proposal extends OntologyObject<Float> {

        private String name;

        public Proposal(String name) {
            this.name = name;
        }

        public AdjustedProposal getCoach() {
            return new AdjustedProposal(name, NegotiationPlayer.COACH.name());
        }

        public Float getSelected() {
            // Only rows marked agreement = 1 count as selected, and the newest such row is read.
            String selection = "name = '" + name + "' AND agreement = 1";
            Float time_minutes = select(Coaching.NegotiationStep.CONTENT_URI, Float.class, new String[]{"value"}, selection, "_id DESC");
            Log.i("OntologyObject", "Proposal.getSelected() tib: " + time_minutes);
            if (time_minutes == null)
                time_minutes = CoModelConstants.FLOAT_DEFAULT;
            // When nothing matches, FLOAT_DEFAULT is also divided by 60, so the result is the
            // default scaled to hours rather than the default itself.
            return time_minutes / 60f;
        }

        public Float getCoachee() {
            String selection = "name = '" + name + "' AND actor = '" + NegotiationPlayer.COACHEE.name() + "'";
            Float time_minutes = select(Coaching.NegotiationStep.CONTENT_URI, Float.class, new String[]{"value"}, selection, "_id DESC");
            if (time_minutes == null)
                time_minutes = CoModelConstants.FLOAT_DEFAULT;
            return time_minutes / 60f;
        }

        public void setCoachee(Float value_hours) {
            long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
            // A null value is stored as 0 minutes; 7.5 hours become 450.0, written as the string
            // "450.0".
            Float value_minutes = 0F;
            if (value_hours != null)
                value_minutes = value_hours * 60;
            ContentValues valuesTIB = new ContentValues();
            valuesTIB.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
            valuesTIB.put("day_number", TimeHelper.getDayNumberForNow());
            valuesTIB.put("actor", NegotiationPlayer.COACHEE.name());
            valuesTIB.put("name", "timeInBed");//always stored as timeInBed, whatever the name of this proposal
            valuesTIB.put("value", String.valueOf(value_minutes));
            // Coachee rows are marked PROPOSED_AGREEMENT, whereas setAttempt marks its rows
            // SELECTED_AGREEMENT.
            valuesTIB.put("agreement", CoModelConstants.PROPOSED_AGREEMENT);
            insert(Coaching.NegotiationStep.CONTENT_URI, valuesTIB);
        }

        @Override
        public Float toTypedObject() {
            // Takes the newest row of this name from any actor and any agreement state.
            String selection = "name = '" + name + "'";
            Float time_minutes = select(Coaching.NegotiationStep.CONTENT_URI, Float.class, new String[]{"value"}, selection, "_id DESC");
            Log.v("OntologyObject", "Proposal.toTypeObject() tib=" + time_minutes);
            if (time_minutes == null)
                time_minutes = CoModelConstants.FLOAT_DEFAULT;
            return time_minutes / 60f;
        }
    }

    /**
     * Wraps a TimeProposal named 'riseTime', so its getCoach returns the average rise time without
     * subtracting time in bed.
     */
    public final static class RiseTimeProposal extends OntologyObject<LocalTime> {

        private TimeProposal proposal;

        public RiseTimeProposal(Float timeInBed_selected) {
            proposal = new TimeProposal("riseTime", timeInBed_selected);
        }

        public TimeProposal getProposal() {
            return proposal;
        }
    }

    public final static class TimeInBedProposal extends OntologyObject<Float> {

        private Proposal proposal = new Proposal("timeInBed");

        public Proposal getProposal() {
            return proposal;
        }
    }

    public final static class TimeProposal extends OntologyObject<LocalTime> {

        /**
         * Only the value 'timeToBed' makes getCoach subtract the selected time in bed; any other
         * name returns the average rise time.
         */
        private String name;
        private Float timeInBed_selected_hours;

        public TimeProposal(String name, Float timeInBed_selected_hours) {
            this.name = name;
            this.timeInBed_selected_hours = timeInBed_selected_hours;
            Log.i("OntologyObject", "TimeProposal() TIB selected hours: " + timeInBed_selected_hours);
        }

        public String getCoach() {
            LocalTime time = null;
            // Collects the rise timestamps of last week's workday diary entries and averages them
            // as clock times.
            List<LocalTime> rise_times = selectAll(Sleepcare.Diary.Nights.CONTENT_URI, LocalTime.class, new String[]{"rise_timestamp"}, createSelectionFrom(Range.LAST_WEEK_WORKDAYS, RangeType.DIARY), null);
            if (rise_times != null)
                time = TimeHelper.averageLocalTime(rise_times);
            Log.v("OntologyObject", "TimeProposal.getCoach() ttr=" + time);
            if (time != null) {
                if (name.equals("timeToBed") && timeInBed_selected_hours != null) {
                    Log.i("OntologyObject", "this TIB selected hours: " + timeInBed_selected_hours);
                    Log.i("OntologyObject", "this TIB selected hours * 60: " + timeInBed_selected_hours * 60f);
                    Log.i("OntologyObject", "this TIB selected hours * 60 round: " + (Math.round(timeInBed_selected_hours * 60f)));
                    // Hours are rounded to whole minutes before subtracting: an average rise of
                    // 07:00 with 7.25 hours in bed gives 435 minutes and a bedtime of 23:45,
                    // wrapping past midnight as LocalTime does.
                    int timeInBed_selected_minutes = Math.round(timeInBed_selected_hours * 60f);
                    time = time.minusMinutes(timeInBed_selected_minutes);
                    Log.v("OntologyObject", "TimeProposal.getCoach() ttb=" + time + " with tib_selected=" + timeInBed_selected_minutes);
                } else {
                    Log.v("OntologyObject", "TimeProposal.getCoach() ttr=" + time + " with tib_selected=");
                }
            } else {
                // With no rise times the default time is used, and no time in bed is subtracted
                // from it.
                time = CoModelConstants.LOCAL_TIME_DEFAULT;
            }
            return time.toString("HH:mm");
        }

        public String getSelected() {
            // The agreed clock time is the newest agreement = 1 row for this name, read as a
            // LocalTime.
            String selection = "name = '" + name + "' AND agreement = 1";
            LocalTime time = select(Coaching.NegotiationStep.CONTENT_URI, LocalTime.class, new String[]{"value"}, selection, "_id DESC");
            if (time == null)
                time = CoModelConstants.LOCAL_TIME_DEFAULT;
            return time.toString("HH:mm");
        }
    }

    public final static class TimeToBedProposal extends OntologyObject<LocalTime> {

        private TimeProposal proposal;

        public TimeToBedProposal(Float timeInBed_selected) {
            proposal = new TimeProposal("timeToBed", timeInBed_selected);
        }

        public TimeProposal getProposal() {
            return proposal;
        }

    }

    public TimeInBedProposal getTimeInBed() {
        return timeInBed;
    }

    /**
     * Prefers the agreed time in bed; if that equals FLOAT_DEFAULT it falls back to the newest
     * timeInBed row of any actor, then builds a bedtime proposal from it.
     */
    public TimeToBedProposal getTimeToBed() {
        Float timeInBed_proposal = timeInBed.getProposal().getSelected();
        if (timeInBed_proposal.equals(CoModelConstants.FLOAT_DEFAULT)) {
            timeInBed_proposal = timeInBed.getProposal().toTypedObject();
            Log.i(TAG, "TIB proposal was default, setting at: " + timeInBed_proposal);
        } else {
            Log.i(TAG, "TIB proposal was not default, namely: " + timeInBed_proposal);
        }

        return new TimeToBedProposal(timeInBed_proposal);
    }

    /**
     * Resolves time in bed exactly as getTimeToBed does, although a riseTime proposal does not use
     * it when computing the coach time.
     */
    public RiseTimeProposal getRiseTime() {
        Float timeInBed_proposal = timeInBed.getProposal().getSelected();
        if (timeInBed_proposal.equals(CoModelConstants.FLOAT_DEFAULT)) {
            timeInBed_proposal = timeInBed.getProposal().toTypedObject();
            Log.i(TAG, "TIB proposal was default, setting at: " + timeInBed_proposal);
        } else {
            Log.i(TAG, "TIB proposal was not default, namely: " + timeInBed_proposal);
        }

        return new RiseTimeProposal(timeInBed_proposal);
    }

    /**
     * Delegates to Turn, which queries the database on each call.
     */
    public Integer getTurn() {
        return turn.toTypedObject();
    }

    public class Turn extends OntologyObject<Integer> {

        @Override
        public Integer toTypedObject() {
            // The turn counter is the newest row named 'turn'; INTEGER_DEFAULT stands in when none
            // exists.
            Integer negotiationTurn = select(Coaching.NegotiationStep.CONTENT_URI, Integer.class, new String[]{"value"}, "name = 'turn'", "_id DESC");
            Log.v("OntologyObject", "getTurn() turn = " + negotiationTurn);
            if (negotiationTurn == null)
                negotiationTurn = CoModelConstants.INTEGER_DEFAULT;
            return negotiationTurn;
        }
    }

    public String getAttempt() {
        // Reads the newest 'ATTEMPT' row, defaulting to NegotiationAttempt.NONE's name, the same
        // value setAttempt stores for null.
        String value = select(Coaching.NegotiationStep.CONTENT_URI, String.class, new String[]{"value"}, "name = 'ATTEMPT'", "_id DESC");
        if (value == null)
            value = NegotiationAttempt.NONE.name();
        return value;
    }

    public void setAttempt(String value) {
        long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
        if (value == null)
            value = NegotiationAttempt.NONE.name();
        ContentValues values = new ContentValues();
        values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset));
        values.put("day_number", TimeHelper.getDayNumberForNow());
        // Attempts are always recorded as coach rows with SELECTED_AGREEMENT, and each call adds a
        // row, so getAttempt sees the latest.
        values.put("actor", NegotiationPlayer.COACH.name());
        values.put("name", "ATTEMPT");
        values.put("value", value);
        values.put("agreement", CoModelConstants.SELECTED_AGREEMENT);
        insert(Coaching.NegotiationStep.CONTENT_URI, values);
    }

}
