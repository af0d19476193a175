/*
 * Loads coaching content into a content provider and reads it back. importJSONContent replaces
 * whole tables from a JSON object. importContent walks an asset folder tree and parses each XML
 * file with a pull parser into a Conversation object tree. The overloaded prepareBatch methods
 * then flatten that tree into one list of inserts, where each child row points to its parent
 * through the batch index of the parent's insert. The query methods each open a cursor on one
 * table, copy rows into model objects, names or ids, and close it. The only state shared across
 * calls is the Context given at construction.
 */
package nl.uu.science.coaching.background;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.background.datamodel.Action;
import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.coaching.background.datamodel.CoacheeOption;
import nl.uu.science.coaching.background.datamodel.Conversation;
import nl.uu.science.coaching.background.datamodel.DialogueAction;
import nl.uu.science.coaching.background.datamodel.InteractionRecipe;
import nl.uu.science.coaching.background.datamodel.Notification;
import nl.uu.science.coaching.background.datamodel.Template;
import nl.uu.science.coaching.dialogue.datamodel.SpeechActType;
import nl.uu.science.sleepcare.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instances are stateless apart from the Context, so one helper can serve both imports and lookups
 * in any order.
 */
public class BackgroundHelper {

    private static final String TAG = "BackgroundHelper";

    /**
     * Supplies both the asset manager for imports and the content resolver for every batch and
     * query.
     */
    private Context context;

    public BackgroundHelper(Context context) {
        this.context = context;
    }

