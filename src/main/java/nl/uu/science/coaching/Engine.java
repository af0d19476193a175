package nl.uu.science.coaching;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.googlecode.openbeans.IntrospectionException;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.uu.science.coaching.background.datamodel.Conversation;
import nl.uu.science.coaching.background.parser.ASTStart;
import nl.uu.science.coaching.background.parser.CoProcessConstraintParser;
import nl.uu.science.coaching.background.parser.CoProcessConstraintVisitorImpl;
import nl.uu.science.coaching.background.parser.CoachVariable;
import nl.uu.science.coaching.background.parser.ParseException;
import nl.uu.science.coaching.background.parser.SimpleNode;
import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.coaching.ontology.Phase;
import nl.uu.science.coaching.ontology.Stage;
import nl.uu.science.coaching.schedule.AlarmHelper;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModel;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Application engine for evaluating constraints.
 * 
 */
public class Engine {
	static final String TAG = "Engine";

	/**
	 * One parser instance is kept for the process. The first call builds it, and later calls only
	 * re-initialise its static state with a new reader. Because Start() and ReInit() are static,
	 * only one expression can be parsed at a time.
	 */
	private static CoProcessConstraintParser parser = null;

	/**
	 * Retrieve all constraint expressions from the database and evaluate each of them in sequence. When a violated constraint
	 * belongs to a non-repeatable conversation that is not among the actual conversations yet, then do not evaluate subsequent
	 * constraints and break out of the loop.
	 */
	public static void evaluateConstraints() {
		Context context = SleepcareCoach.getAppContext();
		
		// -1 means "nothing to schedule". A valid conversation id is detected by the >= 0 check
		// after the loop.
		int conversationIdToSchedule = -1;
		// Get the ids of the non-repeatable conversations:
		DialogueManager dialogueManager = new DialogueManager(context);
		// A violated constraint whose conversation id is already in this set is skipped, and
		// evaluation continues with the next row.
		Set<Integer> actualConversations = dialogueManager.getActualNonrepeatableConversationIDs();

		// Query the provider.
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Coaching.Background.Constraints.CONTENT_URI, null, null, null, null);
		
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					Log.i(TAG, "Evaluating constraints");
					
