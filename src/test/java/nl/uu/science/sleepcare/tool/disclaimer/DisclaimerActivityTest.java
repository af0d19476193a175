/*
 * Starts the disclaimer screen through its full lifecycle and checks that the disclaimer text
 * appears in exactly one view and that the title matches its string. It then presses Ready and
 * expects the activity to finish with RESULT_OK.
 */
package nl.uu.science.sleepcare.tool.disclaimer;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import nl.uu.science.sleepcare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {

	@Test
	public void disclaimerShowsItsTextAndReadyCloses() {
		DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		// Searches the whole decor view, so a match anywhere in the window counts, and the size
		// check rules out the text showing twice.
		activity.getWindow().getDecorView().findViewsWithText(shown, activity.getString(R.string.disclaimer_text),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		assertEquals(activity.getString(R.string.disclaimer_title), activity.getTitle());

		activity.findViewById(R.id.disclaimer_button_ready).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
