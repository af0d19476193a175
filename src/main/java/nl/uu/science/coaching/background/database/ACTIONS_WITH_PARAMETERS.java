package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a view {@code actions_with_parameters} consisting of an outer join of
 * the {@code bg_actions} and the {@code bg_action_parameters} tables. 
 */
public class ACTIONS_WITH_PARAMETERS {

	// Tables
	public static final String TABLE_ACTIONS = "bg_actions";
	/**
	 * Each row points at its action through action_id; an action may have zero or more parameter
	 * rows.
	 */
	public static final String TABLE_ACTION_PARAMETERS = "bg_action_parameters";

	// Columns
	public static final String COLUMN_ID = "_id";
	// actions
	public static final String COLUMN_OPTION_ID = "option_id";
	public static final String COLUMN_TYPE = "type";

	// Foreign columns
	public static final String FCOLUMN_ACTION_ID = "action_id";

	// View
	public static final String VIEW_ACTIONS_WITH_PARAMETERS = "actions_with_parameters";

	// Database creation SQL statement for action table
	private static final String DATABASE_CREATE_ACTIONS = "CREATE TABLE " + TABLE_ACTIONS + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_OPTION_ID + " INTEGER," + COLUMN_TYPE + " TEXT" + ")";

	// Database creation SQL statement for parameter table
	private static final String DATABASE_CREATE_PARAMETERS = "CREATE TABLE " + TABLE_ACTION_PARAMETERS + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + FCOLUMN_ACTION_ID + " INTEGER," + " name TEXT," + " value TEXT"
			+ ")";

	// Creates the actions_with_parameters view
	private static final String DATABASE_CREATE_VIEW = "CREATE VIEW " + VIEW_ACTIONS_WITH_PARAMETERS + " AS " + "SELECT *, "
			+ "coalesce(group_concat(name,';'),'') AS parameter_names, "
			+ "coalesce(group_concat(value,';'),'') AS parameter_values "
			+ "FROM " + TABLE_ACTIONS
			+ " LEFT JOIN " + TABLE_ACTION_PARAMETERS + " ON " + TABLE_ACTIONS + "." + COLUMN_ID + " = " + FCOLUMN_ACTION_ID
			+ " GROUP BY " + TABLE_ACTIONS + "." + COLUMN_ID;

	/**
	 * Creates tables and views.
	 * 
	 * @param database the database to create the tables and view in
	 */
	public static void onCreate(SQLiteDatabase database) {
		// Both tables are created before the view, because the view selects from them.
		database.execSQL(DATABASE_CREATE_ACTIONS);
		database.execSQL(DATABASE_CREATE_PARAMETERS);
		// The view gives one row per action, and actions without parameters get empty strings
		// instead of null. For example, parameters (a,1) and (b,2) give parameter_names "a;b" and
		// parameter_values "1;2", so names and values must not contain ';'.
		database.execSQL(DATABASE_CREATE_VIEW);
	}

	/**
	 * Updates schema to a new version.
	 * 
	 * @param db the database to upgrade
	 * @param oldVersion the current schema version
	 * @param newVersion the target schema version
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // This method is still empty since there is no upgrade yet
	}
}
