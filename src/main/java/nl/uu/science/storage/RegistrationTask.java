package nl.uu.science.storage;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether an external id is registered. The id is posted as JSON
 * {"external_id": id} to REGISTRATION_URL off the UI thread; the server's JSON reply, or null when
 * the id is refused or the request fails, is handed to the activity's onTaskRun on the UI thread.
 */
public class RegistrationTask extends AsyncTask<String, Void, JSONObject> {

	private static final String TAG = "RegistrationTask";

	private AbstractRegistrationActivity activity;

	public RegistrationTask(AbstractRegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	protected JSONObject doInBackground(String... externalIds) {
		JSONObject result = null;
		HttpURLConnection urlConnection = null;
		try {
			JSONObject request = new JSONObject();
			request.put(StorageConstants.SETTING_EXTERNAL_ID, externalIds[0]);

			URL url = new URL(StorageConstants.REGISTRATION_URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			OutputStream os = urlConnection.getOutputStream();
			os.write(request.toString().getBytes("UTF-8"));
			os.close();

			int response = urlConnection.getResponseCode();
			Log.v(TAG, "response: " + response + " = " + urlConnection.getResponseMessage());
			// Any other code means the id is not known to the server.
			if (response == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
				reader.close();
				result = new JSONObject(body.toString());
			}
		} catch (IOException e) {
			Log.w(TAG, "Registration request failed", e);
		} catch (JSONException e) {
			Log.w(TAG, "Registration reply is not valid JSON", e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		activity.onTaskRun(result);
	}
}
