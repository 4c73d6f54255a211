/*
 * Shows a date picker dialog that opens on today's date. Its "done" and "cancel" buttons use
 * localized strings, and on Honeycomb and later it blocks earlier dates. The picked date goes to
 * the listener passed to instance(), and the title is always replaced by a fixed resource string.
 */
package eu.europa.ec.ehic.newflow.cardreminder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import eu.europa.ec.ehic.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
{
	private DatePickerDialog.OnDateSetListener listener;
	
	public static DatePickerFragment instance(DatePickerDialog.OnDateSetListener listener)
	{
		DatePickerFragment fragment = new DatePickerFragment();
		// The listener is kept only in this field, and instance() is the only place that sets it.
		fragment.listener = listener;
		return fragment;
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		// Use the current date as the default date in the picker
		
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog dialog = new MyDatePickerDialog(getActivity(), listener, year, month, day);

		Resources res = getActivity().getResources();
		String buttonDone = res.getString(R.string.button_done);
		String buttonCancel = res.getString(R.string.button_cancel);

        // The dialog is its own click handler, so DatePickerDialog's built-in button handling
        // delivers the date to the listener.
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, buttonDone, dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, buttonCancel, dialog);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

		return dialog;
	}
	
	public class MyDatePickerDialog extends DatePickerDialog
	{
		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int day)
		{
			// Below Lollipop, theme 0 leaves the dialog on its default theme.
			super(context, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.style.DatePickerDialogStyle : 0, callBack, year, month, day);
		}
		
		@Override
		public void setTitle(CharSequence title)
		{
			// Whatever title the picker sets, for example when the date changes, is replaced by
			// the fixed reminder title.
			super.setTitle(getActivity().getResources().getString(R.string.title_alert_set_date_reminder));
		}
	}
}
