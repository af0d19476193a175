/*
 * Gives the sync framework a SleepcareSyncAdapter built on the application context, passing true
 * as its second argument.
 */
package nl.uu.science.sleepcare.storage;

import android.content.AbstractThreadedSyncAdapter;

import nl.uu.science.storage.AbstractSyncService;
import nl.uu.science.storage.SleepcareSyncAdapter;

public class SleepcareSyncService extends AbstractSyncService {

	/*
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractThreadedSyncAdapter createSyncAdapter() {
		return new SleepcareSyncAdapter(getApplicationContext(), true);
	}
}
