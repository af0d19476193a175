package nl.uu.science.sleepcare.tool;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks an information screen's tabs and checks each page's list of texts.
 */
public final class InfoPages {

	private InfoPages() {
	}

	/**
	 * Opens the screen, selects every tab and checks its page's row count and first row. Then it
	 * recreates the screen on the last page, which must still show that page's texts, and presses
	 * Ready.
	 */
	public static void check(Class<? extends SleepcareActivity> screen, int[] rows,
			int[] firstRows) {
		ActivityController<? extends SleepcareActivity> controller = Robolectric.buildActivity(screen).setup();
		SleepcareActivity activity = controller.get();
		assertEquals(rows.length, activity.getSupportActionBar().getTabCount());
		for (int page = 0; page < rows.length; page++) {
			activity.getSupportActionBar().getTabAt(page).select();
			shadowOf(Looper.getMainLooper()).idle();
			assertPage(activity, page, rows[page], firstRows[page]);
		}

		int last = rows.length - 1;
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(activity, last, rows[last], firstRows[last]);

		activity.findViewById(R.id.pages_button_ready).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	private static void assertPage(SleepcareActivity activity, int page, int rows, int firstRow) {
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pages_view_pager + ":" + page);
		ListAdapter list = ((ListView) fragment.getView().findViewById(R.id.sleep_hygiene_listview)).getAdapter();
		assertEquals("page " + page, rows, list.getCount());
		assertTrue("page " + page, ((String) list.getItem(0)).startsWith(activity.getString(firstRow)));
	}
}
