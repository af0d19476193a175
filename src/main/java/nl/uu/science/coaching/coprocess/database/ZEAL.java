/*
 * Creates the cp_zeal table of named integer values with an automatic UTC creation stamp;
 * onUpgrade runs no statements.
 */
package nl.uu.science.coaching.coprocess.database;

import android.database.sqlite.SQLiteDatabase;

public class ZEAL
{
    public static void onCreate(SQLiteDatabase db) {
        String createTableZeal = "CREATE TABLE cp_zeal(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                "timezone_offset INTEGER," +
                "name TEXT," +
                "value INTEGER)";

        // Throws if cp_zeal already exists, since the statement lacks IF NOT EXISTS.
        db.execSQL(createTableZeal);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
