/*
 * Reads the coachee's name and age from the app's default shared preferences on every call, so
 * changes made elsewhere show up immediately.
 */
package nl.uu.science.sleepcare.ontology.coactual;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.sleepcare.SleepcareCoach;

public class Identity extends OntologyObject<Object> {


    public String getName() {
        Context appContext = SleepcareCoach.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString("name", "naam");
    }

    public int getAge() {
        Context appContext = SleepcareCoach.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Age is stored as a string; a missing entry yields -1, and a non-numeric stored value
        // makes parseInt throw NumberFormatException.
        String old_age_string = preferences.getString("age", "-1");
        return Integer.parseInt(old_age_string);
    }
}
