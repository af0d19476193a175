package nl.uu.science.sleepcare.storage;

import android.database.sqlite.SQLiteOpenHelper;

import nl.uu.science.storage.AbstractContentProvider;

public class SpecificContentProvider extends AbstractContentProvider {


	/**
	 * The authority for the sync adapter's content provider
	 */
	public static final String AUTHORITY = "nl.uu.science.sleepcare.provider";
	/**
	 * Control the account type for the sync adapter
	 */
	public static final String ACCOUNT_TYPE = "ikgalekkerslapen.nl";

	public SpecificContentProvider() {
		super(AUTHORITY, ACCOUNT_TYPE, Sleepcare.DATABASE_NAME, Sleepcare.DATABASE_VERSION, DatabaseTable.values());
		
	}

	@Override
	protected SQLiteOpenHelper createDatabaseHelper() {
		return new SleepcareDatabaseHelper(getContext(), Sleepcare.DATABASE_NAME, null, Sleepcare.DATABASE_VERSION);
	}
}
