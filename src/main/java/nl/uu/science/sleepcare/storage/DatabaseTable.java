/*
 * Maps each database table and view to its SQL name, a flag saying whether it takes part in
 * synchronisation, and the tables tied to it. Background tables, join tables, schedule parts,
 * expected_weeks and the diary views are left out of sync. The main cp_ protocol tables and the
 * nights and awakenings tables are included. The diary views take their names from Sleepcare
 * constants, so both stay in step.
 */
package nl.uu.science.sleepcare.storage;

public enum DatabaseTable {

//						BACKGROUND
    
    CONSTRAINTS("bg_constraints", false),
    CONVERSATIONS("bg_conversations", false), 
    NOTIFICATIONS("bg_notifications", false), 
    RECIPES("bg_recipes", false), 
    DIALOGUE_ACTIONS("bg_dialogue_actions", false), 
    TEMPLATES("bg_templates", false), 
    OPTIONS("bg_options", false),
    ACTIONS("bg_actions", false),
    ACTION_PARAMETERS("bg_action_parameters", false),
    ACTIONS_WITH_PARAMETERS("actions_with_parameters", false),
    
//					 RUNNING PROTOCOL
    
    ACTIVITY_LOG("cp_activity_log", true),
    PARAMETERS("cp_process_parameters", true),
    DAYTIME_EVENTS("cp_daytime_events", true), 
    FEEL("cp_feel", true), 
    ZEAL("cp_zeal", true), 
    
    /**
     * The three schedule parts must be declared above SCHEDULE, which names them as related
     * tables; Java rejects an enum constant that refers to one declared later.
     */
    SCHEDULE_BY_DAY("cp_schedule_by_day", false), 
    SCHEDULE_PER_DAY("cp_schedule_per_day", false), 
    SCHEDULE_JOIN_CONVERSATION("cp_schedule_join_conversation",false),
    SCHEDULE("cp_schedule", true, SCHEDULE_BY_DAY, SCHEDULE_PER_DAY,SCHEDULE_JOIN_CONVERSATION),
    
    NEGOTIATION_STEP("cp_negotiation", true),
    
    DIALOGUE_JOIN_BACKGROUND("cp_dialogue_join_background", false),
    TIMELINE_DIALOGUE_ACTION_JOIN_BACKGROUND("cp_dialogue_action_actual_join_background", false),
    DIALOGUE("cp_dialogue", true, DIALOGUE_JOIN_BACKGROUND),
    TIMELINE_DIALOGUE_ACTIONS("cp_dialogue_action_actual", true, TIMELINE_DIALOGUE_ACTION_JOIN_BACKGROUND),
    DIALOGUE_DATA("cp_dialogue_action_data", true),
    
//							DIARY
    
    NIGHTS("nights", true),
    AWAKENINGS("awakenings", true),
    EXPECTED_WEEKS("expected_weeks", false),
    TIME_IN_BED(Sleepcare.Diary.Sleep.TimeInBed.VIEW_NAME, false),
    TOTAL_TIME_AWAKE(Sleepcare.Diary.Sleep.TotalTimeAwake.VIEW_NAME, false),
    SLEEP_TIME(Sleepcare.Diary.Sleep.SleepTime.VIEW_NAME, false),
    SLEEP_EFFICIENCY(Sleepcare.Diary.Sleep.SleepEfficiency.VIEW_NAME, false),
    SLEEP_EFFICIENCY_PER_WEEK(Sleepcare.Diary.Sleep.SleepEfficiency.PerWeek.VIEW_NAME, false),
    SLEEP_QUALITY_PER_WEEK(Sleepcare.Diary.Sleep.SleepQuality.PerWeek.VIEW_NAME, false),
    TERMINAL_WAKEFULNESS(Sleepcare.Diary.Sleep.TerminalWakefulness.VIEW_NAME, false),
    WAKE_AFTER_SLEEP_ONSET(Sleepcare.Diary.Sleep.WakeAfterSleepOnset.VIEW_NAME, false),
    SLEEP_ONSET_LATENCY(Sleepcare.Diary.Sleep.SleepOnsetLatency.VIEW_NAME, false),;
    
    
    
    private String tableName;
	private boolean includedInSync;
	private DatabaseTable[] relatedTables;

	
    DatabaseTable(String tableName, boolean includedInSync) {
        this.tableName = tableName;
        this.includedInSync = includedInSync;
        // An empty array, not null, so callers can loop over getRelatedTables without a check.
        relatedTables = new DatabaseTable[0];
    }
    
    DatabaseTable(String tableName, boolean includedInSync, DatabaseTable... relatedTables) {    	
        this(tableName, includedInSync);
        // Replaces the empty array set by the delegated constructor with the given tables, in the
        // order listed.
        this.relatedTables = relatedTables;
    }
    
	public String getTableName() {
		return tableName;
	}

	public boolean isIncludedInSync() {
		return includedInSync;
	}
	
	/**
	 * Hands out the stored array itself, so writing into it changes what every later caller sees
	 * for this constant.
	 */
	public DatabaseTable[] getRelatedTables() {
		return relatedTables;
	}
    
}
