/*
 * Checks the rules beneath the reminder screens, without their UI. Reminder counts reminder dates
 * back from an expiry, reads stored reminders back and reports each change to a listener.
 * AlarmHelper removes saved alarms by day and reschedules the rest. CalendarsEntriesManager
 * deletes the calendar events it saved, by day or all at once, against the CalendarProvider class.
 * Dates come from day(), at midnight, so the results do not depend on the time a test runs.
 */
package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.zegoggles.utils.CalendarAccessor;

import eu.europa.ec.ehic.activity.SplashActivity;
import eu.europa.ec.ehic.newflow.cardreminder.util.AlarmHelper;
import eu.europa.ec.ehic.stubs.CalendarProvider;
import eu.europa.ec.ehic.util.Reminder;
import eu.europa.ec.ehic.util.calendar.CalendarsEntriesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date, alarm and calendar-entry rules that the reminder jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /**
     * Midnight of the date, with the month counted from 1 as people write it. clear() drops the
     * current time first, so day(2031, 1, 10) is 10 January 2031, 00:00:00.000, in the default
     * zone.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    @Test
    public void reminderDatesCountBackFromTheExpiryAcrossTheYear() {
        Reminder.setExpirationDate(day(2031, 1, 10));
        // Two weeks before 10 January 2031 crosses the year to 27 December 2030. One and three
        // months before keep the day of month: 10 December and 10 October 2030.
        assertEquals(day(2030, 12, 27).getTime(), new Reminder(Reminder.ReminderType.REMIND_2_WEEKS_BEFORE).getNotificationDate().getTime());
        assertEquals(day(2030, 12, 10).getTime(), new Reminder(Reminder.ReminderType.REMIND_1_MONTH_BEFORE).getNotificationDate().getTime());
        assertEquals(day(2030, 10, 10).getTime(), new Reminder(Reminder.ReminderType.REMIND_3_MONTH_BEFORE).getNotificationDate().getTime());
    }

    @Test
    public void storedRemindersAreParsedAndGetTheirTypeFromTheDaysBeforeExpiry() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Stored dates are day / month / year strings with a one-based month, under keys
        // REMINDER_DATE_ followed by an index.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("REMINDER_DATE_0", "15 / 1 / 2031")
                .putString("REMINDER_DATE_1", "1 / 1 / 2031").putString("REMINDER_DATE_2", "16 / 11 / 2030").commit();

        Reminder.loadRemindersForExpirationDateString(activity, "15 / 1 / 2031");

        assertEquals(day(2031, 1, 15).get(Calendar.DAY_OF_YEAR), Reminder.getExpirationDate().get(Calendar.DAY_OF_YEAR));
        List<Integer> types = new ArrayList<>();
        for (Reminder reminder : Reminder.getReminders()) {
            types.add(reminder.getReminderTypeINT());
        }
        // The type follows from the days before the expiry. The 15 January date is 0 days before
        // and gives 0. The 1 January date is 14 days before and gives 1. The 16 November date is
        // 60 days before and gives 3.
        assertEquals(List.of(0, 1, 3), types);
        // The formatted dates come back in the stored form and order.
        assertEquals(List.of("15 / 1 / 2031", "1 / 1 / 2031", "16 / 11 / 2030"), List.of(Reminder.getRemindersFormatted()));
    }

    /**
     * Builds a reminder of the type, calls setTag on it, then stores it.
     */
    private static void add(Activity activity, Reminder.ReminderType type) {
        Reminder reminder = new Reminder(type);
        reminder.setTag();
        Reminder.addReminder(reminder, activity);
    }

    @Test
    public void deletedRemindersStayDeletedAfterAReloadAndTheListenerHearsTheNewCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        List<Integer> counts = new ArrayList<>();
        Reminder.setOnReminderDidSaveListener(new Reminder.OnRemindersDidChangeListener() {
            public void onReminderDidSave(Calendar newReminder) { counts.add(Reminder.getCount()); }
            public void onReminderDidRemove(Reminder reminder) { counts.add(Reminder.getCount()); }
            public void onReminderDidRemoveAll() { }
        });
        // Starts from an empty list and discards whatever counts the clearing reported.
        Reminder.removeAllReminders(activity);
        counts.clear();
        Reminder.setExpirationDate(day(2031, 1, 15));
        add(activity, Reminder.ReminderType.REMIND_AT_EXPIRATION);
        add(activity, Reminder.ReminderType.REMIND_2_WEEKS_BEFORE);
        add(activity, Reminder.ReminderType.REMIND_1_MONTH_BEFORE);

        Reminder.removeReminder(Reminder.getReminders()[0], activity);
        Reminder.loadRemindersForExpirationDateString(activity, "15 / 1 / 2031");
        Reminder.removeReminder(Reminder.getReminders()[0], activity);
        add(activity, Reminder.ReminderType.REMIND_3_MONTH_BEFORE);
        Reminder.loadRemindersForExpirationDateString(activity, "15 / 1 / 2031");

        // The reminders at the expiry and two weeks before stay deleted across both reloads,
        // leaving one and three months before.
        assertEquals(List.of("15 / 12 / 2030", "15 / 10 / 2030"), List.of(Reminder.getRemindersFormatted()));
        // Every save and removal reports the count after it: the adds give 1, 2 and 3, a removal
        // gives 2, the removal after the reload gives 1, and the last add gives 2. The reloads
        // report nothing.
        assertEquals(List.of(1, 2, 3, 2, 1, 2), counts);
    }

    /**
     * Every value in AlarmHelper's preferences file as a string, for comparison with trigger times
     * in milliseconds.
     */
    private static Set<String> savedAlarms(Context context) {
        return new HashSet<>(context.getSharedPreferences("SCHEDULE_SERVICE_SAVED_PREFERENCES_", Context.MODE_PRIVATE)
                .getAll().values().stream().map(String::valueOf).toList());
    }

    @Test
    public void removingAnAlarmByItsDayKeepsTheOthersForTheNextSaveAndBoot() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmHelper.removeAllAlarms(context);
        Calendar[] alarms = new Calendar[4];
        Set<String> kept = new HashSet<>();
        for (int i = 0; i < alarms.length; i++) {
            // Nine o'clock on January days 10, 20, 30 and 40; by Calendar's leniency day 40 rolls
            // over to 9 February 2031.
            alarms[i] = day(2031, 1, 10 * (i + 1));
            alarms[i].set(Calendar.HOUR_OF_DAY, 9);
            kept.add(alarms[i].getTimeInMillis() + "");
        }
        AlarmHelper.setAlarm(context, alarms[0]);
        AlarmHelper.setAlarm(context, alarms[1]);
        AlarmHelper.setAlarm(context, alarms[2]);

        // A reminder read back from storage has the time of day at which it was read.
        Calendar readBack = day(2031, 1, 10);
        readBack.set(Calendar.HOUR_OF_DAY, 15);
        // Removing with a 15:00 calendar on 10 January still drops the 09:00 alarm of that day, so
        // removal goes by the day, not the exact time.
        AlarmHelper.removeAlarmForCalendar(context, readBack);
        // A later save must not bring the removed alarm back.
        AlarmHelper.setAlarm(context, alarms[3]);
        kept.remove(alarms[0].getTimeInMillis() + "");
        assertEquals(kept, savedAlarms(context));

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Relaunching schedules the same set of times that is stored.
        AlarmHelper.relaunchSavedAlarms(context);
        assertEquals(kept, new HashSet<>(shadowOf(manager).getScheduledAlarms().stream().map(alarm -> alarm.triggerAtTime + "").toList()));
    }

    private static int events(Context context) {
        android.database.Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void savedCalendarEntriesAreDeletedByDayOrAllTogether() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Registers the CalendarProvider class for the calendar authority, because this activity
        // is built without the device setup that the reminder job tests use.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Uri calendar = CalendarProvider.addCalendar(activity.getContentResolver(), "Work", 0, null);
        Vector<CalendarAccessor.CalendarInfo> calendars = new Vector<>();
        calendars.add(new CalendarAccessor.CalendarInfo(calendar.getLastPathSegment(), "Work", 0, null));
        CalendarsEntriesManager manager = new CalendarsEntriesManager(activity);
        Calendar first = day(2031, 1, 1);
        Calendar second = day(2031, 2, 1);

        // One entry per date in Work; only the first is given an alert, 60 minutes before.
        manager.saveEntries(manager.createEntries(calendars, first.getTime(), -1, "Expiry", null, new int[] { 60 }));
        manager.saveEntries(manager.createEntries(calendars, second.getTime(), -1, "Expiry", null, null));
        assertEquals(2, events(activity));

        first.set(Calendar.HOUR_OF_DAY, 9);
        // A nine o'clock time on 1 January still finds that day's entry saved at midnight, so
        // matching goes by day. The call returns true and leaves only February's entry.
        assertTrue(manager.deleteEntries(first.getTime()));
        assertEquals(1, events(activity));
        // The no-argument form deletes every saved entry.
        assertTrue(manager.deleteEntries());
        assertEquals(0, events(activity));
    }
}
