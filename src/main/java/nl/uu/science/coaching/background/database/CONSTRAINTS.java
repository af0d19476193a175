package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a table with constraints.
 */
public class CONSTRAINTS {

	// Tables
	public static final String TABLE_CONSTRAINTS = "bg_constraints";

	// Columns
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EXPRESSION = "expression";
  /**
   * Id of the conversation this expression belongs to. No foreign key is declared, so SQLite does
   * not check it.
   */
  public static final String COLUMN_CONVERSATION_ID = "conversation_id";
	
  // table creation SQL statements
	private static final String DATABASE_CREATE_CONSTRAINTS = "CREATE TABLE " + TABLE_CONSTRAINTS + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_EXPRESSION + " TEXT,"
			+ COLUMN_CONVERSATION_ID + " INTEGER)";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_CONSTRAINTS);
	}

	/**
	 * Empty, so a version bump leaves existing tables unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // This method is still empty since there is no upgrade yet
	}
}
