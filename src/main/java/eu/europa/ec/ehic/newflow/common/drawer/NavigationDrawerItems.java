/*
 * Defines the drawer's row positions as constants, along with four parallel arrays of resource ids
 * indexed by those positions, where 0 means "no resource". The drawer adapter reads each array by
 * list position, so entry order must match the constants. Rows 5 and 6 have no left icons, and row
 * 6 has no title but has the only right icon.
 */
package eu.europa.ec.ehic.newflow.common.drawer;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import eu.europa.ec.ehic.R;

public class NavigationDrawerItems {

    /**
     * Each value is an index into every array below; reordering rows means reordering all four
     * arrays together.
     */
    public static final int ABOUT = 0;
    public static final int HOW_TO = 1;
    public static final int LOST = 2;
    public static final int REMINDER = 3;
    public static final int LEGAL = 4;
    public static final int LANGUAGE = 5;
    public static final int LANGUAGE_NAME = 6;
    public static final int RESET_COUNT = 7;

    /**
     * The last entry is 0 because the adapter fills that row with the current language's display
     * name.
     */
    @StringRes
    public static final int[] DRAWER_TITLES = {
            R.string.drawer_about,
            R.string.drawer_how_to,
            R.string.drawer_lost_card,
            R.string.drawer_reminder,
            R.string.drawer_legal,
            R.string.drawer_language,
            0};

    @DrawableRes
    public static final int[] DRAWER_ICONS_LEFT = {
            R.drawable.ic_drawer_about,
            R.drawable.ic_drawer_how_to,
            R.drawable.ic_drawer_lost_card,
            R.drawable.ic_drawer_reminder,
            R.drawable.ic_drawer_legal,
            0,
            0};

    @DrawableRes
    public static final int[] DRAWER_ICONS_LEFT_SELECTED = {
            R.drawable.ic_drawer_about_selected,
            R.drawable.ic_drawer_how_to_selected,
            R.drawable.ic_drawer_lost_card_selected,
            R.drawable.ic_drawer_reminder_selected,
            R.drawable.ic_drawer_legal_selected,
            0,
            0};

    /**
     * Only LANGUAGE_NAME (index 6) shows an arrow icon.
     */
    @DrawableRes
    public static final int[] DRAWER_ICONS_RIGHT = {
            0, 0, 0, 0, 0, 0, R.drawable.ic_language_arrow
    };
}
