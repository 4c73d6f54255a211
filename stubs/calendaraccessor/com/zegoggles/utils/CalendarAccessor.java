/*
 * Stand-in for com.zegoggles.utils.CalendarAccessor, which no package registry serves. It is
 * written from this app's callers against Android's CalendarContract and holds only what they call.
 */
package com.zegoggles.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class CalendarAccessor {

    public static class Get {
        public static CalendarAccessor instance(ContentResolver resolver) {
            return new CalendarAccessor(resolver);
        }
    }

    public static class CalendarInfo {
        public String id;
        public String name;
        public int color;
        public String accountName;

        public CalendarInfo(String id, String name, int color, String accountName) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.accountName = accountName;
        }
    }

    public static class EventInfo {
        public Date startDate;

        public EventInfo(Date startDate) {
            this.startDate = startDate;
        }
    }

    private final ContentResolver resolver;

    private CalendarAccessor(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** The device's calendars by id, in the provider's order. */
    public Map<String, CalendarInfo> getCalendars() {
        Map<String, CalendarInfo> calendars = new LinkedHashMap<String, CalendarInfo>();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[] {
                CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.ACCOUNT_NAME }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                calendars.put(id, new CalendarInfo(id, cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
            cursor.close();
        }
        return calendars;
    }

    /**
     * Adds an event of the given length, or an all-day event when the length is negative, with an
     * alert at each of the given minutes before it. Returns its URI, or null when it can't be added.
     */
    public Uri addEntry(long calendarId, Date start, int durationMinutes, String title, String description,
                        int[] alarmMinutes) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, start.getTime());
        event.put(CalendarContract.Events.DTEND, start.getTime() + 60000L * (durationMinutes < 0 ? 24 * 60 : durationMinutes));
        event.put(CalendarContract.Events.ALL_DAY, durationMinutes < 0 ? 1 : 0);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, alarmMinutes != null && alarmMinutes.length > 0 ? 1 : 0);
        try {
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri != null && alarmMinutes != null) {
                for (int minutes : alarmMinutes) {
                    ContentValues reminder = new ContentValues();
                    reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
                    reminder.put(CalendarContract.Reminders.MINUTES, minutes);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
            }
            return uri;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public EventInfo getEventInfo(Uri eventUri) {
        Cursor cursor = resolver.query(eventUri, new String[] { CalendarContract.Events.DTSTART }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new EventInfo(new Date(cursor.getLong(0))) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean deleteEntry(Uri eventUri) {
        return resolver.delete(eventUri, null, null) > 0;
    }
}
