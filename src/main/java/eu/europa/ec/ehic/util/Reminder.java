/*
 * Keeps card-expiry reminders as static shared state: one expiration date, a list of at most three
 * reminders, and one change listener, all used by every instance. A reminder's date is derived
 * from the expiration date and a reminder type, shown as "day / month / year", and stored in
 * activity preferences under keys "REMINDER_DATE_0" to "REMINDER_DATE_2". Loading parses that text
 * back and guesses each type from the gap in days. The expiration date must be set before any
 * reminder is built, and the listener must be registered before saving, removing or updating.
 */
package eu.europa.ec.ehic.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.newflow.cardreminder.util.AlarmHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class Reminder {

	/**
	 * Declaration order matters: getReminderTypeINT returns the ordinal, so REMIND_AT_EXPIRATION
	 * is 0 and REMIND_3_MONTH_BEFORE is 4.
	 */
	public enum ReminderType {
		REMIND_AT_EXPIRATION,
		REMIND_2_WEEKS_BEFORE,
		REMIND_1_MONTH_BEFORE,
		REMIND_2_MONTH_BEFORE,
		REMIND_3_MONTH_BEFORE
	}

	/**
	 * Also the number of preference keys that are read, rewritten or cleared, which are indices 0,
	 * 1 and 2.
	 */
	public static final int MAXIMUM_REMINDERS_SAVED = 3;
	public static final String REMINDER_DATE_TAG = "REMINDER_DATE_";

	public static final String EXPIRATION_DATE_STRING = "EXPIRATION_DATE_STRING";
	/**
	 * Filled from a string resource when reminders are loaded; it is the placeholder text for a
	 * missing date and the value that means no date is set.
	 */
	public static String EXPIRATION_DATE_STRING_EMPTY_VALUE;
	
	public static interface OnRemindersDidChangeListener {
		public void onReminderDidSave(Calendar newReminder);
		public void onReminderDidRemove(Reminder reminder);
		public void onReminderDidRemoveAll();
	}
	
	private Calendar notificationDate;
	private static Calendar expirationDate;
	private ReminderType reminderType;
	
	private String tag;
	
	private static OnRemindersDidChangeListener listener;
	
	/**
	 * List positions match preference key suffixes after a load or a removal.
	 */
	private static ArrayList<Reminder> allReminders = new ArrayList<Reminder>();

	/**
	 * Requires the static expiration date to be set, since it is cloned before any offset is
	 * applied.
	 */
	public Reminder(ReminderType type) {
		
		setReminderType(type);
		
		notificationDate = getNotificationDateFromReminderType();
		
		notificationDate = (Calendar) expirationDate.clone();
		switch(reminderType) {
			case REMIND_AT_EXPIRATION: 
				// No clone here, so this reminder holds the same Calendar object as the expiration
				// date.
				notificationDate = expirationDate; 
				break;
			case REMIND_2_WEEKS_BEFORE: 
				// Counted back from the expiration date, across the year boundary if need be.
				notificationDate.add(Calendar.WEEK_OF_YEAR, -2);
				break;
			case REMIND_1_MONTH_BEFORE:
				notificationDate.add(Calendar.MONTH, -1);
				break;
			case REMIND_2_MONTH_BEFORE:
				notificationDate.add(Calendar.MONTH, -2);
				break;
			case REMIND_3_MONTH_BEFORE:
				notificationDate.add(Calendar.MONTH, -3);
				break;
			default: 
				break;
		}
		
	}

	/**
	 * Same offsets as the constructor; for example, an expiration of 15 March minus one month
	 * gives 15 February.
	 */
	private Calendar getNotificationDateFromReminderType() {
		Calendar notificationDate = (Calendar) expirationDate.clone();
		switch(reminderType) {
		// Returns the shared expiration Calendar itself, not a copy.
		case REMIND_AT_EXPIRATION: notificationDate = expirationDate; 
			break;
		case REMIND_2_WEEKS_BEFORE: 
			notificationDate.add(Calendar.WEEK_OF_YEAR, -2);
			break;
		case REMIND_1_MONTH_BEFORE:
			notificationDate.add(Calendar.MONTH, -1);
			break;
		case REMIND_2_MONTH_BEFORE:
			notificationDate.add(Calendar.MONTH, -2);
			break;
		case REMIND_3_MONTH_BEFORE:
			notificationDate.add(Calendar.MONTH, -3);
			break;
		default: 
			break;
		}
		
		return notificationDate;
		
	}
	
	public static Reminder[] getReminders() {
		return allReminders.toArray(new Reminder[allReminders.size()]);
	}
	
	public static Calendar getExpirationDate() {
		return expirationDate;
	}
	
	public static void setExpirationDate(Calendar date) {
		expirationDate = date; 
	}
	
	public Calendar getNotificationDate() {
		return notificationDate;
	}
	
	public void setNotificationDate(Calendar date) {
		notificationDate = date;
	}
	
	public String getNotificationDateFormatted() {
		return formattedString(notificationDate);
	}
	
	public static String getExpirationDateFormatted() {
		return formattedString(expirationDate);
	}
	
	private static String formattedString(Calendar c) {
		// A null date gives the placeholder label, which is null if loading has not run yet.
		if(c == null) return Reminder.EXPIRATION_DATE_STRING_EMPTY_VALUE;
		// MONTH is zero-based in Calendar, hence the +1, so 5 March 2025 prints as "5 / 3 / 2025".
		return (""+c.get(Calendar.DAY_OF_MONTH)+" / "+(c.get(Calendar.MONTH)+1)+" / "+c.get(Calendar.YEAR));		
	}
	
	public static void setExpirationDateUnformmatted(String newExpirationDate) {
		setExpirationDate(getCalendarFromString(newExpirationDate));
	}
	
	// Parses a date in the "day / month / year" form produced by formattedString
	private static Calendar getCalendarFromString(String string) {
		String dayComponent;
		String monthComponent;
		String yearComponent;
		
		// Trace for "5 / 3 / 2025": day is "5"; removing it and the slash leaves " 3 / 2025"; the
		// month is then "3" and the year "2025".
		dayComponent = string.trim().substring(0, string.indexOf('/'));
		dayComponent = dayComponent.trim();
		// replaceFirst treats the component as a regex, which is harmless for plain digits.
		string = string.replaceFirst(dayComponent, "").trim();
		string = string.substring(1);
		
		monthComponent = string.substring(1, string.indexOf('/'));
		monthComponent = monthComponent.trim();
		string = string.replaceFirst(monthComponent, "").trim();
		string = string.substring(1);
		string = string.trim();
		
		yearComponent = string;
		yearComponent = yearComponent.trim();
		
		int day = Integer.parseInt(dayComponent);
		// Converts back to Calendar's zero-based month.
		int month = Integer.parseInt(monthComponent)-1;
		int year = Integer.parseInt(yearComponent);
		
		// Only day, month and year are set, so the hour, minutes and seconds are those of the
		// moment of parsing.
		Calendar output = Calendar.getInstance();
		
		output.set(Calendar.DAY_OF_MONTH, day);
		output.set(Calendar.MONTH, month);
		output.set(Calendar.YEAR, year);
		
		return output;
	}
		
	public static boolean addReminder(Reminder reminder, Activity activity) {
		
		// A reminder whose date falls before today's midnight is refused and the list is not
		// touched.
		if(isReminderTooOld(reminder)) return false;
		
		// A null activity or a full list of three means nothing is written to preferences.
		boolean shouldSave = activity != null && allReminders.size() < MAXIMUM_REMINDERS_SAVED;
		
		// A reminder that was not saved is still kept in memory, but only if the list is empty. It is
		// listed before it is saved, so that the listener hears the count with it.
		if(shouldSave || allReminders.size() == 0) allReminders.add(reminder);
		if(shouldSave) saveInSharedPreferences(reminder, activity);
		// True when the reminder is now listed, including when it was already in the list.
		return allReminders.contains(reminder);
	}

	private static boolean isReminderTooOld(Reminder reminder) {
		// Resets to midnight today, using HOUR as the 12-hour field with AM_PM AM. Milliseconds are
		// left as they are.
		Calendar todayClean = Calendar.getInstance();
		todayClean.set(Calendar.AM_PM, Calendar.AM);
		todayClean.set(Calendar.HOUR, 0);
		todayClean.set(Calendar.MINUTE, 0);
		todayClean.set(Calendar.SECOND, 0);
		// A reminder due today still passes, because its date is not earlier than midnight.
		return (todayClean.getTimeInMillis() > reminder.getNotificationDate().getTimeInMillis());
	}

	private static void saveInSharedPreferences(Reminder reminder, Activity activity) {
		SharedPreferences p = activity.getPreferences(Context.MODE_PRIVATE);
		// The tag must already be set, normally by setTag before the reminder is added.
		String tag = reminder.getTag();
		String remiderDateFormatted = reminder.getNotificationDateFormatted();
		// An existing key is left unchanged and the listener is not called.
		if(!p.contains(tag))
		{
			SharedPreferences.Editor e = p.edit();
			e.putString(tag, remiderDateFormatted);
			e.apply();
			listener.onReminderDidSave(reminder.notificationDate);
		}
	}
	
	public static boolean removeReminder(Reminder reminder, Activity activity) {
		// Returns false if the reminder was not listed, yet preferences are still rewritten and
		// the listener is still told.
		boolean removed = allReminders.remove(reminder);
		
		// The reminders left are stored again under keys 0 upwards, so that keys and tags keep
		// following list positions.
		SharedPreferences p = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		for(int i=0; i<MAXIMUM_REMINDERS_SAVED; i++) {
			if(i >= allReminders.size()) {
				e.remove(REMINDER_DATE_TAG+i);
				continue;
			}
			allReminders.get(i).tag = REMINDER_DATE_TAG+i;
			e.putString(REMINDER_DATE_TAG+i, allReminders.get(i).getNotificationDateFormatted());
		}
		e.apply();
		
		listener.onReminderDidRemove(reminder);
		return removed;
	}
	
	public static void removeAllReminders(Activity activity) {
		int totalReminders = allReminders.size();
		// Always removes index 0 because each call shifts the list; the listener gets one removal
		// event per reminder and then one remove-all event.
		for(int i=0; i<totalReminders; i++) {
			removeReminder(allReminders.get(0), activity);
		}
		
		allReminders.clear();
		
		listener.onReminderDidRemoveAll();
	}
	
	public static String[] getRemindersFormatted() {
		String[] output = new String[allReminders.size()];
		for(int i=0; i<output.length; i++) {
			output[i] = allReminders.get(i).getNotificationDateFormatted();
		}
		return output;
	}
	
	public static void loadRemindersForExpirationDateString(Activity activity, String expirationDateString) {
		
		// The placeholder is set here first, so the comparison below and formattedString use it.
		EXPIRATION_DATE_STRING_EMPTY_VALUE = activity.getResources().getString(R.string.label_expiration_date);
		
		// A placeholder date loads nothing and leaves the existing list and expiration date as
		// they were.
		if(expirationDateString.equals(EXPIRATION_DATE_STRING_EMPTY_VALUE)) {
			return;
		}
		
		expirationDate = getCalendarFromString(expirationDateString);
		
		SharedPreferences p = activity.getPreferences(Context.MODE_PRIVATE);
		allReminders.clear();
		String reminder;
		// Reads keys 0 to 2. removeReminder keeps them without gaps, so setTag gives each reminder
		// the key it was read from.
		for(int i=0; i<MAXIMUM_REMINDERS_SAVED; i++) {
			reminder = p.getString(REMINDER_DATE_TAG+i, null);
			if(reminder != null) {
				Calendar reminderDate = getCalendarFromString(reminder);
				// The constructor's computed date is replaced by the stored date; the type is only
				// needed so later type changes have a starting point.
				Reminder r = new Reminder(reminderTypeFromNotificationDate(reminderDate));
				r.setNotificationDate(reminderDate);
				r.setTag();
				allReminders.add(r);
			}
		}
		
	}
	
	private static ReminderType reminderTypeFromNotificationDate(Calendar reminderDate) {
		Calendar expiration = getExpirationDate();
		
		long a_ms = expiration.getTimeInMillis();
		long b_ms = reminderDate.getTimeInMillis();
		// Integer division truncates; for example, 29.9 days counts as 29 and gives
		// REMIND_1_MONTH_BEFORE. A reminder after expiration gives a negative count and falls into
		// the two-week type.
		long daysBetween = (a_ms - b_ms)/1000/60/60/24;
		
		if(daysBetween == 0) return ReminderType.REMIND_AT_EXPIRATION;
		// The thresholds 15, 50 and 80 leave slack around two weeks and one, two and three months.
		if(daysBetween < 15) return ReminderType.REMIND_2_WEEKS_BEFORE;
		if(daysBetween < 50) return ReminderType.REMIND_1_MONTH_BEFORE;
		if(daysBetween < 80) return ReminderType.REMIND_2_MONTH_BEFORE;
		return ReminderType.REMIND_3_MONTH_BEFORE;
	}
	
	public static void setOnReminderDidSaveListener(OnRemindersDidChangeListener listener) {
		Reminder.listener = listener;
	}

	public String getTag() {
		return tag;
	}

	public void setTag() {
		// Uses the current list size, so it must be called before the reminder is added; with two
		// reminders listed the tag is "REMINDER_DATE_2".
		this.tag = REMINDER_DATE_TAG+allReminders.size();
	}
	
	public void setReminderType(ReminderType type) {
		reminderType = type;
	}
	
	public int getReminderTypeINT() {
		return reminderType.ordinal();
	}
	
	public static long[] getRemindersDatesAsLongs() {
		Reminder[] reminders = getReminders();
		long[] dates = new long[reminders.length];
		
		for(int i=0; i<reminders.length; i++) {
			// Milliseconds since the epoch, in the same order as the list.
			dates[i] = reminders[i].getNotificationDate().getTime().getTime();
		}
		
		return dates;
	}
	
	public static void updateReminder(Activity activity, Reminder reminder, ReminderType newType) {
		// The list reports the current type when it is laid out; that changes nothing.
		if(newType == reminder.reminderType) return;
		
		SharedPreferences p = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		
		// The old key is removed even when the reminder is too old, and in that case nothing is
		// written back but the listener is still called.
		e.remove(reminder.getTag());
		
		if(!isReminderTooOld(reminder)) {
		
			// The old date's alarm goes unless another reminder is due that day; the listener below
			// schedules the new date's.
			if(!isDayShared(reminder)) AlarmHelper.removeAlarmForCalendar(activity, reminder.notificationDate);
			// Recomputes the date from the expiration date, discarding any date that was loaded or
			// set before.
			reminder.updateReminderType(newType);
			
			for(Reminder r : allReminders) {
				// Rewrites every listed reminder under its own tag, which puts back the key
				// removed above with the new date.
				e.putString(r.getTag(), r.getNotificationDateFormatted());
			}
			
		}
		
		e.apply();
		
		listener.onReminderDidSave(reminder.notificationDate);
	}
	
	private void updateReminderType(ReminderType newType) {
		setReminderType(newType);
		notificationDate = getNotificationDateFromReminderType();
	}

	/** True when another listed reminder is due on this reminder's day, and so shares its alarm. */
	public static boolean isDayShared(Reminder reminder) {
		// Compares formatted text, so only day, month and year count and the time of day is
		// ignored.
		for(Reminder r : allReminders) if(r != reminder && r.getNotificationDateFormatted().equals(reminder.getNotificationDateFormatted())) return true;
		return false;
	}

	public static int getCount() {
		return allReminders.size();
	}
}