    /**
     * The JSON keys are table names and each value is an array of flat records. Each table's
     * delete goes into the batch ahead of its inserts, so the old rows are replaced rather than
     * merged. For example, {"t":[{"a":1},{"a":2}]} yields three operations: delete all of t,
     * insert a="1", insert a="2". Every field is stored as a string. A JSONException raised while
     * building stops the method before applyBatch, so nothing is written. Failures are printed,
     * not rethrown.
     */
    public void importJSONContent(JSONObject json) {
        int fieldCounter;
        int numberOfFields;
        JSONArray oneTable;
        JSONArray fieldNames;
        ContentValues record;
        JSONObject oneRecord;
        int recordCounter;
        int numberOfRecords;
        String contentUriString;
        String tableName;
        int tableCounter;
        int numberOfTables;
        JSONArray tableNames;

        Uri contentUri;

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        try {

            tableNames = json.names();
            numberOfTables = tableNames.length();
            for (tableCounter = 0; tableCounter < numberOfTables; tableCounter++) {
                tableName = tableNames.getString(tableCounter);
                // The table name from the JSON key becomes the last path segment of the provider
                // URI, so each key must match a table the provider serves.
                contentUriString = "content://nl.uu.science.sleepcare.provider/" + tableName;
                contentUri = Uri.parse(contentUriString);

                // Delete all existing tuples from the database
                batch.add(ContentProviderOperation.newDelete(contentUri).withSelection(null, null).build());

                oneTable = json.getJSONArray(tableName);
                numberOfRecords = oneTable.length();

                for (recordCounter = 0; recordCounter < numberOfRecords; recordCounter++) {

                    // Records need not share fields; each record's own names() decide which
                    // columns it sets.
                    oneRecord = oneTable.getJSONObject(recordCounter);
                    fieldNames = oneRecord.names();
                    record = new ContentValues();
                    numberOfFields = fieldNames.length();

                    for (fieldCounter = 0; fieldCounter < numberOfFields; fieldCounter++) {
                        String fieldName = fieldNames.getString(fieldCounter);
                        record.put(fieldName, oneRecord.getString(fieldName));
                    }

                    batch.add(ContentProviderOperation.newInsert(contentUri)
                                                      .withValues(record).build());

                }
            }

            ContentResolver contentResolver = context.getContentResolver();
            // All deletes and inserts for every table go to the provider in a single applyBatch
            // call, in the order they were added.
            contentResolver.applyBatch("nl.uu.science.sleepcare.provider", batch);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Recurses depth-first through the assets. An empty listing is taken to mean the path is a
     * file, and only names ending in ".xml" are parsed. Any other file is skipped silently. Each
     * level has its own try block, so an IOException from one file is printed within that call and
     * the parent loop goes on to the next sibling.
     */
    public void importContent(String pathName) {
        Log.v(TAG, "Importing content from '"+pathName+"'");
        InputStream is = null;
        try {
            String[] assetNames = context.getAssets().list(pathName);
            if (assetNames.length == 0) { // Not a directory, go straight to .xml file
                if (pathName.endsWith(".xml")) {
                    is = context.getAssets().open(pathName);
                    // lastIndexOf gives -1 when there is no slash, so adding 1 starts at 0 and
                    // keeps the whole name. For "talks/sleep/intro.xml" this gives "intro.xml",
                    // and the next line gives "intro".
                    String namePlusExtension = pathName.substring(pathName.lastIndexOf('/') + 1);
                    String name = namePlusExtension.substring(0, namePlusExtension.lastIndexOf('.'));
                    importConversation(is, name);
                }
            } else { // This is a directory, process contents
                for (String assetName : assetNames) {
                    // Asset listings hold bare names, so the parent path is put back in front
                    // before recursing.
                    importContent(pathName + "/" + assetName);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The stream is only opened on the file branch; for folders it stays null and nothing
            // is closed here.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The conversation's name comes from the file name and not from the XML. It is set before
     * prepareBatch because the conversation row's name column is filled from it.
     */
    private void importConversation(InputStream inputStream, String name) throws IOException {
        Log.v(TAG, "Importing from " + name);
        Conversation conversation = parseConversation(inputStream);
        if (conversation == null) {
            // parseConversation returns null when the document has no conversation element. This
            // turns that case into the IOException that importContent catches and prints for this
            // file.
            throw new IOException("No conversation in " + name);
        }
        conversation.setName(name);
        ArrayList<ContentProviderOperation> batch = prepareBatch(conversation);
        try {
            // One conversation is written as a single batch, so the back-references inside it
            // resolve against this batch's results.
            context.getContentResolver().applyBatch("nl.uu.science.sleepcare.provider", batch);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single-pass state machine keeps one variable per nesting level: conversation, recipe,
     * dialogue action, template, option and action. A start tag creates the object for its level,
     * and the matching end tag attaches it to the level above. An element is only recognised while
     * the variable for its enclosing level is set. Elements whose content is read with nextText
     * never reach the END_TAG branch, because nextText leaves the parser on their end tag and the
     * next() at the bottom of the loop steps past it.
     */
    private Conversation parseConversation(InputStream inputStream) throws IOException {
        XmlPullParserFactory factory;
        XmlPullParser parser;
        int eventType;
        String name;
        String value;
        String text;

        Conversation conversation = null;
        InteractionRecipe recipe = null;
        DialogueAction dialogueAction = null;
        Template template = null;
        CoacheeOption option = null;
        Action action = null;

        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            // The stream is decoded as UTF-8 whatever the XML declaration says.
            parser.setInput(inputStream, "UTF-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    /* Start processing tags */
                    if (name.equals("conversation")) {
                        conversation = new Conversation();
                        // getAttributeValue returns null for an absent attribute, so title,
                        // category and scope may be stored as null.
                        value = parser.getAttributeValue(null, "title");
                        conversation.setTitle(value);

                        value = parser.getAttributeValue(null, "category");
                        conversation.setCategory(value);

                        value = parser.getAttributeValue(null, "scope");
                        conversation.setScope(value);

                        break;
                    } else if (conversation != null) {
                        if (name.equals("constraint")) {
                            // Constraint text is trimmed here, and prepareBatch trims it again
                            // before deciding whether to store it.
                            text = parser.nextText();
                            text = text.trim();
                            conversation.setConstraint(text);
                            break;
                        } else if (name.equals("notification")) {
                            Notification notification = new Notification();
                            // Attributes can only be read while the parser is on the start tag, so
                            // both numbers and the action are read before nextText moves past it.
                            // A value such as "1.5" parses to 1.5f; a non-numeric value raises
                            // NumberFormatException, which is rethrown below as IOException.
                            float duration = Float.parseFloat(parser.getAttributeValue(null, "duration"));
                            notification.setDuration(duration);
                            float maxNotifications = Float.parseFloat(
                                    parser.getAttributeValue(null, "maxNotifications"));
                            notification.setMaxNotifications(maxNotifications);
                            String notificationAction = parser.getAttributeValue(null, "action");
                            // The action attribute is optional; when it is absent the notification
                            // keeps whatever its own default is.
                            if (notificationAction != null) {
                                notification.setAction(notificationAction);
                            }
                            text = parser.nextText();
                            text = text.trim();
                            notification.setText(text);
                            conversation.setNotification(notification);
                            break;
                        } else if (name.equals("interactionRecipe")) {
                            value = parser.getAttributeValue(null, "name");
                            // A new recipe replaces the previous one as the current recipe; the
                            // previous one was already attached to the conversation at its end
                            // tag.
                            recipe = new InteractionRecipe(value);
                            break;
                        } else if (recipe != null) {
                            if (name.equals("dialogueAction")) {
                                dialogueAction = new DialogueAction();
                                break;
                            } else if (name.equals("template")) {
                                value = parser.getAttributeValue(null, "utteranceType");
                                // The attribute is upper-cased with the app's fixed locale and
                                // looked up as an enum constant, so "xyz" must match a constant
                                // named XYZ. An unknown name raises IllegalArgumentException,
                                // which becomes IOException below.
                                SpeechActType utteranceType = SpeechActType.valueOf(value.toUpperCase(Constants.LOCALE));
                                template = new Template(utteranceType);
                                break;
                            } else if (name.equals("condition")) {
                                text = parser.nextText();
                                text = text.trim();
                                template.setCondition(text);
                                break;
                            } else if (name.equals("content")) {
                                text = parser.nextText();
                                // Unlike condition and constraint, template content is kept
                                // untrimmed.
                                template.setContent(text);
                                break;
                            } else if (name.equals("coacheeOption")) {
                                option = new CoacheeOption();
                                break;
                            } else if (option != null) {
                                if (name.equals("text")) {
                                    text = parser.nextText();
                                    option.setText(text);
                                    break;
                                } else if (name.equals("action")) {
                                    action = new Action();
                                    value = parser.getAttributeValue(null, "type");
                                    // Same lookup rule as utteranceType: the upper-cased type must
                                    // name an ActionType constant.
                                    ActionType type = ActionType.valueOf(value.toUpperCase(Constants.LOCALE));
                                    action.setType(type);
                                    break;
                                } else if (name.equals("parameter")) {
                                    String parameterName = parser.getAttributeValue(null, "name");
                                    String parameterValue = parser.getAttributeValue(null, "value");
                                    // Parameters are attached to the current action as they
                                    // appear, before the action itself is attached to its option
                                    // at its end tag.
                                    action.addParameter(parameterName, parameterValue);
                                    break;
                                }
                            }
                        }
                    }
                    // Start tags that match no branch, including those outside a conversation or
                    // recipe, are ignored.
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // End tags attach each finished child to its parent, so children are added in
                    // document order and only once their own subtree is complete.
                    if (name.equals("conversation")) {
                        // Nothing to do when the conversation closes
                    } else if (name.equals("interactionRecipe")) {
                        // A recipe whose name ends in "#root", such as "intro#root", is recorded
                        // by name as the root recipe. prepareBatch later compares names against
                        // this to set is_root.
                        if (recipe.getName().endsWith("#root")) {
                            conversation.setRootRecipe(recipe.getName());
                        }
                        conversation.addRecipe(recipe);
                    } else if (name.equals("dialogueAction")) {
                        recipe.addDialogueAction(dialogueAction);
                    } else if (name.equals("template")) {
                        dialogueAction.addTemplate(template);
                    } else if (name.equals("coacheeOption")) {
                        template.addOption(option);
                    } else if (name.equals("action")) {
                        option.addAction(action);
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Element text is read with nextText() at the start tag
                    break;
                }

                // After a nextText call the parser sits on that element's END_TAG, so this call
                // moves past it without dispatching it.
                eventType = parser.next();
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
            throw new IOException(e);

        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
            throw new IOException(e);

        } catch (XmlPullParserException e) {
            Log.e(TAG, e.getMessage());
            throw new IOException(e);

        }

        // Returns null only when no conversation start tag was seen.
        return conversation;
    }

    /**
     * Builds the whole conversation as inserts whose order matters. The conversation row goes
     * first, at index 0, then the notification, then each recipe with its subtree depth-first,
     * then the constraint. Each child uses withValueBackReference to the batch index of its
     * parent's insert, so that foreign key takes the id the provider assigns when the batch runs.
     * For a conversation with one recipe, one dialogue action and one template, the indices are 0,
     * 1, 2, 3 and 4.
     */
    private ArrayList<ContentProviderOperation> prepareBatch(Conversation conversation) {
        ArrayList<ContentProviderOperation> batch;
        int conversationOperationIndex;
        boolean isRootRecipe;

        batch = new ArrayList<ContentProviderOperation>();

        // Add the Conversation to the content provider
        conversationOperationIndex = batch.size();
        // root_recipe_id holds the root recipe's name string, which getRootRecipe later reads back
        // as a string.
        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.Conversations.CONTENT_URI)
                .withValue("name", conversation.getName())
                .withValue("title", conversation.getTitle())
                .withValue("scope", conversation.getScope())
                .withValue("category", conversation.getCategory())
                .withValue("root_recipe_id", conversation.getRootRecipe())
                .build();
        batch.add(contentProviderOperation);

        // Add the Notification to the content provider
        Notification notification = conversation.getNotification();
        contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.Notifications.CONTENT_URI)
                .withValue("message", notification.getText())
                .withValue("expiration", notification.getDuration())
                .withValue("max_number", notification.getMaxNotifications())
                .withValue("action", notification.getAction())
                // Reference the Conversation through its batch index
                .withValueBackReference("conversation_id", conversationOperationIndex)
                .build();
        batch.add(contentProviderOperation);

        // Add the InteractionRecipe objects to the content provider
        for (InteractionRecipe recipe : conversation.getRecipes()) {
            // The root recipe is matched by name against the value recorded from the "#root"
            // suffix during parsing.
            isRootRecipe = recipe.getName().equals(conversation.getRootRecipe());
            prepareBatch(recipe, batch, conversationOperationIndex, isRootRecipe);
        }

        // Add the actual Conversation Constraint to the content provider
        String constraint = conversation.getConstraint().trim();
        // A blank constraint adds no constraint row at all.
        if (!constraint.equals("")) {
            contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.Constraints.CONTENT_URI)
                    .withValue("expression", constraint)
                    // Reference the Conversation through its batch index
                    .withValueBackReference("conversation_id", conversationOperationIndex)
                    .build();
            batch.add(contentProviderOperation);
        }



        return batch;
    }

    /**
     * Returns the recipe's batch index so that dialogue actions can refer back to it. The index is
     * read from batch.size() before the add, which is exactly the slot the insert will fill.
     */
    private int prepareBatch(InteractionRecipe recipe, ArrayList<ContentProviderOperation> batch, int conversationOperationIndex, boolean isRootRecipe) {
        // Add the InteractionRecipe to the content provider
        int recipeOperationIndex = batch.size();
        ContentProviderOperation contentProviderOperation;
        contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.Recipes.CONTENT_URI)
                .withValue("name", recipe.getName())
                .withValue("is_root", isRootRecipe ? 1 : 0)
                // Reference the Conversation through its batch index
                .withValueBackReference("conversation_id", conversationOperationIndex)
                .build();
        batch.add(contentProviderOperation);

        for (DialogueAction dialogueAction : recipe.getDialogueActions()) {
            prepareBatch(dialogueAction, batch, recipeOperationIndex);

        }

        return recipeOperationIndex;
    }

    /**
     * A dialogue action row holds only its recipe reference. The nested loops add each template,
     * then its options, then each option's actions immediately after their parent, so every
     * back-reference points to an earlier index in the batch.
     */
    private void prepareBatch(DialogueAction dialogueAction, ArrayList<ContentProviderOperation> batch, int recipeOperationIndex) {
        int dialogueActionOperationIndex;
        ContentProviderOperation contentProviderOperation;

        // Add the DialogueAction to the content provider
        dialogueActionOperationIndex = batch.size();
        contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.DialogueActions.CONTENT_URI)
                // Reference the InteractionRecipe through its batch index
                .withValueBackReference("recipe_id", recipeOperationIndex)
                .build();
        batch.add(contentProviderOperation);

        for (Template template : dialogueAction.getTemplates()) {
            int templateOperationIndex = prepareBatch(template, batch, dialogueActionOperationIndex);

            for (CoacheeOption coacheeOption : template.getOptions()) {
                int coacheeOptionOperationIndex = prepareBatch(coacheeOption, batch, templateOperationIndex);

                for (Action action : coacheeOption.getActions()) {
                    prepareBatch(action, batch, coacheeOptionOperationIndex);
                }
            }
        }
    }

    /**
     * The speech act is stored as the enum constant's name(), which getTemplates turns back into
     * the enum with valueOf.
     */
    private int prepareBatch(Template template, ArrayList<ContentProviderOperation> batch, int dialogueActionOperationIndex) {
        // Add the Template to the content provider
        int templateOperationIndex = batch.size();
        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(
                Coaching.Background.Templates.CONTENT_URI)
                .withValue("precondition", template.getCondition())
                .withValue("speechact_type", template.getSpeechActType().name())
                .withValue("text", template.getContent())
                // Reference the DialogueAction through its batch index
                .withValueBackReference("dialogue_action_id", dialogueActionOperationIndex)
                .build();
        batch.add(contentProviderOperation);
        return templateOperationIndex;
    }

    private int prepareBatch(CoacheeOption coacheeOption, ArrayList<ContentProviderOperation> batch, int templateOperationIndex) {
        // Add options to the content provider
        int coacheeOptionOperationIndex = batch.size();
        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.Options.CONTENT_URI)
                .withValue("label", coacheeOption.getText())
                // Reference the Template through its batch index
                .withValueBackReference("template_id", templateOperationIndex)
                .build();
        batch.add(contentProviderOperation);
        return coacheeOptionOperationIndex;
    }

    /**
     * Adds the action row, then one row per parameter. Each parameter refers to the action by the
     * index taken before the action was added.
     */
    private void prepareBatch(Action action, ArrayList<ContentProviderOperation> batch, int coacheeOptionOperationIndex) {
        // Add actions to the content provider
        int actionOperationIndex = batch.size();
        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.Actions.CONTENT_URI)
                .withValue("type", action.getType().name())
                // Reference the Option through its batch index
                .withValueBackReference("option_id", coacheeOptionOperationIndex)
                .build();
        batch.add(contentProviderOperation);

        // Add parameters to the content provider
        Map<String, String> parameters = action.getParameters();
        for (String parameterName : parameters.keySet()) {
            contentProviderOperation = ContentProviderOperation.newInsert(Coaching.Background.ActionParameters.CONTENT_URI)
                    // Reference the Action through its batch index
                    .withValueBackReference("action_id", actionOperationIndex)
                    .withValue("name", parameterName)
                    .withValue("value", parameters.get(parameterName))
                    .build();
            batch.add(contentProviderOperation);
        }
    }

    /**
     * Rows are sorted by _id, and the LinkedHashSet keeps that order. Only the id of each dialogue
     * action is filled in; templates are loaded separately through getTemplates.
     */
    protected Set<DialogueAction> getDialogueActions(int recipeId) {
        Set<DialogueAction> dialogueActions = new LinkedHashSet<DialogueAction>();
        DialogueAction dialogueAction;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.DialogueActions.CONTENT_URI,
                null,
                "recipe_id = " + recipeId,
                null,
                "_id ASC"
        );
        if (cursor != null) {
            // isBeforeFirst is also false for an empty cursor, but then moveToNext would return
            // false anyway, so an empty result gives an empty set.
            if (cursor.isBeforeFirst()) {
                while (cursor.moveToNext()) {
                    dialogueAction = new DialogueAction();
                    int dialogueActionId = cursor.getInt(
                            cursor.getColumnIndexOrThrow("_id"));
                    dialogueAction.setId(dialogueActionId);
                    dialogueActions.add(dialogueAction);
                }
            }
            cursor.close();
        }
        return dialogueActions;
    }

