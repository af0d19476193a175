/*
 * Defines the schema for the table of conversations: the public constants give the table and
 * column names, so callers can build queries without retyping them, and onCreate runs the one
 * CREATE TABLE statement built from them.
 */
package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a table with conversations.
 */
public class CONVERSATIONS {

	// Tables
	public static final String TABLE_CONVERSATIONS = "bg_conversations";

	// Columns
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SCOPE = "scope";
  public static final String COLUMN_ROOT_RECIPE_ID = "root_recipe_id";
	
  // table creation SQL statements
	private static final String DATABASE_CREATE_CONVERSATIONS = "CREATE TABLE " + TABLE_CONVERSATIONS + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_NAME + " TEXT,"
			+ COLUMN_TITLE + " TEXT,"
			+ COLUMN_CATEGORY + " TEXT, "
			+ COLUMN_SCOPE + " TEXT, "
			+ COLUMN_ROOT_RECIPE_ID + " TEXT)";

	/**
	 * This is a plain CREATE TABLE with no IF NOT EXISTS, so calling it on a database that already
	 * has the table makes execSQL throw.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_CONVERSATIONS);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // This method is still empty since there is no upgrade yet

	}
}
