package nl.uu.science.coaching.background.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Manages a table with notifications.
 *
 */
public class NOTIFICATIONS {
	
	// Names of the tables
	public static final String TABLE_NOTIFICATIONS = "bg_notifications";

	// Column names
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_CONVERSATION_ID = "conversation_id";
	/**
	 * Both expiration and max_number are REAL columns, so integer values written to them read back
	 * as floating point.
	 */
	public static final String COLUMN_EXPIRATION = "expiration";
	public static final String COLUMN_MAX_NUMBER = "max_number";
	public static final String COLUMN_ACTION = "action";

	// Database creation SQL statements
	private static final String DATABASE_CREATE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_CONVERSATION_ID + " INTEGER, "
			+ COLUMN_EXPIRATION + " REAL,"
			+ COLUMN_MAX_NUMBER + " REAL,"
			+ COLUMN_MESSAGE + " TEXT,"
			+ COLUMN_ACTION + " TEXT)";

	/**
	 * The column order in the statement differs from the constant order, so read columns by name,
	 * not by position.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_NOTIFICATIONS);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // This method is still empty since there is no upgrade yet
	}
}
