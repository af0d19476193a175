package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a document table with interaction recipes, each linked to a
 * conversation and flagged whether it is a root recipe.
 *
 */
public class RECIPES {
	
	// Tables
	public static final String TABLE_RECIPES = "bg_recipes";

	// Columns
	public static final String COLUMN_ID = "_id";
  // conversation_id (FK)  
	public static final String COLUMN_NAME = "name";
	/**
	 * SQLite has no boolean type, so this INTEGER column holds the root flag as a number.
	 */
	public static final String COLUMN_IS_ROOT = "is_root";
	
  // table creation SQL statements
	private static final String DATABASE_CREATE_RECIPES = "CREATE TABLE " + TABLE_RECIPES + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "conversation_id INTEGER,"
			+ COLUMN_NAME + " TEXT, "
			+ COLUMN_IS_ROOT + " INTEGER "
			+ ")";

	/**
	 * Recipes link to a conversation through the literal conversation_id column. The statement
	 * fails if the table already exists.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_RECIPES);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // This method is still empty since there is no upgrade yet
	}
}
