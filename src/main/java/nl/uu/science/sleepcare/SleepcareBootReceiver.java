/*
 * On every broadcast it receives, it asks AlarmHelper, built with the receiver's context, to check
 * the alarm for the next appointment.
 */
package nl.uu.science.sleepcare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.uu.science.coaching.schedule.AlarmHelper;

public class SleepcareBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmHelper alarmHelper = new AlarmHelper(context);
        alarmHelper.checkAlarmForNextAppointment();
    }
}
