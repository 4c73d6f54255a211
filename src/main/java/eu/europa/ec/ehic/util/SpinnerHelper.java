/*
 * Sits between a Spinner and a listener. setOnItemSelectedListener installs this object on the
 * spinner and forwards only those selections whose position differs from the last one recorded.
 * setSelection records the position before it selects it, so the callback the spinner fires for a
 * selection made in code is dropped.
 */
package eu.europa.ec.ehic.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Wraps a row's Spinner so that its listener hears only of selections that differ from the one set
 * in code.
 */
public class SpinnerHelper implements AdapterView.OnItemSelectedListener {

	private final Spinner spinner;
	private AdapterView.OnItemSelectedListener listener;
	/**
	 * Starts as INVALID_POSITION, so the first reported selection, even at position 0, reaches the
	 * listener.
	 */
	private int lastPosition = AdapterView.INVALID_POSITION;

	public SpinnerHelper(View spinner) {
		this.spinner = (Spinner) spinner;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
		// The listener must be set before the spinner reports anything, because both callbacks
		// forward to it.
		spinner.setOnItemSelectedListener(this);
	}

	public void setTag(Object tag) {
		spinner.setTag(tag);
	}

	public void setSelection(int position, boolean animate) {
		lastPosition = position;
		spinner.setSelection(position, animate);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A repeat of the last position, whether it came from code or from the user, is swallowed.
		if (position != lastPosition) {
			lastPosition = position;
			listener.onItemSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		listener.onNothingSelected(parent);
	}
}
