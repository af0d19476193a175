package nl.uu.science.sleepcare.dialogue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Engine;
import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.MainActivity;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.profile.ProfileActivity;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static nl.uu.science.coaching.schedule.PlanFixture.appointments;
import static nl.uu.science.coaching.schedule.PlanFixture.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline screen on the shipped conversations (assets/dialogues), answered through its own
 * views. The screen is tall enough to lay out every turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class DialogueActivityTest {

	private static final String ENTRY = "nl.uu.science.sleepcare.schedule_entry_id";

	private Application app;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private DialogueActivity screen;
	private ExpandableListView list;
	private int group;

	@Before
	public void importContent() {
		// Robolectric's spinner otherwise calls the listener on setSelection as well as on layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("external_id", "123456").commit();
		new BackgroundHelper(app).importContent("dialogues");
	}

	/** Closes the screens. */
	@After
	public void closeScreens() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		System.clearProperty("robolectric.useRealSpinnerSelection");
		PlanFixture.releaseClock();
	}

	@Test
	public void opensFromHomeDrawerNotificationAndConsultOnTheActiveConversation() {
		PlanFixture.startPlan(1, 10, 0);
		Engine.evaluateConstraints();
		MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
		home.findViewById(R.id.imageView1).performClick();
		assertOpensTheScreen(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.main_button_dialogue).performClick();
		assertOpensTheScreen(shadowOf(home).getNextStartedActivity());
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
		assertOpensTheScreen(shadowOf(home).getNextStartedActivity());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertOpensTheScreen(stack[stack.length - 1]);

		// a consult appointment, as the dashboard and its notification open it, prepares its conversation
		new ScheduleManager(app).addAppointment(new ScheduledActivity(0, "Bedtijd bespreken", day(1, 9, 0).getMillis(), 1,
				ActivityType.CONSULT, "CV_SR_intro", "_SLEEP_RESTRICTION", ScheduledActivityStatusType.PLANNED));
		Intent consult = new Intent(app, DialogueActivity.class).putExtra(ENTRY, appointments(ActivityType.CONSULT).get(0).getId());
		open(consult);
		open(consult);
		assertEquals("[CV_intro:ACTIVE:-1, CV_SR_intro:READY_TO_START:" + appointments(ActivityType.CONSULT).get(0).getId() + "]",
				column(Coaching.Dialogue.JoinBackground.CONTENT_URI, "name || ':' || status || ':' || schedule_entry_id", null));

		// the conversation still waiting cannot be opened; the active one shows its turns
		PlanFixture.settleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("Welkom", title(0));
		assertEquals("Introductie bedtijdbeperking", title(1));
		assertTrue(header(0).isEnabled());
		assertFalse(header(1).isEnabled());
		list.performItemClick(header(1), 1, list.getItemIdAtPosition(1));
		assertFalse(list.isGroupExpanded(1));
		await(2, 3);
		// the template's variable holds the ontology's value when the turn was made; with no name
		// stored, the greeting brings the sentence's "!"
		assertEquals("Goedemorgen!", column(Coaching.Dialogue.Data.CONTENT_URI, "parameter_value", "parameter_name = 'greeting'"));
		assertEquals("Goedemorgen! Ik ben je slaapcoach. De komende weken werken we samen aan beter slapen.", text(turn(0)));
		assertEquals(R.drawable.dialogue_moon,
				shadowOf(((ImageView) turn(1).findViewById(R.id.dialogue_action_image2)).getDrawable()).getCreatedFromResId());
		Button start = (Button) turn(2).findViewById(R.id.dialogue_button_single_choice);
		assertEquals("Ja, graag", start.getText().toString());
		assertTrue(start.isEnabled());

		screen.findViewById(R.id.dialogue_button_ready).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void eachKindOfTurnStoresItsAnswerAndBringsTheNextTurn() {
		PlanFixture.startPlan(1, 10, 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("name", "Anna").commit();
		Engine.evaluateConstraints();
		open(new Intent(app, DialogueActivity.class));
		await(1, 3);
		assertTrue(text(turn(0)).startsWith("Goedemorgen Anna! Ik ben je slaapcoach."));

		// single choice: a button; the answered turn no longer takes input
		click("Ja, graag");
		await(1, 4);
		assertFalse(turn(2).findViewById(R.id.dialogue_button_single_choice).isEnabled());
		assertEquals("Voel je je overdag vaak slaperig?", text(last()));

		// multiple choice: a spinner; the choice is stored and its UPDATE runs
		select("Ja");
		await(1, 5);
		assertEquals(option("Voel je je overdag vaak slaperig?", "Ja"), selectedOption(3));
		assertEquals("Gekozen: Ja", ((TextView) turn(3).findViewById(R.id.dialogue_turn_answer_text)).getText().toString());
		assertEquals(1, read("coActual.feel.sleepiness.currentValue"));

		// text field: a dialog; Opslaan stores the text and puts it in the place of "${}"
		type("Een boek lezen");
		await(1, 6);
		assertEquals("Een boek lezen", column(Coaching.Dialogue.Data.CONTENT_URI, "parameter_value", "parameter_name = 'TEXTFIELD_INPUT'"));
		assertEquals("Een boek lezen", read("coProcess.sleepRestriction.assignments.reward.task"));
		assertEquals("Gekozen: Een boek lezen", ((TextView) turn(4).findViewById(R.id.dialogue_turn_answer_text)).getText().toString());

		// a tool: the profile's Ready brings back the recipe the conversation goes on with
		click("Naar mijn profiel");
		ShadowActivity.IntentForResult profile = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
		ProfileActivity tool = start(ProfileActivity.class, profile.intent);
		tool.findViewById(R.id.profile_button_ready).performClick();
		shadowOf(screen).receiveResult(profile.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
		await(1, 7);
		assertEquals("Hoe laat wil je elke dag je slaapdagboek invullen?", text(last()));

		// time picker: a time dialog; the diary and relaxation series are planned at the chosen times
		pickTime(10, 30);
		await(1, 8);
		List<ScheduledActivity> diary = appointments(ActivityType._SLEEPDIARY);
		assertEquals(49, diary.size());
		assertEquals(day(1, 10, 30).getMillis(), diary.get(0).getScheduledTime());
		assertEquals("Wil je ook elke dag een ontspanningsoefening doen?", text(last()));
		select("Ja");
		await(1, 9);
		pickTime(21, 15);
		await(1, 10);
		List<ScheduledActivity> relaxation = appointments(ActivityType._RELAXATION);
		assertEquals(49, relaxation.size());
		assertEquals(day(1, 21, 15).getMillis(), relaxation.get(0).getScheduledTime());

		// the last turn closes the conversation, and the time-in-bed talk it leads to starts
		click("Tot zo");
		await(2, 2);
		assertEquals("[CV_intro:PERFORMED, CV_SR_intro:ACTIVE]", column(Coaching.Dialogue.JoinBackground.CONTENT_URI, "name || ':' || status", null));
		assertFalse(header(0).isEnabled());
	}

	@Test
	public void negotiatingTheTimeInBedEndsInCommittedAppointments() {
		PlanFixture.startPlan(8, 10, 0);
		enterDiary();
		ScheduleManager scheduleManager = new ScheduleManager(app);
		scheduleManager.generateScheduleAppointments(ActivityType._SLEEPDIARY, 6, 30);
		scheduleManager.addAppointment(new ScheduledActivity(0, "Bedtijd bespreken", day(8, 9, 0).getMillis(), 8,
				ActivityType.CONSULT, "CV_SR_intro", "_SLEEP_RESTRICTION", ScheduledActivityStatusType.PLANNED));
		long consult = appointments(ActivityType.CONSULT).get(0).getId();
		open(new Intent(app, DialogueActivity.class).putExtra(ENTRY, consult));
		await(1, 2);

		// the coach proposes the week's average sleep, 5.5 h
		click("Ja");
		await(1, 4);
		assertEquals("[COACH timeInBed 330.0 0, COACH turn 1 1]", negotiation());
		assertEquals("Ik stel voor dat je 5,5 uur per nacht in bed ligt.", text(turn(2)));

		// the coachee's choices run from there to the maximum: half the time awake added to the sleep
		assertEquals(Arrays.asList("Klik hier om te kiezen", "5.75", "6.0", "6.25", "6.5", "6.75"), labels(R.id.multiple_choice_spinner_button));
		select("6.25");
		await(1, 5);
		assertEquals("[COACH timeInBed 330.0 0, COACH turn 1 1, COACHEE timeInBed 375.0 1]", negotiation());
		assertEquals("Gekozen: 6.25", ((TextView) turn(3).findViewById(R.id.dialogue_turn_answer_text_button)).getText().toString());

		// the rise time: the usual one of the diary, or one picked
		assertEquals(Arrays.asList("Klik hier om te kiezen", "Om 07:00 uur, zoals meestal", "Ik kies zelf een tijd"), labels(R.id.multiple_choice_spinner));
		select("Ik kies zelf een tijd");
		await(1, 6);
		pickTime(6, 45);
		await(1, 7);
		long rise = day(8, 6, 45).getMillis() / 1000;
		long bed = day(8, 0, 30).getMillis() / 1000;
		assertEquals("[COACH timeInBed 330.0 0, COACH turn 1 1, COACHEE timeInBed 375.0 1, COACH riseTime " + rise + " 1, COACH timeToBed " + bed + " 1]",
				negotiation());

		// committed: the rise and bed series follow, and the diary moves out of the night
		click("Afgesproken");
		await(1, 8);
		assertEquals("[COACH timeInBed 330.0 0, COACH turn 1 1, COACHEE timeInBed 375.0 2, COACH riseTime " + rise + " 2, COACH timeToBed " + bed + " 2, COACH turn 0 1]",
				negotiation());
		assertEquals("TASK_EXECUTION", read("coProcess.sleepRestriction.stage").toString());
		List<ScheduledActivity> rising = appointments(ActivityType._RISETIME);
		assertEquals(41, rising.size());
		assertEquals(day(9, 6, 45).getMillis(), rising.get(0).getScheduledTime());
		List<ScheduledActivity> toBed = appointments(ActivityType.INTO_BED);
		assertEquals(day(9, 0, 30).getMillis(), toBed.get(0).getScheduledTime());
		assertEquals(day(50, 0, 30).getMillis(), toBed.get(toBed.size() - 1).getScheduledTime());
		assertEquals(day(9, 7, 15).getMillis(), appointments(ActivityType._SLEEPDIARY).get(0).getScheduledTime());

		// a consult in a week, then the close marks the appointment of this one done
		select("Ja, om 20:00 uur");
		await(1, 9);
		ScheduledActivity next = appointments(ActivityType.CONSULT).get(1);
		assertEquals("Bedtijd bespreken CV_SR_intro _SLEEP_RESTRICTION " + day(15, 20, 0), next.getTitle() + " " + next.getActivity() + " "
				+ next.getTechnique() + " " + new DateTime(next.getScheduledTime()));
		click("Afsluiten");
		PlanFixture.settleUntil(() -> ScheduledActivityStatusType.ACTUAL == appointments(ActivityType.CONSULT).get(0).getStatus());
		// the constraints, checked again, bring the welcome conversation not held yet
		assertEquals("[CV_SR_intro:PERFORMED, CV_intro:ACTIVE]", column(Coaching.Dialogue.JoinBackground.CONTENT_URI, "name || ':' || status", null));
	}

	/**
	 * The answers the two walks above do not give, each turn loaded on its own into the active
	 * conversation: Annuleren, ending a technique, the usual rise time without an agreed time in
	 * bed, and no consult; then the close with a conversation waiting.
	 */
	@Test
	public void theOtherAnswersRunTheirActions() {
		PlanFixture.startPlan(8, 10, 0);
		enterDiary();
		Engine.evaluateConstraints();
		open(new Intent(app, DialogueActivity.class));
		await(1, 3);
		DialogueManager dialogueManager = new DialogueManager(app);
		int conversation = dialogueManager.getActiveConversation().getId();

		// Annuleren stores no text and runs its own option only
		dialogueManager.continueConversationWith(conversation, "CV_intro#reward");
		await(1, 4);
		((Button) last().findViewById(R.id.button_dialogue_action_textfield_dialog)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(1, 5);
		assertEquals("NONE", column(Coaching.Dialogue.Data.CONTENT_URI, "parameter_value", "parameter_name = 'TEXTFIELD_INPUT'"));
		assertEquals("Gekozen: Niets ingevuld", ((TextView) turn(3).findViewById(R.id.dialogue_turn_answer_text)).getText().toString());
		assertEquals("NONE", read("coProcess.sleepRestriction.assignments.reward.task"));
		assertEquals("Vul nu je profiel in, dan kan ik je beter helpen.", text(last()));

		// no relaxation: the technique ends
		dialogueManager.continueConversationWith(conversation, "CV_intro#relax");
		await(1, 6);
		select("Nee, liever niet");
		await(1, 7);
		assertEquals("CLOSURE", read("coProcess.relaxation.stage").toString());
		assertEquals("Dank je! Hierna bespreken we hoe lang je in bed ligt.", text(last()));

		// the usual rise time; with no time in bed agreed there is no bedtime to derive
		dialogueManager.continueConversationWith(conversation, "CV_SR_intro#riseTime");
		await(1, 8);
		select("Om 07:00 uur, zoals meestal");
		await(1, 9);
		assertEquals("[COACH riseTime " + day(8, 7, 0).getMillis() / 1000 + " 1]", negotiation());

		// no consult: the one planned goes
		new ScheduleManager(app).addAppointment(new ScheduledActivity(0, "Bedtijd bespreken", day(15, 20, 0).getMillis(), 15,
				ActivityType.CONSULT, "CV_SR_intro", "_SLEEP_RESTRICTION", ScheduledActivityStatusType.PLANNED));
		PlanFixture.settle();
		dialogueManager.continueConversationWith(conversation, "CV_SR_intro#consult");
		await(1, 10);
		select("Nee, liever niet");
		await(1, 11);
		assertEquals(0, appointments(ActivityType.CONSULT).size());

		// closing hands over to the conversation waiting next
		dialogueManager.prepareConversation(dialogueManager.getIdForConversation("CV_SR_intro"), "CV_SR_intro", -1L);
		click("Afsluiten");
		await(2, 2);
		assertEquals("[CV_intro:PERFORMED, CV_SR_intro:ACTIVE]", column(Coaching.Dialogue.JoinBackground.CONTENT_URI, "name || ':' || status", null));
	}

	/** A turn that stores two variables of a template with two options lists each of them once. */
	@Test
	public void aTurnListsEachVariableAndOptionOnce() {
		ContentValues turn = new ContentValues();
		turn.put("template_id", column(Coaching.Background.Templates.CONTENT_URI, "_id", "text = ?", "Voel je je overdag vaak slaperig?"));
		String id = app.getContentResolver().insert(Coaching.Dialogue.ActualDialogueAction.CONTENT_URI, turn).getLastPathSegment();
		for (int i = 1; i <= 2; i++) {
			ContentValues data = new ContentValues();
			data.put("dialogue_action_actual_id", id);
			data.put("parameter_name", "name" + i);
			data.put("parameter_value", "value" + i);
			app.getContentResolver().insert(Coaching.Dialogue.Data.CONTENT_URI, data);
		}
		assertEquals("name1;name2 value1;value2 Ja;Nee", column(Coaching.Dialogue.ActualDialogueAction.JoinBackground.CONTENT_URI,
				"parameter_names || ' ' || parameter_values || ' ' || option_labels", "_id = " + id));
	}

	/** A screen opened from its notification logs the response once, not again on each return to it. */
	@Test
	public void theResponseToANotificationIsLoggedOnce() {
		PlanFixture.startPlan(1, 10, 0);
		open(new Intent(app, DialogueActivity.class).putExtra("nl.uu.science.sleepcare.started_from_notification", true)
				.putExtra("nl.uu.science.sleepcare.notification_time", day(1, 9, 45).getMillis()));
		started.get(0).pause().stop().restart().start().resume();
		PlanFixture.settle();
		assertEquals("[900000]", values(Coaching.CoProcess.DaytimeEvents.CONTENT_URI, "extra_info", "event_type = 'USER_RESPONSE_TO_NOTIFICATION'").toString());
	}

	/** A variable the ontology does not know stays as it is, and the next one goes in its own place. */
	@Test
	public void anOptionLabelShowsEachVariableInItsOwnPlace() throws Exception {
		PlanFixture.startPlan(1, 10, 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("name", "Anna").commit();
		PlanFixture.importConversation(null);
		new BackgroundHelper(app).importJSONContent(new JSONObject("{bg_templates:[{_id:1,precondition:'',"
				+ "speechact_type:'MULTIPLE_CHOICE',dialogue_action_id:1,text:'Klopt het?'}],"
				+ "bg_options:[{_id:1,template_id:1,label:'${onbekend} ${coActual.identity.name}'}]}"));
		new DialogueManager(app).prepareConversation(1, "CV_test", -1L);
		open(new Intent(app, DialogueActivity.class));
		await(1, 1);
		assertEquals(Arrays.asList("Klik hier om te kiezen", "${onbekend} Anna"), labels(R.id.multiple_choice_spinner));
	}

	@Test
	public void aConversationHeldAgainHasTheStatusOfItsNewestRecord() {
		PlanFixture.startPlan(1, 10, 0);
		DialogueManager dialogueManager = new DialogueManager(app);
		int id = dialogueManager.getIdForConversation("CV_intro");
		dialogueManager.closeConversation(dialogueManager.prepareConversation(id, "CV_intro", -1L));
		dialogueManager.prepareConversation(id, "CV_intro", -1L);
		assertEquals(DialogueStatusType.ACTIVE, ((Map<?, ?>) read("coProcess.conversationStatus")).get("CV_intro"));
	}

	/** The diary up to this morning, day 8: every night in bed 23:00-07:00, of which 2.5 h awake. */
	private void enterDiary() {
		for (int night = 1; night <= 8; night++) {
			ContentValues values = new ContentValues();
			values.put("rest_timestamp", day(night - 1, 23, 0).getMillis() / 1000);
			values.put("rise_timestamp", day(night, 7, 0).getMillis() / 1000);
			values.put("sleep_quality", 6);
			values.put("complete", true);
			app.getContentResolver().update(Sleepcare.Diary.Nights.CONTENT_URI, values, "_id = " + night, null);
			ContentValues awake = new ContentValues();
			awake.put("night_id", night);
			awake.put("awakening_type", "regular");
			awake.put("awakening_timestamp", day(night, 2, 0).getMillis() / 1000);
			awake.put("duration", 150);
			awake.put("out_of_bed", 0);
			awake.put("current", 1);
			app.getContentResolver().insert(Sleepcare.Diary.Awakenings.CONTENT_URI, awake);
		}
	}

	private void assertOpensTheScreen(Intent intent) {
		assertEquals(DialogueActivity.class.getName(), intent.getComponent().getClassName());
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private void open(Intent intent) {
		screen = start(DialogueActivity.class, intent);
		list = (ExpandableListView) screen.findViewById(R.id.dialogue_listview);
	}

	/**
	 * Waits for the given number of conversations, opens the active one and waits for its given
	 * number of turns.
	 */
	private void await(final int conversations, final int turns) {
		PlanFixture.settleUntil(() -> list.getExpandableListAdapter().getGroupCount() == conversations && activeGroup() >= 0);
		group = activeGroup();
		if (!list.isGroupExpanded(group)) {
			list.expandGroup(group);
		}
		PlanFixture.settleUntil(() -> list.getExpandableListAdapter().getChildrenCount(group) == turns);
	}

	private int activeGroup() {
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			Cursor cursor = (Cursor) list.getExpandableListAdapter().getGroup(i);
			if ("ACTIVE".equals(cursor.getString(cursor.getColumnIndexOrThrow("status")))) {
				return i;
			}
		}
		return -1;
	}

	private View header(int groupPosition) {
		PlanFixture.settle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private String title(int groupPosition) {
		return ((TextView) header(groupPosition).findViewById(R.id.title)).getText().toString();
	}

	/** The view of a turn of the opened conversation, as the list lays it out. */
	private View turn(int childPosition) {
		PlanFixture.settle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, childPosition));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private View last() {
		return turn(list.getExpandableListAdapter().getChildrenCount(group) - 1);
	}

	private static String text(View turn) {
		return ((TextView) turn.findViewById(R.id.dialogue_action_text)).getText().toString();
	}

	private void click(String label) {
		Button button = (Button) last().findViewById(R.id.dialogue_button_single_choice);
		assertEquals(label, button.getText().toString());
		button.performClick();
	}

	/** The labels of the last turn's spinner. */
	private List<String> labels(int spinnerId) {
		Spinner spinner = (Spinner) last().findViewById(spinnerId);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			labels.add(((DialogueSpinnerAdapter.SpinnerItem) spinner.getItemAtPosition(i)).getLabel());
		}
		return labels;
	}

	private void select(String label) {
		View turn = last();
		int spinnerId = turn.findViewById(R.id.multiple_choice_spinner) != null ? R.id.multiple_choice_spinner : R.id.multiple_choice_spinner_button;
		List<String> labels = labels(spinnerId);
		int position = labels.indexOf(label);
		assertTrue(label + " not in " + labels, position > 0);
		((Spinner) last().findViewById(spinnerId)).setSelection(position);
		PlanFixture.settle();
	}

	private void type(String input) {
		((Button) last().findViewById(R.id.button_dialogue_action_textfield_dialog)).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void pickTime(int hour, int minute) {
		((Button) last().findViewById(R.id.button_dialogue_action_timepicker_dialog)).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String selectedOption(int childPosition) {
		Cursor cursor = (Cursor) list.getExpandableListAdapter().getChild(group, childPosition);
		return cursor.getString(cursor.getColumnIndexOrThrow("selected_option"));
	}

	/** The id of an option, looked up within the template of the given text. */
	private String option(String template, String label) {
		return column(Coaching.Background.Options.CONTENT_URI, "_id", "label = ? AND template_id IN (SELECT _id FROM bg_templates WHERE text = ?)",
				label, template);
	}

	/** "ACTOR name value agreement" of each negotiation step after the cold start's rows. */
	private String negotiation() {
		return values(Coaching.NegotiationStep.CONTENT_URI, "actor || ' ' || name || ' ' || value || ' ' || agreement",
				"name NOT LIKE 'coProcess.%'").toString();
	}

	private static Object read(String path) {
		return OntologyInspector.readVariable(CoModel.getSingleton(), path);
	}

	/** The values of one column expression in _id order: a single value as is, more as a list. */
	private String column(Uri uri, String expression, String selection, String... selectionArgs) {
		List<String> values = values(uri, expression, selection, selectionArgs);
		return values.size() == 1 ? values.get(0) : values.toString();
	}

	private List<String> values(Uri uri, String expression, String selection, String... selectionArgs) {
		Cursor cursor = app.getContentResolver().query(uri, new String[] { expression }, selection,
				selectionArgs.length == 0 ? null : selectionArgs, "_id");
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}
}
