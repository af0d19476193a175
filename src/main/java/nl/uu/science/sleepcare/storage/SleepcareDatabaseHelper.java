/*
 * Creates and migrates one SQLite database that holds the coaching background, co-process,
 * dialogue and sleep diary tables, as an Android SQLiteOpenHelper. The framework calls onCreate on
 * a new database and onUpgrade when the stored version is lower than the one given to the
 * constructor. Both first delegate to the static onCreate or onUpgrade of each table class, in a
 * fixed order. onUpgrade then runs blocks that each open only when the range from oldVersion to
 * newVersion crosses their version, so a jump over several versions runs every crossed block in
 * ascending order. Some blocks also write to the default SharedPreferences, or act only for
 * external ids read from there.
 */
package nl.uu.science.sleepcare.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.TimeZone;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.background.database.ACTIONS_WITH_PARAMETERS;
import nl.uu.science.coaching.background.database.CONSTRAINTS;
import nl.uu.science.coaching.background.database.CONVERSATIONS;
import nl.uu.science.coaching.background.database.DIALOGUE_ACTIONS;
import nl.uu.science.coaching.background.database.NOTIFICATIONS;
import nl.uu.science.coaching.background.database.OPTIONS;
import nl.uu.science.coaching.background.database.RECIPES;
import nl.uu.science.coaching.background.database.TEMPLATES;
import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.coaching.coprocess.database.ACTIVITY_LOG;
import nl.uu.science.coaching.coprocess.database.DAYTIME_EVENTS;
import nl.uu.science.coaching.coprocess.database.FEEL;
import nl.uu.science.coaching.coprocess.database.PROCESS_PARAMETERS;
import nl.uu.science.coaching.coprocess.database.ZEAL;
import nl.uu.science.coaching.dialogue.database.DIALOGUE;
import nl.uu.science.coaching.dialogue.database.DIALOGUE_ACTION;
import nl.uu.science.coaching.dialogue.database.DIALOGUE_ACTION_DATA;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.dialogue.datamodel.SpeechActType;
import nl.uu.science.coaching.negotiation.database.NEGOTIATION_STEP;
import nl.uu.science.coaching.schedule.database.SCHEDULE;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.sleepcare.tool.diary.database.AWAKENINGS;
import nl.uu.science.sleepcare.tool.diary.database.EXPECTED_WEEKS;
import nl.uu.science.sleepcare.tool.diary.database.NIGHTS;
import nl.uu.science.sleepcare.tool.diary.database.SLEEP;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;

/**
 * Keeps no fields of its own; the target version passed to the constructor decides which of the
 * upgrade blocks below run.
 */
public final class SleepcareDatabaseHelper extends SQLiteOpenHelper {

	//------------- constructors -------------//
	public SleepcareDatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
	
