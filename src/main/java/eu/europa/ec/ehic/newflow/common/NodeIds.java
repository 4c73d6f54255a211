/*
 * Holds the node ids that the navigation code switches on: named ids for special screens, and
 * comma-terminated numeric paths for content sections.
 */
package eu.europa.ec.ehic.newflow.common;

import eu.europa.ec.ehic.application.EHICApplication;

/**
 * @class NodeIds
 * @brief this class contains special node id numbers.
 */
public class NodeIds {
    public static final String NODE_SEPARATION = ",";
    public static final String NODE_REMINDERS_SECTION = "mReminders";
    public static final String NODE_RATE_APP_SECTION = "rate_app";
    public static final String NODE_RESET_RATE_APP_SECTION = "reset_rate_app";
    /**
     * Top-level ids end in one separator, so splitting on it gives one part.
     */
    public static final String NODE_ABOUT_SECTION = "0" + NODE_SEPARATION;
    public static final String NODE_HOW_TO_SECTION = "1" + NODE_SEPARATION;
    public static final String NODE_CARD_LOST = "2" + NODE_SEPARATION;
    public static final String NODE_LANGUAGE_SECTION = "language";
    public static final int TIME_STAMP_V4 = 1444229970;

    /**
     * Computed once when the class is loaded, from the application's last content update at that
     * time.
     */
    public static final String NODE_LEGAL_SECTION = getLegalSection();

    public static String getLegalSection() {
        long contentLastUpdate = EHICApplication.getInstance().getLastUpdateContent();
        boolean isUpdateToV4 = contentLastUpdate >= TIME_STAMP_V4;
        // At or above TIME_STAMP_V4 this gives "3,"; below it gives the nested path "0,1,".
        return isUpdateToV4 ? "3" + NODE_SEPARATION : "0" + NODE_SEPARATION + "1" + NODE_SEPARATION;
    }
}
