package nl.uu.science.sleepcare;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import nl.uu.science.coaching.CoachingActivity;
import nl.uu.science.coaching.Engine;
import nl.uu.science.coaching.dialogue.DialogueManager;
import nl.uu.science.coaching.dialogue.datamodel.ActualConversation;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;
import nl.uu.science.sleepcare.schedule.ScheduleActivity;
import nl.uu.science.sleepcare.tool.about.AboutSleepCareActivity;
import nl.uu.science.sleepcare.tool.diary.DiaryActivity;
import nl.uu.science.sleepcare.tool.diary.overview.DiaryOverviewActivity;
import nl.uu.science.sleepcare.tool.disclaimer.DisclaimerActivity;
import nl.uu.science.sleepcare.tool.exercise.ExerciseActivity;
import nl.uu.science.sleepcare.tool.profile.ProfileActivity;
import nl.uu.science.sleepcare.tool.settings.SettingsActivity;
import nl.uu.science.sleepcare.tool.sleepeducation.SleepEducationActivity;
import nl.uu.science.sleepcare.tool.sleephygiene.SleepHygieneActivity;
import nl.uu.science.sleepcare.tool.sleeprestriction.SleepRestrictionActivity;

/**
 * Base screen that opens tools by drawer position and reacts to the results of the activities it
 * starts.
 */
public class SleepcareActivity extends CoachingActivity {
    private static final String TAG = "SleepcareActivity";

    /**
     * position is the drawer list position, section headers included. Header positions and unknown
     * values fall through and start nothing. Each request code identifies the started activity in
     * onActivityResult.
     */
    public void startTool(int position) {
        switch (position) {
            case 1:
                Intent i = new Intent(this, DiaryActivity.class);
                startActivityForResult(i, 3);
                break;
            case 2:
                i = new Intent(this, DiaryOverviewActivity.class);
                startActivityForResult(i, 4);
                break;
            case 4:
                i = new Intent(this, ExerciseActivity.class);
                startActivityForResult(i, 5);
                break;
            case 5:
                i = new Intent(this, SleepRestrictionActivity.class);
                startActivityForResult(i, 12);
                break;
            case 7:
                i = new Intent(this, ScheduleActivity.class);
                startActivityForResult(i, 8);
                break;
            case 8:
                i = new Intent(this, DialogueActivity.class);
                startActivityForResult(i, 2);
                break;
            case 10:
                i = new Intent(this, SleepHygieneActivity.class);
                startActivityForResult(i, 10);
                break;
            case 11:
                i = new Intent(this, SleepEducationActivity.class);
                startActivityForResult(i, 11);
                break;
            case 13:
                i = new Intent(this, ProfileActivity.class);
                startActivityForResult(i, 6);
                break;
            case 14:
                i = new Intent(this, SettingsActivity.class);
                startActivityForResult(i, 9);
                break;
            case 15:
                i = new Intent(this, AboutSleepCareActivity.class);
                startActivityForResult(i, 13);
                break;
            case 16:
                i = new Intent(this, DisclaimerActivity.class);
                startActivityForResult(i, 14);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 6 is ProfileActivity. Its result may carry a continuation recipe, and
            // the currently active dialogue is continued with that recipe.
            case 6:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if ((extras != null) && extras.containsKey("nl.uu.science.sleepcare.continuation")) {
                        String continuation = extras.getString("nl.uu.science.sleepcare.continuation");
                        Log.i(TAG, "Continue dialog with recipe '" + continuation + "'");
                        DialogueManager dialogueManager = new DialogueManager(this);
                        ActualConversation actualConversation = dialogueManager.getActiveConversation();
                        int timelineConversationId = actualConversation.getId();
                        dialogueManager.continueConversationWith(timelineConversationId, continuation);
                        Log.i(TAG, "Continu conversation '" + actualConversation.getBackgroundName() + "'");
                    }
                }
                break;
        }
        // Runs after every returned activity, whatever the request code or result code, including
        // a cancelled result.
        Engine.evaluateConstraints();
    }
}
