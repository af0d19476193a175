package nl.uu.science.sleepcare.tool.diary;

import android.support.v4.app.Fragment;
import android.widget.TimePicker;

import nl.uu.science.sleepcare.tool.diary.datamodel.Night;

import org.joda.time.DateTime;

/**
 * The diary fragment base class. This has a convenience method for entering and
 * leaving the fragment.
 */
public abstract class DiaryFragment extends Fragment {

	/**
	 * The ViewPager calls this when the current page changes, for the first page even before the
	 * fragment is attached; onResume then enters it. Losing visibility triggers leaveFragment only
	 * for a page that was shown.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisible()) {

			if (!isVisibleToUser) {
				leaveFragment();
			} else {
				enterFragment();
			}
		} else if (isVisibleToUser && isAdded()) {
			enterFragment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			enterFragment();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Also saves when the activity is paused, so leaveFragment can run more than once per
		// visit.
		leaveFragment();
	}

	/**
	 * This is an heuristic approach: hours after 12 are applied to the day the
	 * night starts, hours up to and including 12 to the following day.
	 */
	protected DateTime interpretTimePicker(TimePicker timePicker, Night night) {
		DateTime timeToBed;
		int hourOfDay = timePicker.getCurrentHour();
		// Example: 23:15 gives the night's from date at 23:15, and 07:30 gives the to date at
		// 07:30. Exactly 12:00 falls on the to date.
		if (hourOfDay > 12) {
			timeToBed = new DateTime(night.getFromDate());
		} else {
			timeToBed = new DateTime(night.getToDate());
		}

		int minuteOfHour = timePicker.getCurrentMinute();

		return timeToBed.withHourOfDay(hourOfDay).withMinuteOfHour(
				minuteOfHour);
	}

	/**
	 * Called when the fragment becomes visible, to retrieve data.
	 */
	protected abstract void enterFragment();

	/**
	 * Called when the fragment is left, to save data.
	 */
	protected abstract void leaveFragment();

}
