/*
 * Lets the user move one scheduled entry, or every entry of its type, to another time on the same
 * date. onCreate loads the entry by the id in the starting intent, computes the allowed window
 * once with getReschedulingInterval, and shows the original time in a 24-hour picker.
 * onTimeChanged checks each picker change against that window: valid picks are kept in
 * acceptedTime and refused ones are reverted. readyClicked writes acceptedTime through
 * ScheduleManager and returns RESULT_OK, while cancelClicked returns RESULT_CANCELED without
 * saving.
 */
package nl.uu.science.sleepcare.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Map;

import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.Constants;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RescheduleAppointmentActivity extends SleepcareActivity implements TimePicker.OnTimeChangedListener {

	private ScheduledActivity scheduledActivity;
	/**
	 * Last picker time that passed the window check; it starts as the original time, so pressing
	 * ready without a valid change saves the time unchanged.
	 */
	private DateTime acceptedTime;
	private DateTime originalTime;
	/**
	 * Computed once in onCreate, so the clamp to the current time is not refreshed while the
	 * screen stays open.
	 */
	private Interval reschedulingInterval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reschedule_appointment_activity);
		// The extra must be present; this id selects the entry that every later step reads and
		// changes.
		int scheduleEntryId = getIntent().getExtras().getInt("nl.uu.science.sleepcare.schedule_entry_id");

		ScheduleManager scheduleManager = new ScheduleManager(this);
		scheduledActivity = scheduleManager.getSpecificEntry(scheduleEntryId);
		setTitle(scheduledActivity.getActivityType().getDescription() + " verzetten");
		originalTime = new DateTime(scheduledActivity.getScheduledTime());
		acceptedTime = originalTime;

		reschedulingInterval = getReschedulingInterval(scheduledActivity);

		// set scheduled time text
		DateTimeFormatter fmt = DateTimeFormat.mediumDateTime().withLocale(Constants.LOCALE);
		TextView scheduledTimeView = (TextView) findViewById(R.id.reschedule_appointment_scheduled_time);
		scheduledTimeView.setText(fmt.print(originalTime));

		// configure time picker
		TimePicker timePicker = (TimePicker) findViewById(R.id.schedule_appointment_timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(originalTime.getHourOfDay());
		timePicker.setCurrentMinute(originalTime.getMinuteOfHour());
		// Set after the time, so the hour set above is not checked with the picker's own minute.
		timePicker.setOnTimeChangedListener(this);

		// buttons
		Button cancelButton = (Button) findViewById(R.id.schedule_appointment_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelClicked();

			}
		});

		Button readyButton = (Button) findViewById(R.id.schedule_appointment_button_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readyClicked();

			}
		});
	}

	/**
	 * The default window is 07:00 to 23:00 on the entry's own date. A rise time for that day
	 * replaces the lower bound, even if it is later than 07:00. An into-bed time replaces the
	 * upper bound.
	 */
	private Interval getReschedulingInterval(ScheduledActivity scheduledActivity) {
		DateTime now = TimeHelper.getNow();
		DateTime originalTime = new DateTime(scheduledActivity.getScheduledTime());
		DateTimeFormatter fmt = DateTimeFormat.fullDateTime();

		DateTime lowerLimit = originalTime.withTime(7, 0, 0, 0);
		DateTime upperLimit = originalTime.withTime(23, 0, 0, 0);
		// One second before the day ends; it caps an into-bed time that falls on the next day, so
		// into-bed at 00:30 the next morning gives an upper limit of 23:59:59, while into-bed at
		// 22:30 gives 22:30.
		DateTime midnight = originalTime.withTime(23, 59, 59, 0);

		ScheduleManager scheduleManager = new ScheduleManager(this);
		Map<ActivityType, DateTime> allEntriesForDay = scheduleManager.getSpecificDay(scheduledActivity
				.getDayNumber());
		if (allEntriesForDay.containsKey(ActivityType._RISETIME)) {
			lowerLimit = allEntriesForDay.get(ActivityType._RISETIME);
		}
		if (allEntriesForDay.containsKey(ActivityType.INTO_BED)) {
			DateTime intoBed = allEntriesForDay.get(ActivityType.INTO_BED);
			if (intoBed.isBefore(midnight)) {
				upperLimit = intoBed;
			} else {
				upperLimit = midnight;
			}
		}
		// if we are rescheduling for today, the lower limit is now
		if (lowerLimit.isBefore(now)) {
			// now keeps its seconds, so with now at 14:30:20 a pick of 14:30 (seconds zero) lies
			// below the limit and is refused, and 14:31 is the first accepted minute.
			lowerLimit = now;
		}

		// some special cases
		switch (scheduledActivity.getActivityType()) {
		case _SLEEPDIARY: // sleep diary must always be earlier than midday
			DateTime upperDiaryLimit = originalTime.withTime(12, 0, 0, 0);
			// Takes the earlier of the two bounds, so a window of 07:00–23:00 becomes 07:00–12:00
			// for a sleep diary, while an into-bed time earlier than noon still wins.
			upperLimit = new DateTime(Math.min(upperLimit.getMillis(), upperDiaryLimit.getMillis()));
			break;
		default:
			break;
		}

		// Past the upper limit (for example after bedtime) the interval is empty: every time is
		// refused.
		if (upperLimit.isBefore(lowerLimit)) {
			upperLimit = lowerLimit;
		}

		String limitsText = fmt.print(lowerLimit) + " - " + fmt.print(upperLimit);
		Log.v("RescheduleAppointmentActivity", "lower and upper limits: " + limitsText);
		// Joda intervals include the start and exclude the end, so with an upper limit of 23:00 a
		// pick of 22:59 is accepted and 23:00 is refused.
		return new Interval(lowerLimit, upperLimit);
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
		// The date always comes from originalTime, so only hour and minute can change, and seconds
		// and millis are zeroed.
		DateTime suggestedTime = originalTime.withTime(hourOfDay, minuteOfHour, 0, 0);
		if (reschedulingInterval.contains(suggestedTime)) {
			acceptedTime = suggestedTime;
		} else {
			Toast.makeText(this, "Niet toegestaan", Toast.LENGTH_LONG).show();
			// revert changes
			timePicker.setCurrentHour(acceptedTime.getHourOfDay());
			timePicker.setCurrentMinute(acceptedTime.getMinuteOfHour());
		}

	}

	protected void cancelClicked() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	protected void readyClicked() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);

		ScheduleManager scheduleManager = new ScheduleManager(this);
		CheckBox rescheduleAllOfType = (CheckBox) findViewById(R.id.reschedule_all_of_type);
		// Checked, every entry of this type gets acceptedTime's hour and minute but not its date;
		// unchecked, only this entry moves to the full acceptedTime.
		if (rescheduleAllOfType.isChecked()) {
			scheduleManager.rescheduleAppointments(scheduledActivity.getActivityType(), acceptedTime.getHourOfDay(),
					acceptedTime.getMinuteOfHour());
		} else {
			scheduleManager.rescheduleAppointment(scheduledActivity, acceptedTime);
		}

		finish();
	}

}
