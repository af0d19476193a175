package nl.uu.science.coaching;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.coaching.ontology.Phase;
import nl.uu.science.coaching.ontology.Stage;
import nl.uu.science.coaching.schedule.ConstraintCheckAlarmReceiver;
import nl.uu.science.sleepcare.ontology.CoModel;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private Application app;

	/** A fresh install right after registration: the cold start's model rows and start time. */
	@Before
	public void startCoaching() {
		app = RuntimeEnvironment.getApplication();
		DateTime start = TimeHelper.getNow();
		CoModel.getSingleton().initialize(start);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("start_time_coaching", start.getMillis()).commit();
	}

	@Test
	public void dailyCheckPreparesTheViolatedConversationAndNotifies() {
		new BackgroundHelper(app).importContent("dialogues");
		int intro = new BackgroundHelper(app).getIdForConversation("CV_intro");

		app.sendBroadcast(new Intent(app, ConstraintCheckAlarmReceiver.class));
		idle();

		assertEquals("CONSTRAINT_VIOLATED:CV_intro", column(Coaching.CoProcess.DaytimeEvents.CONTENT_URI,
				"event_type || ':' || extra_info", "event_type = 'CONSTRAINT_VIOLATED'"));
		assertEquals(intro + ":ACTIVE:-1", column(Coaching.Dialogue.CONTENT_URI,
				"conversation_id || ':' || status || ':' || schedule_entry_id", null));
		assertEquals("[STATEMENT, IMAGE, SINGLE_CHOICE]", column(Coaching.Dialogue.ActualDialogueAction.CONTENT_URI, "speechact_type", null));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Je coach heeft een welkomstgesprek voor je klaargezet.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// a conversation already on the timeline is not prepared again
		Engine.evaluateConstraints();
		assertEquals(1, rows(Coaching.Dialogue.CONTENT_URI));

		// the next violated one waits while the first is still open
		Engine.update("coProcess.sleepRestriction.stage", "_INTRODUCTION");
		Engine.evaluateConstraints();
		int srIntro = new BackgroundHelper(app).getIdForConversation("CV_SR_intro");
		assertEquals("[" + intro + ":ACTIVE, " + srIntro + ":READY_TO_START]", column(Coaching.Dialogue.CONTENT_URI, "conversation_id || ':' || status", null));
	}

	@Test
	public void updateWritesWhatALaterReadReturns() throws Exception {
		// the UPDATE action of the dialogue
		Action update = ActionType.UPDATE.getActionClass().newInstance();
		update.setParameter("target", "coProcess.sleepRestriction.stage");
		update.setParameter("value", "_PLAN_AND_COMMIT");
		update.execute(1, 1, 1);
		assertEquals(Stage.PLAN_AND_COMMIT, read("coProcess.sleepRestriction.stage"));

		// a BUTTONS choice: the label that the screen stored for the chosen option
		ContentValues label = new ContentValues();
		label.put("parameter_name", "12");
		label.put("parameter_value", "7.5");
		app.getContentResolver().insert(Coaching.Dialogue.Data.CONTENT_URI, label);
		Action buttons = ActionType.BUTTONS.getActionClass().newInstance();
		buttons.setParameter("target", "coProcess.sleepRestriction.negotiation.timeInBed.proposal.coachee");
		buttons.execute(1, 1, 12);
		assertEquals(7.5f, read("coProcess.sleepRestriction.negotiation.timeInBed.proposal.coachee"));

		// a phase name with or without the underscore of the enumerated literal, a number, a text
		Engine.update("coProcess.phase", "_INTERVENTION");
		assertEquals(Phase.INTERVENTION, read("coProcess.phase"));
		Engine.update("coProcess.stage", "TASK_EXECUTION");
		assertEquals(Stage.TASK_EXECUTION, read("coProcess.stage"));
		Engine.update("coActual.feel.sleepiness.currentValue", "1");
		assertEquals(1, read("coActual.feel.sleepiness.currentValue"));
		Engine.update("coProcess.sleepRestriction.assignments.reward.task", "Een boek lezen");
		assertEquals("Een boek lezen", read("coProcess.sleepRestriction.assignments.reward.task"));
	}

	@Test
	public void templateVariableUnknownToTheOntologyStaysUnknown() throws Exception {
		new BackgroundHelper(app).importJSONContent(new JSONObject("{"
				+ "\"bg_conversations\": [{\"_id\": \"1\", \"name\": \"CV_test\", \"root_recipe_id\": \"CV_test#root\"}],"
				+ "\"bg_recipes\": [{\"_id\": \"1\", \"conversation_id\": \"1\", \"name\": \"CV_test#root\", \"is_root\": \"1\"}],"
				+ "\"bg_dialogue_actions\": [{\"_id\": \"1\", \"recipe_id\": \"1\"}],"
				+ "\"bg_templates\": [{\"_id\": \"1\", \"dialogue_action_id\": \"1\", \"speechact_type\": \"STATEMENT\", \"precondition\": \"\","
				+ " \"text\": \"Hallo ${coActual.identity.nickname}\"}]}"));
		DialogueManager dialogueManager = new DialogueManager(app);

		dialogueManager.prepareConversation(1, "CV_test", -1L);
		dialogueManager.prepareConversation(1, "CV_test", -1L);

		assertEquals("[coActual.identity.nickname=, coActual.identity.nickname=]",
				column(Coaching.Dialogue.Data.CONTENT_URI, "parameter_name || '=' || parameter_value", null));
		assertTrue(Engine.evaluateExpression("coActual.identity.nickname == _UNDEFINED"));
	}

	private static Object read(String path) {
		return OntologyInspector.readVariable(CoModel.getSingleton(), path);
	}

	/** Runs the queued work, also the inserts that AsyncQueryHandler makes on its own thread. */
	private static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	private int rows(android.net.Uri uri) {
		Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The values of one column expression in _id order: a single value as is, more as a list. */
	private String column(android.net.Uri uri, String expression, String selection) {
		Cursor cursor = app.getContentResolver().query(uri, new String[] { expression }, selection, null, "_id");
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values.size() == 1 ? values.get(0) : values.toString();
	}
}
