package nl.uu.science.storage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that hands the account authenticator to the system's account manager.
 */
public class AuthenticatorService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
