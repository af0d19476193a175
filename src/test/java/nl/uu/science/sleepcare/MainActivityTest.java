/*
 * Drives MainActivity through Robolectric in two states. With no external id stored, a coach mark
 * overlays the layout and the navigation drawer stays locked. With an external id stored, the home
 * button opens the drawer and its entries start tools, each of which is then built and set up to
 * check that it lays out content. homeOpensDrawer serves both states by pressing home and
 * reporting whether the drawer became visible, and classOf turns a started intent into the
 * activity class to build.
 */
package nl.uu.science.sleepcare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import nl.uu.science.sleepcare.util.CoachmarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensHomeScreenWithCoachMarkWhileUnregistered() {
		// Resolving the launcher intent from the package checks that the manifest makes
		// MainActivity the entry point, and the activity is then started with that same intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity activity = controller.get();

		assertNotNull(((ListView) activity.findViewById(R.id.dashboard_list)).getAdapter());
		assertNotNull(activity.findViewById(R.id.imageView1));
		assertNotNull(activity.findViewById(R.id.main_button_schedule));
		assertNotNull(activity.findViewById(R.id.main_button_dialogue));
		// the coach mark lies over the main layout, and the drawer stays locked
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.drawer_layout).getParent();
		assertEquals(2, frame.getChildCount());
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
		// the home button leaves the locked drawer closed
		assertFalse(homeOpensDrawer(activity, drawer));
		// The drawer list still holds its 17 entries while it is locked.
		assertEquals(17, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_activate).isVisible());
		// a pause and resume keep one overlay, and a tap on it removes it
		controller.pause().resume();
		assertEquals(2, frame.getChildCount());
		// Tapping the overlay removes it and leaves only the drawer layout.
		frame.getChildAt(1).performClick();
		assertEquals(1, frame.getChildCount());
	}

	@Test
	public void aCoachMarkMadeInCodeDraws() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CoachmarkView mark = new CoachmarkView(activity);
		((ViewGroup) activity.findViewById(R.id.drawer_layout).getParent()).addView(mark);
		// The test passes as long as drawing a coach mark, built with only a context, onto a 100
		// by 100 bitmap throws nothing.
		mark.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void drawerOpensEachTool() {
		// With an external id stored, the drawer is expected to be unlocked.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("external_id", "123456").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
		assertTrue(homeOpensDrawer(activity, drawer));
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// Of the 17 entries, positions 0, 3, 6, 9 and 12 are left out, and position 3 is checked
		// below to start nothing.
		int[] positions = { 1, 2, 4, 5, 7, 8, 10, 11, 13, 14, 15, 16 };
		for (int position : positions) {
			list.performItemClick(null, position, position);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertNotNull("position " + position, started);
			// Building and setting up each started tool checks that it runs and fills its content
			// view.
			Activity tool = Robolectric.buildActivity(classOf(started), started).setup().get();
			assertTrue("position " + position, ((ViewGroup) tool.findViewById(android.R.id.content)).getChildCount() > 0);
		}
		// headers open nothing
		list.performItemClick(null, 3, 3);
		// The loop took every intent it started, so null here means the header tap started none.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** Taps the home button and lets the drawer settle (Robolectric draws no frames that would). */
	private static boolean homeOpensDrawer(Activity activity, DrawerLayout drawer) {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Idling the main looper for a second runs the drawer's pending work, and computeScroll
		// then applies the scroller's position, since no frames are drawn that would apply it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		return drawer.isDrawerVisible(Gravity.START);
	}

	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// Wrapping the checked exception in an AssertionError fails the test without the
			// helper having to declare the exception.
			throw new AssertionError(e);
		}
	}
}
