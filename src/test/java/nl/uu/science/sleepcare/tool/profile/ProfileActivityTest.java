/*
 * Opens the profile screen, types values into its preference rows and checks that the coaching
 * model then reads them back, with the age as a number. Ready must finish with RESULT_OK. It must
 * also copy the continuation extra from the launching intent into the result, or add none when
 * there was none.
 */
package nl.uu.science.sleepcare.tool.profile;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.text.InputType;

import nl.uu.science.coaching.ontology.OntologyInspector;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.ontology.CoModel;
import nl.uu.science.sleepcare.tool.PreferenceRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * Extra key read from the launching intent and written into the result intent.
	 */
	private static final String CONTINUATION = "nl.uu.science.sleepcare.continuation";

	@Test
	public void editedProfileIsWhatTheOntologyReadsAndReadyHandsBackTheContinuation() {
		// Any string serves here; the test only checks that it comes back unchanged.
		Intent intent = new Intent().putExtra(CONTINUATION, "recipe_after_profile");
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

		PreferenceRows.type(activity, "name", "Anna");
		PreferenceRows.type(activity, "age", "42");
		PreferenceRows.type(activity, "morningActivity", "wandelen");
		PreferenceRows.type(activity, "eveningActivity", "lezen");
		PreferenceRows.type(activity, "reward", "een boek");
		// Reads go straight to the shared model singleton, so each typed value must already be
		// stored there with no further step.
		CoModel model = CoModel.getSingleton();
		assertEquals("Anna", OntologyInspector.readVariable(model, "coActual.identity.name"));
		// The age typed as the text "42" reads back as the integer 42.
		assertEquals(42, OntologyInspector.readVariable(model, "coActual.identity.age"));
		assertEquals("wandelen",
				OntologyInspector.readVariable(model, "coProcess.sleepRestriction.assignments.morningActivity.task"));
		assertEquals("lezen",
				OntologyInspector.readVariable(model, "coProcess.sleepRestriction.assignments.eveningActivity.task"));
		assertEquals("een boek",
				OntologyInspector.readVariable(model, "coProcess.sleepRestriction.assignments.reward.task"));

		activity.findViewById(R.id.profile_button_ready).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("recipe_after_profile", shadowOf(activity).getResultIntent().getStringExtra(CONTINUATION));
	}

	/**
	 * Identity.getAge parses the stored text, so the age field takes digits only. Opened without a
	 * continuation, Ready hands none back.
	 */
	@Test
	public void ageTakesOnlyANumberAndReadyWithoutContinuationReturnsNone() {
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		EditTextPreference age = (EditTextPreference) PreferenceRows.tap(activity, "age");
		// Masking with TYPE_MASK_CLASS drops the variation and flag bits, so only the input class
		// is compared.
		assertEquals(InputType.TYPE_CLASS_NUMBER, age.getEditText().getInputType() & InputType.TYPE_MASK_CLASS);

		activity.findViewById(R.id.profile_button_ready).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// A result intent still exists; it just lacks the extra.
		assertFalse(shadowOf(activity).getResultIntent().hasExtra(CONTINUATION));
	}
}
