/*
 * Defines string key constants, all sharing one dotted prefix, for a country, a language, two
 * last-update entries and a qualifier.
 */
package eu.europa.ec.ehic.util;

public class Preferences {
    private static final String PACKAGE = "eu.europa.ec.ehic.preferences.";

    /**
     * Each key writes the prefix out in full rather than building on PACKAGE, so editing PACKAGE
     * alone changes none of these keys.
     */
    public static final String COUNTRY = "eu.europa.ec.ehic.preferences.country";
    public static final String LANGUAGE = "eu.europa.ec.ehic.preferences.language";
    public static final String LAST_UPDATE_CONTENT = "eu.europa.ec.ehic.preferences.last.update.content";
    public static final String LAST_UPDATE_COUNTRIES = "eu.europa.ec.ehic.preferences.last.update.countries";
    public static final String QUALIFIER = "eu.europa.ec.ehic.preferences.qualifier";
}
