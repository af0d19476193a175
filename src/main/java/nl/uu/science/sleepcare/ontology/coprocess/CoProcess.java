/*
 * Bundles the coaching process state: sub-objects for each intervention plus the phase and stage,
 * which live as rows named 'coProcess.phase' and 'coProcess.stage' in the Parameters content
 * table. Setters write the enum constant's name into that row's value column and getters read it
 * back through selectEnum, so both sides must agree on those name strings. getConversationStatus
 * merges the known background conversations with stored dialogue rows into one name-to-status map.
 */
package nl.uu.science.sleepcare.ontology.coprocess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.ontology.EnumOntologyObject;
import nl.uu.science.coaching.ontology.Phase;
import nl.uu.science.coaching.ontology.Stage;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.coprocess.image.Image;

public class CoProcess extends EnumOntologyObject {

    /**
     * The sub-objects are created once per CoProcess and returned as-is by the getters, so callers
     * share these instances.
     */
    private SleepHygieneEducation sleepHygieneEducation = new SleepHygieneEducation("sleephygiene");
    private Image image = new Image();
    private SleepRestriction sleepRestriction = new SleepRestriction();
    private SleepDiary sleepDiary = new SleepDiary();
    private Relaxation relaxation = new Relaxation();

    public Image getImage() {
        return image;
    }

    public SleepDiary getSleepDiary() {
        return sleepDiary;
    }

    public SleepRestriction getSleepRestriction() {
        return sleepRestriction;
    }

    public SleepHygieneEducation getSleepHygieneEducation() {
        return sleepHygieneEducation;
    }

    public Relaxation getRelaxation() {
        return relaxation;
    }

    public Phase getPhase() {
        return selectEnum(Coaching.CoProcess.Parameters.CONTENT_URI, Phase.class, "name = 'coProcess.phase'", "value");
    }

    public void setPhase(Phase phase) {
        ContentValues values = new ContentValues();
        values.put("value", phase.name());
        // Updates the existing parameter row rather than inserting, so one phase value is kept
        // instead of a history of rows.
        update(Coaching.CoProcess.Parameters.CONTENT_URI, "name = 'coProcess.phase'", values);
    }

    public Stage getStage() {
        return selectEnum(Coaching.CoProcess.Parameters.CONTENT_URI, Stage.class, "name = 'coProcess.stage'", "value");
    }

    public void setStage(Stage stage) {
        ContentValues values = new ContentValues();
        values.put("value", stage.name());
        update(Coaching.CoProcess.Parameters.CONTENT_URI, "name = 'coProcess.stage'", values);
    }

    /**
     * Every known background conversation starts as INACTIVE, so conversations without a stored
     * record still appear in the map. Rows are read oldest first and each put replaces the
     * previous one, so when a name has several rows the newest row's status is the one left.
     */
    public Map<String, DialogueStatusType> getConversationStatus() {
        Map<String, DialogueStatusType> conversationStatus = new HashMap<>();
        Context context = SleepcareCoach.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        BackgroundHelper backgroundHelper = new BackgroundHelper(context);
        for (String name : backgroundHelper.getBackgroundConversations()) {
            conversationStatus.put(name, DialogueStatusType.INACTIVE);
        }
        Uri dialogue_uri = Coaching.Dialogue.JoinBackground.CONTENT_URI;
        // A null projection and selection query every column of every row of the join.
        Cursor cursor = contentResolver.query(dialogue_uri, null, null, null, "_id ASC");
        if (cursor != null) {
            // Iterates only when the cursor is still positioned before the first row; moveToNext
            // then walks all rows, and an empty cursor skips the loop.
            if (cursor.isBeforeFirst()) {
                while (cursor.moveToNext()) {
                    ActualConversation conversation = Factory.createActualConversation(cursor);
                    // A background name from the table that the helper did not list is added as a
                    // new key, so the map can hold more entries than the known conversations.
                    conversationStatus.put(conversation.getBackgroundName(), conversation.getStatus());
                }
            }
            // The cursor is closed whether or not rows were read, releasing it before the map is
            // returned.
            cursor.close();
        }
        return conversationStatus;
    }
}
