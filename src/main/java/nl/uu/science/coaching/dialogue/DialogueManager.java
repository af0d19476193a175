package nl.uu.science.coaching.dialogue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Engine;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.coaching.background.datamodel.DialogueAction;
import nl.uu.science.coaching.background.datamodel.Template;
import nl.uu.science.coaching.background.parser.CoachVariable;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.coaching.dialogue.datamodel.ActualTemplate;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.dialogue.datamodel.SpeechActType;
import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.negotiation.NegotiationAlgorithm;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.storage.DataConversion;

/**
 * 
 * Class that controls the generation of dialogue in coaching conversations.
 * 
 */
public class DialogueManager extends BackgroundHelper{
	// TAG for Android debug logging
	private static final String TAG = "dialogueManager";
	
	// Syntax to insert variables in templates
	private final String fieldEnd = "\\}";
	private final String fieldStart = "\\$\\{";
	/**
	 * Matches ${name} and captures name. The name needs at least one character and cannot contain
	 * "}", so "${}" is not matched and braces do not nest.
	 */
	private final String regex = fieldStart + "([^}]+)" + fieldEnd;
	
	// Variable pattern used for regular matching of variables in text
	private final Pattern pattern = Pattern.compile(regex);
	
	public DialogueManager(Context context) {
		super(context);
	}
	
	/**
	 * Main function to call to start a new coaching conversation.
	 * This method assumes that at least one recipe is connected to this conversation "root".
	 * Templates for the root recipe are selected and loaded.
	 * 
	 * @param nextDialogueId ID of 'root' for the new conversation.
	 * @param nextDialogueName Name of the conversation associated with the new conversation.
	 * @param entryId ID of the schedule entry associated with the new conversation.
	 * @return ID of the (timeline-)conversation that was created.
	 */
	public Integer prepareConversation(int nextDialogueId, String nextDialogueName, long entryId) {
		// Offset of the default zone at this instant in milliseconds, daylight saving included.
		// For example, UTC+2 gives 7200000 before conversion.
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		/*
		 * Check whether there are other active conversations. If there are, no need to make the state
		 * of this conversation active; only 1 conversation is active at any time.  
		 */
		boolean allConversationsPerformed = true;
		Context ctx = SleepcareCoach.getAppContext();
		ContentResolver resolver = ctx.getContentResolver();
		Cursor mCursor = resolver.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, null, null, null);
		if(mCursor != null) {
			if(mCursor.getCount() > 0 && mCursor.isBeforeFirst()) {
				while (mCursor.moveToNext()) {
					DialogueStatusType status = DialogueStatusType.valueOf( 
							mCursor.getString( mCursor.getColumnIndexOrThrow( "status" ) ) );
					// Once any row is not PERFORMED the flag stays false for the rest of the loop.
					// An empty timeline leaves it true, so the first conversation ever created
					// starts ACTIVE.
					if(allConversationsPerformed && status.equals(DialogueStatusType.PERFORMED)) {
						allConversationsPerformed = true;
					} else {
						allConversationsPerformed = false;
					}
				}
			}
			mCursor.close();
		}
		//Evaluate the status
		DialogueStatusType newConversationStatus;
		// This keeps at most one conversation ACTIVE: a new one waits as READY_TO_START while any
		// other is unfinished.
		if(allConversationsPerformed) {
			newConversationStatus = DialogueStatusType.ACTIVE;
		} else {
			newConversationStatus = DialogueStatusType.READY_TO_START;
		}
		
