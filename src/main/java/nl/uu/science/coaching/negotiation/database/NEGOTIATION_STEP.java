/*
 * Creates the cp_negotiation SQLite table and an AFTER UPDATE trigger that resets a row's
 * record_timestamp to the current time; onUpgrade makes no schema changes.
 */
package nl.uu.science.coaching.negotiation.database;

import android.database.sqlite.SQLiteDatabase;

public class NEGOTIATION_STEP {


	public static void onCreate(SQLiteDatabase database) {
		// _id autoincrements and record_timestamp defaults to insertion time, so inserts may
		// supply just the remaining six columns.
		String parameters="(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"record_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
				"timezone_offset INTEGER," +
				"day_number INTEGER," +
				"actor TEXT," +
				"name TEXT," +
				"value TEXT," +
				"agreement INTEGER)";
		database.execSQL("CREATE TABLE cp_negotiation" + parameters);
		
		// keep record_timestamp current whenever a row is updated
		database.execSQL("CREATE TRIGGER on_negotiation_updated " +
				"AFTER UPDATE ON cp_negotiation" +
				" FOR EACH ROW " + 
				" BEGIN " +  
				"   UPDATE cp_negotiation" +
				" SET record_timestamp = CURRENT_TIMESTAMP" + 
				" WHERE _id = old._id; " + 
		" END");
		
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	
}
