package nl.uu.science.sleepcare.tool.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

/**
 * Lets the user switch the reminders per activity type on or off. The switches are stored in the
 * default preferences as soon as they change, so the ready button only has to close the activity.
 */
public class SettingsActivity extends SleepcareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_activity);
		setTitle(R.string.settings_title);

		// Display the fragment as the main content.
		getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();

		// Register event handler for ready button
		Button readyButton = (Button) findViewById(R.id.settings_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Static and public so the framework can recreate the fragment through its no-argument
	 * constructor.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);
		}
	}
}
