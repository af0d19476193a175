package nl.uu.science.storage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import nl.uu.science.storage.standin.StandInServer;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;

/**
 * The stand-in registration and sync server for tests: started once per test JVM on a free
 * localhost port, with the app pointed at it through the "sleepcare.server" property.
 */
public class StandIn {

	public static synchronized void start() throws Exception {
		String address = System.getProperty("sleepcare.server");
		if (address == null) {
			StandInServer server = StandInServer.start(0, new File(StandInServer.FOLDER));
			address = "https://localhost:" + server.getPort();
			System.setProperty("sleepcare.server", address);
		}
		// StorageConstants reads the property once; it must not point anywhere else.
		assertEquals(address + "/sync/check_registration", StorageConstants.REGISTRATION_URL);
	}

	/** The stand-in's registration reply for an accepted participant number. */
	public static JSONObject register(String externalId) throws Exception {
		start();
		HttpsURLConnection connection = (HttpsURLConnection) new URL(StorageConstants.REGISTRATION_URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write(new JSONObject().put("external_id", externalId).toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
		JSONObject reply = new JSONObject(body.next());
		in.close();
		return reply;
	}
}
