package nl.uu.science.coaching;

import android.net.Uri;

import nl.uu.science.storage.BaseColumns;

/**
 * The coaching database definition.
 * 
 * The design of the coaching database is split up into several parts:
 * <ul>
 * <li>The {@link CoProcess} part contains information about process execution.
 * <li>The {@link Background} part contains general background information about the
 * coaching.
 * <li>The {@link Dialogue} part contains a dialogue transcript, which records
 * all dialogue moves that have been made.
 * </ul>
 * 
 * 
 */
public final class Coaching {

	/**
	 * This class contains background information for the coach.
	 * 
	 */
	public static final class Background {
		
		/**
		 * This table contains actions. Options and templates can trigger an
		 * action.
		 */
		public static final class Actions {
			/**
			 * Every URI here shares the authority nl.uu.science.sleepcare.provider, and its last
			 * path segment equals the table or view name. Resolver calls go through CONTENT_URI
			 * and SQL uses TABLE_NAME, so a rename must change both.
			 */
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_actions");
			public static final String TABLE_NAME = "bg_actions";

			// Columns
			public static final String _ID = "_id";
			/**
			 * Links an action to the option that triggers it.
			 */
			public static final String OPTION_ID = "option_id";

			/**
			 * Each action has a type which determines which type of action it
			 * is. For a complete list, see the ActionType enumeration.
			 */
			public static final String TYPE = "type";
		}

		/**
		 * This table contains parameters for actions. Each action may have zero
		 * or more parameters, which are specified as name-value pairs.
		 */
		public static final class ActionParameters {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_action_parameters");
			public static final String TABLE_NAME = "bg_action_parameters";

			// Columns
			public static final String _ID = "_id";
			/**
			 * Refers to Actions._ID. An action may have no rows here at all.
			 */
			public static final String ACTION_ID = "action_id";
			public static final String NAME = "name";
			public static final String VALUE = "value";
		}

		/**
		 * View that enables lookup of actions and their parameters. Both
		 * actions (stored in the bg_actions table) and their parameters (stored
		 * in the bg_action_parameters table) are included in a single result
		 * set.
		 */
		public static final class ActionsWithParameters {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/actions_with_parameters");

			public static final String VIEW_NAME = "actions_with_parameters";

			// Columns from bg_actions:
			public static final String _ID = Actions._ID;
			/**
			 * These are aliases, not new strings: renaming a column in Actions or ActionParameters
			 * renames it here too. Actions._ID and ActionParameters._ID are both "_id", so only
			 * one of them can appear under that name in the view.
			 */
			public static final String TYPE = Actions.TYPE;
			public static final String OPTION_ID = Actions.OPTION_ID;

			// Columns from bg_action_parameters:
			public static final String ACTION_ID = ActionParameters.ACTION_ID;
			public static final String NAME = ActionParameters.NAME;
			public static final String VALUE = ActionParameters.VALUE;
		}

		/**
		 * This table contains conversation triggers: constraint expressions
		 * linked to a conversation.
		 */
		public static final class Constraints {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_constraints");

			public static final String TABLE_NAME = "bg_constraints";

			// Columns
			public static final String _ID = "_id";

			// Foreign key to conversation
			public static final String CONVERSATION_ID = "conversation_id";

			/**
			 * A string containing a constraint expression.
			 */
			public static final String EXPRESSION = "expression";
		}

		/**
		 * This class contains information about conversations.
		 */
		public static final class Conversations {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_conversations");

			public static final String TABLE_NAME = "bg_conversations";

			// Columns
			public static final String _ID = "_id";
			public static final String NAME = "name";
			public static final String TITLE = "title";

			/**
			 * This specifies which recipe within this conversation is the root
			 * recipe, i.e. from which recipe the conversation should start.
			 */
			public static final String ROOT_RECIPE_NAME = "root_recipe_id";

