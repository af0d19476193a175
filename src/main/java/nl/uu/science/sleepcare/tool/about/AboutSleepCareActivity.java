/*
 * Shows the about screen. Its Ready button returns RESULT_OK to the caller with a fixed string
 * extra under the key result, then closes the activity.
 */
package nl.uu.science.sleepcare.tool.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

public class AboutSleepCareActivity extends SleepcareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);
		setTitle(R.string.about_title);

		// Do stuff if the user clicks to the button 'Ready'
		Button readyButton = (Button) findViewById(R.id.about_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readyClicked();
			}
		});
	}

	protected void readyClicked() {
		// Return the result to the caller
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "put-your-result-here");
		// The result has to be set before finish so that it reaches the caller's onActivityResult.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
