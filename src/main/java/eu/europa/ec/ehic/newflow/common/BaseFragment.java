/*
 * Base class for screens hosted in the drawer activity. It sets the activity title from the
 * subclass when the view is created, and keeps the host as a NavigationController for navigation
 * calls.
 */
package eu.europa.ec.ehic.newflow.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    private NavigationController mNavigator;

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        setToolbarTitle();
    }

    private void setToolbarTitle() {
        String title = getTitle();
        // A null title leaves the activity's current title in place.
        if ( title != null ) getActivity().setTitle( title );
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );

        // Any other host leaves mNavigator null, so getNavigator then returns null.
        if ( !( context instanceof MainDrawerActivity ) ) return;

        try {
            mNavigator = ( NavigationController ) context;
        } catch ( ClassCastException e ) {
            throw new RuntimeException( String.format( "%s must implement NavigationController",
                    context.getClass().getName() ) );
        }
    }

    public NavigationController getNavigator() {
        return mNavigator;
    }

    protected abstract String getTitle();
}
