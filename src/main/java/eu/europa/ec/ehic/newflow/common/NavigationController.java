package eu.europa.ec.ehic.newflow.common;

import android.os.Bundle;
import android.text.Spanned;

/**
 * @interface NavigationController
 * @brief this class represents the navigation controller.
 */
public interface NavigationController {

    /**
     * Push fragment to fragment stack
     *
     * @param tag
     */
    void pushFragmentForNode(ButtonTag tag);

    /**
     * Update toolbar title
     *
     * @param title
     */
    void updateToolbarTitle(Spanned title);

    /**
     * Push fragment to fragment stack
     *
     * @param nodeId
     */
    void pushCountrySelection(String nodeId);

    /**
     * Show zoom view
     */
    void showExpirationCardZoomView();

    /**
     * Show calendar synchro
     *
     * @param bundle
     */
    void showCalendarSync(Bundle bundle);
}
