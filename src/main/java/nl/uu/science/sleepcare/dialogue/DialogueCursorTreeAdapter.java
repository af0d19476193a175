package nl.uu.science.sleepcare.dialogue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.IOManager;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.background.parser.CoachVariable;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.dialogue.datamodel.SpeechActType;
import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.negotiation.NegotiationAlgorithm;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Adapter that shows conversations as groups and their dialogue actions as
 * children. The children of each conversation are loaded through the
 * {@link android.app.LoaderManager} of the {@link DialogueActivity}.
 */
public class DialogueCursorTreeAdapter extends CursorTreeAdapter {

    private static final String TAG = "DialogueCursorTreeAdapter";

    private LayoutInflater mInflater;
    private DialogueActivity mContext;
    private SparseIntArray mIdToPositionMap;
    
    // Regex for retrieving CoachVariables
    private final String fieldStart = "\\$\\{";
    private final String fieldEnd = "\\}";
    /**
     * Matches placeholders like "${bedtime}". Group 1 captures "bedtime", and a name cannot
     * contain '}'.
     */
    private final String regex = fieldStart + "([^}]+)" + fieldEnd;
    private final Pattern pattern = Pattern.compile(regex); 

    /**
     * @param c
     *            The {@link Cursor} containing the group list.
     * @param context
     *            The {@link DialogueActivity} showing the dialogue.
     */
    public DialogueCursorTreeAdapter(Cursor c, Context context) {
        // autoRequery is on, so the group cursor is requeried when its content changes.
        super(c, context, true);
        // The context must be a DialogueActivity; it also serves as the loader callbacks in
        // getChildrenCursor.
        mContext = (DialogueActivity) context;
        mInflater = LayoutInflater.from(context);
        mIdToPositionMap = new SparseIntArray();
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return mInflater.inflate(R.layout.dialogue_conversation_header, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

        final String statusAsString = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        // valueOf throws on any status string that is not a DialogueStatusType name.
        final DialogueStatusType status = DialogueStatusType.valueOf(statusAsString);
 
        final TextView timestampView = (TextView) view.findViewById(R.id.timestamp);
        final TextView titleView = (TextView) view.findViewById(R.id.title);
        final RelativeLayout conversationHeader = (RelativeLayout) view.findViewById(R.id.conversation_header);

        final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        titleView.setText(title);
        
        if (status.equals(DialogueStatusType.ACTIVE)) {
            // The active conversation that is eligible for commands
            view.setEnabled(true);
            titleView.setEnabled(true);
            titleView.setTextColor(context.getResources().getColor(R.color.sleepcareDarkPurple));
            conversationHeader.setBackgroundColor(context.getResources().getColor(R.color.sleepcareDarkPurpleTransparent));
            timestampView.setTextColor(context.getResources().getColor(R.color.darkGray));

        } else if (status.equals(DialogueStatusType.READY_TO_START)) {
            // Future conversation: not yet responding to commands
            view.setEnabled(false);
            titleView.setEnabled(false);
            titleView.setTextColor(context.getResources().getColor(R.color.lightGrayText));
            conversationHeader.setBackgroundColor(context.getResources().getColor(R.color.transparant));
            timestampView.setTextColor(context.getResources().getColor(R.color.lightGrayText));
        } else {
            // Past conversation: not responding to commands
            view.setEnabled(false);            
            titleView.setEnabled(false);
            titleView.setTextColor(context.getResources().getColor(R.color.darkGray));
            conversationHeader.setBackgroundColor(context.getResources().getColor(R.color.transparant));
            timestampView.setTextColor(context.getResources().getColor(R.color.lightGrayText));
        }
        
        // Use SQLite timestamp
        int index = cursor.getColumnIndex("record_timestamp");
        String date = cursor.getString(index);
        int timezoneOffsetColumnIndex = cursor.getColumnIndex("timezone_offset");
        int timezoneOffset = cursor.getInt(timezoneOffsetColumnIndex);
        final DateTimeFormatter fmtSQLite = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // The stored timestamp is parsed as a plain wall-clock value and then shifted by
        // timezone_offset, read as seconds. For example, "2015-03-02 08:00:00" with an offset of
        // 3600 is shown as 09:00.
        final DateTime dt = fmtSQLite.parseDateTime(date).plusSeconds(timezoneOffset);
        // Day and month names follow Constants.LOCALE rather than the device locale.
        final DateTimeFormatter fmtView = DateTimeFormat.forPattern("EE d MMMM HH:mm").withLocale(Constants.LOCALE);
        timestampView.setText(fmtView.print(dt));
    }

    @Override
    public int getChildTypeCount() {
        return SpeechActType.values().length;
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        final Cursor cursor = getChild(groupPosition, childPosition);
        final int indexSpeechActType = cursor.getColumnIndex("speechact_type");
        final String speechAct = cursor.getString(indexSpeechActType);

        // The ordinal must stay within 0..getChildTypeCount()-1. It also decides which recycled
        // view is reused, so it has to match the layout newChildView picks for the same type.
        return SpeechActType.valueOf(speechAct).ordinal();
    }

    @Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Given the group, we return a cursor for all the children within that group
        final int indexId = groupCursor.getColumnIndex("_id");
        final int conversationId = groupCursor.getInt(indexId);
        Log.v(TAG, "(Re)loading conversation: " + conversationId);
        
        final int groupPosition = groupCursor.getPosition();
        // Records which group row this conversation occupies, so code holding only a conversation
        // id (the loader id) can find its group through getMapIdToPosition.
        mIdToPositionMap.put(conversationId, groupPosition);

        // Does a loader with the desired id exist?
        final Loader<Cursor> loader = mContext.getLoaderManager().getLoader(conversationId);
        // Initialize or reset loader
        if (loader == null || loader.isReset()) {
        	// The loader id is the conversation id. A missing or reset loader is created, and an
        	// existing one is restarted so its children are queried again.
        	mContext.getLoaderManager().initLoader(conversationId, null, mContext);
        } else {
        	mContext.getLoaderManager().restartLoader(conversationId, null, mContext);
        }
        
        // Return null, as the data will be requested in the separate thread in the LoaderManager
        return null;
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        final int indexSpeechActType = cursor.getColumnIndex("speechact_type");
        final String speechAct = cursor.getString(indexSpeechActType);
        final SpeechActType speechactType = SpeechActType.valueOf(speechAct);
        // The layout depends only on the speech-act type, which is why getChildType reports that
        // same type.
        return mInflater.inflate(speechactType.getLayoutId(), parent, false);
    }

