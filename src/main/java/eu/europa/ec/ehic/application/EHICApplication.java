/*
 * Application singleton that keeps user settings in the default SharedPreferences: the chosen
 * language, a country per slot, last update times and the screen density qualifier. onCreate
 * publishes the instance, clears country slots 0 to 9, and loads the supported language codes with
 * their display names in the current language. getLanguage depends on those codes, so it cannot
 * run before onCreate has filled them. Other components reach these settings through getInstance.
 */
package eu.europa.ec.ehic.application;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.util.Preferences;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EHICApplication extends AnalyticsApplication {

    public static final String DEF_VALUE = "en";//default value if none is found

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    private static EHICApplication instance;

    /**
     * The root directory for the application's files on external storage.
     */
    public File downloadDirectory;

    /**
     * The density qualifier, so that we know which files to take.
     * hdpi, mdpi etc.
     */
    private String densityQualifier;

    private String[] languageCodes;

    /**
     * Maps each supported code to its display name in the current language; a code "de" maps to
     * "German" when the language is English.
     */
    private Map<String, String> language = new HashMap<>();

    public static EHICApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.LOG_ENABLED = false;
        instance = this;

        // Writing null removes the key, so countries stored under indexes 0 to 9 are erased on
        // every start.
        for (int i = 0; i < 10; i++) {
            setCountry(null, (i + ""));
        }

        // Must be loaded before the loop below, because getLanguage reads languageCodes.
        languageCodes = getResources().getStringArray(R.array.languageCode);

        for (String langCode : languageCodes) {
            language.put(langCode, new Locale(langCode).getDisplayName(new Locale(getLanguage())));
        }
    }

    public void clearPrefs() {

        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        editor.apply();
    }

    public SharedPreferences getSharedPreferences() {

        return PreferenceManager.getDefaultSharedPreferences(this);

    }

    public String getLanguage() {

        // getting device language locale
        String loc = Locale.getDefault().getLanguage();

        // The device language is used only if it is supported, otherwise "en"; either way a stored
        // choice takes precedence.
        boolean contain = false;

        for (String code : languageCodes) {
            if (code.equals(loc)) {
                contain = true;
                break;
            }
        }

        if (!contain) {
            loc = DEF_VALUE;
        }

        return getSharedPreferences().getString(Preferences.LANGUAGE, loc);
    }

    public String getEnglishLanguage() {
        // Falls back to "en" instead of the device language.
        return getSharedPreferences().getString(Preferences.LANGUAGE, DEF_VALUE);
    }

    public String getLanguageLong() {
        // Returns null when the stored code is not among languageCodes.
        return language.get(getLanguage());
    }

    public void setLanguage(String language) {

        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Preferences.LANGUAGE, language);
        editor.apply();

    }

    public String getCountry(String idx) {

        // Only the part before the first comma forms the key, so "3,anything" reads the same slot
        // as "3".
        idx = idx.split(",")[0];

        return getSharedPreferences().getString(Preferences.COUNTRY + idx, null);

    }

    public void setCountry(String country, String idx) {

        idx = idx.split(",")[0];

        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Preferences.COUNTRY + idx, country);
        editor.apply();

    }

    public long getLastUpdateCountries() {

        // A result of -1 means no update time has ever been stored.
        return getSharedPreferences().getLong(Preferences.LAST_UPDATE_COUNTRIES, -1);

    }

    public void setLastUpdateCountries(long time) {

        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(Preferences.LAST_UPDATE_COUNTRIES, time);
        editor.apply();

    }

    public long getLastUpdateContent() {

        return getSharedPreferences().getLong(Preferences.LAST_UPDATE_CONTENT, -1);

    }

    public void setLastUpdateContent(long time) {

        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(Preferences.LAST_UPDATE_CONTENT, time);
        editor.apply();

    }

    /**
     * Get the density qualifier.
     *
     * @return the density qualifier, or null if none is stored
     */
    public String getDensityQualifier() {

        // The value is cached after the first read; setDensity updates both the cache and the
        // stored value.
        if (densityQualifier == null) {
            densityQualifier = getSharedPreferences().getString(Preferences.QUALIFIER, null);
        }

        return densityQualifier;

    }

    public void setDensity(int density) {

        // The limits are the dpi constants 160, 240 and 320, so a 213 dpi screen maps to mdpi and
        // a 480 dpi screen maps to xhdpi.
        if (density < DisplayMetrics.DENSITY_MEDIUM) {
            densityQualifier = "ldpi";
        } else if (density >= DisplayMetrics.DENSITY_MEDIUM && density < DisplayMetrics.DENSITY_HIGH) {
            densityQualifier = "mdpi";
        } else if (density >= DisplayMetrics.DENSITY_HIGH && density < DisplayMetrics.DENSITY_XHIGH) {
            densityQualifier = "hdpi";
        } else if (density >= DisplayMetrics.DENSITY_XHIGH) {
            densityQualifier = "xhdpi";
        }

        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Preferences.QUALIFIER, densityQualifier);
        editor.apply();

    }

    public File getRootDirectory() {

        // The directory is assigned on the first call, and a null from getExternalFilesDir is
        // looked up again on the next call.
        return downloadDirectory == null ? downloadDirectory = getExternalFilesDir(null) : downloadDirectory;

    }

    public String getVersionName() {

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo("eu.europa.ec.ehic", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Joins versionName, the word "build" and versionCode with spaces, or returns an empty
        // string when the package is not found.
        return (pInfo == null) ? "" : (pInfo.versionName + " build " + pInfo.versionCode);
    }

}
