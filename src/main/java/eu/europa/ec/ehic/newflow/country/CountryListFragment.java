/*
 * Shows the country list for a node and reports a tapped country's code to a listener. The node id
 * arrives through newInstance arguments or saved state. onActivityCreated uses it to look up the
 * chosen country, builds the adapter over DataHelper's countries cursor and wires up clicks.
 * onCreateView must have set listViewCountry before that, onSaveInstanceState keeps the node id,
 * and onDestroy closes the cursor.
 */
package eu.europa.ec.ehic.newflow.country;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.fragment.EHICFragment;
import eu.europa.ec.ehic.provider.DataHelper;

public class CountryListFragment extends EHICFragment implements AdapterView.OnItemClickListener {

    public final static String TAG = "CountryListFragment";

    /**
     * The same key is used in the arguments and in the saved-state bundle, so a single lookup
     * reads either one.
     */
    private static final String EXTRA_NODE_ID = "eu.europa.eh.ehic.node.id";
    private String nodeId;

    private CountryAdapter countryAdapter;
    private ListView listViewCountry;

    private OnCountrySelectedListener onCountrySelectedListener;

    @Override
    protected String getTitle() {
        return getString(R.string.title_pick_country);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins; on first creation there is none, so the arguments are read instead.
        if(savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // If both bundles are null, nodeId stays null and is still passed to getCountry.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(EXTRA_NODE_ID);
        }

        final Cursor countries = DataHelper.getCountries(getActivity());
        countryAdapter = new CountryAdapter(getActivity(), countries, EHICApplication.getInstance().getCountry(nodeId));
        // listViewCountry was set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        listViewCountry.setAdapter(countryAdapter);
        listViewCountry.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Closes the countries cursor that onActivityCreated handed to the adapter.
        if (countryAdapter != null) {
            countryAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the node id so a recreated fragment looks up the same country.
        outState.putString(EXTRA_NODE_ID, nodeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listViewCountry = (ListView) rootView.findViewById(R.id.listViewCountries);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With no listener, a tap does nothing, not even moving the checkmark.
        if (onCountrySelectedListener != null) {
            // List position maps straight to the cursor row; for example, tapping the third row
            // moves the cursor to row 2.
            Cursor cursor = ((CursorAdapter) listViewCountry.getAdapter()).getCursor();
            cursor.moveToPosition(position);
            String countryCode = cursor.getString(cursor.getColumnIndex("code"));
            // The checkmark is moved before the listener is told, so the list already shows the
            // new choice.
            countryAdapter.setCurrentCountryCode(countryCode);
            onCountrySelectedListener.onCountrySelected(countryCode);
        }
    }

    public static CountryListFragment newInstance(String nodeId) {
        Bundle args = new Bundle();

        args.putString(EXTRA_NODE_ID, nodeId);

        CountryListFragment f = new CountryListFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Clicks are ignored until a listener is set.
     */
    public void setOnCountrySelectedListener(OnCountrySelectedListener onCountrySelectedListener) {
        this.onCountrySelectedListener = onCountrySelectedListener;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String code);
    }
}
