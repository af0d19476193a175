/*
 * Exposes the tables of a SQLite database through a content provider, with one URI per table and,
 * for tables included in sync, an extra "modified-since" URI. A static UriMatcher turns each URI
 * into an integer code, and every method maps that code back to a DatabaseTable by index. Reads
 * accept both URI forms, while inserts, updates and deletes accept only plain table URIs. After a
 * write, the provider notifies the table's URI and the URI of each related table, so cursors that
 * observe them can refresh. applyBatch runs its operations in one transaction by calling back into
 * this provider's own write methods.
 */
package nl.uu.science.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import nl.uu.science.sleepcare.storage.DatabaseTable;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.storage.SleepcareDatabaseHelper;

public class SleepcareContentProvider extends ContentProvider {
	
	private static final String TAG = "SleepcareContentProvider";

	public static final String AUTHORITY = "nl.uu.science.sleepcare.provider";
	public static final String ACCOUNT_TYPE = "sync-service.example";
	
	/**
	 * For N tables, plain codes fill 0..N-1 and modified-since codes fill N..2N-1, so the codes
	 * never collide; a URI with no match gives NO_MATCH (-1).
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// plain table URIs match the table ordinal, "modified-since" URIs match values.length + ordinal
		DatabaseTable[] values = DatabaseTable.values();
		for (DatabaseTable t:values) {
			String tableName = t.getTableName();
			uriMatcher.addURI(AUTHORITY, tableName, t.ordinal());
			if (t.isIncludedInSync()) {
				uriMatcher.addURI(AUTHORITY, tableName + "/modified-since/#", values.length + t.ordinal());
			}
		}
	}
	
	/**
	 * Created in onCreate and shared by all later calls, so onCreate must run before any of them;
	 * each method asks it for a database on every call.
	 */
	private SleepcareDatabaseHelper databaseHelper;
	
	@Override
	public boolean onCreate() {
		databaseHelper = new SleepcareDatabaseHelper(getContext(), Sleepcare.DATABASE_NAME, null, Sleepcare.DATABASE_VERSION);
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		String groupBy = null;
		int match = uriMatcher.match(uri);
		DatabaseTable[] values = DatabaseTable.values();
		// With five tables, the plain URI of the table at ordinal 2 matches 2 here, while its
		// modified-since URI matches 7, goes to the else branch and maps back to 7 - 5 = 2.
		if (match >= 0 && match < values.length) {
			qBuilder.setTables(values[match].getTableName());
		} else {
			// NO_MATCH (-1) also ends up here, because it is below values.length.
			if (match < values.length || match >= 2 * values.length) {
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			qBuilder.setTables(values[match - values.length].getTableName());
		}
		// The number in a modified-since path is not read here; only the caller's selection limits
		// the rows.
		Cursor c = qBuilder.query(readableDatabase, projection, selection, selectionArgs, groupBy, null, sortOrder);
		if (c != null) {
			// Registers the cursor on the queried URI, so the notifyChange calls made by the write
			// methods reach its observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
		DatabaseTable[] values = DatabaseTable.values();
		int match = uriMatcher.match(uri);
		// Only plain table URIs pass this check; a modified-since URI that query accepts is
		// rejected here.
		if (match < 0 || match >= values.length) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		int rowsAffected = writableDatabase.delete(values[match].getTableName(), selection, selectionArgs);
		// The notification is sent even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Send out a DELETE notification for all directly related tables
		for (DatabaseTable t : values[match].getRelatedTables()) {
			Uri effectedUri = Uri.parse("content://" + AUTHORITY + "/" + t.getTableName());
			getContext().getContentResolver().notifyChange(effectedUri, null);
		}
		return rowsAffected;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
		DatabaseTable[] values = DatabaseTable.values();
		int match = uriMatcher.match(uri);
		if (match < 0 || match >= values.length) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long rowId = writableDatabase.insert(values[match].getTableName(), null, contentValues);
		String basePath = values[match].getTableName();
		// A failed insert gives row id -1: then null is returned and no notification is sent.
		if (rowId == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Send out an INSERT notification for all directly related tables
		for (DatabaseTable t : values[match].getRelatedTables()) {
			Uri effectedUri = Uri.parse("content://" + AUTHORITY + "/" + t.getTableName());
			getContext().getContentResolver().notifyChange(effectedUri, null);
		}
		// The returned URI is the content URI of the table with the row id appended.
		return Uri.parse("content://" + AUTHORITY + "/" + basePath + "/" + rowId);
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
		DatabaseTable[] values = DatabaseTable.values();
		int match = uriMatcher.match(uri);
		if (match < 0 || match >= values.length) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		int rowsAffected = writableDatabase.update(values[match].getTableName(), contentValues, selection, selectionArgs);
		// As in delete, observers are notified whatever the number of rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		for (DatabaseTable t : values[match].getRelatedTables()) {
			Uri effectedUri = Uri.parse("content://" + AUTHORITY + "/" + t.getTableName());
			getContext().getContentResolver().notifyChange(effectedUri, null);
		}
		return rowsAffected;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		int counter = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Nested insert, update and delete calls get the same database from the helper, so they
		// all join this transaction. If any operation throws OperationApplicationException, the
		// transaction is never marked successful, endTransaction rolls it back and the exception
		// reaches the caller.
		db.beginTransaction();
		try {
			for (ContentProviderOperation operation:operations) {				
				// The array index is read before counter is incremented, so each result is stored
				// at its own position and later operations can use earlier results as
				// back-references.
				results[counter] = operation.apply(this, results, ++counter);
			}
			db.setTransactionSuccessful();
		} catch (OperationApplicationException ex) {
			Log.d(TAG, "batch failed: " + ex.getLocalizedMessage());
			throw ex;
		} finally {
			// Runs on every exit path, so any other exception thrown by an operation also rolls
			// the batch back.
			db.endTransaction();
		}
		
		return results;
	}
	
	@Override
	public String getType(Uri uri) {
		String type = null;
		int match = uriMatcher.match(uri);
		DatabaseTable[] values = DatabaseTable.values();
		// Both URI forms of a table report the same directory MIME type; with five tables, code 7
		// gives 7 % 5 = 2, the table at ordinal 2. Unmatched URIs return null.
		if (match >= 0 && match < 2 * values.length) {
			int tableNumber = match % values.length;
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + values[tableNumber].getTableName();
		}
		return type;
	}


}
