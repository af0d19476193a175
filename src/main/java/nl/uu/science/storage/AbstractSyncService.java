package nl.uu.science.storage;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that hands the sync adapter to the system's sync manager. The adapter is created once
 * per process, by the subclass, and shared by every instance of the service.
 */
public abstract class AbstractSyncService extends Service {

	private static AbstractThreadedSyncAdapter syncAdapter = null;

	private static final Object syncAdapterLock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (syncAdapterLock) {
			if (syncAdapter == null) {
				syncAdapter = createSyncAdapter();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	/**
	 * @return the sync adapter this service runs.
	 */
	protected abstract AbstractThreadedSyncAdapter createSyncAdapter();
}
