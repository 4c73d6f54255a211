/*
 * Keeps the list of card reminder times in a static set that is mirrored into shared preferences
 * under indexed keys, and schedules or cancels one alarm per reminder. Each public call first
 * reloads the stored times into the set, so the set and the preferences agree across process
 * restarts. Alarms are keyed by day of year, so scheduling, cancelling and removing all work per
 * calendar day rather than per exact time.
 */
package eu.europa.ec.ehic.newflow.cardreminder.util;

import android.content.Context;
import android.content.SharedPreferences;

import eu.europa.ec.ehic.tasks.AlarmTask;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;

public class AlarmHelper {
    private static final String SHARED_PREFERENCES_TAG = "SCHEDULE_SERVICE_SAVED_PREFERENCES_";
    private static final int REQUEST_CODE_CONSTANT = 4200;

    /**
     * Shared cache, created lazily by loadCalendars. Because Calendar defines equality, adding an
     * equal time twice leaves a single entry.
     */
    private static HashSet<Calendar> calendarsScheduled;

    public static void setAlarm( Context context, Calendar calendar ) {
        // Only a time still to come is kept, in this year or a later one.
        if ( calendar.after( new GregorianCalendar() ) ) {
            // Returns false when the time is already listed or falls before today's midnight, and
            // then nothing is stored or scheduled.
            if ( addAlarmToList( context, calendar ) ) {
                saveCalendarToPreferences( context, calendar );
                getAlarmTask( context, calendar ).run();
            }
        }
    }

    public static void relaunchSavedAlarms( Context context ) {
        loadCalendars( context );
        for ( Calendar calendar : calendarsScheduled ) {
            // Stored reminders from earlier days are skipped here but stay in preferences.
            if ( !isReminderTooOld( calendar ) ) getAlarmTask( context, calendar ).run();
        }
    }

    private static boolean addAlarmToList( Context context, Calendar calendar ) {
        loadCalendars( context );
        return !isReminderTooOld( calendar ) && calendarsScheduled.add( calendar );
    }

    private static boolean isReminderTooOld( Calendar calendar ) {
        Calendar now = Calendar.getInstance();
        // Resets now to midnight at the start of today, so a reminder later today does not count
        // as too old.
        now.set( Calendar.AM_PM, Calendar.AM );
        now.set( Calendar.HOUR, 0 );
        now.set( Calendar.MINUTE, 0 );
        now.set( Calendar.SECOND, 0 );

        // For example, at 15:00 a reminder at 08:00 today is kept, while one at 23:00 yesterday is
        // too old.
        return now.getTimeInMillis() >= calendar.getTimeInMillis();
    }

    private static void saveCalendarToPreferences( Context context, Calendar calendar ) {
        SharedPreferences.Editor editor = getSharedPreferences( context ).edit();
        // The index is the set size after the add, minus one: the first reminder goes to key
        // suffix 0 and the second to suffix 1.
        editor.putString( SHARED_PREFERENCES_TAG + ( calendarsScheduled.size() - 1 ), calendar.getTimeInMillis() + "" );
        editor.apply();
    }

    private static void loadSavedCalendarsFromPreferences( Context context ) {
        SharedPreferences sp = getSharedPreferences( context );
        // Only key suffixes 0, 1 and 2 are read back, so at most three stored reminders reach the
        // set.
        for ( int i = 0; i < 3; i++ ) {
            String time = sp.getString( SHARED_PREFERENCES_TAG + i, null );
            if ( time != null ) {
                long timeMillis = Long.parseLong( time );
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis( timeMillis );
                calendarsScheduled.add( calendar );
            }
        }
    }

    private static SharedPreferences getSharedPreferences( Context context ) {
        return context.getSharedPreferences( SHARED_PREFERENCES_TAG, Context.MODE_PRIVATE );
    }

    public static void removeAlarmForCalendar( Context context, Calendar calendar ) {
        loadCalendars( context );
        // Found by its day, as its alarm is: a reminder read back from storage has another time of day.
        Iterator<Calendar> scheduled = calendarsScheduled.iterator();
        while ( scheduled.hasNext() ) {
            Calendar next = scheduled.next();
            if ( next.get( Calendar.YEAR ) == calendar.get( Calendar.YEAR ) && next.get( Calendar.DAY_OF_YEAR ) == calendar.get( Calendar.DAY_OF_YEAR ) ) scheduled.remove();
        }
        // Preferences are cleared and then rewritten from the remaining set, so keys stay numbered
        // 0 to n-1 without gaps.
        SharedPreferences.Editor spe = getSharedPreferences( context ).edit();
        spe.clear();
        // Cancelling with the request code built from the day stops the alarm for that day,
        // whatever its time.
        getAlarmTask( context, calendar ).cancelPendingIntent();
        spe.apply();

        Object[] calendars = calendarsScheduled.toArray();
        for ( int i = 0; i < calendars.length; i++ ) {
            spe.putString( SHARED_PREFERENCES_TAG + i, ( ( Calendar ) calendars[ i ] ).getTimeInMillis() + "" );
        }
        spe.apply();
    }

    public static void removeAllAlarms( Context context ) {
        loadCalendars( context );
        // The set is loaded before clearing so that alarms stored by an earlier process are
        // cancelled too.
        getSharedPreferences( context ).edit().clear().apply();
        for ( Calendar calendar : calendarsScheduled ) {
            getAlarmTask( context, calendar ).cancelPendingIntent();
        }
        calendarsScheduled.clear();
    }

    private static void loadCalendars( Context context ) {
        if ( calendarsScheduled == null ) calendarsScheduled = new HashSet<>();
        loadSavedCalendarsFromPreferences( context );
    }

    private static AlarmTask getAlarmTask( Context context, Calendar calendar ) {
        // The request code is 4200 plus the day of year, so 1 February (day 32) gives 4232. The
        // same day in different years shares a code.
        return new AlarmTask( context, calendar, REQUEST_CODE_CONSTANT + calendar.get( Calendar.DAY_OF_YEAR ) );
    }
}
