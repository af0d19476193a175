/*
 * Creates the cp_process_parameters table of named integer values and a trigger, so
 * record_timestamp tracks each row's last update, not its insert.
 */
package nl.uu.science.coaching.coprocess.database;

import android.database.sqlite.SQLiteDatabase;

public final class PROCESS_PARAMETERS {

	public static void onCreate(SQLiteDatabase db) {
        String createTableParameters = "CREATE TABLE cp_process_parameters(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                "timezone_offset INTEGER," +
                "name TEXT," +
                "value INTEGER)";

		db.execSQL(createTableParameters);

		// The inner UPDATE refires this trigger only if SQLite recursive triggers are enabled,
		// which they are not by default.
		String trigger = "CREATE TRIGGER on_parameters_updated " +
			"AFTER UPDATE ON cp_process_parameters " +
			"FOR EACH ROW " +
			" BEGIN " +
			"   UPDATE cp_process_parameters SET record_timestamp = CURRENT_TIMESTAMP WHERE _id = old._id; " +
			" END";

		db.execSQL(trigger);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
