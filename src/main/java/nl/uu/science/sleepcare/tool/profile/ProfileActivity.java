/*
 * Shows the user's profile settings from a preference XML resource inside this screen and, when
 * the ready button is pressed, returns RESULT_OK together with any continuation value it was
 * launched with.
 */
package nl.uu.science.sleepcare.tool.profile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

public class ProfileActivity extends SleepcareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);

		// Display the fragment as the main content.
		getFragmentManager().beginTransaction().replace(R.id.profile_settings, new ProfileFragment()).commit();

		// Register event handler for ready button
		Button readyButton = (Button) findViewById(R.id.profile_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readyClicked();
			}
		});

	}

	/**
	 * Copies the launching intent's continuation string into the result unchanged; if there are no
	 * extras, no such key, or a null value, the result intent carries no extras.
	 */
	protected void readyClicked() {
		Intent returnIntent = new Intent();

		// process any continuation parameters
		Intent launchingIntent = getIntent();
		if (launchingIntent != null) {
			Bundle extras = launchingIntent.getExtras();
			if (extras != null && launchingIntent.hasExtra("nl.uu.science.sleepcare.continuation")) {
				String continuation = extras.getString("nl.uu.science.sleepcare.continuation");
				if (continuation != null) {
					returnIntent.putExtra("nl.uu.science.sleepcare.continuation", continuation);
				}
			}
		}

		setResult(RESULT_OK, returnIntent);
		Toast.makeText(this, "Wijzigingen zijn opgeslagen", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Builds the settings list from R.xml.profile; the preference framework stores each value as
	 * it is changed, so readyClicked does not save anything itself.
	 */
	public static class ProfileFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.profile);
		}
	}
}
