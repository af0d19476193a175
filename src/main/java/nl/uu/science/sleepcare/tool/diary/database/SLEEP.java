/*
 * Defines SQLite views that turn nights and awakenings rows into per-night sleep measures and
 * per-week lists. Views build on each other: time_in_bed and time_awake feed sleep_time, which
 * with time_in_bed feeds sleep_efficiency, which with expected_weeks feeds
 * sleep_efficiency_per_week; onCreate creates them in that order. Other views read nights
 * directly, left-joining awakenings filtered by type and current flag, so nights without
 * awakenings stay. Without a start_time_coaching row the day subquery yields NULL, the comparison
 * is not true, and every incomplete night gets -2.
 */
package nl.uu.science.sleepcare.tool.diary.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each view keys its rows by night_id. The day subquery counts whole UTC days from the process
 * parameter start_time_coaching, in epoch seconds, to today: a start on day 10 at 22:00 and now
 * on day 13 at 08:00 gives 3. A night with to_day_nr above that yields -1; a night whose day has
 * come but is still incomplete yields -2.
 */
public final class SLEEP {
	
	// Every view yields the value for complete nights; for incomplete nights it yields -1
	// when the night lies after the current day of the process and -2 otherwise.
	public static void onCreate(SQLiteDatabase db) {

		// @formatter:off
		
		// Number of awakenings
		String createNumberOfAwakeningsView = 
				"CREATE VIEW IF NOT EXISTS number_of_awakenings AS " +
				"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " +
				"\t CASE WHEN complete = 1" +
				"     THEN COALESCE(number_of_awakenings,0)" + 
				"    ELSE CASE WHEN to_day_nr >" + 
				" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
				"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
				"              )" + 
				" \t\t\t\t THEN -1" + 
				"               ELSE -2" + 
				"          END" + 
				"   END AS number_of_awakenings " + 
				"FROM nights " +
				"LEFT JOIN ( " +
				"SELECT awakenings.night_id AS night_id, COUNT(*) AS number_of_awakenings " +
				"FROM awakenings " +
				"WHERE awakenings.awakening_type = 'regular' " +
				"GROUP BY awakenings.night_id " +
				") AS T ON (nights._id = T.night_id)";

		// @formatter:on

		db.execSQL(createNumberOfAwakeningsView);

		// @formatter:off

		// Time in bed
		String createTimeInBedView = 
			"CREATE VIEW IF NOT EXISTS time_in_bed AS " +
			"SELECT nights._id AS night_id, nights.from_date, nights.to_date," +
			"   CASE WHEN complete = 1" +
			"   THEN CASE WHEN rise_timestamp <= rest_timestamp OR rise_timestamp == 0 OR rest_timestamp == 0" +
			" \t\t\t   THEN -1" +
			" \t\t\t   ELSE (rise_timestamp - rest_timestamp)/60" +
			"        END" + 
			"\t ELSE CASE WHEN to_day_nr >" + 
			" \t\t\t   (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
			"                 FROM cp_process_parameters WHERE name='start_time_coaching'" + 
			"            )" + 
			" \t\t\t   THEN -1" + 
			"             ELSE -2" + 
			"        END" + 
			"   END AS time_in_bed_minutes " +
			"FROM nights";

		// For a complete night, minutes in bed are (rise_timestamp - rest_timestamp)/60 with
		// integer division, so 1000 and 29800 give 480. A timestamp still at its default of 0, or
		// a rise that is not after the rest, yields -1 instead of a meaningless span.
		db.execSQL(createTimeInBedView);

		// Total time awake
		String createTimeAwakeView = 
			"CREATE VIEW IF NOT EXISTS time_awake AS " +
			"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " +
			"\t CASE WHEN complete = 1" +
			"     THEN COALESCE(SUM(current_awakenings.duration), 0)" + 
			"    ELSE CASE WHEN to_day_nr >" + 
			" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
			"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
			"              )" + 
			" \t\t\t\t THEN -1" + 
			"               ELSE -2" + 
			"          END" + 
			"   END AS total_awake_minutes " +
			"FROM nights " +
			"LEFT JOIN (SELECT * FROM awakenings WHERE current = 1) AS current_awakenings ON (nights._id = current_awakenings.night_id) GROUP BY nights._id";

		// Sums duration over every awakening with current = 1, whatever its type. The LEFT JOIN
		// keeps nights without awakenings, and COALESCE turns their NULL sum into 0. GROUP BY
		// nights._id folds the joined rows back to one row per night.
		db.execSQL(createTimeAwakeView);

		// Sleep time
		String createSleepTimeView = 
			"CREATE VIEW IF NOT EXISTS sleep_time AS " +
			"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " +
			"\t CASE WHEN complete = 1" +
			"     THEN CASE WHEN (time_in_bed.time_in_bed_minutes < 0)" +
			"              THEN -1" +
			"               ELSE (time_in_bed.time_in_bed_minutes - time_awake.total_awake_minutes)" +
			"         END" +
			"     ELSE CASE WHEN to_day_nr >" + 
			" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
			"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
			"              )" + 
			" \t\t\t\t THEN -1" + 
			"               ELSE -2" + 
			"          END" + 
			"   END AS sleep_time_minutes " +
			"FROM nights " +
			"JOIN time_in_bed ON nights._id = time_in_bed.night_id " +
			"JOIN time_awake ON nights._id = time_awake.night_id";
		
		// Reads time_in_bed and time_awake, and each of these has one row per night, so the inner
		// joins keep every night. A complete night with 480 minutes in bed and 45 awake gives 435,
		// and a time_in_bed of -1 passes on as -1. If awake minutes exceed time in bed, the
		// difference goes negative, and sleep_efficiency maps that to -1.
		db.execSQL(createSleepTimeView);

		// Sleep efficiency %
		String createSleepEfficiencyView = 
			"CREATE VIEW IF NOT EXISTS sleep_efficiency AS " +
			"SELECT nights._id AS night_id, nights.from_date, nights.to_date, nights.comments, " + 
			"\t CASE WHEN complete = 1" + 
			"     THEN CASE WHEN time_in_bed.time_in_bed_minutes <= 0 OR sleep_time.sleep_time_minutes < 0" +
			"               THEN -1" +
			"               ELSE ROUND(100.0 * sleep_time.sleep_time_minutes/time_in_bed.time_in_bed_minutes, 2)" +
			"          END" +
			"     ELSE CASE WHEN to_day_nr >" + 
			" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
			"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
			"              )" + 
			" \t\t\t\t THEN -1" + 
			"               ELSE -2" + 
			"          END" + 
			"   END AS sleep_efficiency " + 
			"FROM nights " +
			"JOIN sleep_time ON nights._id = sleep_time.night_id " +
			"JOIN time_in_bed ON nights._id = time_in_bed.night_id";

		// Multiplying by 100.0 forces real division: 420 of 480 minutes gives 87.5, where integer
		// math would give 87. ROUND keeps two decimals. Zero time in bed or a negative sleep time
		// is routed to -1 before dividing. comments is carried along for
		// sleep_efficiency_per_week.
		db.execSQL(createSleepEfficiencyView);
		
		// Sleep efficiency per week, including expected weeks without data
		String createSleepEfficiencyPerWeekView = 
		"CREATE VIEW IF NOT EXISTS sleep_efficiency_per_week AS " +
		"SELECT 0 AS week_number, GROUP_CONCAT(COALESCE(sleep_efficiency_average, -1)) AS sleep_efficiency_per_week, sleep_comments_per_week " +
        "FROM expected_weeks " +
        "LEFT JOIN (" +
        " SELECT 1 + (night_id - 1) / 7 AS week_number, AVG(sleep_efficiency) AS sleep_efficiency_average, GROUP_CONCAT(comments,'#') AS sleep_comments_per_week " +
		"  FROM sleep_efficiency " +
		"  WHERE sleep_efficiency >= 0 " +
		" GROUP BY week_number" +
		") AS T USING (week_number) " + 
		"UNION " +
		"SELECT 1 + (night_id - 1) / 7 AS week_number, GROUP_CONCAT(sleep_efficiency) AS sleep_efficiency_per_week, GROUP_CONCAT(comments,'#') AS sleep_comments_per_week " +
		"FROM sleep_efficiency GROUP BY week_number ORDER BY week_number ASC";
		
		// Week 1 + (night_id - 1) / 7 assumes ids run from 1 without gaps, so night 15 is week 3.
		// The first part averages only nights with efficiency >= 0, gives -1 for an expected week
		// without any, and reports them in one row under week 0. The second part lists every
		// night's value, markers included. UNION drops duplicate rows.
		db.execSQL(createSleepEfficiencyPerWeekView);
		
		// Sleep quality per week
		String createSleepQualityPerWeekView = 
		"CREATE VIEW IF NOT EXISTS sleep_quality_per_week AS " +
        "SELECT 1 + (_id - 1) / 7 AS week_number, GROUP_CONCAT(sleep_quality) AS sleep_quality_per_week, GROUP_CONCAT(comments,'#') AS sleep_comments_per_week " + 
        "FROM nights " + 
        "GROUP BY week_number " +
        "ORDER BY week_number ASC";
		
		// Groups nights by 1 + (_id - 1) / 7, so ids 1 to 7 form week 1 and id 8 starts week 2.
		// sleep_quality is listed as stored, so an unrated night shows its default of -1, and
		// incomplete nights get no -2 marker here. Comment texts are joined with '#'.
		db.execSQL(createSleepQualityPerWeekView);
		
		// @formatter:on

		// Sleep onset latency
		String createSleepOnsetLatencyView = 
				"CREATE VIEW IF NOT EXISTS sleep_onset_latency AS " +
				"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " + 
				"\t CASE WHEN complete = 1" +
				"     THEN COALESCE(SUM(duration),0)" + 
				"     ELSE CASE WHEN to_day_nr >" + 
				" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
				"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
				"              )" + 
				" \t\t\t\t THEN -1" + 
				"               ELSE -2" + 
				"          END" + 
				"   END AS awake_minutes " + 
				"FROM nights " +
				"LEFT JOIN ( " +
				"SELECT * " + 
				"FROM awakenings " +
				"WHERE awakenings.awakening_type = 'sleep_onset' AND awakenings.current = 1 " +
				") AS awakenings ON (nights._id = awakenings.night_id) " +
				"GROUP BY nights._id";

		// Sums the current sleep_onset rows, as time_awake sums all current rows.
		db.execSQL(createSleepOnsetLatencyView);

		// Wake after sleep onset
		String createWakeAfterSleepOnsetView = 
			"CREATE VIEW IF NOT EXISTS wake_after_sleep_onset AS " +
			"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " + 
			"\t CASE WHEN complete = 1" +
			"     THEN COALESCE(SUM(duration),0)" + 
			"     ELSE CASE WHEN to_day_nr >" + 
			" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
			"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
			"              )" + 
			" \t\t\t\t THEN -1" + 
			"               ELSE -2" + 
			"          END" + 
			"   END AS awake_minutes " + 
			"FROM nights " +
			"LEFT JOIN ( " +
			"SELECT * " + 
			"FROM awakenings " +
			"WHERE awakenings.awakening_type = 'regular' AND awakenings.current = 1 " +
			") AS awakenings ON (nights._id = awakenings.night_id) " +
			"GROUP BY nights._id";

		// Same shape for 'regular' rows. number_of_awakenings counts them without the current flag.
		db.execSQL(createWakeAfterSleepOnsetView);

		// Terminal wakefulness
		String createTerminalWakefulnessView = 
			"CREATE VIEW IF NOT EXISTS terminal_wakefulness AS " +
			"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " + 
			"\t CASE WHEN complete = 1" +
			"     THEN COALESCE(SUM(duration),0)" + 
			"      ELSE CASE WHEN to_day_nr >" + 
			" \t\t\t     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60)" +
			"                   FROM cp_process_parameters WHERE name='start_time_coaching'" + 
			"              )" + 
			" \t\t\t\t THEN -1" + 
			"               ELSE -2" + 
			"          END" + 
			"   END AS awake_minutes " + 
			"FROM nights " +
			"LEFT JOIN ( " +
			"SELECT * " + 
			"FROM awakenings " +
			"WHERE awakenings.awakening_type = 'terminal_wakefulness' AND awakenings.current = 1" +
			") AS awakenings ON (nights._id = awakenings.night_id) " +
			"GROUP BY nights._id";

		// Same shape as the two views above, for 'terminal_wakefulness' rows. All three views
		// expose night_id, from_date, to_date and awake_minutes. For a night whose current
		// awakenings carry only these three types, the three sums add up to time_awake's total.
		db.execSQL(createTerminalWakefulnessView);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
