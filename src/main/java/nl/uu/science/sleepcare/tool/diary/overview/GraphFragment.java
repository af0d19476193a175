package nl.uu.science.sleepcare.tool.diary.overview;

import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class GraphFragment extends Fragment {

	private static final String TAG = "GraphFragment";

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Data loads whenever the pager marks an attached page visible to the user (onStart loads
		// it for a page that is not attached yet); becoming hidden only logs.
		if (isVisible()) {
			if (!isVisibleToUser) {
				Log.d(TAG, "Not visible anymore");
			} else {
				Log.d(TAG, "isVisible and isVisibleToUser");
				loadData();
			}
		} else if (isVisibleToUser && isAdded()) {
			Log.d(TAG, "Become visible again");
			loadData();
		}
	}

	/**
	 * Load data for the fragment. Called when user navigates to the page where this data should be loaded.
	 */
	protected abstract void loadData();
}
