package nl.uu.science.sleepcare.tool.diary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.EnumSet;

import nl.uu.science.sleepcare.storage.DatabaseTable;
import nl.uu.science.sleepcare.storage.Sleepcare;

/**
 * This is a helper for deleting the diary content from the content provider.
 */
public class DiaryHelper {

	private static final String TAG = "DiaryHelper";
	Context context;

	public DiaryHelper(Context context) {
		this.context = context;
	}

	/**
	 * Deletes all rows of the diary tables through the content provider, then resets the id
	 * counter of nights.
	 */
	public void clearDiary() {
		ContentResolver contentResolver = context.getContentResolver();
		// EnumSet.range includes both ends and every constant declared between them, so reordering
		// DatabaseTable changes which tables are emptied.
		EnumSet<DatabaseTable> diaryTables = EnumSet.range(
				DatabaseTable.NIGHTS, DatabaseTable.AWAKENINGS);
		for (DatabaseTable table : diaryTables) {
			// Very hacky way of obtaining the content provider URI from its
			// table name...
			Uri uri = Uri
					.parse("content://nl.uu.science.sleepcare.provider/"
							+ table.getTableName());
			contentResolver.delete(uri, null, null);
			Log.v(TAG, "Deleted " + uri.toString());
		}

		// Make sure the _id of nights starts over when we come to filling in
		// the diary again.
		SQLiteOpenHelper databaseHelper = new SQLiteOpenHelper(context,
				Sleepcare.DATABASE_NAME, null, Sleepcare.DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// sqlite_sequence holds the AUTOINCREMENT counters. Removing the row for nights makes new
		// night ids start at 1 again. This must follow the deletion of the rows.
		db.execSQL("delete from sqlite_sequence where name = 'nights'");

		databaseHelper.close();
	}

}
