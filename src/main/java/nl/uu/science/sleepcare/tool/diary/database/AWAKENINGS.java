/*
 * Creates the awakenings table and a trigger that updates record_timestamp after each row update.
 * Each row belongs to a night through night_id. The SLEEP views filter these rows by
 * awakening_type and the current flag, and they sum duration as minutes.
 */
package nl.uu.science.sleepcare.tool.diary.database;

import android.database.sqlite.SQLiteDatabase;

public final class AWAKENINGS {
	
	/**
	 * CREATE TABLE here has no IF NOT EXISTS, so this must run once, on a database that has no
	 * awakenings table yet; a second call throws.
	 */
	public static void onCreate(SQLiteDatabase db) {
		// @formatter:off
		String stmt = new StringBuilder()
			.append("CREATE TABLE awakenings(")
			.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")
			.append("timezone_offset INTEGER,")
			.append("night_id INTEGER,")
			.append("awakening_type TEXT,")
			.append("awakening_timestamp INTEGER,")
			.append("duration INTEGER,")
			.append("out_of_bed BOOLEAN,")
			.append("current BOOLEAN")
			.append(")")
			.toString();
		// @formatter:on

		db.execSQL(stmt);
		
		// Keeps record_timestamp up to date on every change of a row
		stmt = new StringBuilder()
			.append("CREATE TRIGGER on_awakenings_updated AFTER UPDATE ON awakenings FOR EACH ROW ")
			.append(" BEGIN")
			.append("    UPDATE awakenings SET record_timestamp = CURRENT_TIMESTAMP WHERE _id = old._id;")
			.append("  END")
			.toString();

		// The trigger is created after the table because CREATE TRIGGER needs the awakenings table
		// to exist.
		db.execSQL(stmt);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
