/*
 * Posts the reminder notification for a card. A start intent carrying the INTENT_NOTIFY flag and a
 * time in milliseconds produces one notification showing that date, and then the service stops
 * itself. Tapping the notification opens MainDrawerActivity with the same flag set. Binding
 * returns a binder that hands this instance to callers in the same process.
 */
package eu.europa.ec.ehic.newflow.cardreminder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.newflow.common.MainDrawerActivity;

import java.text.DateFormat;
import java.util.Date;

public class NotificationReminderService extends Service {
    public static final String INTENT_NOTIFY = "eu.europa.ec.ehic.service.INTENT_NOTIFY";
    public static final String NOTIFICATION_ID_TAG = "NOTIFICATION_ID_TAG";
    /**
     * Fallback passed to getLongExtra when the start intent carries no time under
     * NOTIFICATION_ID_TAG.
     */
    private static final int NOTIFICATION_ID = 12345;

    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the instance through the
         * binder.
         */
        NotificationReminderService getService() {
            return NotificationReminderService.this;
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        Log.i( "LocalService", "Received start id " + startId + ": " + intent );
        // A start without the flag posts nothing and does not stop the service.
        if ( intent.getBooleanExtra( INTENT_NOTIFY, false ) ) {
            showNotification( intent.getLongExtra( NOTIFICATION_ID_TAG, NOTIFICATION_ID ) );
        }
        // If the system kills the service, it is not restarted and the start intent is not
        // redelivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind( Intent intent ) {
        return mBinder;
    }

    private void showNotification( long identifier ) {
        Resources res = getResources();
        String title = res.getString( R.string.app_name );
        // The identifier serves two roles: it is the reminder time, formatted as a date in the
        // default locale, and it is the notification id.
        String text = DateFormat.getDateInstance().format( new Date( identifier ) );
        String fullText = String.format( res.getString( R.string.title_calendar_event ), text );

        Intent notificationIntent = new Intent( this, MainDrawerActivity.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        notificationIntent.putExtra( INTENT_NOTIFY, true );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder and
        // refreshes its extras.
        PendingIntent intent = PendingIntent.getActivity( this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder( this )
                .setSmallIcon( R.drawable.ic_launcher )
                .setContentTitle( title )
                .setStyle( new NotificationCompat.BigTextStyle().bigText( fullText ) )
                .setContentText( fullText );
        builder.setContentIntent( intent );

        NotificationManager manager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
        Notification notification = builder.build();
        // Auto cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The cast keeps only the low 32 bits of the millisecond time, and a later notify with the
        // same id replaces the notification already shown.
        manager.notify( ( int ) identifier, notification );

        stopSelf();
    }
}
