/*
 * Creates cp_dialogue_action_actual, which records dialogue actions within a conversation with
 * their speech act type, template and selected option. It adds an update trigger that stamps
 * record_timestamp. It also builds a view that flattens each action into one row with its
 * conversation status, template text, data parameters and template options. The view reads
 * cp_dialogue, bg_templates, bg_options and cp_dialogue_action_data, so rows there feed what the
 * view returns.
 */
package nl.uu.science.coaching.dialogue.database;

import android.database.sqlite.SQLiteDatabase;

public class DIALOGUE_ACTION {

	public static void onCreate(SQLiteDatabase db) {
		final String CREATE_TABLE_TIMELINE_ENTRY = "CREATE TABLE "
				+ "cp_dialogue_action_actual" + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
				+ "timezone_offset INTEGER,"
				+ "conversation_id INTEGER,"
				+ "recipe_id INTEGER,"
				+ "speechact_type TEXT,"
				+ "template_id INTEGER," 
				+ "selected_option INTEGER DEFAULT -1"
				+ ")";
		// selected_option defaults to -1 for rows inserted without a chosen option.
		db.execSQL(CREATE_TABLE_TIMELINE_ENTRY);

		// Create entries table trigger
		String CREATE_ON_TIMELINE_ENTRY_UPDATE_TRIGGER = "CREATE TRIGGER on_dialogue_action_updated AFTER UPDATE ON "
				+ "cp_dialogue_action_actual"
				+ " FOR EACH ROW "
				+ " BEGIN "
				+ "   UPDATE "
				+ "cp_dialogue_action_actual"
				+ " SET "
				+ "record_timestamp"
				+ " = CURRENT_TIMESTAMP"
				+ " WHERE _id = old._id; " + " END";
		// Same self-update pattern as the other tables: the row's record_timestamp is set to the
		// current time after any update to it.
		db.execSQL(CREATE_ON_TIMELINE_ENTRY_UPDATE_TRIGGER);

		// Join actual dialogue actions with background templates and status
		final String CREATE_ACTUAL_TIMELINE_ENTRY_JOIN_BACKGROUND_VIEW = "CREATE VIEW IF NOT EXISTS "
				+ "cp_dialogue_action_actual_join_background"
				+ " AS "
				+ "SELECT "
				+ "cp_dialogue_action_actual" + ".*, " 
				+ "cp_dialogue" + "." + "status" + ", "
				+ "bg_templates" + ".text, " 
				// Each list comes from its own subquery in _id order, so data rows and options do
				// not repeat each other and the options keep the order of the content.
				+ "COALESCE((SELECT GROUP_CONCAT(parameter_name,';') FROM (SELECT parameter_name FROM "
				+ "cp_dialogue_action_data WHERE dialogue_action_actual_id = cp_dialogue_action_actual._id ORDER BY _id)),'') AS parameter_names, "
				+ "COALESCE((SELECT GROUP_CONCAT(parameter_value,';') FROM (SELECT parameter_value FROM "
				+ "cp_dialogue_action_data WHERE dialogue_action_actual_id = cp_dialogue_action_actual._id ORDER BY _id)),'') AS parameter_values, "
				+ "COALESCE((SELECT GROUP_CONCAT(_id,';') FROM (SELECT _id FROM "
				+ "bg_options WHERE template_id = bg_templates._id ORDER BY _id)),'') AS option_ids, "
				+ "COALESCE((SELECT GROUP_CONCAT(label,';') FROM (SELECT label FROM "
				+ "bg_options WHERE template_id = bg_templates._id ORDER BY _id)),'') AS option_labels "
				+ "FROM "
				+ "cp_dialogue_action_actual"
				+ " LEFT JOIN "
				+ "cp_dialogue"
				+ " ON ("
				+ "cp_dialogue" + "." + "_id"
				+ " = " 
				+ "cp_dialogue_action_actual" + "." + "conversation_id"
				+ ")"
				+ " LEFT JOIN "
				+ "bg_templates"
				+ " ON ("
				+ "cp_dialogue_action_actual" + "." + "template_id"
				+ " = " 
				+ "bg_templates" + "." + "_id"
				+ ")"
				;
		// Each list is a ';'-joined string that COALESCE turns into '' when no rows match. For
		// example, an action with data rows (a,1) then (b,2) reads parameter_names "a;b" and
		// parameter_values "1;2", and an action without data reads '' for both. The LEFT JOINs
		// keep actions with no matching conversation or template; status and text are then null,
		// and the option lists are '', since template_id = NULL matches nothing.
		db.execSQL(CREATE_ACTUAL_TIMELINE_ENTRY_JOIN_BACKGROUND_VIEW);
	}

	/**
	 * Empty, so an upgrade leaves these tables, the trigger and the view as created.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// IN CASE OF MIGRATION, ADD SCRIPTS HERE

	}

}
