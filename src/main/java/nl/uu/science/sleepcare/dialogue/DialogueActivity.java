/*
 * Shows the coaching dialogues as an expandable list and, when opened for a scheduled entry,
 * prepares that entry's conversation. One cursor loader supplies the group rows (conversations).
 * Every other loader id is read as a conversation id whose action rows become that group's
 * children. The adapter's id-to-position map routes each child cursor to its group. Only one group
 * stays expanded at a time, and the ready button returns RESULT_OK to the caller and closes the
 * activity.
 */
package nl.uu.science.sleepcare.dialogue;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.Set;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.DialogueStatusType;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

public class DialogueActivity extends SleepcareActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		ExpandableListView.OnGroupExpandListener {

	public static final String TAG = "DialogueActivity";

	private DialogueCursorTreeAdapter mAdapter;
	private ExpandableListView mExpandableListView;

	/**
	 * Loader id for the group cursor; any other loader id reaching this activity is treated as a
	 * conversation id.
	 */
	private static final int GROUP_CURSOR_LOADER = -10;
	/**
	 * Position of the currently expanded group, or -1 when none has been expanded yet.
	 */
	private int lastExpandedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogue_activity);
		setTitle(R.string.timeline_title);

		// Starts with no cursor; the group cursor is attached later in onLoadFinished.
		mAdapter = new DialogueCursorTreeAdapter(null, this);

		mExpandableListView = (ExpandableListView) findViewById(R.id.dialogue_listview);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnGroupExpandListener(this);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				/* Check status of conversation, return true if prohibiting behavior, false otherwise */
				Cursor groupCursor = mAdapter.getGroup(groupPosition);
				String statusAsString = groupCursor.getString(groupCursor.getColumnIndexOrThrow("status"));
				DialogueStatusType status = DialogueStatusType.valueOf(statusAsString);
				// Returning true consumes the click, so a conversation whose status is
				// READY_TO_START does not expand. A status string not matching a
				// DialogueStatusType constant makes valueOf throw.
				return status.equals(DialogueStatusType.READY_TO_START);
			}
		});

		Button readyButton = (Button) findViewById(R.id.dialogue_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readyClicked();
			}
		});
	}

	/**
	 * Hands a result intent back to the activity that started this one for a result, then closes.
	 */
	protected void readyClicked() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "put-your-result-here");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();

		Loader<Cursor> loader = getLoaderManager().getLoader(GROUP_CURSOR_LOADER);
		// Creates the group loader the first time, or when it has been reset; otherwise
		// restartLoader forces a fresh query each time the activity becomes visible again.
		if (loader == null || loader.isReset()) {
			getLoaderManager().initLoader(GROUP_CURSOR_LOADER, null, this);
		} else {
			getLoaderManager().restartLoader(GROUP_CURSOR_LOADER, null, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		if (intent.hasExtra("nl.uu.science.sleepcare.schedule_entry_id")) {
			long scheduleEntryId = intent.getExtras().getLong("nl.uu.science.sleepcare.schedule_entry_id");
			// getLong yields 0 when the extra holds no long, and ids of 0 or below are ignored.
			if (scheduleEntryId > 0) {
				ScheduleManager scheduleManager = new ScheduleManager(this);
				ScheduledActivity scheduledActivity = scheduleManager.getSpecificEntry(scheduleEntryId);

				DialogueManager dialogueManager = new DialogueManager(this);
				String conversationName = scheduledActivity.getActivity();
				// The scheduled activity's name is the conversation name, which is mapped to the
				// background conversation id used to check and prepare it.
				Integer backgroundConversationId = dialogueManager.getIdForConversation(conversationName);
				Set<Integer> actualConversations = dialogueManager.getActualNonrepeatableConversationIDs();
				if (!actualConversations.contains(backgroundConversationId)) {
					// Prepare the conversation only if it is not already among the actual non-repeatable ones
					int timelineConversationId = dialogueManager.prepareConversation(backgroundConversationId,
							conversationName, scheduleEntryId);
					Log.v(TAG, "Conversation prepared at index "+timelineConversationId+" for schedule entry "+scheduleEntryId);
				} else {
					Log.i(TAG, "Resuming conversation '"+conversationName+"'started earlier");
				}
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		CursorLoader loader;

		// The loader id decides the query: the group id loads all background dialogues, and any
		// other id filters dialogue actions by conversation_id equal to that id, e.g. loader 7
		// queries conversation_id = 7.
		switch (loaderID) {
		case GROUP_CURSOR_LOADER:
			loader = new CursorLoader(this, Coaching.Dialogue.JoinBackground.CONTENT_URI, null, null, null,
					"_id ASC");
			break;
		default:
			loader = new CursorLoader(this, Coaching.Dialogue.ActualDialogueAction.JoinBackground.CONTENT_URI, null,
					"conversation_id = " + loaderID, null,
					"_id ASC");
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		if (id == GROUP_CURSOR_LOADER) {
			Log.e(TAG, "Load finished on group cursor");
			mAdapter.setGroupCursor(cursor);
		} else {
			try {
				SparseIntArray groupMap = mAdapter.getMapIdToPosition();
				// Translates the conversation id (the loader id) into the group's list position
				// before handing over the child cursor.
				int groupPosition = groupMap.get(id);
				mAdapter.setChildrenCursor(groupPosition, cursor);
			} catch (NullPointerException e) {
				Log.w(TAG, "Adapter expired, try again on the next query: " + e.getMessage());
			}
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses the previously open group so only one stays expanded. Expanding 2 and then 5
		// collapses 2 and records 5.
		if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
			mExpandableListView.collapseGroup(lastExpandedPosition);
		}
		lastExpandedPosition = groupPosition;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		if (id == GROUP_CURSOR_LOADER) {
			// Detaches the old cursor so the adapter no longer reads a cursor the loader is
			// releasing.
			mAdapter.setGroupCursor(null);
		} else {
			try {
				SparseIntArray groupMap = mAdapter.getMapIdToPosition();
				int groupPosition = groupMap.get(id);
				mAdapter.setChildrenCursor(groupPosition, null);
			} catch (NullPointerException e) {
				Log.w(TAG, "Adapter expired, try again on the next query: " + e.getMessage());
			}
		}
	}

}