    /**
     * Returns "" when no conversation has this id. Otherwise it returns the stored root recipe
     * value, which the XML import fills with the root recipe's name.
     */
    public String getRootRecipe(int backgroundConversationId) {
        String returnValue = "";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Conversations.CONTENT_URI,
                null,
                "_id = " + backgroundConversationId,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.isBeforeFirst() && cursor.moveToNext()) {
                returnValue = cursor.getString(cursor.getColumnIndexOrThrow("root_recipe_id"));
            }
            cursor.close();
        }

        return returnValue;
    }

    /**
     * The name is passed as a selection argument and not spliced into the selection. Only the
     * first matching row is used. The method returns null when there is none.
     */
    public Conversation getBackgroundConversation(String backgroundConversationName) {
        Conversation returnValue = null;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Conversations.CONTENT_URI,
                null,
                "name = ?",
                new String[] { String.valueOf(backgroundConversationName) },
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.isBeforeFirst() && cursor.moveToNext()) {
                // The cursor is already on the row, so Factory.createConversation reads that row's
                // columns.
                returnValue = Factory.createConversation(cursor);
            }
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Same as the name lookup but keyed on the provider's _id. It returns null for an unknown id.
     */
    public Conversation getBackgroundConversation(int backgroundConversationId) {
        Conversation returnValue = null;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Conversations.CONTENT_URI,
                null,
                "_id = " + backgroundConversationId,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.isBeforeFirst() && cursor.moveToNext()) {
                returnValue = Factory.createConversation(cursor);
            }
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Names go into a HashSet, so the result has no order and duplicate names collapse into one
     * entry.
     */
    public Set<String> getBackgroundConversations() {
        Set<String> returnValue = new HashSet<String>();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Conversations.CONTENT_URI,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.isBeforeFirst()) {
                while (cursor.moveToNext()) {
                    returnValue.add(cursor.getString(
                            cursor.getColumnIndex("name")));
                }
            }
            cursor.close();
        }
        return returnValue;
    }

    /**
     * Returns -1 when no conversation has this name; otherwise it returns the _id of the first
     * match.
     */
    public Integer getIdForConversation(String backgroundConversationName) {
        Integer returnValue = -1;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Conversations.CONTENT_URI,
                null,
                "name = ?",
                new String[] { String.valueOf(backgroundConversationName) },
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.isBeforeFirst() && cursor.moveToNext()) {
                returnValue = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return returnValue;
    }

    /**
     * Returns the recipe names for one conversation. No sort order is given, so the LinkedHashSet
     * keeps whatever order the provider returns.
     */
    public Set<String> getRecipes(int backgroundConversationId) {
        Set<String> recipeNames = new LinkedHashSet<String>();

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Recipes.CONTENT_URI,
                null,
                "conversation_id = " + backgroundConversationId,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.isBeforeFirst()) {
                int columnIndex;
                String recipeName;

                while (cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndexOrThrow("name");
                    recipeName = cursor.getString(columnIndex);
                    recipeNames.add(recipeName);
                }
            }
            cursor.close();
        }
        return recipeNames;
    }

    /**
     * Rebuilds templates from their rows: id, precondition, text and speech act. A stored
     * speechact_type that names no SpeechActType constant makes valueOf throw.
     */
    protected Set<Template> getTemplates(int dialogueActionId) {
        Set<Template> templates = new LinkedHashSet<Template>();
        Template template;
        int columnIndex;
        SpeechActType speechActType;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Templates.CONTENT_URI,
                null,
                "dialogue_action_id = " + dialogueActionId,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.isBeforeFirst()) {
                while (cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndexOrThrow("speechact_type");
                    speechActType = SpeechActType.valueOf(cursor.getString(columnIndex));
                    template = new Template(speechActType);

                    template.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    columnIndex = cursor.getColumnIndexOrThrow("precondition");
                    template.setCondition(cursor.getString(columnIndex));
                    columnIndex = cursor.getColumnIndexOrThrow("text");
                    template.setContent(cursor.getString(columnIndex));

                    templates.add(template);
                }
            }
            cursor.close();
        }
        return templates;
    }

    /**
     * Some methods use this accessor and getDialogueActions, getRootRecipe and getTemplates call
     * the context directly, so overriding it only changes the methods that call it.
     */
    protected ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    /**
     * Unlike the other readers, this one does not check isBeforeFirst. moveToNext starts from the
     * cursor's initial position, and Factory.createCoacheeOption builds each option from the
     * current row. The HashSet result has no order.
     */
    public Set<CoacheeOption> getCoacheeOptions(int templateId) {
        Set<CoacheeOption> returnValue = new HashSet<CoacheeOption>();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                Coaching.Background.Options.CONTENT_URI,
                null,
                "template_id = " + templateId,
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CoacheeOption coacheeOption = Factory.createCoacheeOption(cursor);
                returnValue.add(coacheeOption);
            }
            cursor.close();
        }
        return returnValue;
    }

}
