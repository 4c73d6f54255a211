/*
 * Schedules, or cancels, a one-off alarm that starts NotificationReminderService at the given
 * calendar time. run and cancelPendingIntent build equivalent PendingIntents from the same target
 * class and request code, so a cancel finds the alarm that run set.
 */
package eu.europa.ec.ehic.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import eu.europa.ec.ehic.newflow.cardreminder.service.NotificationReminderService;

import java.util.Calendar;

public class AlarmTask implements Runnable{

	private final Context context;
	private final Calendar date;
	private final AlarmManager am;
	private int requestCode;

	public AlarmTask(Context context, Calendar date, int requestCode) {
		this.context = context;
		this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);		
		this.date = date;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		Intent intent = new Intent(context, NotificationReminderService.class);
		intent.putExtra(NotificationReminderService.INTENT_NOTIFY, true);
		// The alarm time in milliseconds also serves as the notification id passed to the service.
		intent.putExtra(NotificationReminderService.NOTIFICATION_ID_TAG, date.getTimeInMillis());
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code and target instead of creating another one.
		PendingIntent pendingIntent = PendingIntent.getService(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC fires at wall-clock time and does not wake a sleeping device.
		am.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
	}	

	public void cancelPendingIntent() {
		Intent intent = new Intent(context, NotificationReminderService.class);
		intent.putExtra(NotificationReminderService.INTENT_NOTIFY, true);
		intent.putExtra(NotificationReminderService.NOTIFICATION_ID_TAG, date.getTimeInMillis());
		PendingIntent pendingIntent = PendingIntent.getService(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Removes the scheduled alarm, then cancels the PendingIntent itself so it can no longer
		// be sent.
		am.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
