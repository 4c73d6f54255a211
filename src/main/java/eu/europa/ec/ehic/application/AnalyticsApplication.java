/*
 * Sends Google Analytics hits for app events through one tracker that is created lazily from the
 * analytics XML configuration. The current language and followed links travel as custom dimensions
 * 1 and 2, and a language switch travels as custom metric 1. Section, card-reminder and rating
 * events are sent as category, action and label hits whose label is the OS name. Callers only use
 * the public track methods and never create or pass the tracker themselves.
 */
package eu.europa.ec.ehic.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.europa.ec.ehic.R;

/**
 * The {@link android.app.Application} for EHIC. It implements the custom {@link Tracker} and methods to track events in the application.
 */
public class AnalyticsApplication extends Application {

    /**
     * Fixed label that marks each category event as coming from this platform.
     */
    public static final String LABEL_DEFAULT_OS = "Android";

    public static final String CATEGORY_CURRENT_SECTION = "ehic_current_section";
    public static final String ACTION_SECTION_SELECTED = "section_selected";

    public static final String CATEGORY_CARD_REMINDER = "ehic_card_reminder";
    public static final String ACTION_CARD_REMINDER_SET = "reminder_set";
    public static final String ACTION_CARD_REMINDER_COUNT = "reminder_count";
    public static final String ACTION_CARD_REMINDER_IN_CALENDAR = "reminder_to_calendar";

    public static final String CATEGORY_APP_RATE = "ehic_app_rate";
    public static final String ACTION_APP_RATE_POP_UP_SHOWN = "rate_popup_displayed";
    public static final String ACTION_APP_RATE_BUTTON_TAP = "app_rated";

    /**
     * Slot numbers for custom dimensions and metrics; index 1 serves both the language dimension
     * and the language-change metric, which Analytics keeps as separate slots.
     */
    public static final int CUSTOM_INDEX_1 = 1;
    public static final int CUSTOM_INDEX_2 = 2;

    /*
     * The tracker.
     */
    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link android.app.Application}.
     *
     * @return tracker
     */
    private synchronized Tracker getDefaultTracker() {

        // Synchronized so that two threads calling at once cannot create two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics);
        }

        return mTracker;
    }

    public void trackCurrentAppLanguage(String language) {

        getDefaultTracker().send(new HitBuilders.EventBuilder().setCustomDimension(CUSTOM_INDEX_1, language).build());

    }

    public void trackLanguageHasChanged() {

        // Adds 1 to the metric on each call, so the reported total counts language switches.
        getDefaultTracker().send(new HitBuilders.EventBuilder().setCustomMetric(CUSTOM_INDEX_1, 1).build());

    }

    public void trackSelectedSection(String sectionName) {

        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(CATEGORY_CURRENT_SECTION).setAction(ACTION_SECTION_SELECTED).setLabel(sectionName).build());

    }


    public void trackFollowingLink(String link) {

        getDefaultTracker().send(new HitBuilders.EventBuilder().setCustomDimension(CUSTOM_INDEX_2, link).build());

    }
    
    public void trackCardExpirationSet() {

        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(CATEGORY_CARD_REMINDER).setAction(ACTION_CARD_REMINDER_SET).setLabel(LABEL_DEFAULT_OS).build());

    }
    
    public void trackNumberOfCardExpirations(int numberOfReminders) {

        // The count is sent as the event value; three saved reminders send the value 3.
        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(CATEGORY_CARD_REMINDER).setAction(ACTION_CARD_REMINDER_COUNT).setLabel(LABEL_DEFAULT_OS).setValue(numberOfReminders).build());

    }
    
    public void trackCardExpirationAddedToCalendar() {

        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(CATEGORY_CARD_REMINDER).setAction(ACTION_CARD_REMINDER_IN_CALENDAR).setLabel(LABEL_DEFAULT_OS).build());

    }
    
    public void trackRateAppPopUpShown() {

        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(CATEGORY_APP_RATE).setAction(ACTION_APP_RATE_POP_UP_SHOWN).setLabel(LABEL_DEFAULT_OS).build());

    }
    
    public void trackRateAppPopUpTapped(int stars) {

        // The star rating is sent as the event value; a four-star tap sends 4.
        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(CATEGORY_APP_RATE).setAction(ACTION_APP_RATE_BUTTON_TAP).setLabel(LABEL_DEFAULT_OS).setValue(stars).build());

    }

}
