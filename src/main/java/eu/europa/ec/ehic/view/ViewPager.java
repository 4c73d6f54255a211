/*
 * A pager that stops taking swipes while the card image is zoomed, so a drag pans the image
 * instead of changing pages. On each touch it finds the active fragment through the adapter and
 * reads the zoom scale of that fragment's card image.
 */
package eu.europa.ec.ehic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.activity.CardViewerActivity;
import eu.europa.ec.ehic.fragment.CardViewerFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // This requires the adapter to be CardViewerAdapter and the active fragment to be a
        // CardViewerFragment whose view already exists.
        CardViewerFragment activeFragmentView = (CardViewerFragment)((CardViewerActivity.CardViewerAdapter)getAdapter()).getActiveFragment();

        ImageViewTouch imageViewCard = (ImageViewTouch)activeFragmentView.getView().findViewById(R.id.imageViewCard);

        Log.v(this.getClass().getName(), "Image path: " + activeFragmentView.getImagePath());

        // At a scale of 1.05 the pager may still intercept the swipe; at 2.0 it returns false, so
        // the touch goes to the image.
        if(imageViewCard.getScale() > 1.1) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
