/*
 * Shows the language list in a fragment and reports the tapped language code to a listener. The
 * listener is either set beforehand or taken from the host context on attach. onCreateView
 * inflates the list, and onActivityCreated attaches the adapter, relying on listView already being
 * set. A tap pops the back stack before the listener is told the code.
 */
package eu.europa.ec.ehic.newflow.languageselection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.fragment.EHICFragment;

public class LanguageListFragment extends EHICFragment implements
				AdapterView.OnItemClickListener {
	public static final String FRAGMENT_TAG = "LanguageListFragment";

	private ListView listView;

	private LanguageAdapter languageAdapter;

	private OnLanguageSelectedListener onLanguageSelectedListener;


	@Override
	protected String getTitle() {
		return getString(R.string.title_pick_language);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so listView is already assigned here.
		languageAdapter = new LanguageAdapter(getActivity());
		listView.setAdapter(languageAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Interface for communicating the event of Language Selection to parent Activity
	 */
	public interface OnLanguageSelectedListener {
		void onLanguageSelected(String languageCode);
	}

	@Override
	public View onCreateView(
					LayoutInflater inflater,
					ViewGroup container,
					Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) root.findViewById(R.id.listViewCountries);
		return root;
	}

	@Override
	public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
		// Read before popping the back stack so the code comes from the adapter while the list is
		// still in place.
		String selectedCode = languageAdapter.getItem(position);
		getFragmentManager().popBackStack();

		if (onLanguageSelectedListener != null) {
			onLanguageSelectedListener.onLanguageSelected(selectedCode);
		}
	}

	public void setOnLanguageSelectedListener(final OnLanguageSelectedListener listener) {
		onLanguageSelectedListener = listener;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// A listener set through the setter before attach is kept. Otherwise the host must
		// implement the interface, and a failed cast is rethrown as a RuntimeException naming the
		// host class.
		if (onLanguageSelectedListener == null) {
			try {
				OnLanguageSelectedListener listener = (OnLanguageSelectedListener) context;
				setOnLanguageSelectedListener(listener);
			} catch (Exception ex) {
				throw new RuntimeException(String.format("%s should " +
								"implement OnLanguageSelectedListener", context.getClass().getSimpleName()));
			}
		}
	}

	public static LanguageListFragment newInstance() {
		return new LanguageListFragment();
	}
}
