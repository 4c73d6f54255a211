/*
 * Restores saved card reminders whenever this receiver gets a broadcast, by rereading them from
 * preferences and scheduling each one not dated before today.
 */
package eu.europa.ec.ehic.newflow.cardreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.europa.ec.ehic.newflow.cardreminder.util.AlarmHelper;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmHelper.relaunchSavedAlarms( context );
    }
}
