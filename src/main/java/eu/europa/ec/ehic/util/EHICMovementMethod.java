/*
 * Handles link clicks in text views by recording the followed URL, then passing the click to the
 * base movement method.
 */
package eu.europa.ec.ehic.util;

import android.content.ActivityNotFoundException;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pelsavia.commons.movementmethod.CustomMovementMethod;

import eu.europa.ec.ehic.application.EHICApplication;

public class EHICMovementMethod extends CustomMovementMethod {

    @Override
    protected void handleClick(ClickableSpan click, TextView widget) {
        try {
            // The URL is recorded before delegating, so it is tracked even when no activity can
            // open it and the exception is only logged.
            EHICApplication.getInstance().trackFollowingLink(((URLSpan)click).getURL());
            super.handleClick(click, widget);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
