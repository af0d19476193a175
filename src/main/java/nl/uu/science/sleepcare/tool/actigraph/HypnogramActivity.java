/*
 * Shows the hypnogram layout with a Ready button that returns RESULT_OK and a fixed string extra
 * under the key result, then closes the screen. onStart adds nothing to the base class behaviour.
 */
package nl.uu.science.sleepcare.tool.actigraph;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

public class HypnogramActivity extends SleepcareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hypnogram_activity);

		// Do stuff when the user clicks to the button 'Ready'
		Button readyButton = (Button) findViewById(R.id.hypnogram_button_ready);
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
		// setResult comes before finish so that the caller receives RESULT_OK.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
