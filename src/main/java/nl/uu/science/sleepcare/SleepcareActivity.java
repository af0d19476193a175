/*
 * Shared base for the app's screens, adding two behaviours on top of CoachingActivity. startTool
 * maps a drawer list position to a tool screen and its request code; positions without a case,
 * such as section headers, do nothing. onActivityResult receives the results of screens started
 * this way. A profile result that carries a continuation recipe resumes the active conversation
 * with that recipe. Every result, for any request, ends with the coaching engine evaluating its
 * constraints.
 */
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

public class SleepcareActivity extends CoachingActivity {
    private static final String TAG = "SleepcareActivity";

    /**
     * Positions follow the drawer that MainActivity's configureActionBar builds. The skipped
     * values 0, 3, 6, 9 and 12 are where that drawer puts its section headers when it has five, so
     * these positions fall through without starting anything.
     */
    public void startTool(int position) {
        switch (position) {
            case 1:
                // i is declared under case 1 but is scoped to the whole switch block, so later
                // cases only reassign it. Each case assigns it before use, as Java requires for a
                // local variable.
                Intent i = new Intent(this, DiaryActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_DIARY);
                break;
            case 2:
                i = new Intent(this, DiaryOverviewActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_DIARY_OVERVIEW);
                break;
            case 4:
                i = new Intent(this, ExerciseActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_RELAXATION);
                break;
            case 5:
                i = new Intent(this, SleepRestrictionActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_SLEEP_RESTRICTION);
                break;
            case 7:
                i = new Intent(this, ScheduleActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_SCHEDULE);
                break;
            case 8:
                i = new Intent(this, DialogueActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_DIALOGUE);
                break;
            case 10:
                i = new Intent(this, SleepHygieneActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_SLEEP_HYGIENE);
                break;
            case 11:
                i = new Intent(this, SleepEducationActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_SLEEP_EDUCATION);
                break;
            case 13:
                i = new Intent(this, ProfileActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_PROFILE);
                break;
            case 14:
                i = new Intent(this, SettingsActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_SETTINGS);
                break;
            case 15:
                i = new Intent(this, AboutSleepCareActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_ABOUT);
                break;
            case 16:
                i = new Intent(this, DisclaimerActivity.class);
                startActivityForResult(i, Constants.REQUEST_CODE_DISCLAIMER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only profile results get extra handling; every other request code goes straight to the
        // constraint evaluation below.
        switch (requestCode) {
            case Constants.REQUEST_CODE_PROFILE:
                // The intent and its extras can each be null, for example when the profile screen
                // finishes without setting a result, so both are checked before the key is read.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if ((extras != null) && extras.containsKey("nl.uu.science.sleepcare.continuation")) {
                        String continuation = extras.getString("nl.uu.science.sleepcare.continuation");
                        Log.i(TAG, "Continue dialog with recipe '" + continuation + "'");
                        // Looks up the conversation that is currently active and continues it, by
                        // its timeline id, with the recipe name taken from the extra.
                        DialogueManager dialogueManager = new DialogueManager(this);
                        ActualConversation actualConversation = dialogueManager.getActiveConversation();
                        int timelineConversationId = actualConversation.getId();
                        dialogueManager.continueConversationWith(timelineConversationId, continuation);
                        Log.i(TAG, "Continu conversation '" + actualConversation.getBackgroundName() + "'");
                    }
                }
                break;
        }
        // Runs after every result, whatever the request code or result code, including cancelled
        // ones.
        Engine.evaluateConstraints();
    }
}
