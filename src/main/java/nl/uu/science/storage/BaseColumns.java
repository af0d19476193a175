package nl.uu.science.storage;

/**
 * A common base interface of column names to be included in all table definitions. Its _ID
 * in particular is included for compatibility with {@link android.content.ContentProvider} and cursor conventions.
 * <p> 
 * The cursor adapter expects a primary integer key named "_id" for its CursorAdapter backed list.
 */
public interface BaseColumns {

	public static final String _ID = "_id";
	
	/**
	 * Only the column names are fixed here. Units and meaning come from the tables that use them.
	 */
	public static final String RECORD_TIMESTAMP = "record_timestamp";
	
	public static final String TIMEZONE_OFFSET = "timezone_offset";
}
