package nl.uu.science.storage;

public class StorageConstants {

	/**
	 * The server's base address comes from the system property "sleepcare.server" when it is set
	 * (runs on this machine point it at the stand-in in stubs/), else it is the real server.
	 */
	private static final String SERVER = System.getProperty("sleepcare.server", "https://www.sync-service.example");

	public static final String REGISTRATION_URL = SERVER + "/sync/check_registration";
	public static final String SYNCHRONIZATION_URL = SERVER + "/sync/uploadservlet";
	public static final String DOWNLOAD_URL = SERVER + "/download.php";
	
	/**
	 * Holds the start time of the last sync whose upload got a 200 response.
	 */
	public static final String TIME_LAST_SYNC_STARTED = "time_last_sync_started";
	
	/**
	 * These keys serve both as preference keys and as field names in the uploaded JSON.
	 */
	public static final String SETTING_EXTERNAL_ID = "external_id";
	public static final String SETTING_VERSION_NAME = "version_name";
	public static final String SETTING_VERSION_CODE = "version_code";
	public static final String ANDROID_RELEASE = "android_release";
}
