package nl.uu.science.coaching;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.TimeZone;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.dialogue.DialogueSpinnerAdapter;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.storage.DataConversion;

/**
 * Class that responds to Android events, e.g. pressing buttons.
 * 
 */
public class IOManager {
	static final String TAG = "IOManager";

	/**
	 * Each listener is one shared static instance used by every view. All context comes from the
	 * clicked view's tags, so each view must carry them as Integer values.
	 */
	static final View.OnClickListener singleChoiceListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer conversationId = (Integer) v.getTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION);
			Integer dialogueActionId = (Integer) v.getTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION);
			Integer optionId = (Integer) v.getTag(R.id.TAG_DIALOGUE_CONTEXT_OPTION);
			handleSingleChoice(conversationId, dialogueActionId, optionId);
		}
	};

	/**
	 * Get a device-wide capable listener for single choice coach dialogue views.
	 * 
	 * @return Single choice listener
	 */
	public static View.OnClickListener createSingleChoiceListener() {
		return singleChoiceListener;
	}

	/**
	 * Handle a single choice coach dialogue view click (button or layout submit).
	 * 
	 * @param conversationId
	 * @param dialogueActionId
	 * @param optionId
	 */
	private static void handleSingleChoice(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		executeActions(conversationId, dialogueActionId, optionId);
	}

	static final AdapterView.OnItemSelectedListener multipleChoiceListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> selector, View view, int position, long id) {
			// Skip the first element of the spinner, as that is just the hint:
			if (position > 0) {
				DialogueSpinnerAdapter.SpinnerItem item = (DialogueSpinnerAdapter.SpinnerItem) selector.getItemAtPosition(position);
				Log.v(TAG, "--> coachee selected option " + item.getId() + " ['" + item.getLabel() + "']");

				// Unboxing to int requires both tags to be set; a missing tag throws
				// NullPointerException.
				int conversationId = (Integer) selector.getTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION);
				int dialogueActionId = (Integer) selector.getTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION);
				Log.v(TAG, "--> context is conversation " + conversationId + ", dialogue action " + dialogueActionId);

				Integer optionId = Integer.valueOf(item.getId());

				handleMultipleChoice(conversationId, dialogueActionId, optionId);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> selector) {
			// No action needed.
		}

	};

	/**
	 * Get a device-wide capable listener for multiple selection coach dialogue views.
	 * 
	 * @return Multiple choice listener
	 */
	public static AdapterView.OnItemSelectedListener createMultipleChoiceListener() {
		return multipleChoiceListener;
	}

	/**
	 * Handle a multiple choice coach dialogue view selection (spinner or layout submit).
	 * 
	 * @param conversationId
	 * @param dialogueActionId
	 * @param optionId
	 */
	private static void handleMultipleChoice(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("selected_option", optionId);
		// The chosen option is stored on the actual dialogue action row before its actions run.
		contentResolver.update(Coaching.Dialogue.ActualDialogueAction.CONTENT_URI, values, "_id = "
				+ Integer.toString(dialogueActionId), null);
		executeActions(conversationId, dialogueActionId, optionId);
	}

	static final View.OnClickListener timePickerListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer conversationId = (Integer) v.getTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION);
			Integer dialogueActionId = (Integer) v.getTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION);
			Integer optionId = (Integer) v.getTag(R.id.TAG_DIALOGUE_CONTEXT_OPTION);
			// Handled exactly like a single choice. No picked time is passed from here, only the
			// tagged option.
			handleSingleChoice(conversationId, dialogueActionId, optionId);
		}
	};

	/**
	 * Get a device-wide capable listener for time picker coach dialogue views.
	 * 
	 * @return Time picker listener
	 */
	public static View.OnClickListener createTimePickerListener() {
		return timePickerListener;
	}

	static final View.OnClickListener textFieldListener = new View.OnClickListener() {
		public void onClick(final View view) {
			final Context context = view.getContext();
			final Integer conversationId = (Integer) view.getTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION);
			final Integer dialogueActionId = (Integer) view.getTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION);
			final EditText textField = new EditText(context);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
					.setTitle("Kies activiteit")
					.setView(textField)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The option id is read from the tag when OK is pressed, not when the
							// dialog opens.
							Integer optionId = (Integer) view.getTag(R.id.TAG_DIALOGUE_CONTEXT_POSITIVE_OPTION);
							handleTextFieldInput(conversationId, dialogueActionId, optionId, textField.getText().toString());
						}
					})
					.setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Integer positiveOptionId = (Integer) view.getTag(R.id.TAG_DIALOGUE_CONTEXT_POSITIVE_OPTION);
							Integer negativeOptionId = (Integer) view.getTag(R.id.TAG_DIALOGUE_CONTEXT_NEGATIVE_OPTION);
							// Cancel runs the negative option when one is tagged, otherwise the
							// positive one. Either way the stored input is NONE.
							if (negativeOptionId != null) {
								handleTextFieldInput(conversationId, dialogueActionId, negativeOptionId, CoModelConstants.NONE);
							} else {
								handleTextFieldInput(conversationId, dialogueActionId, positiveOptionId, CoModelConstants.NONE);
							}
						}
					});
			alertDialogBuilder.show();
		}
	};

	/**
	 * Get a device-wide capable listener for text field coach dialogue views.
	 * 
	 * @return Text field listener
	 */
	public static View.OnClickListener createTextFieldListener() {
		return textFieldListener;
	}

	/**
	 * Handle a text field coach dialogue view submit.
	 * 
	 * @param conversationId
	 * @param dialogueActionId
	 * @param optionId
	 * @param value
	 */
	static void handleTextFieldInput(Integer conversationId, final Integer dialogueActionId, Integer optionId, String value) {
		// Null or default input is normalised to NONE before it is stored and before it replaces
		// "${}" in action values.
		if (value == null || value.equals(CoModelConstants.STRING_DEFAULT))
			value = CoModelConstants.NONE;
		// Write the user input to the database:
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		// The offset of the default time zone at the current instant, in milliseconds, converted
		// with JavaTime2SQLite before storing.
		long offset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		ContentValues values = new ContentValues();
		values.put("timezone_offset", DataConversion.JavaTime2SQLite(offset));
		values.put("parameter_name", "TEXTFIELD_INPUT");
		values.put("parameter_value", value);
		values.put("dialogue_action_actual_id", dialogueActionId);
		// The input row is inserted before the actions run, so actions that read dialogue data see
		// it.
		contentResolver.insert(Coaching.Dialogue.Data.CONTENT_URI, values);
		executeActions(conversationId, dialogueActionId, optionId, value);
	}

	/**
	 * Same behaviour as multipleChoiceListener: the selected option is recorded, then its actions
	 * are executed.
	 */
	static final AdapterView.OnItemSelectedListener buttonsListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> selector, View view, int position, long id) {
			// Skip the first element of the selector, as that is just the hint:
			if (position > 0) {
				DialogueSpinnerAdapter.SpinnerItem item = (DialogueSpinnerAdapter.SpinnerItem) selector.getItemAtPosition(position);
				Log.v(TAG, "--> coachee selected option " + item.getId() + " ['" + item.getLabel() + "']");

				int conversationId = (Integer) selector.getTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION);
				int dialogueActionId = (Integer) selector.getTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION);
				Log.v(TAG, "--> context is conversation " + conversationId + ", dialogue action " + dialogueActionId);

				Integer optionId = Integer.valueOf(item.getId());

				handleMultipleChoice(conversationId, dialogueActionId, optionId);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> selector) {
			// No action needed.
		}
	};

	/**
	 * Get a device-wide capable listener for submit buttons coach dialogue views.
	 * 
	 * @return Submit button listener
	 */
	public static AdapterView.OnItemSelectedListener createButtonsListener() {
		return buttonsListener;
	}

	/**
	 * Execute all actions attached to the given option.
	 * 
	 * @param conversationId
	 * @param dialogueActionId
	 * @param optionId
	 */
	private static void executeActions(Integer conversationId, Integer dialogueActionId, Integer optionId) {
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		// A null optionId produces "option_id = null", which matches no row in SQL, so no action
		// runs.
		Cursor cursor = contentResolver.query(Coaching.Background.ActionsWithParameters.CONTENT_URI, null,
				"option_id = " + optionId, null, null);
		if (cursor != null) {
			// A freshly returned cursor is before the first row. Actions execute in the order the
			// provider returns them.
			if (cursor.isBeforeFirst()) {
				while (cursor.moveToNext()) {
					Action action = Factory.createAction(cursor);
					action.execute(conversationId, dialogueActionId, optionId);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Execute all actions attached to the given option, substituting the placeholder value "${}" by the latest input.
	 * 
	 * @param conversationId
	 * @param dialogueActionId
	 * @param optionId
	 * @param latestInput
	 */
	private static void executeActions(Integer conversationId, Integer dialogueActionId, Integer optionId,
			String latestInput) {
		Context context = SleepcareCoach.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Coaching.Background.ActionsWithParameters.CONTENT_URI, null,
				"option_id = " + optionId, null, null);
		if (cursor != null) {
			if (cursor.isBeforeFirst()) {
				while (cursor.moveToNext()) {
					Action action = Factory.createAction(cursor);
					// Only a value that is exactly "${}" is replaced. A value such as "a${}" is
					// passed on unchanged.
					String value = action.getParameter("value");
					if (value != null && value.equals("${}")) {
						action.setParameter("value", latestInput);
					}
					action.execute(conversationId, dialogueActionId, optionId);
				}
			}
			cursor.close();
		}
	}

}