		// Inserting new conversation ID in timeline table
		int insertConversationOperationId = batch.size();
		// Added while the batch is still empty, so this insert sits at index 0. Later operations
		// back-reference that index to get the new conversation's generated ID before it exists.
		batch.add(ContentProviderOperation
				.newInsert( Coaching.Dialogue.CONTENT_URI )
				.withValue( "timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset) )
				.withValue( "conversation_id", nextDialogueId )
				.withValue( "conversation_name", nextDialogueName )
				.withValue( "schedule_entry_id", entryId )
				.withValue( "status", newConversationStatus.name() )
				.withValue( "day_number", TimeHelper.getDayNumberForNow() )
				.build()
		);
		
		
		// Read root recipe name from dialogue information
		String rootRecipeName = getRootRecipe(nextDialogueId);
		
		Log.v(TAG, "Loading root recipe "+rootRecipeName);
		
		// Must run after the conversation insert, since a back-reference can only point to an
		// operation earlier in the same batch.
		prepareRootRecipe(batch, rootRecipeName, insertConversationOperationId);
				
		ContentProviderResult[] result = runBatch(batch);
		// The conversation insert was the first operation added, so result[0] holds its URI and
		// the last path segment is the new row ID.
		Uri resultUri = result[0].uri;
		return Integer.valueOf(resultUri.getLastPathSegment());
	}
	
	/**
	 * Main function to call to continue a coaching conversation: during a conversation the next
	 * step may be determined by a recipe linked to the current step in the conversation.
	 * Templates for this recipe are selected and loaded.
	 * 
	 * It returns the ID of the chosen template.
	 * 
	 * @param timelineConversationId ID of the conversation for which this recipe is called.
	 * @param nextDialogueName Name of the recipe to load.
	 * @return ID of the template chosen to continue this conversation.
	 */
	public int continueConversationWith(int timelineConversationId, String nextDialogueName) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		int chosenTemplateId = prepareRecipe(batch, nextDialogueName, timelineConversationId);
		
		// The batch is applied only when at least one dialogue action got a template. Otherwise
		// nothing is written.
		if(chosenTemplateId > 0) {
			runBatch(batch);
		} else {
			Log.w(TAG, "No suitable template found for dialogue action");
		}

