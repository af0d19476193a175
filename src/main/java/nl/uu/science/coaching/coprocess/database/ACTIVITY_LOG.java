/*
 * Creates the cp_activity_log table of named activity entries; onUpgrade runs no statements, so
 * the layout stays as created.
 */
package nl.uu.science.coaching.coprocess.database;

import android.database.sqlite.SQLiteDatabase;

public class ACTIVITY_LOG
{
    public static void onCreate(SQLiteDatabase db) {
        String createTableActivityLog = "CREATE TABLE cp_activity_log(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                "timezone_offset INTEGER," +
                "activity_name TEXT," +
                "entry_type INTEGER)";

        // Fails with an SQL error if the table already exists, as there is no IF NOT EXISTS.
        db.execSQL(createTableActivityLog);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
