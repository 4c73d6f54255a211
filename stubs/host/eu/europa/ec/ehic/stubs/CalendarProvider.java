/*
 * Stand-in for the device's calendar provider, for runs and tests: a ContentProvider for
 * CalendarContract's authority that keeps calendars, events and reminders in an in-memory SQLite
 * database. It does just what the CalendarAccessor stand-in asks of it.
 */
package eu.europa.ec.ehic.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // The database has no file, so rows last only as long as this provider object. Unlike the
        // platform calendar provider, which requires READ_CALENDAR and WRITE_CALENDAR, no method
        // here checks a permission.
        database = SQLiteDatabase.create(null);
        database.execSQL("create table calendars (_id integer primary key autoincrement, "
                + "calendar_displayName text, calendar_color integer, account_name text)");
        database.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, "
                + "dtstart integer, dtend integer, allDay integer, title text, description text, "
                + "eventTimezone text, hasAlarm integer)");
        database.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer, "
                + "minutes integer, method integer)");
        return true;
    }

    /** Adds a calendar, as the user's accounts would. */
    public static Uri addCalendar(android.content.ContentResolver resolver, String name, int color, String account) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        return resolver.insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any row is stored as given, while the platform provider rejects an event insert that
        // lacks required fields such as its start time or time zone.
        long id = database.insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = database.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        if (table(uri).equals("events") && uri.getPathSegments().size() > 1) {
            database.delete("reminders", "event_id=?", new String[] { uri.getLastPathSegment() });
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** A URI that ends with an id selects that row. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return BaseColumns._ID + "=?" + (selection == null ? "" : " and (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
