/*
 * Creates the SQLite schema for the schedule: the cp_schedule table, a trigger that updates
 * record_timestamp on each update, and three views over the table. The views read scheduled_time
 * as Unix seconds and turn it into local date and time strings. onUpgrade does nothing, so a
 * version change leaves the schema as it was created.
 */
package nl.uu.science.coaching.schedule.database;

import android.database.sqlite.SQLiteDatabase;

public class SCHEDULE {

	public static void onCreate(SQLiteDatabase db) {

		// record_timestamp defaults to the insert time, and the trigger below refreshes it on each
		// update.
		String createTableSchedule = "CREATE TABLE " + "cp_schedule" + "("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "record_timestamp" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
				+ "timezone_offset" + " INTEGER,"
				+ "scheduled_time" + " TIMESTAMP,"
				+ "day_number" + " INTEGER,"
				+ "title" + " TEXT,"
				+ "activity_type" + " TEXT,"
				+ "activity" + " TEXT,"
				+ "technique" + " TEXT,"
				+ "status" + " TEXT" + ")";

		db.execSQL(createTableSchedule);

		// Keeps record_timestamp current whenever a row is updated
		db.execSQL("CREATE TRIGGER on_schedule_updated AFTER UPDATE"
				+ " ON " + "cp_schedule" + " FOR EACH ROW "
				+ " BEGIN "
				+ "   UPDATE " + "cp_schedule"
				+ " SET " + "record_timestamp" + " = CURRENT_TIMESTAMP WHERE "
				+ "_id" + " = old." + "_id"
				+ "; "
				+ " END");

		// Gives one row per day_number, counting that day's entries; MIN(_id) supplies a unique
		// _id per group, and the bare date column comes from that same smallest-id row, as SQLite
		// does for a lone MIN.
		String createScheduleByDayView = "CREATE VIEW IF NOT EXISTS " + "cp_schedule_by_day" +
				" AS SELECT MIN(" + "_id" + ") AS _id, " +
				"date(datetime(" + "scheduled_time" + ",'unixepoch','localtime')) AS date, " +
				"day_number" + ", COUNT(*) AS number_of_appointments" +
				" FROM " + "cp_schedule" + " GROUP BY " + "day_number";

		db.execSQL(createScheduleByDayView);

		// Adds a local date and an HH:mm time column ahead of every table column (so _id appears
		// twice); the dashboard reads its "time" text from here.
		String createSchedulePerDayView = "CREATE VIEW IF NOT EXISTS " + "cp_schedule_per_day"
				+ " AS SELECT _id,"
				+ " date(datetime(" + "scheduled_time" + ",'unixepoch','localtime'))"
				+ " AS date,"
				+ " strftime('%H:%M',datetime(" + "scheduled_time" + ",'unixepoch','localtime'))"
				+ " AS time, *"
				+ " FROM " + "cp_schedule";

		db.execSQL(createSchedulePerDayView);

		// Inner join on activity = name, so schedule rows with no matching conversation are left
		// out of this view.
		String createScheduleJoinConversationView = "CREATE VIEW IF NOT EXISTS " + "cp_schedule_join_conversation" +
		" AS SELECT * FROM " + "cp_schedule" + " JOIN " + "bg_conversations" + " ON ( " + "activity" + " = " + "name" + ")";

		db.execSQL(createScheduleJoinConversationView);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

	}

}
