package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a document table whose function at this moment is solely to
 * mark dialogue_actions in a recipe.
 *
 */
public class DIALOGUE_ACTIONS {
	
	// Tables
	public static final String TABLE_DIALOGUE_ACTIONS = "bg_dialogue_actions";

	// Columns
	public static final String COLUMN_ID = "_id";
	// recipe_id  FK 
	
	// table creation SQL statements
	private static final String DATABASE_CREATE_DIALOGUE_ACTION = "CREATE TABLE " + TABLE_DIALOGUE_ACTIONS + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "recipe_id INTEGER)";

	/**
	 * Rows hold only an id and the recipe_id they belong to, so a recipe's dialogue actions are
	 * found through recipe_id.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_DIALOGUE_ACTION);
	}

	/**
	 * Version changes are ignored for now.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This method is still empty since there is no upgrade yet
	}
}
