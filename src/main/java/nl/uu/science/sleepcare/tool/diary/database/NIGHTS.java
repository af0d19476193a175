/*
 * Creates the nights table, one row per diary night, and a trigger that updates record_timestamp
 * after each update. The column defaults feed the SLEEP views: a rest or rise timestamp left at 0
 * makes time_in_bed -1, an unrated sleep_quality of -1 appears as is in sleep_quality_per_week,
 * and to_day_nr is compared with the elapsed coaching days to pick -1 or -2.
 */
package nl.uu.science.sleepcare.tool.diary.database;

import android.database.sqlite.SQLiteDatabase;

public final class NIGHTS {
	
	public static void onCreate(SQLiteDatabase db) {
		// @formatter:off
		String stmt = new StringBuilder()
			.append("CREATE TABLE nights(")
			.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")
			.append("timezone_offset INTEGER,")
			.append("from_day_nr INTEGER,")
			.append("from_date TIMESTAMP,")
			.append("to_day_nr INTEGER,")
			.append("to_date TIMESTAMP,")
			.append("rest_timestamp INTEGER DEFAULT 0,")
			.append("rise_timestamp INTEGER DEFAULT 0,")
			.append("sleep_quality INTEGER DEFAULT -1,")
			.append("comments TEXT DEFAULT '',")
			.append("complete BOOLEAN")
			.append(")")
			.toString();
		// @formatter:on

		db.execSQL(stmt);
		
		// Keeps record_timestamp up to date on every change of a row
		stmt = new StringBuilder()
			.append("CREATE TRIGGER on_night_updated AFTER UPDATE ON nights FOR EACH ROW ")
			.append(" BEGIN")
			.append("    UPDATE nights SET record_timestamp = CURRENT_TIMESTAMP WHERE _id = old._id;")
			.append("  END")
			.toString();

		// The trigger is created after the table it watches, since CREATE TRIGGER needs nights to
		// exist.
		db.execSQL(stmt);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
