/*
 * Reads and writes the sleep hygiene education stage. The stage is stored by its enum name in the
 * co-process parameters row coProcess.sleepHygieneEducation.stage, and the class has no counters.
 */
package nl.uu.science.sleepcare.ontology.coprocess;

import android.content.ContentValues;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.ontology.EnumOntologyObject;
import nl.uu.science.coaching.ontology.Stage;

public class SleepHygieneEducation extends EnumOntologyObject {

    public SleepHygieneEducation(){
    }

    /**
     * The name argument is not stored, so both constructors leave the object in the same state.
     */
    public SleepHygieneEducation(String name){
    }

    public Stage getStage() {
        String selection = "name = 'coProcess.sleepHygieneEducation.stage'";
        return selectEnum(Coaching.CoProcess.Parameters.CONTENT_URI, Stage.class, selection,
                "value");
    }

    public void setStage(Stage stage) {
        ContentValues values = new ContentValues();
        values.put("value", stage.name());
        String selection = "name = 'coProcess.sleepHygieneEducation.stage'";
        update(Coaching.CoProcess.Parameters.CONTENT_URI, selection, values);
    }
}