			public static final String CATEGORY = "category";
			public static final String SCOPE = "scope";
		}

		/**
		 * This table describes the dialogue actions the coach can perform. Each
		 * dialogue action is linked to a specific recipe.
		 */
		public static final class DialogueActions {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_dialogue_actions");

			public static final String TABLE_NAME = "bg_dialogue_actions";

			// Columns
			public static final String _ID = "_id";

			// Foreign key to recipe
			public static final String RECIPE_ID = "recipe_id";
		}

		/**
		 * This table contains the different notifications that can be sent to
		 * the user.
		 */
		public static final class Notifications {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_notifications");

			public static final String TABLE_NAME = "bg_notifications";

			// Columns
			public static final String _ID = "_id";
			public static final String CONVERSATION_ID = "conversation_id";

			/**
			 * The text that will be displayed on the notification.
			 */
			public static final String TEXT = "message";

			/**
			 * The maximum duration of the notification.
			 */
			public static final String DURATION = "expiration";

			/**
			 * The maximum number of times a notification of this kind may be
			 * given.
			 */
			public static final String MAX_NOTIFICATIONS = "max_number";

			public static final String ACTION = "action";
		}

		/**
		 * This table contains recipe options. An option is linked to a
		 * template. It can optionally have a label to display in the user
		 * interface.
		 */
		public static final class Options {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_options");
			public static final String TABLE_NAME = "bg_options";

			// Columns
			public static final String _ID = "_id";

			/**
			 * This label is used to display this option.
			 */
			public static final String LABEL = "label";

			// Foreign key to template
			public static final String TEMPLATE_ID = "template_id";

		}

		/**
		 * This class contains recipes (coach decision trees representing a
		 * conversation).
		 */
		public static final class Recipes {

			/**
			 * This class contains information about the successor connections
			 * between recipes, i.e. which recipes follow after a specific
			 * option.
			 */
			public static final class Successor {
				/**
				 * This is a view, so it has VIEW_NAME rather than TABLE_NAME. Each row leads from
				 * a recipe, through an option and its template, to the recipe that follows.
				 */
				public static final Uri CONTENT_URI = Uri
						.parse("content://nl.uu.science.sleepcare.provider/bg_recipe_successors");

				public static final String VIEW_NAME = "bg_recipe_successors";

				// Columns
				public static final String RECIPE_NAME = "recipe_name";
				public static final String OPTION_ID = "option_id";
				public static final String TEMPLATE_ID = "template_id";
				/**
				 * The target is identified by recipe name, not by Recipes._ID.
				 */
				public static final String TARGET_NAME = "target_recipe_name";
			}

			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_recipes");
			public static final String TABLE_NAME = "bg_recipes";

			// Columns
			public static final String _ID = "_id";
			public static final String NAME = "name";
			public static final String CONVERSATION_ID = "conversation_id";

			public static final String IS_ROOT = "is_root"; // true/false
		}

		/**
		 * This table contains the message templates.
		 */
		public static final class Templates {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/bg_templates");

			public static final String TABLE_NAME = "bg_templates";

			// Columns
			public static final String _ID = "_id";
			public static final String CONTENT = "text";
			public static final String CONDITION = "precondition";

			/**
			 * Each template has a speech act type.
			 */
			public static final String SPEECHACT_TYPE = "speechact_type";

			/**
			 * Each template can have an (optional) dialogue action attached to
			 * it.
			 */
			public static final String DIALOGUE_ACTION_ID = "dialogue_action_id";
		}
	}

	/**
	 * This class contains data about the coaching process.
	 */
	public static final class CoProcess {

		/**
		 * The id column comes from BaseColumns rather than being declared here, unlike the
		 * Background tables, which declare _ID themselves.
		 */
		public static final class DaytimeEvents implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_daytime_events");

			public static final String TABLE_NAME = "cp_daytime_events";

