/*
 * Shows the disclaimer screen with its title and, once the ready button is pressed, returns
 * RESULT_OK to the calling activity and closes.
 */
package nl.uu.science.sleepcare.tool.disclaimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

public class DisclaimerActivity extends SleepcareActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_activity);
		
		setTitle(R.string.disclaimer_title);
		
		// Register event handler for ready button
		Button readyButton = (Button) findViewById(R.id.disclaimer_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readyClicked();
			}
		});
	}
	
	/**
	 * To be called as soon as the ready button is pressed
	 */
	protected void readyClicked() {
		// The returned intent carries a fixed text under the "result" key, so a caller started for
		// a result always sees RESULT_OK here; setResult has to come before finish() for that
		// result to be delivered.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "put-your-result-here");
		setResult(RESULT_OK, returnIntent);        
		finish();
	}
	
}
