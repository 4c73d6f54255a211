/*
 * Shows a fixed layout and has no logic of its own; newInstance creates it without arguments, and
 * FRAGMENT_TAG provides a tag string for it.
 */
package eu.europa.ec.ehic.newflow.cardreminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.europa.ec.ehic.R;

public class FindExpirationDateFragment extends Fragment
{

    public static final String FRAGMENT_TAG = "FindExpirationDateFragment_TAG";
    public static Fragment newInstance() {
        return new FindExpirationDateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_find_expiration_date, container, false);

        return view;
    }
}
