// Stand-in for the registration and sync server (StorageConstants: check_registration and
// uploadservlet), which cannot be reached here. Runs on this machine only, with a certificate made
// here (standin.p12, password "standin", for localhost).
package nl.uu.science.storage.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS on localhost, with the data files of its folder:
 * <ul>
 * <li>POST /sync/check_registration with {"external_id": id}: 404 unless the id is listed in
 * participants.txt (one a line); else 200 with external_id, "background" (background.json: the bg_*
 * tables as {table: [rows]}, the conversations that the app ships) and, once the participant has
 * uploaded, "process_data": the stored rows as {table: [rows]}.</li>
 * <li>POST /sync/uploadservlet with the sync adapter's JSON ({table: [rows]} plus external_id,
 * android_release, version_code and version_name): 403 for an id that is not listed; else the rows
 * are stored per participant, one per table and _id, the later upload winning, and the answer is
 * 200. Stored rows live as long as the server runs.</li>
 * </ul>
 * Start: see README.md ("Stand-ins").
 */
public class StandInServer {

	public static final String FOLDER = "stubs/nl/uu/science/storage/standin";

	private static final char[] PASSWORD = "standin".toCharArray();

	private final HttpsServer server;

	private final Set<String> participants = new HashSet<String>();

	private final String background;

	/** external_id -> table -> _id -> row */
	private final Map<String, Map<String, Map<String, JSONObject>>> uploads = new HashMap<String, Map<String, Map<String, JSONObject>>>();

	/**
	 * Starts the server on localhost at the given port (0 picks a free one) with the data files and
	 * keystore of the given folder.
	 */
	public static StandInServer start(int port, File folder) throws IOException, GeneralSecurityException {
		return new StandInServer(port, folder);
	}

	private StandInServer(int port, File folder) throws IOException, GeneralSecurityException {
		for (String line : Files.readAllLines(new File(folder, "participants.txt").toPath())) {
			if (line.trim().length() > 0) {
				participants.add(line.trim());
			}
		}
		background = new String(Files.readAllBytes(new File(folder, "background.json").toPath()), "UTF-8");

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(folder, "standin.p12"));
		try {
			keyStore.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/sync/check_registration", new PostHandler() {
			@Override
			int handle(JSONObject request, HttpExchange exchange) throws JSONException, IOException {
				return checkRegistration(request, exchange);
			}
		});
		server.createContext("/sync/uploadservlet", new PostHandler() {
			@Override
			int handle(JSONObject request, HttpExchange exchange) throws JSONException, IOException {
				return upload(request);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized int checkRegistration(JSONObject request, HttpExchange exchange) throws JSONException, IOException {
		String externalId = request.getString("external_id");
		if (!participants.contains(externalId)) {
			return 404;
		}
		JSONObject reply = new JSONObject();
		reply.put("external_id", externalId);
		reply.put("background", new JSONObject(background));
		Map<String, Map<String, JSONObject>> tables = uploads.get(externalId);
		if (tables != null) {
			JSONObject processData = new JSONObject();
			for (Map.Entry<String, Map<String, JSONObject>> table : tables.entrySet()) {
				JSONArray rows = new JSONArray();
				for (JSONObject row : table.getValue().values()) {
					rows.put(row);
				}
				processData.put(table.getKey(), rows);
			}
			reply.put("process_data", processData);
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		return 200;
	}

	private synchronized int upload(JSONObject request) throws JSONException {
		String externalId = request.getString("external_id");
		if (!participants.contains(externalId)) {
			return 403;
		}
		Map<String, Map<String, JSONObject>> tables = uploads.get(externalId);
		if (tables == null) {
			tables = new LinkedHashMap<String, Map<String, JSONObject>>();
			uploads.put(externalId, tables);
		}
		Iterator<String> keys = request.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Only the tables are arrays; external_id, android_release, version_code and
			// version_name are not stored.
			JSONArray rows = request.optJSONArray(key);
			if (rows == null) {
				continue;
			}
			Map<String, JSONObject> stored = tables.get(key);
			if (stored == null) {
				stored = new LinkedHashMap<String, JSONObject>();
				tables.put(key, stored);
			}
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				stored.put(row.getString("_id"), row);
			}
		}
		return 200;
	}

	/**
	 * Reads a POST's JSON body and answers with the code that handle returns: 405 for another
	 * method, 400 for a body that is not the JSON expected.
	 */
	private abstract static class PostHandler implements HttpHandler {

		abstract int handle(JSONObject request, HttpExchange exchange) throws JSONException, IOException;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				int code;
				if (!"POST".equals(exchange.getRequestMethod())) {
					code = 405;
				} else {
					try {
						code = handle(new JSONObject(read(exchange.getRequestBody())), exchange);
					} catch (JSONException e) {
						code = 400;
					}
				}
				if (exchange.getResponseCode() == -1) {
					exchange.sendResponseHeaders(code, -1);
				}
			} finally {
				exchange.close();
			}
		}

		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}

	/**
	 * Arguments: the port (default 8443) and the folder of the data files (default FOLDER).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File folder = new File(args.length > 1 ? args[1] : FOLDER);
		StandInServer server = start(port, folder);
		System.out.println("Stand-in registration and sync server at https://localhost:" + server.getPort()
				+ " (run the app with -Dsleepcare.server=https://localhost:" + server.getPort() + ")");
	}
}
