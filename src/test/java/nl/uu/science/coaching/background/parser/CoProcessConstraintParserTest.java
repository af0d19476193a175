/*
 * Feeds constraint strings to Engine.evaluateExpression and checks the boolean results against an
 * ontology set up as on a cold start. Each test depends on the @Before step, which initializes
 * CoModel and stores the start preference. Several tests also change values first, either through
 * Engine.update or by inserting rows through the content resolver. The cases cover the expressions
 * the app stores, operator precedence and associativity, each kind of literal, unknown variables,
 * and malformed input, which is expected to yield false.
 */
package nl.uu.science.coaching.background.parser;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.Engine;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.background.BackgroundHelper;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The constraint language, parsed and evaluated through Engine.evaluateExpression over the
 * ontology, as evaluateConstraints and the template preconditions use it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoProcessConstraintParserTest {

	private Application app;

	/** A fresh install right after registration: the cold start's model rows and start time. */
	@Before
	public void startCoaching() {
		// The Robolectric application supplies the preferences and the content resolver that later
		// steps write to.
		app = RuntimeEnvironment.getApplication();
		DateTime start = TimeHelper.getNow();
		CoModel.getSingleton().initialize(start);
		// The same instant passed to CoModel is stored under start_time_coaching, so the model and
		// the preference agree on when coaching began.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("start_time_coaching", start.getMillis()).commit();
	}

	@Test
	public void formsThatTheAppHolds() {
		// the bg_constraints expression of SleepcareDatabaseHelper, and each of its comparisons
		assertTrue(Engine.evaluateExpression("coProcess.image.sleep.sleepTime.sinceLastSRConsult.avg >= coProcess.image.sleep.sleepTime.minimal OR "
				+ "coProcess.sleepRestriction.totalUsedDay.sinceLastSRConsult != 5 OR "
				+ "coProcess.sleepDiary.totalEntry.sinceLastSRConsult < 3 OR "
				+ "coActual.feel.sleepiness.currentValue > -1 OR "
				+ "coProcess.sleepRestriction.stage != _TASK_EXECUTION"));
		// On a fresh start this comparison is false, so the disjunction above holds through its
		// other clauses.
		assertFalse(Engine.evaluateExpression("coProcess.image.sleep.sleepTime.sinceLastSRConsult.avg >= coProcess.image.sleep.sleepTime.minimal"));
		assertTrue(Engine.evaluateExpression("coProcess.sleepRestriction.totalUsedDay.sinceLastSRConsult != 5"));
		assertTrue(Engine.evaluateExpression("coProcess.sleepDiary.totalEntry.sinceLastSRConsult < 3"));
		assertFalse(Engine.evaluateExpression("coActual.feel.sleepiness.currentValue > -1"));
		assertTrue(Engine.evaluateExpression("coProcess.sleepRestriction.stage != _TASK_EXECUTION"));
		// After these updates the two comparisons flip, which shows that evaluation reads the
		// current ontology values on each call.
		Engine.update("coActual.feel.sleepiness.currentValue", "1");
		Engine.update("coProcess.sleepRestriction.stage", "_TASK_EXECUTION");
		assertTrue(Engine.evaluateExpression("coActual.feel.sleepiness.currentValue > -1"));
		assertFalse(Engine.evaluateExpression("coProcess.sleepRestriction.stage != _TASK_EXECUTION"));

		// the template precondition of SleepcareDatabaseHelper
		assertTrue(Engine.evaluateExpression("coProcess.image.sleep.sleepEfficiency.sinceLastSRConsult.avg < coProcess.image.sleep.sleepEfficiency.norm OR "
				+ "coProcess.image.sleep.sleepTime.sinceLastSRConsult.avg < coProcess.image.sleep.sleepTime.norm"));
	}

	@Test
	public void precedenceFromOrDownToMultiplication() {
		// Multiplication binds first: 2 * 3 = 6, and 6 + 1 = 7.
		assertTrue(Engine.evaluateExpression("1 + 2 * 3 == 7"));
		assertTrue(Engine.evaluateExpression("2 * 3 + 1 == 7"));
		// Subtraction groups to the left: (10 - 4) - 3 = 3, where right grouping would give 10 - 1
		// = 9.
		assertTrue(Engine.evaluateExpression("10 - 4 - 3 == 3"));
		// Division also groups to the left: (8 / 4) / 2 = 1, not 8 / 2 = 4.
		assertTrue(Engine.evaluateExpression("8 / 4 / 2 == 1"));
		// Division of whole numbers keeps the fraction, so 7 / 2 gives 3.5.
		assertTrue(Engine.evaluateExpression("7 / 2 == 3.5"));
		// A unary minus may directly follow a binary minus.
		assertTrue(Engine.evaluateExpression("5 - -1 == 6"));
		assertTrue(Engine.evaluateExpression("(2 + 3) * 4 == 20"));
		assertTrue(Engine.evaluateExpression("2 * (6 - 1) == 10"));
		assertTrue(Engine.evaluateExpression("1 < 2 AND 3 > 2"));
		assertTrue(Engine.evaluateExpression("true OR false AND false"));
		assertTrue(Engine.evaluateExpression("false AND false OR true"));
		assertFalse(Engine.evaluateExpression("(true OR false) AND false"));
		// Equalities chain: (true == false) == false becomes false == false, which is true.
		assertTrue(Engine.evaluateExpression("true == false == false"));
		// Alternative spellings are accepted: = for equality, <> for inequality, lowercase and,
		// and || for OR.
		assertTrue(Engine.evaluateExpression("1 = 1 and 2 <> 3 || false"));
	}

	@Test
	public void literalOfEachKindAgainstOntologyValues() throws Exception {
		Engine.update("coActual.feel.sleepiness.currentValue", "2");
		Engine.update("coProcess.sleepRestriction.negotiation.timeInBed.proposal.coachee", "7.5");
		Engine.update("coProcess.sleepRestriction.negotiation.attempt", "FIRST");
		Engine.update("coProcess.stage", "_PLAN_AND_COMMIT");
		ContentValues riseTime = new ContentValues();
		riseTime.put("actor", "COACH");
		riseTime.put("name", "riseTime");
		// A coach negotiation step for riseTime at 07:30 today is the value the
		// commitments.riseTime.current comparisons below read.
		riseTime.put("value", DataConversion.JavaTime2SQLite(TimeHelper.getNow().withTime(7, 30, 0, 0).getMillis()));
		riseTime.put("agreement", 2);
		app.getContentResolver().insert(Coaching.NegotiationStep.CONTENT_URI, riseTime);
		// Importing CV_intro gives conversationStatus an entry to index by that name.
		new BackgroundHelper(app).importJSONContent(new JSONObject("{\"bg_conversations\": [{\"name\": \"CV_intro\"}]}"));

		// integer
		assertTrue(Engine.evaluateExpression("coActual.feel.sleepiness.currentValue == 2"));
		// floating point, also without digits before or after the point
		assertTrue(Engine.evaluateExpression("coProcess.sleepRestriction.negotiation.timeInBed.proposal.coachee == 7.5"));
		// .5 + 2. is read as 0.5 + 2.0 = 2.5.
		assertTrue(Engine.evaluateExpression(".5 + 2. == 2.5"));
		// time, with and without seconds
		assertTrue(Engine.evaluateExpression("coProcess.image.commitments.riseTime.current == 07:30"));
		// 07:30 lies one second before 7:30:01, so times compare down to the second, and a
		// single-digit hour is accepted.
		assertTrue(Engine.evaluateExpression("coProcess.image.commitments.riseTime.current < 7:30:01"));
		// string, in either quotes
		assertTrue(Engine.evaluateExpression("coProcess.sleepRestriction.negotiation.attempt == \"FIRST\""));
		// Single quotes delimit a string just as double quotes do.
		assertTrue(Engine.evaluateExpression("coProcess.sleepRestriction.negotiation.attempt != 'SECOND'"));
		// boolean
		assertTrue(Engine.evaluateExpression("TRUE == true"));
		assertTrue(Engine.evaluateExpression("false != true"));
		// enumerated, compared in declaration order
		assertTrue(Engine.evaluateExpression("coProcess.stage == _PLAN_AND_COMMIT"));
		assertTrue(Engine.evaluateExpression("coProcess.stage > _INTRODUCTION"));
		// _PLAN_AND_COMMIT comes before _TASK_EXECUTION, so the >= comparison is false.
		assertFalse(Engine.evaluateExpression("coProcess.stage >= _TASK_EXECUTION"));
		// indexed variable, by string or by name
		assertTrue(Engine.evaluateExpression("coProcess.conversationStatus[\"CV_intro\"] == _INACTIVE"));
		// A bare name inside brackets selects the same entry as the quoted form.
		assertTrue(Engine.evaluateExpression("coProcess.conversationStatus[CV_intro] != _PERFORMED"));
	}

	@Test
	public void unknownVariableIsUndefined() {
		// A path the ontology does not hold equals _UNDEFINED, and it compares unequal to any
		// number.
		assertTrue(Engine.evaluateExpression("coProcess.sleepless == _UNDEFINED"));
		assertFalse(Engine.evaluateExpression("coProcess.sleepless != _UNDEFINED"));
		assertFalse(Engine.evaluateExpression("coProcess.sleepless == 1"));
	}

	@Test
	public void syntaxAndLexicalErrorsGiveFalse() {
		// Missing right operand.
		assertFalse(Engine.evaluateExpression("coProcess.stage =="));
		// Unclosed parenthesis.
		assertFalse(Engine.evaluateExpression("(1 == 1"));
		// Trailing token after a complete expression.
		assertFalse(Engine.evaluateExpression("1 == 1 1"));
		// Unary minus applied to a string.
		assertFalse(Engine.evaluateExpression("-\"a\" == \"a\""));
		// characters outside the language
		assertFalse(Engine.evaluateExpression("1 == 1 # 2"));
		// A single & is not an operator; only AND, and and || appear as conjunction and
		// disjunction spellings here.
		assertFalse(Engine.evaluateExpression("true & true"));
		// Unterminated string literal.
		assertFalse(Engine.evaluateExpression("1 == \"open"));
		// the parser is shared, and parses again after an error
		assertTrue(Engine.evaluateExpression("1 == 1"));
	}
}