		return chosenTemplateId;
	}
	
	/**
	 * Function to call to end a coaching conversation currently taking place.
	 * 
	 * @param conversationId ID of the conversation that is currently active and that needs to be ended.
	 */
	public void closeConversation(Integer conversationId) {
		Log.e(TAG, "Closing conversation "+conversationId);
		
		Context context = SleepcareCoach.getAppContext();
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		ActualConversation conversation = getActualConversation(conversationId);
		if(conversation != null) {
			batch.add(ContentProviderOperation
					.newUpdate(Coaching.Dialogue.CONTENT_URI)
					.withSelection("_id = "+conversationId, null)
					.withValue("status", DialogueStatusType.PERFORMED.name())
					.withValue("day_number", TimeHelper.getDayNumberForNow())
					.build());
			
			// Update schedule entry associated with this conversation
			long entryId = conversation.getScheduleEntryId();
			// An ID of zero or less counts as no associated schedule entry.
			if(entryId > 0) {
				ScheduleManager sm = new ScheduleManager(context);
				// The schedule entry is marked complete right away, separately from the batch
				// applied below.
				sm.markScheduleEntryComplete(entryId);
			} else {
				Log.e(TAG, "Cannot find a schedule entry associated with '"+conversation.getBackgroundName()+"'");
			}
			
			//Check whether there is a conversation 'ready to start'
			Cursor mCursor = resolver.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, null, null, "_id ASC");
			if(mCursor != null) {
				if(mCursor.getCount() > 0 && mCursor.isBeforeFirst()) {
					while (mCursor.moveToNext()) {
						int nextConversationId = mCursor.getInt( mCursor.getColumnIndexOrThrow( "_id" ) );
						DialogueStatusType status = DialogueStatusType.valueOf( 
								mCursor.getString( mCursor.getColumnIndexOrThrow( "status" ) ) );
						// Only the first READY_TO_START row is activated. The break keeps a second
						// one from going ACTIVE alongside it.
						if(status.equals(DialogueStatusType.READY_TO_START)) {
							batch.add(ContentProviderOperation
									.newUpdate(Coaching.Dialogue.CONTENT_URI)
									.withSelection("_id = "+nextConversationId, null)
									.withValue("status", DialogueStatusType.ACTIVE.name())
									.withValue("day_number", TimeHelper.getDayNumberForNow())
									.build());
							break;
						}
					}
				}
				mCursor.close();
			}
			
			// Closing this conversation and activating the next one are applied together in one
			// batch.
			runBatch(batch);
		} else {
			Log.e(TAG, "Active conversation "+conversationId+" not found");
		}
	}

	/**
	 * Function to call to load a root recipe and store it in the conversation that is inserted by the batch.
	 * 
	 * @return ID of the last selected template, -1 if none was selected.
	 */
	private int prepareRootRecipe(ArrayList<ContentProviderOperation> batch, String dialogueName, int insertConversationOperationId) {
		int chosenTemplateId = -1;
		
		// Load recipes with the given name
		ContentResolver resolver = getContentResolver();
		Cursor mCursor = resolver.query(Coaching.Background.Recipes.CONTENT_URI, null, "name = ?", new String[]{dialogueName}, null);
		if (mCursor != null) {
			// Only the first recipe with this name is used.
			if(mCursor.getCount() > 0 && mCursor.moveToNext()) {
				// Found it!
				int recipeId = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));

				// Cycle through groups and select templates
				ArrayList<DialogueAction> selectedGroups = new ArrayList<DialogueAction>();
				Hashtable<DialogueAction, ArrayList<Template>> templateSet = new Hashtable<DialogueAction, ArrayList<Template>>();
				for(DialogueAction g : getDialogueActions(recipeId)) {
					// A dialogue action listed twice keeps one entry in templateSet but gets a
					// template selected and loaded again. Each pass adds its own action row.
					if(!selectedGroups.contains(g)) {
						// Add to list of groups in this recipe
						selectedGroups.add(g);
						// Add to list of suitable templates
						templateSet.put(g, new ArrayList<Template>());
					}
					
					ArrayList<Template> selectedTemplates = templateSet.get(g);

					// Select a template with a condition that evaluates to True
					Template selectedTemplate = selectTemplate(recipeId, g);
					selectedTemplates.add(selectedTemplate);
					
					// Fill the batch with operations for a suitable candidate
					if(selectedTemplate != null) {
						loadRootTemplate(batch, selectedTemplate, recipeId, insertConversationOperationId);
						// Holds the template ID of the most recent successful selection, so a
						// later group with no template does not reset it.
						chosenTemplateId = selectedTemplate.getId();
					} else {
						Log.e(TAG, "No suitable template found for dialogue action");
					}
				}
			}
			mCursor.close();
		}
		
		return chosenTemplateId;
	}

	/**
	 * Load one root template and fill the conversation with parameters relating to this recipe and template.
	 */
	private void loadRootTemplate(ArrayList<ContentProviderOperation> batch, Template template, int recipeId, int insertConversationOperationId) {
		Map<String, CoachVariable> theseVariables = OntologyInspector.getVariables();
		
		// Write all parameters needed to execute this template to the database
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		// The index is taken before adding the insert, so the data rows below can back-reference
		// this action row's generated ID.
		int insertTemplateOperationId = batch.size();
		batch.add(ContentProviderOperation
				.newInsert(Coaching.Dialogue.ActualDialogueAction.CONTENT_URI)
				.withValue("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset))
				.withValueBackReference("conversation_id", insertConversationOperationId)
				.withValue("recipe_id", recipeId)
				.withValue("template_id", template.getId())
				.withValue("speechact_type", template.getSpeechActType().name())
				.build());
		
		// Store the values of the variables used in the template
		String text = template.getContent().trim();
		Matcher m = pattern.matcher(text);
		// Each ${name} occurrence adds one data row, repeats included. For example, "${a} and
		// ${a}" adds two rows named "a".
		while(m.find()) {
			String variableName = m.group( 1 );
			String variableData = "";
			// A variable that the ontology does not have keeps the empty string; the shared map of
			// ontology variables is left as it is.
			if(theseVariables.containsKey(variableName)) {
				// The stored value is the text form of whatever the ontology returns for this
				// variable.
				Object result = OntologyInspector.readVariable(CoModel.getSingleton(), variableName);
				variableData = result.toString();
			}
			batch.add(ContentProviderOperation
					.newInsert(Coaching.Dialogue.Data.CONTENT_URI)
					.withValue("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset))
					.withValue("parameter_name", variableName)
					.withValue("parameter_value", variableData)
					.withValueBackReference("dialogue_action_actual_id", insertTemplateOperationId)
					.build());
		}
	}

	/**
	 * Function to call to load a recipe and store it in the timeline conversation.
	 * 
	 * @return ID of the last selected template, -1 if none was selected.
	 */
	private int prepareRecipe(ArrayList<ContentProviderOperation> batch, String dialogueName, int timelineConversationId) {
		int chosenTemplateId = -1;
		
		// Load recipes with the given name
		ContentResolver resolver = getContentResolver();
		Cursor mCursor = resolver.query(Coaching.Background.Recipes.CONTENT_URI, null, "name = ?", new String[]{dialogueName}, null);
		if (mCursor != null) {
			if(mCursor.getCount() > 0 && mCursor.moveToNext()) {
				// Found it!
				int recipeId = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));

				// Cycle through groups and select templates
				ArrayList<DialogueAction> selectedGroups = new ArrayList<DialogueAction>();
				Hashtable<DialogueAction, ArrayList<Template>> templateSet = new Hashtable<DialogueAction, ArrayList<Template>>();
				for(DialogueAction g : getDialogueActions(recipeId)) {
					if(!selectedGroups.contains(g)) {
						// Add to list of groups in this recipe
						selectedGroups.add(g);
						// Add to list of suitable templates
						templateSet.put(g, new ArrayList<Template>());
					}
					
					ArrayList<Template> selectedTemplates = templateSet.get(g);

					// Select a template with a condition that evaluates to True
					Template selectedTemplate = selectTemplate(recipeId, g);
					selectedTemplates.add(selectedTemplate);
					
					// Fill the batch with operations for a suitable candidate
					if(selectedTemplate != null) {
						loadTemplate(batch, selectedTemplate, recipeId, timelineConversationId);
						chosenTemplateId = selectedTemplate.getId();
					} else {
						Log.e(TAG, "No suitable template found for dialogue action");
					}
				}
			}
			mCursor.close();
		}
		
		return chosenTemplateId;
	}

	/**
	 * Load one template and fill the conversation with parameters relating to this recipe and template.
	 */
	private void loadTemplate(ArrayList<ContentProviderOperation> batch, Template template, int recipeId, int timelineConversationId) {
		Map<String, CoachVariable> theseVariables = OntologyInspector.getVariables();
		
		// Write all parameters needed to execute this template to the database
		long timezoneOffset = TimeZone.getDefault().getOffset(TimeHelper.getNow().getMillis());
		// The index is taken before adding the insert, so the data rows below can back-reference
		// this action row's generated ID.
		int insertTemplateOperationId = batch.size();
		batch.add(ContentProviderOperation
				.newInsert(Coaching.Dialogue.ActualDialogueAction.CONTENT_URI)
				.withValue("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset))
				.withValue("conversation_id", timelineConversationId)
				.withValue("recipe_id", recipeId)
				.withValue("template_id", template.getId())
				.withValue("speechact_type", template.getSpeechActType().name())
				.build());
		
		// Store the values of the variables used in the template
		String text = template.getContent().trim();
		Matcher m = pattern.matcher(text);
		while(m.find()) {
			String variableName = m.group( 1 );
			String variableData = "";
			// A variable that the ontology does not have keeps the empty string.
			if(theseVariables.containsKey(variableName)) {
				Object result = OntologyInspector.readVariable(CoModel.getSingleton(), variableName);
				variableData = result.toString();
			}
			batch.add(ContentProviderOperation
					.newInsert(Coaching.Dialogue.Data.CONTENT_URI)
					.withValue("timezone_offset", DataConversion.JavaTime2SQLite(timezoneOffset))
					.withValue("parameter_name", variableName)
					.withValue("parameter_value", variableData)
					.withValueBackReference("dialogue_action_actual_id", insertTemplateOperationId)
					.build());
		}
	}
	
	/**
	 * Function to return all data of a conversation with the given conversation id.
	 * 
	 * @return The conversation, null if it does not exist.
	 */
	private ActualConversation getActualConversation(Integer conversationId) {
		ActualConversation returnValue = null;
		ContentResolver resolver = getContentResolver();
		Cursor mCursor = resolver.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, "_id = " +conversationId, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				returnValue =  Factory.createActualConversation(mCursor);
			}
			mCursor.close();
		}
		return returnValue;
	}
	
	/**
	 * Function to return the IDs of the conversations that may not be started again.
	 * Conversations that are allowed as duplicates and were performed on another day are left out.
	 * 
	 * @return Set of conversation IDs.
	 */
	public Set<Integer> getActualNonrepeatableConversationIDs() {
		Set<Integer> returnValue = new HashSet<Integer>();
		Context ctx = SleepcareCoach.getAppContext();
		ContentResolver resolver = ctx.getContentResolver();
		Cursor resultSet = resolver.query(
				Coaching.Dialogue.JoinBackground.CONTENT_URI, 
				new String[]{"distinct conversation_id",
							"name",
							"day_number",
							"status"}, 
				null, null, "_id DESC");
		if(resultSet != null) {
			if(resultSet.getCount() > 0 && resultSet.isBeforeFirst()) {
				while (resultSet.moveToNext()) {
					int nextConversationId = resultSet.getInt( resultSet.getColumnIndexOrThrow( "conversation_id" ) );
					String nextConversationName = resultSet.getString( resultSet.getColumnIndexOrThrow( "name" ) );
					int conversationDay = resultSet.getInt( resultSet.getColumnIndexOrThrow( "day_number" ) );
					int today = TimeHelper.getDayNumberForNow();
					String status = resultSet.getString( resultSet.getColumnIndexOrThrow( "status" ) );
					// A row is skipped only if all three hold: its name is an allowed duplicate,
					// it was on another day, and it is PERFORMED. A same-day or unfinished run
					// still blocks the conversation.
					if(Constants.ALLOWED_DUPLICATE_CONVERSATIONS.contains(nextConversationName) &&
							conversationDay != today &&
							status.equals(DialogueStatusType.PERFORMED.name())) {
						continue;
					}
					returnValue.add(nextConversationId);
				}
			}
			resultSet.close();
		}
		return returnValue;
	}
	
	/**
	 * Function to return the coaching conversations in the timeline.
	 * 
	 * @return Set of all (timeline) conversations.
	 */
	public Set<ActualConversation> getActualConversations() {
		Set<ActualConversation> returnValue = new HashSet<ActualConversation>();
		ContentResolver resolver = getContentResolver();
		Cursor resultSet = resolver.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, null, null, null);
		if(resultSet != null) {
			if(resultSet.getCount() > 0 && resultSet.isBeforeFirst()) {
				while (resultSet.moveToNext()) {
					ActualConversation thisActualConversation = Factory.createActualConversation(resultSet);
					returnValue.add(thisActualConversation);
				}
			}
			resultSet.close();
		}
		return returnValue;
	}
	
	/**
	 * Function to return the specification of the currently active template for this conversation.
	 */
	public ActualTemplate getActualTemplate(int timelineConversationId) {
		ActualTemplate returnValue = new ActualTemplate();
		
		ContentResolver resolver = getContentResolver();
		String query = "conversation_id = " + timelineConversationId;
		List<String> options = new LinkedList<String>();
		
		// Order by latest insertion
		Cursor resultSet = resolver.query(Coaching.Dialogue.ActualDialogueAction.JoinBackground.CONTENT_URI, null, query, null, "_id DESC");
		if(resultSet != null) {
			if(resultSet.getCount() > 0 && resultSet.moveToNext()) {
				returnValue.setId(resultSet.getInt(resultSet.getColumnIndex("_id")));
				
				String speechActTypeString = resultSet.getString(resultSet.getColumnIndex("speechact_type")); 
				SpeechActType speechActType = SpeechActType.valueOf(speechActTypeString);
				returnValue.setSpeechActType(speechActType);
				
				int colId = resultSet.getColumnIndex("option_ids");
				// Both columns hold ";"-separated lists. For example, "3;5;8" gives three entries,
				// while an empty string gives one empty entry.
				List<String> optionIds = Arrays.asList(resultSet.getString(colId).split(";"));
				int colLbl = resultSet.getColumnIndex("option_labels");
				List<String> optionLabels;
				if(speechActType.equals(SpeechActType.BUTTONS)) {
					// For BUTTONS the labels come from the option IDs rather than the stored label
					// column. Their order follows the returned map's values.
					optionLabels = new ArrayList<String>(NegotiationAlgorithm.getButtonLabels(optionIds).values());
				} else {
					optionLabels = Arrays.asList(resultSet.getString(colLbl).split(";"));
				}
				
				// For MULTIPLE_CHOICE a fixed prompt entry is placed first, so label i ends up at
				// index i + 1 in the options.
				if(speechActType.equals(SpeechActType.MULTIPLE_CHOICE)) {
					options.add("Klik hier om te kiezen");
				}
				
				for(int i=0; i<optionLabels.size(); i++) {
					options.add(optionLabels.get(i));
				}
				returnValue.setOptions(options);
			}
			resultSet.close();
		}
		return returnValue;
	}
	
	/**
	 * Select a template from all templates that are linked to this dialogue action.
	 * The last template without a condition or with a condition that evaluates to true is chosen.
	 * 
	 * @return The selected template, null if no template qualifies.
	 */
	private Template selectTemplate(int activeRecipeId, DialogueAction dialogueAction) {
		Template selectedTemplate = null;
		for(Template t : getTemplates(dialogueAction.getId())) {
			String precondition = t.getCondition();
			// An empty condition always qualifies. There is no break, so the last qualifying
			// template wins. With three templates where the 1st and 3rd qualify, the 3rd is
			// returned.
			if(!precondition.equals("") && !Engine.evaluateExpression(precondition)) {
				continue;
			}
			selectedTemplate = t;			
		}
		return selectedTemplate;
	}
	
	/**
	 * Check whether there is an active conversation in the timeline.
	 * 
	 * @return The active conversation, null if this conversation does not exist.
	 */
	public ActualConversation getActiveConversation() {
		ActualConversation returnValue = null;
		ContentResolver resolver = getContentResolver();
		// If several rows are ACTIVE, the one with the highest _id is returned.
		Cursor mCursor = resolver.query(Coaching.Dialogue.JoinBackground.CONTENT_URI, null, "status = '"+ DialogueStatusType.ACTIVE.name() +"'", null, "_id DESC");
		if(mCursor != null) {
			if(mCursor.moveToFirst()) {
				returnValue = Factory.createActualConversation(mCursor);
			}
			mCursor.close();
		}
		return returnValue;
	}
	
	/**
	 * Method to apply a batch of insertions
	 * 
	 * @return Results of the batch, null if applying it failed.
	 */
	private ContentProviderResult[] runBatch(ArrayList<ContentProviderOperation> batch) {
		ContentProviderResult[] result = null;
		try {
			// The authority must match the provider that serves these URIs. On a remote or
			// operation failure the exception is only printed, and null is returned.
			result = getContentResolver().applyBatch("nl.uu.science.sleepcare.provider", batch);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Function to remove an active conversation from this timeline.
	 */
	public void cancelConversation(int actualConversationId) {
		ContentResolver resolver = getContentResolver();
		resolver.delete(Coaching.Dialogue.CONTENT_URI, "_id = " + actualConversationId, null);
	}
}