			// Columns
			public static final String EVENT_TYPE = "event_type";
			public static final String DAY_NUMBER = "day_number";
			public static final String EXTRA_INFO = "extra_info";
		}

		/**
		 * This table is to measure process execution over time. It stores each
		 * time the user starts or stops an activity.
		 */
		public static final class ActivityLog implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_activity_log");

			/**
			 * CoachingActivity writes a row here on every start and pause. ENTRY_TYPE is
			 * CoachingConstants.ACTIVITY_STARTING (1) or ACTIVITY_PAUSING (2), and ACTIVITY_NAME
			 * is the activity's local class name. A "timezone_offset" column is written as well,
			 * but it has no constant in this class.
			 */
			public static final String TABLE_NAME = "cp_activity_log";

			// Columns
			public static final String ENTRY_TYPE = "entry_type"; // 1/2
			public static final String ACTIVITY_NAME = "activity_name";
		}

		public static final class Parameters implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_process_parameters");

			public static final String TABLE_NAME = "cp_process_parameters";

			public static final String NAME = "name";
			public static final String VALUE = "value";
		}

		/**
		 * This table takes note of a person's zeal to try a certain option,
		 * stored as name-value pairs.
		 */
		public static final class Zeal implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_zeal");

			public static final String TABLE_NAME = "cp_zeal";

			/**
			 * NAME and VALUE use the same strings "name" and "value" as Parameters, Feel and
			 * NegotiationStep. A query joining any of these tables must qualify them.
			 */
			public static final String NAME = "name";
			public static final String VALUE = "value";
		}

		public static final class Feel implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_feel");

			public static final String TABLE_NAME = "cp_feel";

			/**
			 * Feel values are keyed by both day and name, so the same name can hold one value per
			 * day.
			 */
			public static final String DAY_NUMBER = "day_number";
			public static final String NAME = "name";
			public static final String VALUE = "value";
		}
	}

	/**
	 * This table stores the conversation transcript.
	 */
	public static final class Dialogue implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://nl.uu.science.sleepcare.provider/cp_dialogue");

		public static final String TABLE_NAME = "cp_dialogue";

		// Columns
		public static final String DAY_NUMBER = "day_number";
		public static final String SCHEDULE_ENTRY_ID = "schedule_entry_id";
		public static final String CONVERSATION_ID = "conversation_id";
		public static final String CONVERSATION_NAME = "conversation_name";

		/**
		 * Dialogue's own STATUS column is declared below this nested view class.
		 */
		public static final class JoinBackground {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_dialogue_join_background");

			public static final String VIEW_NAME = "cp_dialogue_join_background";

			// Columns
			public static final String NAME = "name";
		}
		
		/**
		 * Whether a conversation is completed:
		 * 1 (= successful), -1 (= aborted), 0 (default).
		 */
		public static final String STATUS = "status"; // 1/-1/0

		/**
		 * This table contains actual data needed to perform the dialogue action
		 * at run time. It's linked to the corresponding dialogue item entry in
		 * the {@link Dialogue} table.
		 */
		public static final class ActualDialogueAction implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_dialogue_action_actual");

			public static final String TABLE_NAME = "cp_dialogue_action_actual";

			// Columns
			public static final String TEMPLATE_ID = "template_id";
			public static final String RECIPE_ID = "recipe_id";
			public static final String SELECTED_OPTION = "selected_option";
			public static final String CONVERSATION_ID = "conversation_id";

			/**
			 * SPEECHACT holds the same column string as Templates.SPEECHACT_TYPE, so a join with
			 * templates needs qualified column names.
			 */
			public static final String SPEECHACT = "speechact_type";

			public static final class JoinBackground {
				public static final Uri CONTENT_URI = Uri
						.parse("content://nl.uu.science.sleepcare.provider/cp_dialogue_action_actual_join_background");

				public static final String VIEW_NAME = "cp_dialogue_action_actual_join_background";

				// Columns
				public static final String _ID = "_id";
				public static final String OPTION_LABELS = "option_labels";
				public static final String OPTION_IDS = "option_ids";
				public static final String CONVERSATION_ID = "conversation_id";
				public static final String SPEECHACT_TYPE = "speechact_type";
				public static final String STATUS = "status";
			}

		}

		/**
		 * This table contains custom data about dialogue actions, stored as
		 * name-value pairs. The table is linked to the corresponding
		 * {@link ActualDialogueAction} entry with an id foreign key.
		 */
		public static final class Data implements BaseColumns {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_dialogue_action_data");

			public static final String TABLE_NAME = "cp_dialogue_action_data";

			/**
			 * Refers to the id of an ActualDialogueAction row. Several rows with different
			 * PARAMETER_NAME values can hang off one action.
			 */
			public static final String DIALOGUE_ACTION_ACTUAL_ID = "dialogue_action_actual_id";
			public static final String PARAMETER_NAME = "parameter_name";
			public static final String PARAMETER_VALUE = "parameter_value";
		}
	}

	/**
	 * This class contains the schedule, along with views per day and joined
	 * with the conversations.
	 * 
	 */
	public static final class Schedule implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://nl.uu.science.sleepcare.provider/cp_schedule");

		public static final String TABLE_NAME = "cp_schedule";

		// Columns
		public static final String TITLE = "title";
		public static final String ACTIVITY = "activity";
		public static final String DAY_NUMBER = "day_number";
		/**
		 * "status" and "day_number" also appear in Dialogue, so joins across schedule and dialogue
		 * tables must qualify them.
		 */
		public static final String STATUS = "status";

		public static final String ACTIVITY_TYPE = "activity_type";
		public static final String TECHNIQUE = "technique";
		public static final String SCHEDULED_TIME = "scheduled_time";

		public static final class ByDay {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_schedule_by_day");

			public static final String VIEW_NAME = "cp_schedule_by_day";

			// Columns
			public static final String _ID = "_id";
			/**
			 * Rows in ByDay are per day, with NUMBER_OF_APPOINTMENTS giving the count of schedule
			 * entries for that day.
			 */
			public static final String DATE = "date";
			public static final String DAY_NUMBER = "day_number";
			public static final String NUMBER_OF_APPOINTMENTS = "number_of_appointments";
		}

		public static final class PerDay {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_schedule_per_day");

			public static final String VIEW_NAME = "cp_schedule_per_day";

			// Columns
			public static final String _ID = "_id";
			public static final String DATE = "date";
			public static final String TIME = "time";
			public static final String TITLE = "title";
			public static final String STATUS = "status";

			public static final String ACTIVITY_TYPE = "activity_type";
		}

		/**
		 * This view declares no column constants of its own.
		 */
		public static final class JoinConversation {
			public static final Uri CONTENT_URI = Uri
					.parse("content://nl.uu.science.sleepcare.provider/cp_schedule_join_conversation");

			public static final String VIEW_NAME = "cp_schedule_join_conversation";
		}
	}

	/**
	 * This class contains information about contract negotiation.
	 * 
	 */
	public static final class NegotiationStep implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://nl.uu.science.sleepcare.provider/cp_negotiation");

		public static final String TABLE_NAME = "cp_negotiation";

		/**
		 * The day number of the negotiation step.
		 */
		public static final String DAY_NUMBER = "day_number";

		/**
		 * The agent proposing this step.
		 */
		public static final String ACTOR = "actor";

		/**
		 * Whether the proposal was accepted or refused.
		 */
		public static final String AGREEMENT = "agreement";

		/**
		 * The name and value of the variable concerned by this step.
		 */
		public static final String VARIABLE_NAME = "name";
		/**
		 * VARIABLE_NAME and VARIABLE_VALUE are stored under the plain strings "name" and "value".
		 */
		public static final String VARIABLE_VALUE = "value";
	}
}
