/*
 * Runs a registration screen where the user enters an external id and then either continues or
 * cancels. Continue starts a RegistrationTask with the id while a progress dialog is shown. Cancel
 * finishes with RESULT_CANCELED, and initializationComplete finishes with RESULT_OK. Subclasses
 * must supply onTaskRun, which takes a JSONObject, and may use createSyncAccount to register an
 * account with the system AccountManager.
 */
package nl.uu.science.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import nl.uu.science.coaching.CoachingActivity;
import nl.uu.science.sleepcare.R;

import org.json.JSONObject;

public abstract class AbstractRegistrationActivity extends CoachingActivity {

	public final static String ACCOUNT = "dummyaccount";
	
	Account mAccount;

	protected EditText externalIdInput;

	private Button continueButton;

	private RegistrationTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_activity);
		
		this.externalIdInput = (EditText) findViewById(R.id.external_id_input);
		InputFilter[] FilterArray = new InputFilter[1];
		// The filter stops input at six characters, so onContinueClicked only ever sees ids of 1
		// to 6 characters.
		FilterArray[0] = new InputFilter.LengthFilter(6); // Limits external key to 6 characters
		externalIdInput.setFilters(FilterArray);
		
		Button cancelButton = (Button) findViewById(R.id.registration_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
		});
		
		this.continueButton = (Button) findViewById(R.id.registration_button_ready);
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onContinueClicked();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// check internet connection
		if (!isConnected()) {
			this.externalIdInput.setEnabled(false);
			this.continueButton.setEnabled(false);
			this.alertDialog = showAlertDialog(
					getResources().getString(R.string.error_condition),
			    getResources().getString(R.string.registration_internet_required));
		} else {
			this.externalIdInput.setEnabled(true);
			this.continueButton.setEnabled(true);
		}
	}
	
	private void onContinueClicked() {
		// An empty field gets an inline error and no task starts. Text made only of spaces counts
		// as non-empty and is sent.
		if (externalIdInput.getText().toString().length() > 0) {
			String externalId = externalIdInput.getText().toString();
			
			showProgressDialog(R.string.registration_dialog_description);
			
			// Each click makes a new task and overwrites the stored reference to the previous one.
			task = new RegistrationTask(this);
			task.execute(new String[]{externalId});
		
		} else {
			externalIdInput.setError(getResources().getString(R.string.registration_external_id_mandatory));
		}
	}
	
	protected Account createSyncAccount(Context context, String id, String accountType) {

		// Create the account type and default account
		Account newAccount = new Account(id, accountType);

		// Get an instance of the Android account manager
		AccountManager accountManager =
				(AccountManager) context.getSystemService(ACCOUNT_SERVICE);

		/*
		 * Add the account and account type, no password or user data.
		 * The account object is returned whether or not it already existed.
		 */
		accountManager.addAccountExplicitly(newAccount, null, null);
		// addAccountExplicitly returns a boolean that is not checked here, so the caller cannot
		// tell whether the account was newly added.
		return newAccount;
	}

	public abstract void onTaskRun(JSONObject json);
	
	protected void initializationComplete() {
		
		Intent returnIntent = new Intent();
		// The caller receives RESULT_OK with an empty "result" extra.
		returnIntent.putExtra("result", "");
		setResult(RESULT_OK, returnIntent);        
		finish();
	}
	
	private void onCancelClicked() {
		
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);        
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing the dialog here stops it from staying attached to an activity that is no
		// longer in the foreground.
		dismissDialog();
	}
}
