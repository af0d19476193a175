/*
 * Root of the sleep ontology subtree: it holds one instance of each sleep measure node and hands
 * them out through getters, so callers navigate paths such as
 * getSleepEfficiency().getPreviousWeek().getAvg(). Every child is created when Sleep is
 * constructed. The shown child constructors either store a range or do nothing, so no database
 * query runs at that point; queries start only when a caller reaches a getAvg method or builds an
 * average below one of these nodes.
 */
package nl.uu.science.sleepcare.ontology.coprocess.image.sleep;

import nl.uu.science.coaching.ontology.OntologyObject;

public class Sleep extends OntologyObject<Object> {

    /**
     * Each getter returns the same instance held here, so all callers of one Sleep share these
     * child objects.
     */
    private NumberOfAwakenings numberOfAwakenings = new NumberOfAwakenings();
    private SleepEfficiency sleepEfficiency = new SleepEfficiency();
    private SleepOnsetLatency sleepOnsetLatency = new SleepOnsetLatency();
    private SleepQuality sleepQuality = new SleepQuality();
    private SleepTime sleeptime = new SleepTime();
    private TerminalWakefulness terminalWakefulness = new TerminalWakefulness();
    private TimeInBed timeInBed = new TimeInBed();
    private TimeToBed timeToBed = new TimeToBed();
    private RiseTime riseTime = new RiseTime();
    private TotalTimeAwake totalTimeAwake = new TotalTimeAwake();
    private WakeAfterSleepOnset wakeAfterSleepOnset = new WakeAfterSleepOnset();

    public NumberOfAwakenings getNumberAwakenings() {
        return numberOfAwakenings;
    }

    public SleepEfficiency getSleepEfficiency() {
        return sleepEfficiency;
    }

    public SleepOnsetLatency getSleepOnsetLatency() {
        return sleepOnsetLatency;
    }

    public SleepQuality getSleepQuality() {
        return sleepQuality;
    }

    public SleepTime getSleepTime() {
        return sleeptime;
    }

    public TerminalWakefulness getTerminalWakefulness() {
        return terminalWakefulness;
    }

    public TimeInBed getTimeInBed() {
        return timeInBed;
    }

    public TimeToBed getTimeToBed() {
        return timeToBed;
    }

    public RiseTime getRiseTime() {
        return riseTime;
    }

    public TotalTimeAwake getTotalTimeAwake() {
        return totalTimeAwake;
    }

    public WakeAfterSleepOnset getWakeAfterSleepOnset() {
        return wakeAfterSleepOnset;
    }

}
