package nl.uu.science.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import nl.uu.science.sleepcare.storage.DatabaseTable;

/**
 * Each table is matched at its own path with code ordinal. Synced tables also get a
 * "modified-since/#" path with code length + ordinal.
 */
public abstract class AbstractContentProvider extends ContentProvider {
		
	private static final String TAG = "GenericContentProvider";

	private SQLiteOpenHelper databaseHelper;

	private UriMatcher uriMatcher;

	private String authority;
	private DatabaseTable[] databaseTables;
	
	public AbstractContentProvider(String authority, String accountType, String databaseName, int databaseVersion, DatabaseTable[] databaseTables){
		this.authority = authority;
		this.databaseTables = databaseTables;
	}

	@Override
	public boolean onCreate() {
		
		// The subclass supplies the helper, and every CRUD method below uses it.
		databaseHelper = createDatabaseHelper(); 

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// With 5 tables, the table of ordinal 2 matches code 2 and its modified-since path matches
		// code 7.
		for (DatabaseTable table : this.databaseTables) {
			String tableName = table.getTableName();
			
			// Match codes are enum ordinals but index databaseTables, so the array must list the
			// tables in ordinal order.
			uriMatcher.addURI(authority, tableName, table.ordinal());
			
			// only for the tables that needs to be synced
			if (table.isIncludedInSync()) {
				// special URI to facilitate retrieval of the records updated since the last sync 
				uriMatcher.addURI(authority, tableName + "/modified-since/#", 
						this.databaseTables.length + table.ordinal());
			}
		}

		return true;
	}
	
	protected abstract SQLiteOpenHelper createDatabaseHelper();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		String groupBy = null;

		// Resolve the table from the URI
		int uriType = uriMatcher.match(uri);
		
		if (uriType >= 0 && uriType < databaseTables.length) {
			queryBuilder.setTables(databaseTables[uriType].getTableName());		
		} else if (uriType >= databaseTables.length && uriType < databaseTables.length * 2) {
			// A modified-since code maps back to its table. The number in the URI is never read,
			// so any filtering must come from selection.
			queryBuilder.setTables(databaseTables[uriType - databaseTables.length].getTableName());
		}
		else {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// No grouping or having clause; the caller's projection, selection and sort order are
		// passed through unchanged.
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder);

		// The cursor is registered on the requested URI, so notifyChange on that URI makes
		// observers reload.
		if (cursor != null)
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}
	
	
	@Override
	public String getType(Uri uri) {
		
		// Unmatched URIs return null.
		String result = null;
		
		int uriType = uriMatcher.match(uri);
		DatabaseTable[] tables = DatabaseTable.values();
		
		if (uriType >= 0 && uriType < tables.length * 2) {
			// A modified-since code maps back to its table, as in query.
			int uriModulo = uriType % tables.length;
			result = "vnd.android.cursor.dir/" + tables[uriModulo].getTableName();  
		}
		
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase database = databaseHelper.getWritableDatabase();

		int uriType = uriMatcher.match(uri);

		String basePath;
		long id;
		
		// Only plain table URIs accept inserts; modified-since paths are rejected.
		if (uriType >= 0 && uriType < databaseTables.length) {
			// A failed insert returns -1, and then null is returned and no notification is sent.
			id = database.insert(databaseTables[uriType].getTableName(), null, values);
			basePath = databaseTables[uriType].getTableName();
		}
		else {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		if (id == -1)
			return null;
		
		// Notify the change on the focus URI
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Notify changes for any related content URIs
		for (DatabaseTable table : this.databaseTables[uriType].getRelatedTables()) {
			// Related tables are notified on their base table URI, which is where their cursors
			// are registered.
			Uri relatedUri = Uri.parse("content://" + authority + "/" + table.getTableName());
			getContext().getContentResolver().notifyChange(relatedUri, null);
		}
		
		// For row 42 the result is "content://<authority>/<tableName>/42".
		return Uri.parse("content://" + authority + "/" + basePath + "/" + id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int rowsDeleted = 0;
		int uriType = uriMatcher.match(uri);
		
		if (uriType >= 0 && uriType < this.databaseTables.length) {
			// A null selection deletes every row of the table.
			rowsDeleted = database.delete(this.databaseTables[uriType].getTableName(), selection, selectionArgs);
		} else {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Notify the change on the focus URI
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Notify changes for any related content URIs
		for (DatabaseTable table : this.databaseTables[uriType].getRelatedTables()) {
			Uri relatedUri = Uri.parse("content://" + authority + "/" + table.getTableName());
			getContext().getContentResolver().notifyChange(relatedUri, null);
		}
		
		return rowsDeleted;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int rowsUpdated = 0;
		int uriType = uriMatcher.match(uri);
		
		if (uriType >= 0 && uriType < this.databaseTables.length) {
			rowsUpdated = database.update(this.databaseTables[uriType].getTableName(), values, selection, selectionArgs);
		}
		else {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Notify the change on the focus URI
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Notify changes in the related content URIs
		for (DatabaseTable table : this.databaseTables[uriType].getRelatedTables()) {
			Uri relatedUri = Uri.parse("content://" + authority + "/" + table.getTableName());
			getContext().getContentResolver().notifyChange(relatedUri, null);
		}
		
		return rowsUpdated;
	}

	/**
	 * Applies the given set of {@link ContentProviderOperation}, executing inside
	 * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
	 * any single one fails.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		int i = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentProviderOperation operation : operations) {
				// The index is read before ++i, so results fill slots 0, 1, 2 in order. The
				// operations run through this provider's own methods inside the open transaction.
				results[i] = operation.apply(this, results, ++i);
			}
			// Only reached when every operation applied. Otherwise endTransaction rolls everything
			// back.
			db.setTransactionSuccessful();
		} catch (OperationApplicationException ex) {
			// The failure reaches the caller, after the rollback below.
			Log.d(TAG, "batch failed: " + ex.getLocalizedMessage());
			throw ex;
		} finally {
			db.endTransaction();
		}
		
		return results;
	}
}
