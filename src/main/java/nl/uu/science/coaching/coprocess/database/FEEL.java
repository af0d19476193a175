/*
 * Creates the cp_feel table of named integer values tied to a day number; onUpgrade leaves the
 * schema untouched.
 */
package nl.uu.science.coaching.coprocess.database;

import android.database.sqlite.SQLiteDatabase;

public class FEEL {

	public static void onCreate(SQLiteDatabase db)
	{
        // Inserts that omit record_timestamp get SQLite's UTC CURRENT_TIMESTAMP; timezone_offset
        // has no default and stays null.
        String createTableFeel= "CREATE TABLE cp_feel(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                "timezone_offset INTEGER," +
                "day_number INTEGER," +
                "name TEXT," +
                "value INTEGER" +
                ")";

		db.execSQL(createTableFeel);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
