package eu.europa.ec.ehic.newflow.common.drawer;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * Row positions and per-row resource arrays for the navigation drawer. Each array entry belongs to
 * the row at the same index, and 0 means the row has no such resource.
 */
public class NavigationDrawerItems {

    public static final int ABOUT = 0;
    public static final int HOW_TO = 1;
    public static final int LOST = 2;
    public static final int REMINDER = 3;
    public static final int LEGAL = 4;
    public static final int LANGUAGE = 5;
    public static final int LANGUAGE_NAME = 6;
    public static final int RESET_COUNT = 7;

    @StringRes
    public static final int[] DRAWER_TITLES = {
            2131558504,
            2131558506,
            2131558505,
            2131558510,
            2131558507,
            2131558509,
            0};

    @DrawableRes
    public static final int[] DRAWER_ICONS_LEFT = {
            2131165285,
            2131165293,
            2131165289,
            2131165291,
            2131165287,
            0,
            0};

    @DrawableRes
    public static final int[] DRAWER_ICONS_LEFT_SELECTED = {
            2131165286,
            2131165294,
            2131165290,
            2131165292,
            2131165288,
            0,
            0};

    /**
     * Only the last row, index 6, has a right icon.
     */
    @DrawableRes
    public static final int[] DRAWER_ICONS_RIGHT = {
            0, 0, 0, 0, 0, 0, 2131165282
    };
}
