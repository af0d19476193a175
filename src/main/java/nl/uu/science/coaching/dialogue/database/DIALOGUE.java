/*
 * Creates the cp_dialogue table for conversation rows with day number, schedule entry and status.
 * It adds a trigger that refreshes record_timestamp on each update, and a view that joins each row
 * to its background conversation. onUpgrade is empty, so an existing database keeps its schema
 * unchanged on a version bump.
 */
package nl.uu.science.coaching.dialogue.database;

import android.database.sqlite.SQLiteDatabase;

public class DIALOGUE {

	public static void onCreate(SQLiteDatabase db) {
		final String CREATE_TABLE_DIALOGUE = "CREATE TABLE "
				+ "cp_dialogue" + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
				+ "timezone_offset INTEGER,"
				+ "day_number INTEGER,"
				+ "conversation_id INTEGER,"
				+ "conversation_name TEXT DEFAULT '',"
				+ "schedule_entry_id INTEGER,"
				+ "status TEXT"
				+ ")";
		// The table must exist before the trigger below can be created on it.
		db.execSQL(CREATE_TABLE_DIALOGUE);
	
		// Create dialogue table trigger
		String CREATE_ON_DIALOGUE_UPDATE_TRIGGER = "CREATE TRIGGER on_dialogue_updated AFTER UPDATE ON "
				+ "cp_dialogue"
				+ " FOR EACH ROW "
				+ " BEGIN "
				+ "   UPDATE "
				+ "cp_dialogue"
				+ " SET "
				+ "record_timestamp"
				+ " = CURRENT_TIMESTAMP"
				+ " WHERE _id = old._id; " + " END";
		// The trigger updates the same row it fires on; SQLite does not fire it again for that
		// update because recursive triggers are off by default.
		db.execSQL(CREATE_ON_DIALOGUE_UPDATE_TRIGGER);
		
		// Join background conversations
		final String CREATE_TIMELINE_JOIN_BACKGROUND_VIEW = "CREATE VIEW IF NOT EXISTS "
				+ "cp_dialogue_join_background"
				+ " AS "
				+ "SELECT "
				+ "cp_dialogue" + ".*, " + "bg_conversations" + ".* "
				+ "FROM "
				+ "cp_dialogue"
				+ " LEFT JOIN "
				+ "bg_conversations"
				+ " ON ("
				+ "cp_dialogue" + "." + "conversation_id"
				+ " = " 
				+ "bg_conversations" + "." + "_id"
				+ ")";
		// The LEFT JOIN keeps dialogue rows whose conversation_id matches no bg_conversations row,
		// with the background columns null; both tables contribute an _id column to the view.
		db.execSQL(CREATE_TIMELINE_JOIN_BACKGROUND_VIEW);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// IN CASE OF MIGRATION, ADD SCRIPTS HERE
	}
}
