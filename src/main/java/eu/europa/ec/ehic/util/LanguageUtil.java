package eu.europa.ec.ehic.util;

import android.support.annotation.Nullable;

import eu.europa.ec.ehic.application.EHICApplication;

import java.util.Locale;

/**
 * Turns language codes into human-readable names in the selected, English or device language.
 */
public class LanguageUtil {

    /**
     * Gets the display name of the language in the user's selected language.
     *
     * @param language The language which we want to display.
     * @return The language name in the user's selected language
     * @see #getEnglishDisplayName()
     * @see #getDisplayName()
     */
    public static String getDisplayName(String language) {
        return getDisplayName(language, null);
    }

    private static String getCurrentLanguage() {
        return EHICApplication.getInstance().getLanguage();
    }

    /**
     * It checks whether or not this language is the current language the user has.
     *
     * @param language The language to check.
     * @return Whether or not the given language is the selected language.
     */
    public static boolean isSelectedLanguage(String language) {
        // Exact string comparison, so "en" and "en_GB" count as different languages.
        return getCurrentLanguage().equals(language);
    }

    /**
     * Gets the display name of the user's language in the user's language.
     *
     * @return The language name in the user's selected language.
     * @see #getDisplayName(String)
     * @see #getEnglishDisplayName()
     */
    public static String getDisplayName() {
        return getDisplayName(getCurrentLanguage());
    }

    /**
     * Gets the display name of the user's language in English.
     *
     * @return The language name in the English language.
     * @see #getDisplayName(String)
     * @see #getDisplayName()
     */
    public static String getEnglishDisplayName() {
        return getDisplayName(getCurrentLanguage(), Locale.ENGLISH.getLanguage());
    }

    /**
     * It gets the name of the language, given by the language code, and translates it to the display language.
     *
     * @param language The language code that we want to display.
     * @param displayLanguage The language code that we will use to translate it if any or null if we will be using the user's selected one.
     * @return The translated display name.
     */
    @Nullable
    private static String getDisplayName(String language, String displayLanguage) {
        // A null display language falls back to the user's selected language, not the device
        // language.
        displayLanguage = displayLanguage == null ? getCurrentLanguage() : displayLanguage;

        // Both locales are built from a bare language code, with no country part.
        Locale translateLocale = new Locale(displayLanguage);
        Locale selectedLocale = new Locale(language);

        String name =  selectedLocale.getDisplayName(translateLocale);
        if(name != null) {
            // Capitalises only the first character, in the display locale's rules. For example,
            // "de" shown in "fr" gives "allemand", which becomes "Allemand". An empty name would
            // make substring(0, 1) throw.
            name = name.substring(0, 1).toUpperCase(translateLocale) + name.substring(1).toLowerCase(translateLocale);
        }

        return name;
    }

    /**
     * It gets the name of the language in the device's default language.
     *
     * @param language The language code that we want to display.
     * @return The name of the language.
     */
    public static String getDeviceDisplayName(String language) {
        // Uses the device default locale, not the language selected in the app.
        return getDisplayName(language, Locale.getDefault().getLanguage());
    }
}