    @Override
    protected void bindChildView(View dialogueActionView, Context context, Cursor cursor, boolean isLastChild) {

        /* 
         * First determine variable that are needed for all speech-act types.
         */
    	
        // Dialogue action reference variables
        final int dialogueActionId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        final int conversationId = cursor.getInt(cursor.getColumnIndexOrThrow("conversation_id"));

        // Whether widget should be enabled or not
        final String statusAsString = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        final DialogueStatusType status = DialogueStatusType.valueOf(statusAsString);
        boolean isCurrent;
        // Only the last child of the ACTIVE conversation accepts input. Earlier answers in the
        // same conversation stay disabled.
        if (isLastChild && status.equals(DialogueStatusType.ACTIVE)) {
        	isCurrent = true;
        } else {
        	isCurrent = false;	
        }

        // Text/content should always be defined
        final int textColumnIndex = cursor.getColumnIndex("text");
        final String template = cursor.getString(textColumnIndex);
        
        
        // Do we have a dialogue action (question) or an image (only content)?
        final int speechactColumnIndex = cursor.getColumnIndex("speechact_type");
        final String speechactTypeAsString = cursor.getString(speechactColumnIndex);
        final SpeechActType speechactType = SpeechActType.valueOf(speechactTypeAsString);
        // Images carry only a drawable name in text and take no input; every other type is a
        // question bound below.
        if (!speechactType.name().equals(SpeechActType.IMAGE.name())) {

	        /*
	         * Deal first with a dialogue action / question.
	         * 
	         */
			
	        // Show formatted content
            final TextView textView = (TextView) dialogueActionView.findViewById(R.id.dialogue_action_text);
            final int parameterNamesColumnIndex = cursor.getColumnIndex("parameter_names");
            // Names and values are split pairwise and must have equal counts, or values.get(i)
            // throws. String.split drops trailing empty strings, so "a;b" paired with "1;" yields
            // one value for two names. An empty column still gives one entry, the empty string.
            final List<String> parameterNames = Arrays.asList(cursor.getString(parameterNamesColumnIndex).split(";"));
            final int parameterValuesColumnIndex = cursor.getColumnIndex("parameter_values");
            final List<String> parameterValues = Arrays.asList(cursor.getString(parameterValuesColumnIndex).split(";"));
            final Map<String, String> parameterNamesValues = new LinkedHashMap<String, String>();
            for (int i = 0; i < parameterNames.size() ; i++) {
                parameterNamesValues.put(parameterNames.get(i), parameterValues.get(i));
            }
            textView.setText(resolveVariables(template, parameterNamesValues));
            
            // Needed for resolving selected options
            final int optionsColumnIndex = cursor.getColumnIndex("option_ids");
            final List<String> optionIds = Arrays.asList(cursor.getString(optionsColumnIndex).split(";"));
            final int optionLabelsColumnIndex = cursor.getColumnIndex("option_labels");
            final List<String> optionLabels = Arrays.asList(cursor.getString(optionLabelsColumnIndex).split(";"));
            final Map<String, String> optionIdsLabels = new LinkedHashMap<String, String>();
            if (speechactType.equals(SpeechActType.MULTIPLE_CHOICE)) {
            	// The LinkedHashMap keeps insertion order, so this placeholder is the first
            	// spinner entry. Its key -1 is below 1, so the insert loop in bindMultipleChoice
            	// never stores it as a parameter.
            	optionIdsLabels.put("-1", "Klik hier om te kiezen");
            }
            // BUTTONS labels are not taken from option_labels; bindButtons derives them from the
            // option ids alone, so the map stays empty for that type.
            if (!speechactType.equals(SpeechActType.BUTTONS)) {
	            for (int i = 0; i < optionIds.size() ; i++) {
	            	optionIdsLabels.put(optionIds.get(i), optionLabels.get(i));
	            }
            }

	        // Deal with each specific speech-act type
	        switch (speechactType) {
	            case SINGLE_CHOICE:
	            	// SINGLE_CHOICE and TIMEPICKER use only the first option. Its id must parse as
	            	// an integer when it is set as a tag.
	            	bindSingleChoice(dialogueActionView, conversationId, dialogueActionId, optionIds.get(0), optionLabels.get(0), isCurrent);
	                break;
	            case MULTIPLE_CHOICE:
	            	bindMultipleChoice(dialogueActionView, cursor, parameterNamesValues, optionIdsLabels, conversationId, dialogueActionId, isCurrent);       
	            	break;
	            case BUTTONS:
	            	bindButtons(dialogueActionView, cursor, parameterNamesValues, optionIdsLabels, optionIds, conversationId, dialogueActionId, isCurrent);       
	            	break;
	            case TIMEPICKER:
	            	bindTimePicker(dialogueActionView, conversationId, dialogueActionId, optionIds.get(0), isCurrent);
	                break;
	            case TEXTFIELD:
	            	bindTextfield(dialogueActionView, cursor, optionIdsLabels, parameterNamesValues, conversationId, dialogueActionId, isCurrent, true);
	                break;
	            default:
	                break;
	        }
      
        } else {
        	
        	/*
        	 * Deal second with an image (only content, not eligible for user interaction).
        	 * Show formatted content
        	 */
    		final ImageView imageView = (ImageView) dialogueActionView.findViewById(R.id.dialogue_action_image2);
    		// Parse [image] into [R.drawable.image]
    		final Resources resources = context.getResources();
    		// The trimmed text is the drawable's resource name. getIdentifier returns 0 when no
    		// drawable has that name.
    		final int resourceId = resources.getIdentifier(
    				    	    template.trim(), 
    				    	    "drawable", 
    				    	    context.getPackageName());
    		imageView.setImageResource(resourceId);
        	
        }
    }
    
    
	private void bindSingleChoice(View dialogueActionView, int conversationId,
			int dialogueActionId, String optionId, String optionLabel,
			boolean isEnabled) {

		// Bind single choice button
		final Button singleChoice = (Button) dialogueActionView.findViewById(R.id.dialogue_button_single_choice);
		// Given the single choice option in this view, we need to retrieve other information from this view
		singleChoice.setTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION, conversationId);
		singleChoice.setTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION, dialogueActionId);
		// Given the single choice option in this view, we need to retrieve information from elsewhere in the database
		singleChoice.setTag(R.id.TAG_DIALOGUE_CONTEXT_OPTION, Integer.valueOf(optionId));
		// Name shown on button
		singleChoice.setText(optionLabel);

		// Enabled when it is possible to select
		singleChoice.setEnabled(isEnabled);
		if (isEnabled) {
			singleChoice.setOnClickListener(IOManager.createSingleChoiceListener());
		} else {
			singleChoice.setOnClickListener(null);
		}
	}

	private void bindMultipleChoice(View dialogueActionView, Cursor cursor,
			Map<String, String> parameterNamesValues,
			Map<String, String> optionIdsLabels, int conversationId,
			int dialogueActionId, boolean isEnabled) {
		
		// Prepare bindings from view to backend
		final Spinner spinner = (Spinner) dialogueActionView.findViewById(R.id.multiple_choice_spinner);
		// Given the spinner in this view, we need to retrieve other information from this view
		spinner.setTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION, conversationId);
		spinner.setTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION, dialogueActionId);

		// Show answer when present, otherwise show spinner and store default answers
		final TextView answerText = (TextView) dialogueActionView.findViewById(R.id.dialogue_turn_answer_text);
		final int selectedOptionIndex = cursor.getColumnIndexOrThrow("selected_option");
		final int selectedOption = cursor.getInt(selectedOptionIndex);
		// An unanswered action has selected_option 0 or less; a NULL column reads as 0 on SQLite
		// cursors.
		if (selectedOption <= 0) {
			Log.v(TAG, "--> no previously selected option");
			final Map<String, CoachVariable> variables = OntologyInspector.getVariables();
			// Replacing the value of an existing key is not a structural change, so updating the
			// map while iterating its key set does not throw. This rewrites the caller's map in
			// place.
			for (String key : optionIdsLabels.keySet()) {
				String value = optionIdsLabels.get(key);
				value = resolveAndEvaluateVariables(value, variables);
				optionIdsLabels.put(key, value);
			}
			final DialogueSpinnerAdapter spinnerAdapter = new DialogueSpinnerAdapter(mContext, optionIdsLabels);
			spinner.setAdapter(spinnerAdapter);
	
			// Save parameters to database that are not yet there
			final ContentResolver cr = mContext.getContentResolver();
			// NOTE: we fix the timezone at this moment, it is only updated on the next iteration
			final long timezoneOffsetMs = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
			for (String key : optionIdsLabels.keySet()) {
				final Integer keyAsInt = Integer.valueOf(key);
				// Skips the -1 placeholder and any option already stored as a parameter. Every
				// rebind of the row runs this loop, so the containsKey check keeps it from
				// inserting the same rows again. Each key must parse as an integer.
				if (keyAsInt > 0 && !parameterNamesValues.containsKey(key)) {
					final ContentValues values = new ContentValues();
					values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffsetMs));
					values.put("parameter_name", key);
					values.put("parameter_value", optionIdsLabels.get(key));
					values.put("dialogue_action_actual_id", dialogueActionId);
					cr.insert(Coaching.Dialogue.Data.CONTENT_URI, values);
				}
			}
			
			spinner.setVisibility(View.VISIBLE);
			answerText.setVisibility(View.GONE);

		} else {
			// The chosen label is looked up among the stored parameters under the option id as a
			// name.
			final String optionLabel = parameterNamesValues.get(Integer.toString(selectedOption));
			Log.v(TAG, "--> previously selected option '" + optionLabel + "'");
			
			spinner.setVisibility(View.GONE);
			answerText.setVisibility(View.VISIBLE);
			answerText.setText("Gekozen: " + optionLabel);
		}

		// Enabled when it is possible to select
		spinner.setEnabled(isEnabled);
		if (isEnabled) {
			spinner.setOnItemSelectedListener(IOManager.createMultipleChoiceListener());
		} else {
			spinner.setOnItemSelectedListener(null);
		}
		
	}

	private void bindTimePicker(View dialogueActionView, int conversationId,
			int dialogueActionId, String optionId, boolean isEnabled) {
		
		// Prepare bindings from view to backend
		final Button dialogButton = (Button) dialogueActionView.findViewById(R.id.button_dialogue_action_timepicker_dialog);
		// Given the time picker in this view, we need to retrieve other information from this view
		dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION, conversationId);
		dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION, dialogueActionId);
		// Given the time picker in this view, we need to retrieve information from elsewhere in the database
		dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_OPTION, Integer.valueOf(optionId));

		// Enabled when it is possible to select
		dialogButton.setEnabled(isEnabled);
		if (isEnabled) {
			dialogButton.setOnClickListener(IOManager.createTimePickerListener());
		} else {
			dialogButton.setOnClickListener(null);
		}
		
	}

	private void bindTextfield(final View dialogueActionView, final Cursor cursor,
			final Map<String, String> optionIdsLabels,
			final Map<String, String> parameterNamesValues,
			final int conversationId, final int dialogueActionId,
			final boolean isEnabled, final boolean hasButton) {
		
		// Prepare bindings from view to backend
		final Button dialogButton = (Button) dialogueActionView.findViewById(R.id.button_dialogue_action_textfield_dialog);
		// Given the text field in this view, we need to retrieve other information from this view
		dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION, conversationId);
		dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION, dialogueActionId);
		for (final String key : optionIdsLabels.keySet()) {
			final String value = optionIdsLabels.get(key);
			// Positive and negative options are recognised by their label text only. Renaming
			// either label leaves its tag unset.
			if (value.equals("Opslaan")) {
				dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_POSITIVE_OPTION, Integer.valueOf(key));
			} else if (value.equals("Annuleren")) {
				dialogButton.setTag(R.id.TAG_DIALOGUE_CONTEXT_NEGATIVE_OPTION, Integer.valueOf(key));
			} else {
				Log.e(TAG, "This should never happen: textfield with unknown option");
			}
		}
		
		// Show answer when present, otherwise show button
		final TextView answerText = (TextView) dialogueActionView.findViewById(R.id.dialogue_turn_answer_text);

		// The presence of the TEXTFIELD_INPUT parameter marks the action as answered. A null,
		// default or NONE value is shown as NONE_DISPLAYED.
		if (parameterNamesValues.containsKey("TEXTFIELD_INPUT")) {
			
			String optionLabel = parameterNamesValues.get("TEXTFIELD_INPUT");
			if (optionLabel == null 
					|| optionLabel.equals(CoModelConstants.STRING_DEFAULT) 
					|| optionLabel.equals(CoModelConstants.NONE))
				optionLabel = CoModelConstants.NONE_DISPLAYED;
			
			Log.i(TAG, "--> previously selected option '" + optionLabel + "'");
			
			dialogButton.setVisibility(View.GONE);
			answerText.setVisibility(View.VISIBLE);
			
			answerText.setText("Gekozen: " + optionLabel);
			
		} else {
			Log.v(TAG, "--> no previously selected option");
			
			answerText.setVisibility(View.GONE);
			dialogButton.setVisibility(View.VISIBLE);

		}

		// Enabled when it is possible to select
		dialogButton.setEnabled(isEnabled);
		if (isEnabled) {
			dialogButton.setOnClickListener(IOManager.createTextFieldListener());
		} else {
			dialogButton.setOnClickListener(null);
		}

	}

	private void bindButtons(View dialogueActionView, Cursor cursor,
			Map<String, String> parameterNamesValues,
			Map<String, String> optionIdsLabels, List<String> optionIds,
			int conversationId, int dialogueActionId, boolean isEnabled) {
		
		// Prepare bindings from view to backend
		final Spinner spinner = (Spinner) dialogueActionView.findViewById(R.id.multiple_choice_spinner_button);
		// Given the spinner in this view, we need to retrieve other information from this view
		spinner.setTag(R.id.TAG_DIALOGUE_CONTEXT_CONVERSATION, conversationId);
		spinner.setTag(R.id.TAG_DIALOGUE_CONTEXT_DIALOGUE_ACTION, dialogueActionId);

		// Show answer when present, otherwise show spinner and store default answers
		final TextView answerText = (TextView) dialogueActionView.findViewById(R.id.dialogue_turn_answer_text_button);
		final int selectedOptionIndex = cursor.getColumnIndexOrThrow("selected_option");
		final int selectedOption = cursor.getInt(selectedOptionIndex);

		if (selectedOption <= 0) {
			Log.i(TAG, "--> no previously selected option");
			
			// Get buttonOptionIdsLabels with default labels
			final Map<String, String> buttonOptionIdsLabels = NegotiationAlgorithm.getButtonLabels(optionIds);
			final DialogueSpinnerAdapter spinnerAdapter = new DialogueSpinnerAdapter(mContext, buttonOptionIdsLabels);
			spinner.setAdapter(spinnerAdapter);
	
			// Save parameters to database that are not yet there
			final ContentResolver cr = mContext.getContentResolver();
			// NOTE: we fix the timezone at this moment, it is only updated on the next iteration
			final long timezoneOffsetMs = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
			for (final String key : buttonOptionIdsLabels.keySet()) {
				Log.v(TAG, "OPTION " + key);
				final Integer keyAsInt = Integer.valueOf(key);
				if (keyAsInt > 0 && !parameterNamesValues.containsKey(key)) {
					final ContentValues values = new ContentValues();
					values.put("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffsetMs));
					values.put("parameter_name", key);
					values.put("parameter_value", buttonOptionIdsLabels.get(key));
					values.put("dialogue_action_actual_id", dialogueActionId);
					cr.insert(Coaching.Dialogue.Data.CONTENT_URI, values);
				}
			}
		
			spinner.setVisibility(View.VISIBLE);
			answerText.setVisibility(View.GONE);

		} else {
			final String optionLabel = parameterNamesValues.get(Integer.toString(selectedOption));
			Log.i(TAG, "--> previously selected option '" + optionLabel + "'");
			
			spinner.setVisibility(View.GONE);
			answerText.setVisibility(View.VISIBLE);
			answerText.setText("Gekozen: " + optionLabel);
		}

		// Enabled when it is possible to select
		spinner.setEnabled(isEnabled);
		if (isEnabled) {
			spinner.setOnItemSelectedListener(IOManager.createButtonsListener());
		} else {
			spinner.setOnItemSelectedListener(null);
		}

	}
    
	/**
	 * Returns the live map, which is updated whenever a group's children are loaded.
	 */
	public SparseIntArray getMapIdToPosition() {
    	return mIdToPositionMap;
    }

    private String resolveAndEvaluateVariables(String template, Map<String, CoachVariable> variables) {
    	// The matcher walks the original template while replacements are made in result. A
    	// variable not known to the ontology, or reading null, leaves its ${...} text as is. For
    	// example, "${hours} uur" with hours = 7 becomes "7 uur".
    	final Matcher m = pattern.matcher(template);
    	String result = template;
    	
        while (m.find()) {
          String variableReference = m.group(1);
          if(variables.containsKey(variableReference)){
              final Object value = OntologyInspector.readVariable(CoModel.getSingleton(), variableReference);
              if (value != null) {
            	  // quoteReplacement keeps '$' and '\' in the value literal instead of treating
            	  // them as group references.
            	  result = result.replaceFirst(Pattern.quote(m.group()), Matcher.quoteReplacement(value.toString()));
                  Log.v(TAG, "--> Evaluated " + variableReference + " = " + value);
              }
          }
        }
    	result = result.trim();
		return result;
    }

    private String resolveVariables(String template, Map<String, String> parameterNamesValues) {
	final Matcher m = pattern.matcher(template);
	String result = template;
	
  while (m.find()) {
    final String variableReference = m.group(1);

    String value = parameterNamesValues.get(variableReference);
    Log.v(TAG, "--> Evaluated " + variableReference + " = " + value);
    if (value != null) {
  	  // format
    value = formatOutput(variableReference, value);

  	  // replace the first placeholder of this name
    result = result.replaceFirst(Pattern.quote(m.group()), Matcher.quoteReplacement(value));
    }
  }

	result = result.trim();
	// Tabs are removed everywhere, not just at the ends.
	result = result.replaceAll("\t", "");
	return result;
}

	private String formatOutput(String variableReference, String value) {
        final Object valueOnt = OntologyInspector.readVariable(CoModel.getSingleton(), variableReference);
        // Without an ontology value the raw parameter string is shown unchanged.
        if (variableReference == null || (valueOnt == null)) return value;
        if (valueOnt instanceof Float) {
  		  // display float as int, if not decimals are needed
  		  float floatValue = Float.parseFloat(value);
  		  // For example, "7.0" shows as "7", and "7.5" shows as "7,5" with a decimal comma. A
  		  // value that is not numeric makes Float.parseFloat throw.
  		  if (floatValue % 1 == 0) {
  			  value = String.valueOf((int) floatValue);
  		  } else {
  			  value = value.replace(".", ",");
  		  }
        } else if (valueOnt instanceof LocalTime) {
        	LocalTime time = LocalTime.parse(value);
       		// For example, "22:30:00.000" shows as "22:30".
       		value = time.toString("HH:mm");
        } else if (valueOnt instanceof DateTime) {
        	DateTime date = DateTime.parse(value);
       		// Unlike the group timestamp, this uses the default locale for the day and month
       		// names.
       		value = date.toString("EEEE dd MMMM");
        }
		return value;
	}

}
