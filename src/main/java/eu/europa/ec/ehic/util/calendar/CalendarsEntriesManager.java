/*
 * Lists the device calendars on a background task, adds one event to each chosen calendar, and
 * keeps the URIs of the added events in the activity's private preferences so they can be deleted
 * later. When loading finds the read-calendar permission missing, it asks for it. If the activity
 * later reports the permission as granted, the load runs again with the stored listener and base
 * name; a denial is passed to the listener. Stored URIs sit under a key prefix plus a running
 * index, and a separate key holds the count. saveEntries appends after that count, and the delete
 * methods walk the indexes from zero up to it.
 */
package eu.europa.ec.ehic.util.calendar;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zegoggles.utils.CalendarAccessor;

import eu.europa.ec.ehic.newflow.common.PermissionsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CalendarsEntriesManager implements PermissionsActivity.PermissionsListener {

    private static final String LOG_TAG = CalendarsEntriesManager.class.getName();
    /**
     * Reusing the activity's request code lets the permission result come back to this instance,
     * which the constructor registers as the listener for that code.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALENDARS = PermissionsActivity.PERMISSIONS_REQUEST_READ_CALENDARS;
    private static final String CALENDAR_TOTAL_EVENTS = "calendar_total_events";
    /**
     * Each stored URI has its own slot key, made of this prefix plus a zero-based index; for
     * example, the third URI ever saved goes under the prefix followed by 2.
     */
    private static final String CALENDAR_EVENT = "calendar_event_";

    private PermissionsActivity mActivity;
    private CalendarsEntriesListener mListener;
    private String mCalendarBaseName;
    /**
     * Holds the result of the last check in getCalendarsMap, and stays false until a load has run
     * its background step.
     */
    private boolean mHasPermission;

    protected CalendarAccessor calendarsAccess;
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;

    public CalendarsEntriesManager(PermissionsActivity activity) {
        mActivity = activity;
        mActivity.setPermissionListener(this, PERMISSIONS_REQUEST_READ_CALENDARS);
        calendarsAccess = CalendarAccessor.Get.instance(activity.getContentResolver());
        settings = activity.getPreferences(Context.MODE_PRIVATE);
        // One editor is shared by every save and delete method, and each of them commits its own
        // changes.
        editor = settings.edit();
    }

    /**
     * Keeps the listener and base name so that onRequestPermissionsGranted can repeat the load.
     * The query runs off the UI thread, and onCalendarLoaded gets the result, possibly null, on
     * the UI thread.
     */
    public void loadCalendars(final CalendarsEntriesListener listener, final String calendarBaseName) {

        mListener = listener;
        mCalendarBaseName = calendarBaseName;

        new AsyncTask<String, Void, Vector<CalendarAccessor.CalendarInfo>>() {

            @Override
            protected Vector<CalendarAccessor.CalendarInfo> doInBackground(String... params) {
                return getCalendars(params[0]);
            }

            @Override
            protected void onPostExecute(Vector<CalendarAccessor.CalendarInfo> calendarInfos) {
                super.onPostExecute(calendarInfos);
                // The value is null both when permission was missing and when no calendars were
                // found.
                listener.onCalendarLoaded(calendarInfos);
            }
        }.execute(calendarBaseName);
    }

    /**
     * Turns the map into a vector in the map's iteration order. Any calendar without a name gets
     * the base name plus its 1-based position, so with base "Cal " an unnamed third entry becomes
     * "Cal 3". The name is written onto the info object itself.
     */
    private Vector<CalendarAccessor.CalendarInfo> getCalendars(final String calendarBaseName) {

        final Map<String, CalendarAccessor.CalendarInfo> map = getCalendarsMap();
        final Vector<CalendarAccessor.CalendarInfo> list;

        if (map != null && !map.isEmpty()) {

            int i = 0;

            list = new Vector<CalendarAccessor.CalendarInfo>();

            for (Map.Entry<String,CalendarAccessor.CalendarInfo> entry: map.entrySet()) {

                if (entry == null) {
                    continue;
                }

                CalendarAccessor.CalendarInfo calendar = entry.getValue();

                if (calendar.name == null) {
                    calendar.name = calendarBaseName + (i + 1);
                }

                list.add(calendar);

                i++;
            }
        } else  {
            list = null;
        }

        return list;
    }

    /**
     * Runs on the background thread and rechecks the permission on every call, keeping the answer
     * for hasPermissions. When the permission is missing it starts the request and returns null;
     * the outcome arrives later through the listener callbacks.
     */
    private Map<String, CalendarAccessor.CalendarInfo> getCalendarsMap() {

        mHasPermission = mActivity.hasPermission(Manifest.permission.READ_CALENDAR);

        if (!mHasPermission) {
            requestPermissions();
        }

        return mHasPermission ? calendarsAccess.getCalendars() : null;
    }

    /**
     * Creates one event per given calendar, parsing each id as a long, and replaces a null
     * description with an empty string. An event whose addEntry returns null is left out, so the
     * returned list can be shorter than the input.
     */
    public List<Uri> createEntries(final Vector<CalendarAccessor.CalendarInfo> calendarInfo, final Date eventDate,
                                  final int eventTimeMinutes, final String eventTitle,
                                  final String eventDescription, final int[] alarmAdvanceTimesMinutes) {

        final List<Uri> eventsUri = new ArrayList<Uri>();

        for (int i = 0; i < calendarInfo.size(); i++) {

            final Long calendarId = Long.parseLong(calendarInfo.get(i).id);

            final Uri createdEvent = calendarsAccess.addEntry(calendarId, eventDate, eventTimeMinutes,
                    eventTitle, eventDescription != null ? eventDescription : "",
                    alarmAdvanceTimesMinutes);

            if (createdEvent != null) {
                eventsUri.add(createdEvent);
            }
        }

        return eventsUri;
    }

    /**
     * Deletes stored events whose start falls on the same calendar day as eventDate, comparing
     * day, month and year in the default time zone. After a successful delete the slot key is
     * removed but the count stays as it was, so later passes skip the empty slot through the null
     * check. The result comes from the last matching delete, and stays true if nothing matched.
     */
    public boolean deleteEntries(final Date eventDate) {
        boolean ok = true;

        final int totalCalendars = settings.getInt(CALENDAR_TOTAL_EVENTS, 0);

        for (int i = 0; i < totalCalendars; i++) {

            try {
                final String key = CALENDAR_EVENT + i;

                final String calendarUriString = settings.getString(key, null);

                Log.d(LOG_TAG, key + " uri = " + calendarUriString);

                if (calendarUriString != null) {

                    final Uri calendarUri = Uri.parse(calendarUriString);

                    final CalendarAccessor.EventInfo eventInfo = calendarsAccess.getEventInfo(calendarUri);

                    if (eventInfo != null) {

                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(eventInfo.startDate);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        final Calendar oldDate = Calendar.getInstance();
                        oldDate.setTime(eventDate);
                        oldDate.set(Calendar.HOUR_OF_DAY, 0);
                        oldDate.set(Calendar.MINUTE, 0);
                        oldDate.set(Calendar.SECOND, 0);

                        // A stored event starting at 14:30 and an eventDate of 08:00 on the same
                        // day match.
                        if (calendar.get(Calendar.DAY_OF_MONTH) == oldDate.get(Calendar.DAY_OF_MONTH) &&
                                calendar.get(Calendar.MONTH) == oldDate.get(Calendar.MONTH)  &&
                                calendar.get(Calendar.YEAR) == oldDate.get(Calendar.YEAR)) {

                            // event date and old date are the same.
                            ok = calendarsAccess.deleteEntry(calendarUri);

                            if (ok) {
                                editor.remove(key);
                                editor.commit();
                            } else {
                                Log.e(LOG_TAG, "cannot delete " + key);
                            }
                        }
                    } else {
                        // When the event info cannot be read, the delete is tried without checking
                        // its result, and the key is kept.
                        Log.e(LOG_TAG, "cannot get info on " + i + "/" + totalCalendars + " " + calendarUri);
                        // cannot get event info, so try to delete it anyway.
                        calendarsAccess.deleteEntry(calendarUri);
                    }
                }
            } catch (Exception e) {
                // An exception is printed for that slot only, and the loop goes on to the next
                // index.
                e.printStackTrace();
            }
        }

        return ok;
    }

    /**
     * Only the result of the last deletion is returned, and an empty list gives true.
     */
    public boolean deleteEntries(final List<Uri> eventsUri) {

        boolean ok = true;
        for (Uri uri : eventsUri) {
            ok = calendarsAccess.deleteEntry(uri);
        }
        return ok;
    }

    public boolean deleteEntries() {
        return deleteEntries(true);
    }

    /**
     * Gathers every stored URI and deletes those events. If asked, it also removes every slot key
     * but keeps the count key, so a later saveEntries appends after the old count. It returns true
     * even when single deletions fail, and false only when an exception reaches the outer catch.
     */
    public boolean deleteEntries(boolean deleteSharedPreferences) {
        try {

            final int totalCalendars = settings.getInt(CALENDAR_TOTAL_EVENTS, 0);

            final List<Uri> uriList = new ArrayList<Uri>();

            for (int i = 0; i < totalCalendars; i++) {

                final String calendarUriString = settings.getString(CALENDAR_EVENT + i, null);

                if (calendarUriString != null) {
                    final Uri calendarUri = Uri.parse(calendarUriString);
                    uriList.add(calendarUri);
                }
            }

            // When no URIs are stored, nothing is deleted and no key is removed.
            if (uriList.size() > 0) {

                deleteEntries(uriList);

                if (deleteSharedPreferences) {

                    for (int i = 0; i < totalCalendars; i++) {
                        try {
                            editor.remove(CALENDAR_EVENT + i);
                            editor.commit();
                        } catch (Exception eRemove) {
                            Log.d("", "could not delete " + CALENDAR_EVENT + i);
                        }
                    }

                    editor.commit();
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Persists the given event URIs, appending them after the already stored ones.
     */
    public boolean saveEntries(final List<Uri> uriList) {

        // With 2 slots already stored and a list of 3, the new keys use indexes 2, 3 and 4, and
        // the count becomes 5. A null URI leaves its slot unwritten but still counted, and readers
        // skip it through the null check.
        try {
            final int totalCalendars = settings.getInt(CALENDAR_TOTAL_EVENTS, 0);

            for (int j = 0; j < uriList.size(); j++) {
                Uri uri = uriList.get(j);

                if (uri != null) {
                    final String eventKey = CALENDAR_EVENT + (j + totalCalendars);
                    Log.d(LOG_TAG, eventKey + " : " + uri.toString());
                    editor.putString(eventKey, uri.toString());
                }
            }

            final int total = totalCalendars + uriList.size();
            Log.d(LOG_TAG, CALENDAR_TOTAL_EVENTS + " = " + total);
            editor.putInt(CALENDAR_TOTAL_EVENTS, total);
            editor.commit();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reports the last check made by getCalendarsMap; it is false if no load has run.
     */
    public boolean hasPermissions() {
        return mHasPermission;
    }

    /**
     * Asks for write access as well as read access, both under the read request code.
     */
    private void requestPermissions() {
        String[] permissions = new String[] {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_READ_CALENDARS);
    }

    /**
     * The load is retried only when loadCalendars has been called before.
     */
    @Override
    public void onRequestPermissionsGranted() {
        if (mListener != null && mCalendarBaseName != null) {
            loadCalendars(mListener, mCalendarBaseName);
        }
    }

    @Override
    public void onRequestPermissionsDenied() {
        mListener.onCalendarPermissionDenied();
    }

    /**
     * onCalendarLoaded receives null when permission is missing or no calendars exist.
     */
    public interface CalendarsEntriesListener {

        void onCalendarLoaded(Vector<CalendarAccessor.CalendarInfo> calendarInfos);
        void onCalendarPermissionDenied();
    }
}
