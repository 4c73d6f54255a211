/*
 * Drives the card-expiry reminder screens end to end on a simulated device. The app starts from
 * the splash screen and the drawer opens the reminder screen. Helpers then click its switch, date
 * button and list rows, and read back the alarms pending in Robolectric's AlarmManager, the posted
 * notifications, the rescheduling after a boot broadcast and the events written to the
 * CalendarProvider class. setUp runs before each test, clears the reminders and saved alarms, and
 * puts the expiry a year ahead. Alarm times are compared in whole seconds against nine in the
 * morning of each reminder's date.
 */
package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.europa.ec.ehic.activity.SplashActivity;
import eu.europa.ec.ehic.newflow.cardreminder.CalendarSynchroFragment;
import eu.europa.ec.ehic.newflow.cardreminder.CardExpirationReminderFragment;
import eu.europa.ec.ehic.newflow.cardreminder.FindExpirationDateFragment;
import eu.europa.ec.ehic.newflow.cardreminder.util.AlarmHelper;
import eu.europa.ec.ehic.newflow.common.MainDrawerActivity;
import eu.europa.ec.ehic.stubs.CalendarProvider;
import eu.europa.ec.ehic.stubs.Device;
import eu.europa.ec.ehic.util.Reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Card-expiry reminders, their notifications and calendar entries. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    private Device device;
    private MainDrawerActivity main;
    private CardExpirationReminderFragment reminders;
    /**
     * A year from now at the current time of day, so every reminder date counted back from it, the
     * earliest being three months before, is still in the future.
     */
    private Calendar expiry;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // Starts at the splash screen, as a launch would, and blocks until the main drawer
        // activity is up.
        device.start(SplashActivity.class);
        main = device.waitFor(MainDrawerActivity.class);
        openReminders();
        // Reminder and AlarmHelper keep their reminders in static fields, which outlive a test here.
        Reminder.removeAllReminders(main);
        AlarmHelper.removeAllAlarms(main);
        expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
    }

    /**
     * Runs every task queued on the main looper, so fragment transactions and dialogs posted by a
     * click take effect before the next assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drawer position 3 is the reminder screen; after idling, its fragment is looked up under the
     * tag the main activity gives its content fragment.
     */
    private void openReminders() {
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 3, 3);
        idle();
        reminders = (CardExpirationReminderFragment) main.getSupportFragmentManager().findFragmentByTag("ContentFragment");
    }

    /**
     * Opens the picker as a user would, then calls the fragment's onDateSet directly, as the
     * dialog does on confirm; Calendar.MONTH is zero-based, which is the form onDateSet receives.
     */
    private void pickDate(Calendar date) {
        main.findViewById(R.id.buttonSpinnerStyle).performClick();
        idle();
        reminders.onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        idle();
    }

    /**
     * Turns reminders on and sets the shared expiry, which, as the first test shows, yields one
     * reminder at the expiry and one alarm.
     */
    private void switchOnWithExpiry() {
        main.findViewById(R.id.cbReminderSwitch).performClick();
        pickDate(expiry);
    }

    private ListView list() {
        return main.findViewById(R.id.expiration_date_reminders_listView);
    }

    /**
     * Trigger times, in milliseconds, of the alarms still pending; an alarm that has fired is no
     * longer listed.
     */
    private List<Long> alarms() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    /**
     * Shifts a copy of day, so the caller's calendar is untouched, by amount of field, then sets
     * 09:00:00 and returns epoch seconds. The division drops the milliseconds kept from day. With
     * field MONTH and amount -1 it gives nine o'clock one month before expiry.
     */
    private static long nineOClock(Calendar day, int field, int amount) {
        Calendar time = (Calendar) day.clone();
        time.add(field, amount);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        return time.getTimeInMillis() / 1000;
    }

    /**
     * Drops the milliseconds, so an alarm whose millisecond field differs from nineOClock's source
     * still compares equal.
     */
    private static List<Long> seconds(List<Long> millis) {
        List<Long> seconds = new ArrayList<>();
        millis.forEach(time -> seconds.add(time / 1000));
        return seconds;
    }

    @Test
    public void reminderScreenSchedulesUpToThreeRemindersAndClearsThemWhenSwitchedOff() {
        CompoundButton toggle = main.findViewById(R.id.cbReminderSwitch);
        toggle.performClick();
        // Switching on shows the date row before any date is set.
        assertTrue(main.findViewById(R.id.datePickerLayout).isShown());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A past date is refused: the picker dialog stays open, a toast explains why, and no
        // reminder is created.
        pickDate(yesterday);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        assertTrue(picker.isShowing());
        int background = picker.getContext().obtainStyledAttributes(new int[] { android.R.attr.colorBackground }).getColor(0, 0);
        // The confirm button's text colour must differ from the dialog background, so the button
        // can be seen.
        assertNotEquals(background, picker.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(main.getString(R.string.cannot_set_date_in_the_past), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Reminder.getCount());

        // A valid expiry gives one reminder at the expiry and one alarm at nine that day.
        pickDate(expiry);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(List.of(nineOClock(expiry, Calendar.YEAR, 0)), seconds(alarms()));

        main.findViewById(R.id.expiration_date_add_reminder_button).performClick();
        main.findViewById(R.id.expiration_date_add_reminder_button).performClick();
        // Each click adds a row. At three rows the add button hides, which caps the list at three.
        assertEquals(3, list().getAdapter().getCount());
        assertFalse(main.findViewById(R.id.expiration_date_add_reminder_button).isShown());

        Spinner type = list().getAdapter().getView(1, null, list()).findViewById(R.id.remindersSpinner);
        // Choosing position 2 in row 1's type spinner moves that reminder to one month before
        // expiry, as the alarm check confirms.
        type.getOnItemSelectedListener().onItemSelected(type, null, 2, 2);
        assertTrue(seconds(alarms()).contains(nineOClock(expiry, Calendar.MONTH, -1)));
        // Deleting the third row leaves two and brings the add button back.
        list().getAdapter().getView(2, null, list()).findViewById(R.id.deleteRowIcon).performClick();
        assertEquals(2, list().getAdapter().getCount());
        assertTrue(main.findViewById(R.id.expiration_date_add_reminder_button).isShown());

        main.findViewById(R.id.expiration_date_info_button).performClick();
        idle();
        // The info button swaps in the screen on finding the expiry date; back then returns to the
        // reminders.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ContentFragment") instanceof FindExpirationDateFragment);
        main.onBackPressed();
        idle();

        ListView drawer = main.findViewById(R.id.left_drawer);
        // Leaving through drawer item 0 and coming back rebuilds the screen from stored state: the
        // switch is on, both rows are there, and the date button shows Reminder's formatted
        // expiry.
        drawer.performItemClick(null, 0, 0);
        openReminders();
        toggle = main.findViewById(R.id.cbReminderSwitch);
        assertTrue(toggle.isChecked());
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(Reminder.getExpirationDateFormatted(), ((TextView) main.findViewById(R.id.buttonSpinnerStyle)).getText().toString());

        // Switching off removes every reminder and cancels every pending alarm.
        toggle.performClick();
        assertEquals(0, Reminder.getCount());
        assertEquals(List.of(), alarms());
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensTheAppAndBootSchedulesTheAlarmsAgain() {
        switchOnWithExpiry();
        AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Fires the earliest pending alarm, as the system would at its time.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification exists instead of assuming it is posted during the fire call.
        device.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification shows the app name and a text built from the expiry in the default date
        // format. Its content intent opens MainDrawerActivity.
        assertEquals(main.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        String day = java.text.DateFormat.getDateInstance().format(expiry.getTime());
        assertEquals(main.getString(R.string.title_calendar_event, day), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The fired alarm has left the pending list. Its saved copy must survive, though, because
        // the boot broadcast below schedules the same time again.
        assertEquals(List.of(), alarms());
        // Addressed to this app's package, in place of the system's boot broadcast.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(main.getPackageName()));
        idle();
        assertEquals(List.of(nineOClock(expiry, Calendar.YEAR, 0)), seconds(alarms()));
    }

    @Test
    public void changingAReminderTypeLeavesOneAlarmPerReminderAtItsDateAlsoAfterAReloadAndABoot() {
        switchOnWithExpiry();
        main.findViewById(R.id.expiration_date_add_reminder_button).performClick();
        Spinner type = list().getAdapter().getView(1, null, list()).findViewById(R.id.remindersSpinner);
        // Changing row 1's type twice must leave one alarm for that row, at the last choice's
        // date, rather than one alarm per choice.
        type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
        type.getOnItemSelectedListener().onItemSelected(type, null, 2, 2);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        openReminders();
        // The list reports each row's type when it is laid out.
        Spinner reloaded = list().getAdapter().getView(1, null, list()).findViewById(R.id.remindersSpinner);
        ((AdapterView.OnItemSelectedListener) list().getAdapter()).onItemSelected(reloaded, null, 2, 2);
        // The expiry and one month before, both at nine; the two-weeks-before date from the first
        // choice must be gone.
        Set<Long> expected = Set.of(nineOClock(expiry, Calendar.YEAR, 0), nineOClock(expiry, Calendar.MONTH, -1));
        assertEquals(expected, new HashSet<>(seconds(alarms())));

        // After a boot the same two times are rebuilt from storage, without the discarded one
        // coming back.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(main.getPackageName()));
        idle();
        assertEquals(expected, new HashSet<>(seconds(alarms())));
    }

    @Test
    public void deletingAReminderDueOnTheSameDayAsAnotherKeepsTheOthersAlarmAlsoAfterABoot() {
        switchOnWithExpiry();
        main.findViewById(R.id.expiration_date_add_reminder_button).performClick();
        // The added row starts on the expiry day as well. Deleting it must not cancel the first
        // reminder's alarm on that same day.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.deleteRowIcon).performClick();
        assertEquals(1, Reminder.getCount());
        List<Long> expected = List.of(nineOClock(expiry, Calendar.YEAR, 0));
        assertEquals(expected, seconds(alarms()));

        // A boot must rebuild exactly that single alarm from storage.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(main.getPackageName()));
        idle();
        assertEquals(expected, seconds(alarms()));
    }

    /**
     * sectionButton opens the calendar screen. The helper waits until the info text shows, which
     * the tests below get both while permission is missing and when no calendar exists.
     */
    private CalendarSynchroFragment openCalendars() {
        main.findViewById(R.id.sectionButton).performClick();
        idle();
        CalendarSynchroFragment calendars = (CalendarSynchroFragment) main.getSupportFragmentManager().findFragmentByTag("ContentFragment");
        device.waitUntil(() -> calendars.getView().findViewById(R.id.tvInfo).isShown());
        return calendars;
    }

    /**
     * Gives the activity the same result for both calendar permissions under request code 100, the
     * code the screen is shown to request with.
     */
    private void answerPermission(int result) {
        main.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
                new int[] { result, result });
    }

    private String info(Fragment calendars) {
        return ((TextView) calendars.getView().findViewById(R.id.tvInfo)).getText().toString();
    }

    @Test
    public void calendarScreenAsksPermissionThenAddsAnEventPerReminderToEachChosenCalendar() {
        CalendarProvider.addCalendar(main.getContentResolver(), "Personal", 0xff2ea043, "me@example.org");
        // Work's row id is the last path segment of the URI returned by the insert; the test needs
        // it to query that calendar's events.
        long work = Long.parseLong(CalendarProvider.addCalendar(main.getContentResolver(), "Work", 0xff1f6feb, "me@example.org").getLastPathSegment());
        switchOnWithExpiry();
        main.findViewById(R.id.expiration_date_add_reminder_button).performClick();
        CalendarSynchroFragment calendars = openCalendars();
        // Without permission the screen shows the rationale text and requests permission under
        // code 100.
        assertEquals(main.getString(R.string.runtime_permission_calendar), info(calendars));
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);

        // Granted in Robolectric's application first, so that later permission checks pass, and
        // only then is the activity told the result.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        ListView list = calendars.getView().findViewById(R.id.listView);
        device.waitUntil(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        // The list starts with an entry for all calendars, followed by each calendar in provider
        // order.
        assertEquals(List.of(main.getString(R.string.value_all), "Personal", "Work"), names);
        // Choosing Work enables the confirm button.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(calendars.getView().findViewById(R.id.button).isEnabled());

        calendars.getView().findViewById(R.id.button).performClick();
        idle();
        Cursor events = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, "calendar_id=?",
                new String[] { String.valueOf(work) }, null);
        // Confirming adds one event per reminder to Work alone, so two reminders give two events.
        assertEquals(2, events.getCount());
        events.close();
        TextView snackbar = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Success is reported in a snackbar, and the reminder screen comes back.
        assertEquals(main.getString(R.string.expiration_set_ok), snackbar.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ContentFragment") instanceof CardExpirationReminderFragment);

        ((CompoundButton) main.findViewById(R.id.cbReminderSwitch)).performClick();
        // After switching off, the query has no selection, so zero means the added events are gone
        // from every calendar.
        events = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertEquals(0, events.getCount());
        events.close();
        // Each analytics hit is logged as one that would have been sent; the test waits for the
        // reminder-set, count and to-calendar events.
        for (String hit : new String[] { "ea=reminder_set", "ea=reminder_count", "ea=reminder_to_calendar" }) {
            device.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Would have sent hit") && log.msg.contains(hit)));
        }
    }

    @Test
    public void calendarScreenShowsInfoWhenPermissionIsDeniedOrThereIsNoCalendar() {
        switchOnWithExpiry();
        CalendarSynchroFragment calendars = openCalendars();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // After a denial the rationale text stays and the confirm button stays disabled.
        assertEquals(main.getString(R.string.runtime_permission_calendar), info(calendars));
        assertFalse(calendars.getView().findViewById(R.id.button).isEnabled());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // Once granted with no calendar in the provider, the info text switches to the
        // no-calendars message.
        device.waitUntil(() -> info(calendars).equals(main.getString(R.string.expiration_no_calendars)));
    }
}
