package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a document table with options. Options are the building blocks of a
 * template and contain the text of an option label. Actions may be associated
 * with options.
 *
 */
public class OPTIONS {
	
	// Tables
	public static final String TABLE_OPTIONS = "bg_options";

	// Columns
	public static final String COLUMN_ID = "_id";
	// template_id (FK)
	public static final String COLUMN_LABEL = "label";
	
	// table creation SQL statements
	private static final String DATABASE_CREATE_OPTIONS = "CREATE TABLE " + TABLE_OPTIONS + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "template_id INTEGER,"
			+ COLUMN_LABEL + " TEXT)";

	/**
	 * Each option refers to its template through template_id, which has no constant and no
	 * declared foreign key; one template may own many options.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_OPTIONS);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // This method is still empty since there is no upgrade yet
	}
}
