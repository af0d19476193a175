package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a document table with question templates.
 *
 */
public class TEMPLATES {
	
	// Names of the tables
	public static final String TABLE_TEMPLATES = "bg_templates";

	// Column names
	public static final String COLUMN_ID = "_id";
  // dialogue_action FK
	public static final String COLUMN_PRECONDITION = "precondition";
	public static final String COLUMN_SPEECHACT_TYPE = "speechact_type";
	public static final String COLUMN_TEXT = "text";

	// Database creation SQL statements
	private static final String DATABASE_CREATE_QUESTION_TEMPLATES = "CREATE TABLE " + TABLE_TEMPLATES + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ COLUMN_PRECONDITION + " TEXT," 
			+ COLUMN_SPEECHACT_TYPE + " TEXT," 
			+ "dialogue_action_id INTEGER," 
			+ COLUMN_TEXT + " TEXT)";

	/**
	 * Each template points at a dialogue action through dialogue_action_id, which has no constant
	 * here, so queries must spell it out.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_QUESTION_TEMPLATES);
	}

	/**
	 * Empty, so a schema version bump leaves this table untouched.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // This method is still empty since there is no upgrade yet
	}
}
