package nl.uu.science.sleepcare.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps the rows of a preference screen shown by a PreferenceFragment, as the user does.
 */
public final class PreferenceRows {

	private PreferenceRows() {
	}

	/** The preference shown in a row with this key. */
	public static Preference find(Activity activity, String key) {
		return (Preference) rows(activity).getItemAtPosition(position(activity, key));
	}

	/** Taps the row of the preference with this key. */
	public static Preference tap(Activity activity, String key) {
		ListView list = rows(activity);
		int position = position(activity, key);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return (Preference) list.getItemAtPosition(position);
	}

	private static ListView rows(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static int position(Activity activity, String key) {
		ListAdapter rows = rows(activity).getAdapter();
		for (int position = 0; position < rows.getCount(); position++) {
			if (key.equals(((Preference) rows.getItem(position)).getKey())) {
				return position;
			}
		}
		fail("no row " + key);
		return -1;
	}

	/** Taps the row of a text preference, types the value into its dialog and confirms. */
	public static void type(Activity activity, String key, String value) {
		EditTextPreference preference = (EditTextPreference) tap(activity, key);
		preference.getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
