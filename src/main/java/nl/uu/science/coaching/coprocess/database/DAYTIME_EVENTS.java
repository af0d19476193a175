/*
 * Creates the cp_daytime_events table, one row per event with a day number, an event type stored
 * as text and free extra text.
 */
package nl.uu.science.coaching.coprocess.database;

import android.database.sqlite.SQLiteDatabase;

public class DAYTIME_EVENTS {

    public static void onCreate(SQLiteDatabase db) {
        String createTableDaytimeEvents = "CREATE TABLE cp_daytime_events(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                "timezone_offset INTEGER," +
                "day_number INTEGER," +
                "event_type TEXT," +
                "extra_info TEXT)";
        db.execSQL(createTableDaytimeEvents);
    }

    /**
     * Runs no statements, so any version change keeps the created layout.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
