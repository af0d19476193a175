package nl.uu.science.sleepcare.tool.diary.overview;

import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class GraphFragment extends Fragment {

	private static final String TAG = "GraphFragment";

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Data loads whenever the pager marks this page visible to the user, whether or not the
		// view is already shown; becoming hidden only logs.
		if (isVisible()) {
			if (!isVisibleToUser) {
				Log.d(TAG, "Not visible anymore");
			} else {
				Log.d(TAG, "isVisible and isVisibleToUser");
				loadData();
			}
		} else if (isVisibleToUser) {
			Log.d(TAG, "Become visible again");
			loadData();
		}
	}

	/**
	 * Load data for the fragment. Called when user navigates to the page where this data should be loaded.
	 */
	protected abstract void loadData();
}
