/*
 * Creates cp_dialogue_action_data, which holds name/value parameter pairs tied to a dialogue
 * action through dialogue_action_actual_id. It adds a trigger that stamps record_timestamp on
 * update. Several rows may share one action id; the action view joins them into ';'-separated
 * lists.
 */
package nl.uu.science.coaching.dialogue.database;

import android.database.sqlite.SQLiteDatabase;

public class DIALOGUE_ACTION_DATA {

	public static void onCreate(SQLiteDatabase db) {
		final String CREATE_TABLE_DIALOGUE_ACTION_DATA = "CREATE TABLE "
				+ "cp_dialogue_action_data" + "("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "record_timestamp" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
				+ "timezone_offset" + " INTEGER,"
				+ "dialogue_action_actual_id" + " INTEGER,"
				+ "parameter_name" + " TEXT," 
				+ "parameter_value" + " TEXT"
				+ ")";
		// dialogue_action_actual_id is a plain INTEGER with no constraint, so the link to an
		// action row is kept only by the code that inserts data rows.
		db.execSQL(CREATE_TABLE_DIALOGUE_ACTION_DATA);

		// Create entries table trigger
		String CREATE_ON_DIALOGUE_ACTION_DATA_UPDATE_TRIGGER = "CREATE TRIGGER on_dialogue_data_updated AFTER UPDATE ON "
				+ "cp_dialogue_action_data"
				+ " FOR EACH ROW "
				+ " BEGIN "
				+ "   UPDATE "
				+ "cp_dialogue_action_data"
				+ " SET "
				+ "record_timestamp"
				+ " = CURRENT_TIMESTAMP"
				+ " WHERE _id = old._id; " + " END";
		db.execSQL(CREATE_ON_DIALOGUE_ACTION_DATA_UPDATE_TRIGGER);

	}

	/**
	 * Empty, so an upgrade leaves this table and its trigger unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// IN CASE OF MIGRATION, ADD SCRIPTS HERE

	}

}
