/*
 * Creates expected_weeks, the list of week numbers that sleep_efficiency_per_week left-joins, so
 * an expected week without any data still gets an entry of -1.
 */
package nl.uu.science.sleepcare.tool.diary.database;

import android.database.sqlite.SQLiteDatabase;

public class EXPECTED_WEEKS {
	
	/**
	 * UNION removes duplicate rows before the insert, so the week_number primary key receives
	 * seven distinct values, 1 through 7.
	 */
	public static void onCreate(SQLiteDatabase db) {

		// @formatter:off
		String stmt = 
			new StringBuilder()
			.append("CREATE TABLE IF NOT EXISTS expected_weeks(")
			.append(" week_number INTEGER PRIMARY KEY")
			.append(")")
			.toString();
		// @formatter:on

		db.execSQL(stmt);
		
		// Weeks 1 to 7 are expected
		// @formatter:off
		db.execSQL(
			"INSERT INTO expected_weeks " +
			"SELECT 1 AS week_number " +
			"UNION SELECT 1 AS week_number " +
			"UNION SELECT 2 AS week_number " +
			"UNION SELECT 3 AS week_number " +
			"UNION SELECT 4 AS week_number " +
			"UNION SELECT 5 AS week_number " +
			"UNION SELECT 6 AS week_number " +
			"UNION SELECT 7 AS week_number");
		// @formatter:on
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
