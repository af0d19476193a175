package nl.uu.science.coaching.background;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.uu.science.coaching.Action;
import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.background.datamodel.ActionType;
import nl.uu.science.coaching.background.datamodel.CoacheeOption;
import nl.uu.science.coaching.background.datamodel.Conversation;
import nl.uu.science.coaching.background.datamodel.DialogueAction;
import nl.uu.science.coaching.background.datamodel.Template;
import nl.uu.science.coaching.dialogue.actions.CloseConversationAction;
import nl.uu.science.coaching.dialogue.datamodel.SpeechActType;
import nl.uu.science.sleepcare.schedule.actions.AddAppointmentAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundHelperTest {

	private Application app;
	private BackgroundHelper helper;

	@Before
	public void importShippedContent() {
		app = RuntimeEnvironment.getApplication();
		helper = new BackgroundHelper(app);
		helper.importContent("dialogues");
	}

	@Test
	public void importContentStoresEachConversationOfTheAssets() {
		assertEquals(new HashSet<String>(Arrays.asList("CV_intro", "CV_SR_intro")), helper.getBackgroundConversations());
		for (String name : helper.getBackgroundConversations()) {
			int id = helper.getIdForConversation(name);
			assertEquals(name, 1, values(Coaching.Background.Constraints.CONTENT_URI, "expression", "conversation_id = " + id).size());
			assertEquals(name, 1, values(Coaching.Background.Notifications.CONTENT_URI, "message", "expiration = 24 AND max_number = 1 AND conversation_id = " + id).size());
			assertEquals(name + "#root", helper.getRootRecipe(id));
			assertEquals(Collections.singletonList(name + "#root"), values(Coaching.Background.Recipes.CONTENT_URI, "name", "is_root = 1 AND conversation_id = " + id));
		}
		assertEquals(Collections.singletonList("coProcess.conversationStatus[\"CV_intro\"] == _PERFORMED"), values(Coaching.Background.Constraints.CONTENT_URI,
				"expression", "conversation_id = " + helper.getIdForConversation("CV_intro")));

		// together they use each speech act and each action type
		assertEquals(names(SpeechActType.values()), new TreeSet<String>(values(Coaching.Background.Templates.CONTENT_URI, "speechact_type", null)));
		assertEquals(names(ActionType.values()), new TreeSet<String>(values(Coaching.Background.Actions.CONTENT_URI, "type", null)));
		// each image is a drawable of the app, and each continuation a recipe
		for (String image : values(Coaching.Background.Templates.CONTENT_URI, "text", "speechact_type = 'IMAGE'")) {
			assertNotEquals(image, 0, app.getResources().getIdentifier(image, "drawable", app.getPackageName()));
		}
		List<String> recipes = values(Coaching.Background.Recipes.CONTENT_URI, "name", null);
		for (Action action : actions(null)) {
			String next = action.getType() == ActionType.EXECUTE ? action.getParameter("target")
					: action.getType() == ActionType.TIMEPICKER ? action.getParameter("value")
					: action.getType() == ActionType.TOOL ? action.getParameter("next") : null;
			assertTrue(action.getType() + " " + next, next == null || recipes.contains(next));
		}
	}

	@Test
	public void importJSONContentReplacesTheTablesItNames() throws Exception {
		int recipes = values(Coaching.Background.Recipes.CONTENT_URI, "name", null).size();

		helper.importJSONContent(new JSONObject("{\"bg_conversations\": [{\"_id\": \"7\", \"name\": \"CV_test\", \"title\": \"Test\"}],"
				+ " \"bg_constraints\": [],"
				+ " \"cp_process_parameters\": [{\"name\": \"start_time_coaching\", \"value\": \"1400000000\"}]}"));

		assertEquals(Collections.singleton("CV_test"), helper.getBackgroundConversations());
		assertEquals(7, (int) helper.getIdForConversation("CV_test"));
		assertEquals(0, values(Coaching.Background.Constraints.CONTENT_URI, "expression", null).size());
		assertEquals(recipes, values(Coaching.Background.Recipes.CONTENT_URI, "name", null).size());
		assertEquals(Collections.singletonList("1400000000"), values(Coaching.CoProcess.Parameters.CONTENT_URI, "value", "name = 'start_time_coaching'"));

		// a reply whose tables do not all read changes none of them
		helper.importJSONContent(new JSONObject("{\"bg_conversations\": [], \"bg_recipes\": \"none\"}"));
		assertEquals(Collections.singleton("CV_test"), helper.getBackgroundConversations());
	}

	@Test
	public void gettersReadTheConversationBack() {
		int id = helper.getIdForConversation("CV_intro");
		Conversation byName = helper.getBackgroundConversation("CV_intro");
		assertEquals("Welkom _SD._INTRO CV_intro#root", byName.getTitle() + " " + byName.getCategory() + " " + byName.getRootRecipe());
		assertEquals("CV_intro", helper.getBackgroundConversation(id).getName());
		assertNull(helper.getBackgroundConversation("CV_unknown"));
		assertEquals(-1, (int) helper.getIdForConversation("CV_unknown"));
		assertEquals(Arrays.asList("CV_intro#root", "CV_intro#feel", "CV_intro#reward", "CV_intro#profile", "CV_intro#diarytime",
				"CV_intro#relax", "CV_intro#relaxtime", "CV_intro#end"), new ArrayList<String>(helper.getRecipes(id)));

		// the turns of a recipe and their templates, as DialogueManager selects them
		assertEquals(Arrays.asList("STATEMENT  ${greeting}! Ik ben je slaapcoach. De komende weken werken we samen aan beter slapen.",
				"STATEMENT coActual.identity.name == \"naam\" ${greeting} Ik ben je slaapcoach. De komende weken werken we samen aan beter slapen.",
				"IMAGE  dialogue_moon", "SINGLE_CHOICE  Zullen we beginnen?"), templates("CV_intro#root"));
		assertEquals(Arrays.asList("STATEMENT  Je hebt je slaapdagboek goed bijgehouden. Nu gaan we je tijd in bed beperken, zodat je dieper slaapt.",
				"STATEMENT coProcess.sleepDiary.totalEntry.sinceLastSRConsult < 3 Je hebt nog maar weinig nachten in je dagboek ingevuld. "
						+ "Toch maken we al een begin met bedtijdbeperking.",
				"SINGLE_CHOICE  Zullen we afspreken hoe lang je in bed ligt?"), templates("CV_SR_intro#root"));

		// the options of a template
		Set<String> labels = new HashSet<String>();
		String template = values(Coaching.Background.Templates.CONTENT_URI, "_id", "text = 'Voel je je overdag vaak slaperig?'").get(0);
		for (CoacheeOption option : helper.getCoacheeOptions(Integer.parseInt(template))) {
			labels.add(option.getText());
		}
		assertEquals(new HashSet<String>(Arrays.asList("Ja", "Nee")), labels);
	}

	@Test
	public void factoryBuildsTheActionsOfAnOptionWithTheirParameters() {
		// as IOManager runs the actions of the chosen option
		List<Action> actions = actions("option_id = " + option("Ja, om 20:00 uur"));
		assertEquals(2, actions.size());
		Action add = actions.get(0);
		assertTrue(add instanceof AddAppointmentAction);
		assertEquals("Bedtijd bespreken CONSULT CV_SR_intro _SLEEP_RESTRICTION 7 20:00", add.getParameter("title") + " " + add.getParameter("type") + " "
				+ add.getParameter("activity") + " " + add.getParameter("technique") + " " + add.getParameter("offsetDayCount") + " " + add.getParameter("time"));
		assertEquals(ActionType.EXECUTE + " CV_SR_intro#end", actions.get(1).getType() + " " + actions.get(1).getParameter("target"));

		// an action without parameters
		actions = actions("option_id = " + option("Afsluiten"));
		assertEquals(1, actions.size());
		assertTrue(actions.get(0) instanceof CloseConversationAction);
	}

	/** "TYPE condition content" of each template of each turn of the recipe. */
	private List<String> templates(String recipe) {
		int recipeId = Integer.parseInt(values(Coaching.Background.Recipes.CONTENT_URI, "_id", "name = '" + recipe + "'").get(0));
		List<String> templates = new ArrayList<String>();
		for (DialogueAction dialogueAction : helper.getDialogueActions(recipeId)) {
			for (Template template : helper.getTemplates(dialogueAction.getId())) {
				templates.add(template.getSpeechActType() + " " + template.getCondition() + " " + template.getContent());
			}
		}
		return templates;
	}

	private String option(String label) {
		return values(Coaching.Background.Options.CONTENT_URI, "_id", "label = '" + label + "'").get(0);
	}

	private List<Action> actions(String selection) {
		List<Action> actions = new ArrayList<Action>();
		Cursor cursor = app.getContentResolver().query(Coaching.Background.ActionsWithParameters.CONTENT_URI, null, selection, null, null);
		while (cursor.moveToNext()) {
			actions.add(Factory.createAction(cursor));
		}
		cursor.close();
		return actions;
	}

	private List<String> values(Uri uri, String column, String selection) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = app.getContentResolver().query(uri, new String[] { column }, selection, null, "_id");
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	private static Set<String> names(Enum<?>[] constants) {
		Set<String> names = new TreeSet<String>();
		for (Enum<?> constant : constants) {
			names.add(constant.name());
		}
		return names;
	}
}