					// Rows are evaluated in the provider's default order. The first violated
					// constraint whose conversation is not yet actual wins. So at most one
					// conversation is scheduled per call, and the rows after it are not evaluated.
					while (cursor.moveToNext()) {
						String expression = cursor.getString(cursor.getColumnIndexOrThrow("expression"));
						
						boolean result = Engine.evaluateExpression(expression);
						
						if (!result) {
							Log.i(TAG, "VIOLATION '" + expression + "'");
							int conversationId = cursor.getInt(cursor.getColumnIndexOrThrow("conversation_id"));
							if (!actualConversations.contains(conversationId)) {
								Log.i(TAG, "Actual conversations: " + actualConversations.toString() + ", adding " + conversationId);
								conversationIdToSchedule = conversationId;
								break;
							}
						}
					}
					Log.i(TAG, "Done evaluating constraints");
				}
			} finally {
				// The break only leaves the while loop, and an exception from an evaluation
				// leaves through here, so the cursor is closed either way.
				cursor.close();
			}
		}
		
		// Scheduling happens after the cursor is closed, in a fixed order: record the violation,
		// prepare the conversation, then notify with the same id and name.
		if (conversationIdToSchedule >= 0) {
			// Get the background conversation to be scheduled
			Conversation conversation = dialogueManager.getBackgroundConversation(conversationIdToSchedule);
			// Save the constraint violation to the database:
			ScheduleManager scheduleManager = new ScheduleManager(context);
			scheduleManager.saveDaytimeEventWithExtra(DaytimeEventType.CONSTRAINT_VIOLATED, conversation.getName());
			// Prepare the conversation
			dialogueManager.prepareConversation(conversationIdToSchedule, conversation.getName(), -1L);
			// Deliver notification:
			AlarmHelper alarmHelper = new AlarmHelper(context);
			alarmHelper.generateNotification(conversationIdToSchedule, conversation.getName());
		}
	}
	
	/**
	 * Determine whether the application is in the foreground.
	 * 
	 * @return <code>true</code> if the top activity of the foreground task belongs to this application
	 */
	private static boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) SleepcareCoach.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) asks only for the top task. get(0) requires the returned list to be
		// non-empty.
		ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
		String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
		return foregroundTaskPackageName.equalsIgnoreCase("nl.uu.science.sleepcare");
	}

	/**
	 * If applicable, parse the argument as a constraint expression and evaluate it.
	 * 
	 * @param expression Expression to be evaluated (taken form the application ontology).
	 * @return Result of the evaluation (<code>false</code> in case of parsing errors)
	 */
	public static boolean evaluateExpression(String expression) {
		// Stays false when a ParseException is caught. evaluateConstraints therefore treats an
		// unparsable expression as a violated constraint.
		boolean result = false;
		StringReader reader = null;
		try {
			reader = new StringReader(expression);
			if (parser == null) {
				parser = new CoProcessConstraintParser(reader);
			} else {
				CoProcessConstraintParser.ReInit(reader);
			}
			ASTStart start = CoProcessConstraintParser.Start();
			Map<String, CoachVariable> contextVariables = OntologyInspector.getVariables();
			OntologyBasedVisitor visitor = new OntologyBasedVisitor();
			// The visitor evaluates the first child of the root against the ontology variable map.
			// It leaves the Boolean result on that node, which is read back below. Only
			// ParseException is caught, so exceptions from visiting, the cast or unboxing reach
			// the caller.
			start.jjtGetChild(0).jjtAccept(visitor, contextVariables);
			SimpleNode child = (SimpleNode) start.jjtGetChild(0);
			result = (Boolean) child.jjtGetValue();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return result;
	}

	/**
	 * Update the value of a coProcess variable within the application ontology.
	 * 
	 * @param coProcessVariableName
	 *            Name of the coProcess variable
	 * @param value
	 *            String representation of the value to be written
	 */
	public static void update(String coProcessVariableName, String value) {
		Map<String, CoachVariable> contextVariables = OntologyInspector.getVariables();
		// Names missing from the ontology are only logged. If conversion throws one of the caught
		// exceptions, writeVariable is not called and the variable keeps its old value.
		if (contextVariables.containsKey(coProcessVariableName)) {
			CoachVariable variable = contextVariables.get(coProcessVariableName);
			Log.i(TAG, "Update: '" + coProcessVariableName + "' to '" + value + "'");
			try {
				Object inputValue = Engine.getValueFromString(variable.getType(), value);
				OntologyInspector.writeVariable(CoModel.getSingleton(), coProcessVariableName, inputValue);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IntrospectionException e) {
				e.printStackTrace();
			}
		} else {
			Log.i(TAG, "Unknown coProcess variable '" + coProcessVariableName + "'");
		}
	}

	/**
	 * Create the object needed to write into an ontology variable from the string representation passed by an action parameter.
	 * Use the variables' field type to create the required object.
	 * 
	 * @param type
	 *            Field type of the coProcess variable
	 * @param value
	 *            String representation of the value to be set
	 * @return Object that can be written into an ontology variable
	 * @throws IntrospectionException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	private static Object getValueFromString(Class<?> type, String value) throws InstantiationException, IllegalAccessException, IntrospectionException {
		Object result = null;
		// Both primitive and boxed field types are accepted. NumberFormatException is unchecked
		// and is not caught by update.
		if (int.class.isAssignableFrom(type) || Integer.class.isAssignableFrom(type)) {
			result = Integer.valueOf(value);
		} else if (float.class.isAssignableFrom(type) || Float.class.isAssignableFrom(type)) {
			result = Float.valueOf(value);
		} else if (LocalTime.class.isAssignableFrom(type)) {
			// The value is given in milliseconds since 1970:
			long millis = Long.valueOf(value);
			DateTime dateTime = new DateTime(millis);
			result = dateTime.toLocalTime();
		} else if (DateTime.class.isAssignableFrom(type)) {
			// The value is given in milliseconds since 1970:
			long millis = Long.valueOf(value);
			result = new DateTime(millis);
		} else if (Stage.class.isAssignableFrom(type)) {
			// A leading underscore, as in the enumerated literal _TASK_EXECUTION, is dropped before
			// the lookup. An unknown name throws an unchecked exception that update does not catch.
			result = Stage.valueOf(value.startsWith("_") ? value.substring(1) : value);
		} else if (Phase.class.isAssignableFrom(type)) {
			result = Phase.valueOf(value.startsWith("_") ? value.substring(1) : value);
		} else {
			// Any other field type receives the string unchanged. This branch is also the only way
			// result can be null, namely when value is null.
			result = value;
		}
		if (result == null)
			Log.w(TAG, "Warning: returning null");
		return result;
	}

	/**
	 * Helper method to show all ontology variables read from the instantiated ontology.
	 */
	@SuppressWarnings("unused")
	private void dumpVariables() {
		Map<String, CoachVariable> contextVariables = OntologyInspector.getVariables();
		Iterator<String> it = contextVariables.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			CoachVariable coachVariable = contextVariables.get(name);
			Log.v(TAG, "Found '" + name + "' [" + (coachVariable.getType().getSimpleName()) + "]");
		}
		Log.v(TAG, "Found " + contextVariables.size() + " variables");
	}

	/**
	 * Visitor class that indirectly connects the parser to the ontology by means of reading the parsed variables from the constraint
	 * expression. This class is aimed to be generically applicable, hence only variables that are defined within the (wrapped) ontology
	 * can be accessed by this class.
	 */
	static class OntologyBasedVisitor extends CoProcessConstraintVisitorImpl {
		@Override
		protected boolean isKnownVariable(String name) {
			Map<String, CoachVariable> variableMap = OntologyInspector.getVariables();
			return variableMap.containsKey(name);
		}

		@Override
		protected Object readVariable(String name) {
			return OntologyInspector.readVariable(CoModel.getSingleton(), name);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected Object readIndexedVariable(String name, String index) {
			Object resultObject = OntologyInspector.readVariable(CoModel.getSingleton(), name);
			// Indexed variables must hold a Map keyed by the index string. An index with no entry
			// yields null.
			Map<String, Object> resultList = (Map<String, Object>) resultObject;
			return resultList.get(index);
		}
	}
}