	//------------- methods ----------------//
	@Override
	public void onCreate(SQLiteDatabase sqlitedb) {
		// Background tables
		CONSTRAINTS.onCreate(sqlitedb);
		CONVERSATIONS.onCreate(sqlitedb);
		NOTIFICATIONS.onCreate(sqlitedb);
		RECIPES.onCreate(sqlitedb);
		DIALOGUE_ACTIONS.onCreate(sqlitedb);
		TEMPLATES.onCreate(sqlitedb);
		OPTIONS.onCreate(sqlitedb);
		ACTIONS_WITH_PARAMETERS.onCreate(sqlitedb);
		// Co-Process tables
		ACTIVITY_LOG.onCreate(sqlitedb);
		PROCESS_PARAMETERS.onCreate(sqlitedb);
		FEEL.onCreate(sqlitedb);
		ZEAL.onCreate(sqlitedb);
		SCHEDULE.onCreate(sqlitedb);
		NEGOTIATION_STEP.onCreate(sqlitedb);
		DAYTIME_EVENTS.onCreate(sqlitedb);
		// Co-Regulation tables
		DIALOGUE_ACTION_DATA.onCreate(sqlitedb);
		// DIALOGUE_ACTION_DATA is created here before DIALOGUE and DIALOGUE_ACTION, while
		// onUpgrade calls the same three in the opposite order.
		DIALOGUE.onCreate(sqlitedb);
		DIALOGUE_ACTION.onCreate(sqlitedb);
		// Sleep Diary tables
		EXPECTED_WEEKS.onCreate(sqlitedb);
		NIGHTS.onCreate(sqlitedb);
		AWAKENINGS.onCreate(sqlitedb);
		SLEEP.onCreate(sqlitedb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table class receives the same version pair and decides for itself what to change;
		// the version blocks below run only after all of these calls return.
		CONSTRAINTS.onUpgrade(db, oldVersion, newVersion);
		CONVERSATIONS.onUpgrade(db, oldVersion, newVersion);
		NOTIFICATIONS.onUpgrade(db, oldVersion, newVersion);
		RECIPES.onUpgrade(db, oldVersion, newVersion);
		DIALOGUE_ACTIONS.onUpgrade(db, oldVersion, newVersion);
		TEMPLATES.onUpgrade(db, oldVersion, newVersion);
		OPTIONS.onUpgrade(db, oldVersion, newVersion);
		ACTIONS_WITH_PARAMETERS.onUpgrade(db, oldVersion, newVersion);
		ACTIVITY_LOG.onUpgrade(db, oldVersion, newVersion);
		PROCESS_PARAMETERS.onUpgrade(db, oldVersion, newVersion);
		FEEL.onUpgrade(db, oldVersion, newVersion);
		ZEAL.onUpgrade(db, oldVersion, newVersion);
		DIALOGUE.onUpgrade(db, oldVersion, newVersion);
		DIALOGUE_ACTION.onUpgrade(db, oldVersion, newVersion);
		DIALOGUE_ACTION_DATA.onUpgrade(db, oldVersion, newVersion);
		SCHEDULE.onUpgrade(db, oldVersion, newVersion);
		NEGOTIATION_STEP.onUpgrade(db, oldVersion, newVersion);
		DAYTIME_EVENTS.onUpgrade(db, oldVersion, newVersion);
		EXPECTED_WEEKS.onUpgrade(db, oldVersion, newVersion);
		NIGHTS.onUpgrade(db, oldVersion, newVersion);
		AWAKENINGS.onUpgrade(db, oldVersion, newVersion);
		SLEEP.onUpgrade(db, oldVersion, newVersion);
		
		// Each block runs when the upgrade passes its version, also when it jumps over it in one step.
		if (newVersion >= 21 && oldVersion < 21)
			db.execSQL("DELETE FROM nights WHERE _id > "+CoModelConstants.LENGTH_COACHING_IN_DAYS);
		
		// Views are dropped and recreated because SQLite has no ALTER VIEW; since each DROP comes
		// first, IF NOT EXISTS never keeps an old definition here.
		if (newVersion >= 21 && oldVersion < 21) {
			// Recreate the sleep efficiency view.
			db.execSQL("DROP VIEW IF EXISTS sleep_efficiency");
			// A complete night gets sleep minutes as a percentage of bed minutes, rounded to two
			// places: 390 of 480 gives 81.25. A non-positive input gives -1. An incomplete night
			// gets -1 when its to_day_nr is past the number of whole days since
			// start_time_coaching, for instance day 5 when coaching began 3 days ago, and -2
			// otherwise.
			String sqlQuery = 
					"CREATE VIEW IF NOT EXISTS sleep_efficiency AS " +
							"SELECT nights._id AS night_id, nights.from_date, nights.to_date, \t " +
							"CASE WHEN complete = 1 " +
							"    THEN CASE WHEN time_in_bed.time_in_bed_minutes <= 0 OR sleep_time.sleep_time_minutes <= 0 " +
							"              THEN -1 " +
							"              ELSE ROUND(100.0 * sleep_time.sleep_time_minutes/time_in_bed.time_in_bed_minutes, 2) " +
							"         END " +
							"    ELSE CASE WHEN to_day_nr > " +
							"			     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60) " +
							"                  FROM cp_process_parameters WHERE name='start_time_coaching' " +
							"             ) " +
							"				 THEN -1 " +
							"              ELSE -2 " +
							"         END " +
							"  END AS sleep_efficiency " +
							"FROM nights JOIN sleep_time ON nights._id = sleep_time.night_id JOIN time_in_bed ON nights._id = time_in_bed.night_id"; 
			db.execSQL(sqlQuery);
			
			// Recreate the sleep time view.
			db.execSQL("DROP VIEW IF EXISTS sleep_time");
			// Sleep minutes are bed minutes minus the summed awake minutes from time_awake, e.g.
			// 480 - 45 = 435. Incomplete nights get -1 or -2 by the same day rule as above.
			sqlQuery = 
					"CREATE VIEW IF NOT EXISTS sleep_time AS " +
							"SELECT nights._id AS night_id, nights.from_date, nights.to_date, \t " +
							"CASE WHEN complete = 1 " +
							"    THEN CASE WHEN (time_in_bed.time_in_bed_minutes <= 0)" +
							"             THEN -1 " +
							"              ELSE (time_in_bed.time_in_bed_minutes - time_awake.total_awake_minutes) " +
							"         END " +
							"    ELSE CASE WHEN to_day_nr > " +
							"			     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60) " +
							"                  FROM cp_process_parameters WHERE name='start_time_coaching' " +
							"             ) " +
							"				 THEN -1 " +
							"              ELSE -2 " +
							"         END " +
							"  END AS sleep_time_minutes " +
							"FROM nights JOIN time_in_bed ON nights._id = time_in_bed.night_id JOIN time_awake ON nights._id = time_awake.night_id"; 
			db.execSQL(sqlQuery);
			
			// Recreate the time in bed view.
			db.execSQL("DROP VIEW IF EXISTS time_in_bed");
			// Dividing the timestamp difference by 60 gives minutes, e.g. 28800 gives 480. A zero
			// timestamp, or a rise that is not after the rest, yields -1.
			sqlQuery = 
					"CREATE VIEW IF NOT EXISTS time_in_bed AS " +
							"SELECT nights._id AS night_id, nights.from_date, nights.to_date, " +
							"  CASE WHEN complete = 1 " +
							"  THEN CASE WHEN rise_timestamp <= rest_timestamp OR rise_timestamp == 0 OR rest_timestamp == 0 " +
							"			   THEN -1 " +
							"			   ELSE (rise_timestamp - rest_timestamp)/60 " +
							"       END " +
							"	ELSE CASE WHEN to_day_nr > " +
							"			   (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60) " +
							"                 FROM cp_process_parameters WHERE name='start_time_coaching' " +
							"            ) " +
							"			   THEN -1 " +
							"            ELSE -2 " +
							"       END " +
							"	END AS time_in_bed_minutes " +
							"FROM nights"; 
			db.execSQL(sqlQuery);
		}
		
		if (newVersion >= 21 && oldVersion < 21) {
			// The search text includes the closing brace, so a template that already holds the
			// full placeholder name does not match and stays as it is.
			db.execSQL("UPDATE bg_templates SET text = replace(text,'${coProcess.sleepRestriction.negotiation.timeInBed.proposal.coac}','${coProcess.sleepRestriction.negotiation.timeInBed.proposal.coach}')");
		}
		
		// The helper stores no Context, so the application context comes from SleepcareCoach;
		// these preferences are read once and then used by the blocks for versions 22 to 29.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext());
		if (newVersion >= 22 && oldVersion < 22) {
			// Reset the start time of the last sync.
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("time_last_sync_started", 0);
			// commit writes synchronously, so the reset value is stored before the upgrade goes
			// on.
			editor.commit();
			
			// Extend the sleep restriction constraint with a check on the current stage.
			String oldExpr = "coProcess.image.sleep.sleepTime.sinceLastSRConsult.avg >= coProcess.image.sleep.sleepTime.minimal OR " +
					"coProcess.sleepRestriction.totalUsedDay.sinceLastSRConsult != 5 OR " +
					"coProcess.sleepDiary.totalEntry.sinceLastSRConsult < 3 OR " +
					"coActual.feel.sleepiness.currentValue > -1";
			String newExpr = "coProcess.image.sleep.sleepTime.sinceLastSRConsult.avg >= coProcess.image.sleep.sleepTime.minimal OR " +
					"coProcess.sleepRestriction.totalUsedDay.sinceLastSRConsult != 5 OR " +
					"coProcess.sleepDiary.totalEntry.sinceLastSRConsult < 3 OR " +
					"coActual.feel.sleepiness.currentValue > -1 OR " +
					"coProcess.sleepRestriction.stage != _TASK_EXECUTION";  
			// Only a constraint whose expression equals the old text character for character is
			// changed. The texts are placed inside single quotes, which holds as long as neither
			// of them contains a quote.
			db.execSQL("UPDATE bg_constraints SET expression = '" + newExpr + "' WHERE expression = '" + oldExpr + "'");
			
			// Add an introduction consult appointment for a handful of participants.
			String userExternalId = settings.getString("external_id", "");
			// A missing external_id reads as the empty string, which is not in the list, so this
			// branch is skipped.
			if (Arrays.asList("366364", "945987", "802881", "901168").contains(userExternalId)) {
				long now = TimeHelper.getNow().getMillis();
				// The offset is taken for the current instant, not for the appointment time
				// computed next.
				long nowOffset = TimeZone.getDefault().getOffset(now);
				// 20:00 on the fifteenth day after the start of coaching, the same day as the
				// day_number 15 written below.
				DateTime datetime = TimeHelper.getStartOfCoaching().plusDays(15).withTime(20, 0, 0, 0);
				String sqlQuery =
						"INSERT INTO cp_schedule(" +
								"timezone_offset," +
								"scheduled_time," +
								"day_number," +
								"title," +
								"activity_type," +
								"activity," +
								"technique," +
								"status" + 
						") VALUES (" +
								DataConversion.JavaTime2SQLite(nowOffset) + "," +
								DataConversion.JavaTime2SQLite(datetime.getMillis()) + "," +
								"15," +
								"'Introductie bedtijdbeperking'," +
								"'CONSULT'," +
								"'CV_SR_intro'," +
								"'_SLEEP_RESTRICTION'," +
								"'" + ScheduledActivityStatusType.PLANNED.name() + "'" +
						")";
				db.execSQL(sqlQuery);
			}
		}
		
		// Corrective action for a few participants.
		if (newVersion >= 23 && oldVersion < 23) {
			String userExternalId = settings.getString("external_id", "");
			if (Arrays.asList("366364", "945987", "802881", "901168").contains(userExternalId)) {
				// Only ACTIVE dialogues on day 11 or 12 become PERFORMED; dialogues in any other
				// status are left alone.
				db.execSQL(
						"UPDATE cp_dialogue SET status = '" + DialogueStatusType.PERFORMED.name() + "' " + 
								"WHERE day_number IN (11, 12) AND status = '" + DialogueStatusType.ACTIVE.name() + "'");
			}
		}
		
		if (newVersion >= 25 && oldVersion < 25) {
			// There is no existence check here, so this relies on the block running only once,
			// on the upgrade that passes 25.
			db.execSQL("ALTER TABLE cp_dialogue ADD COLUMN conversation_name TEXT DEFAULT ''");
			// Copies each dialogue's conversation name by id. A conversation_id with no row in
			// bg_conversations makes the subquery return NULL, which then replaces the column
			// default.
			db.execSQL(
					"UPDATE cp_dialogue" +
							" SET conversation_name = " +
							"(SELECT name" +
							" FROM bg_conversations" +
							" WHERE bg_conversations._id = cp_dialogue.conversation_id)");
			
			// The default puts current = 1 on every existing awakening, so all of them still count
			// in time_awake below.
			db.execSQL("ALTER TABLE awakenings ADD COLUMN current INTEGER DEFAULT 1");
			db.execSQL("DROP VIEW IF EXISTS time_awake");
			// Sums durations of current awakenings only. The LEFT JOIN keeps nights that have
			// none, and COALESCE turns their NULL sum into 0. Two awakenings of 20 and 25 minutes
			// give 45.
			String sqlQuery = 
					"CREATE VIEW IF NOT EXISTS time_awake AS " +
							"SELECT nights._id AS night_id, nights.from_date, nights.to_date, \t " +
							"CASE WHEN complete = 1 " +
							"    THEN COALESCE(SUM(current_awakenings.duration),0) " +
							"   ELSE CASE WHEN to_day_nr > " +
							"			     (   SELECT (strftime('%s','now','start of day') - strftime('%s',value,'unixepoch','start of day'))/(24*60*60) " +
							"                  FROM cp_process_parameters WHERE name='start_time_coaching' " +
							"             ) " +
							"              THEN -1 " +
							"              ELSE -2 " +
							"         END " +
							"  END AS total_awake_minutes " +
							"FROM nights LEFT JOIN (SELECT * FROM awakenings WHERE current = 1) AS current_awakenings ON (nights._id = current_awakenings.night_id) " +
							"GROUP BY nights._id";
			db.execSQL(sqlQuery);
			
			String userExternalId = settings.getString("external_id", "");
			if (Arrays.asList("366364", "945987", "802881", "901168", "026709").contains(userExternalId)) {
				// The same step as in the block for version 23, now also covering day 10 and one
				// more id.
				db.execSQL(
						"UPDATE cp_dialogue SET status = '" + DialogueStatusType.PERFORMED.name() + "' " + 
								"WHERE day_number IN (10, 11, 12) AND status = '" + DialogueStatusType.ACTIVE.name() + "'");
			}
			
			// Activate the dialogue that is ready to start, if all dialogues before it have been performed.
			Cursor cursor = db.query(
					"cp_dialogue_join_background", null, 
					null, null, null, null, 
					"record_timestamp" + " " + "ASC");
			// Stays true only while every dialogue seen so far, in record_timestamp order, is
			// PERFORMED or READY_TO_START; the first other status turns it off for the rest of the
			// scan.
			boolean isReadyForEarlyEleminationTask = true;
			int startableTaskDialogueId = -1;
			if (cursor != null) {
				// A freshly returned cursor sits before its first row, so moveToNext starts at row
				// one.
				if (cursor.getCount() > 0 && cursor.isBeforeFirst()) {
					// Statuses PERFORMED, PERFORMED, READY_TO_START keep the flag and take the
					// third _id. ACTIVE followed by READY_TO_START clears the flag first, so no id
					// is taken. When several READY_TO_START rows come before any other status, the
					// last one wins.
					while(cursor.moveToNext()) {
						// valueOf throws IllegalArgumentException for a stored status that is not
						// a constant name, and NullPointerException for a null status.
						DialogueStatusType status = DialogueStatusType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status")));
						if (isReadyForEarlyEleminationTask && status == DialogueStatusType.READY_TO_START) 
							startableTaskDialogueId = cursor.getInt(cursor.getColumnIndex("_id"));
						else if (isReadyForEarlyEleminationTask && status.equals(DialogueStatusType.PERFORMED))
							isReadyForEarlyEleminationTask = true;
						else isReadyForEarlyEleminationTask = false;
					}
				}
				cursor.close();	
				// The id starts at -1, so a value above 0 means a READY_TO_START row was chosen.
				if (startableTaskDialogueId > 0) {
					sqlQuery = 
							"UPDATE cp_dialogue" +
									" SET status = '" + DialogueStatusType.ACTIVE.name() + "' " + 
									" WHERE _id = " + startableTaskDialogueId;					
					db.execSQL(sqlQuery);
				}
			}
			
			// Sets record_timestamp on every updated row of cp_dialogue_action_data. Its own
			// UPDATE does not fire it again, because SQLite leaves recursive triggers off by
			// default. There is no IF NOT EXISTS, so this depends on the same run-once condition
			// as the ALTER statements above.
			sqlQuery = 
					"CREATE TRIGGER on_dialogue_data_updated " +
							"AFTER UPDATE ON cp_dialogue_action_data " +
							"FOR EACH ROW " +
							" BEGIN " +
							"   UPDATE cp_dialogue_action_data " +
							"SET record_timestamp = CURRENT_TIMESTAMP " +
							"WHERE _id = old._id; " +
							" END";
			db.execSQL(sqlQuery);
			
			// Runs after the trigger exists, so each renamed row also gets a new record_timestamp;
			// the value 6.5 is written together with the full name.
			db.execSQL("UPDATE cp_dialogue_action_data " +
					"SET parameter_value = 6.5, " +
					"parameter_name = 'coProcess.sleepRestriction.negotiation.timeInBed.proposal.coach' " +
					"WHERE parameter_name = 'coProcess.sleepRestriction.negotiation.timeInBed.proposal.coac'");
			
			// Reset the start time of the last sync.
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("time_last_sync_started", 0);
			editor.commit();
		}
		
		if (newVersion >= 28 && oldVersion < 28) {
			// The whole table is queried only to read its column names. getColumnIndex returns -1
			// when day_number is absent, so the ALTER runs only if the column does not exist yet.
			Cursor cursor = db.query(false, "cp_negotiation", null, null, null, null, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndex("day_number");
				if (index == -1)
					db.execSQL("ALTER TABLE cp_negotiation ADD COLUMN day_number INTEGER DEFAULT " + 0);
				cursor.close();
			}
			
			String userExternalId = settings.getString("external_id", "");
			if (userExternalId.equals("719215")) {
				// For this one id, dialogue 10 is set PERFORMED and dialogue 11 ACTIVE by fixed
				// _id.
				db.execSQL("UPDATE cp_dialogue SET status = '" + DialogueStatusType.PERFORMED.name() + "' WHERE _id = 10");
				db.execSQL("UPDATE cp_dialogue SET status = '" + DialogueStatusType.ACTIVE.name() + "' WHERE _id = 11");
			} else if (userExternalId.equals("519476")) {
				// For this id, action rows of conversation 11 with recipe_id above 104 are
				// deleted, and so are data rows whose action id is above 128.
				db.execSQL("DELETE FROM cp_dialogue_action_actual WHERE conversation_id = 11 AND recipe_id > 104");
				db.execSQL("DELETE FROM cp_dialogue_action_data WHERE dialogue_action_actual_id > 128");
			}
		}
		
		if (newVersion >= 29 && oldVersion < 29) {
			String userExternalId = settings.getString("external_id", "");
			if (Arrays.asList("885947", "128478").contains(userExternalId)) {
				// Only for the two listed ids, and it removes every TEXTFIELD_INPUT row they have.
				db.execSQL("DELETE FROM cp_dialogue_action_data WHERE parameter_name = 'TEXTFIELD_INPUT'");
			}
		}
		
		if (newVersion >= 32 && oldVersion < 32) {
			// Empty values of any parameter whose name ends in .task become NONE. In LIKE the dot
			// is an ordinary character and % matches any prefix.
			db.execSQL(
					"UPDATE cp_dialogue_action_data" + 
					" SET parameter_value = 'NONE'" +
							" WHERE " +
							"parameter_name LIKE '%.task' AND " +
							"parameter_value = ''");
		}
		
		if (newVersion >= 34 && oldVersion < 34) {
			Cursor cursor = db.query(false, "nights", null, null, null, null, null, null, null);
			if (cursor != null) {
				// The same column-existence check as for cp_negotiation, so the comments column is
				// added at most once.
				int index = cursor.getColumnIndex("comments");
				if (index == -1)
					db.execSQL("ALTER TABLE nights ADD COLUMN " + "comments TEXT DEFAULT ''");
				cursor.close();
			}
		}
		
		// # Add the expected weeks table and update the 'sleep efficiency per week' view table
		if (newVersion >= 35 && oldVersion < 35) {
			String sqlQuery = "CREATE TABLE IF NOT EXISTS expected_weeks( week_number INTEGER PRIMARY KEY)";
			db.execSQL(sqlQuery);
			// UNION drops the repeated 1, so this inserts seven rows, weeks 1 to 7. week_number is
			// the primary key, so a duplicate row would make the insert fail.
			sqlQuery = 
					"INSERT INTO expected_weeks " +
							"SELECT 1 AS week_number " +
							"UNION SELECT 1 AS week_number " +
							"UNION SELECT 2 AS week_number " +
							"UNION SELECT 3 AS week_number " +
							"UNION SELECT 4 AS week_number " +
							"UNION SELECT 5 AS week_number " +
							"UNION SELECT 6 AS week_number " +
							"UNION SELECT 7 AS week_number";
			db.execSQL(sqlQuery);
			db.execSQL("DROP VIEW IF EXISTS sleep_efficiency_per_week");
			// Nights map to weeks by 1 + (night_id - 1) / 7 with integer division: nights 1 to 7
			// give week 1, and night 8 gives week 2. Weeks with no efficiency of zero or more show
			// -1 through COALESCE. The ORDER BY applies to the combined result.
			sqlQuery = 
					"CREATE VIEW IF NOT EXISTS sleep_efficiency_per_week AS " +
							"SELECT 0 AS week_number, GROUP_CONCAT(COALESCE(sleep_efficiency_average, -1)) AS sleep_efficiency_per_week, sleep_comments_per_week " +
							"FROM expected_weeks LEFT JOIN ( " +
							"SELECT 1 + (night_id - 1) / 7 AS week_number, AVG(sleep_efficiency) AS sleep_efficiency_average, GROUP_CONCAT(comments,'#') AS sleep_comments_per_week " +
							"  FROM sleep_efficiency " +
							"  WHERE sleep_efficiency >= 0 " +
							" GROUP BY week_number) AS T USING (week_number) " +
							"GROUP BY (week_number) " +
							"UNION " +
							"SELECT 1 + (night_id - 1) / 7 AS week_number, GROUP_CONCAT(sleep_efficiency) AS sleep_efficiency_per_week, GROUP_CONCAT(comments,'#') AS sleep_comments_per_week " +
							"FROM sleep_efficiency GROUP BY week_number ORDER BY week_number ASC";
			db.execSQL(sqlQuery);
		}
		
		// # Replace the 'close conversation' option in favor of a follow-up one.
		if (newVersion >= 38 && oldVersion < 38) {
			// Option 259 is removed and option 258 gets a CLOSE_CONVERSATION action. The template,
			// option and action inserted after that belong to dialogue action 151.
			db.delete("bg_options", "_id = 259", null);
			
			ContentValues values = null;	
			
			values = new ContentValues();
			values.put("option_id", 258);
			values.put("type", ActionType.CLOSE_CONVERSATION.name());
			db.insert("bg_actions", null, values);
			
			int dialogueActionId = -1;
			
			dialogueActionId = 151;
			values = new ContentValues();
			values.put("dialogue_action_id", dialogueActionId);
			values.put("speechact_type", SpeechActType.SINGLE_CHOICE.name());
			values.put("precondition", "coProcess.image.sleep.sleepEfficiency.sinceLastSRConsult.avg < coProcess.image.sleep.sleepEfficiency.norm " +
					"OR coProcess.image.sleep.sleepTime.sinceLastSRConsult.avg < coProcess.image.sleep.sleepTime.norm");
			values.put("text", 
					"Je slaapeffici&#235;ntie kan nog verder verbeterd worden. " +
							"Het is belangrijk om in de toekomst vaste bedtijden aan te houden, " +
							"ook al heb je je ideale bedtijden nog niet gevonden. " +
							"Ga dus elke dag op dezelfde tijd naar bed en sta op dezelfde tijd op. " +
							"Ook in het weekend. " +
							"Veel succes!");
			// insert returns the new row id, or -1 on failure. That id links the option to the
			// template, and the option id links the action to the option.
			long templateId = db.insert("bg_templates", null, values);
			
			values = new ContentValues();
			values.put("template_id", templateId);
			values.put("label", "Einde");
			long optionId = db.insert("bg_options", null, values);
			
			values = new ContentValues();
			values.put("option_id", optionId);
			values.put("type", ActionType.CLOSE_CONVERSATION.name());
			db.insert("bg_actions", null, values);
		}
	}
	
}
