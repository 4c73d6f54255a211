/*
 * Lets the user choose device calendars and writes card-expiry reminder events into them. The
 * arguments carry the expiration date and the reminder timestamps; onViewCreated reads them, wires
 * the list and button, and asks CalendarsEntriesManager for calendars, which answers through
 * onCalendarLoaded or onCalendarPermissionDenied. mSelectedCalendars is indexed like the list,
 * whose slot 0 is an inserted 'All' row. Submitting replaces earlier entries with one event per
 * reminder per selected calendar, saves the new URIs, shows a snackbar and pops the fragment on
 * success.
 */
package eu.europa.ec.ehic.newflow.cardreminder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zegoggles.utils.CalendarAccessor;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.AnalyticsApplication;
import eu.europa.ec.ehic.newflow.common.PermissionsActivity;
import eu.europa.ec.ehic.util.calendar.CalendarsEntriesManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class CalendarSynchroFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CalendarsEntriesManager.CalendarsEntriesListener {
	
	public static final String FRAGMENT_TAG = "CALENDAR_SYNCHRO_FRAGMENT_TAG";
	
	/**
	 * Key used both in the saved state and, through onSaveInstanceState, in the arguments bundle.
	 */
	public static final String SAVED_INSTANCE_CHECKBOXES = "checkboxes_array";

    public static final String BUNDLE_DATE = "date";
	public static final String BUNDLE_REMINDERS = "mReminders";

    protected Date mExpirationDate;
	protected long[] mReminders;
	protected TextView mInfoTextView;
	protected ListView mListView;
	protected Button mBtnSubmit;
	protected static final int CALENDAR_ENTRY_DURATION = -1;
	private CalendarsArrayAdapter mAdapter;
	private CalendarsEntriesManager mCalEntriesManager;
	private Vector<CalendarAccessor.CalendarInfo> mCalendars;
	/**
	 * Parallel to the adapter's list: its length is calendars + 1, and slot 0 mirrors the 'All'
	 * row. It is null until loadSelectedCalendars sizes it.
	 */
	private boolean[] mSelectedCalendars;


    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided arguments.
     *
     * @param args Arguments for the fragment.
     *
     * @return A new instance of fragment CalendarSynchroFragment.
     */
    public static Fragment newInstance(Bundle args) {
		// The arguments must hold BUNDLE_DATE as epoch milliseconds and BUNDLE_REMINDERS as an
		// array of epoch-millisecond times; onViewCreated reads both.
		CalendarSynchroFragment fragment = new CalendarSynchroFragment();
        fragment.setArguments(args);
		return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_synchro, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cast requires the host activity to be a PermissionsActivity; any other host throws
		// ClassCastException here.
		mCalEntriesManager = new CalendarsEntriesManager((PermissionsActivity) getActivity());

        final Bundle args = getArguments();
		mExpirationDate = new Date(args.getLong(BUNDLE_DATE));
		mReminders = args.getLongArray(BUNDLE_REMINDERS);

		linkSubviews(view);

		// load the calendars available for the user
        String calendarNewName = getActivity().getString(R.string.reminders_calendar_default_base_name);
		mCalEntriesManager.loadCalendars(this, calendarNewName);

		loadSelectedCalendars(savedInstanceState);
	}

	/**
	 * Restores choices in priority order: saved state, then the copy kept in the arguments, then a
	 * fresh all-false array. The fresh array is made only when calendars are known, with one extra
	 * slot for 'All'; for example, 3 calendars give length 4. displayCalendars calls this before
	 * inserting the 'All' row, so size + 1 equals the list length after insertion.
	 */
	private void loadSelectedCalendars(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mSelectedCalendars = savedInstanceState.getBooleanArray(SAVED_INSTANCE_CHECKBOXES);
		} else if (getArguments().getBooleanArray(SAVED_INSTANCE_CHECKBOXES) != null) {
			mSelectedCalendars = getArguments().getBooleanArray(SAVED_INSTANCE_CHECKBOXES);
		} else {
			if (mCalendars != null && mCalendars.size() > 0) {
				// unselect everything
				mSelectedCalendars = new boolean[mCalendars.size() + 1];
				for (int i =0; i < mSelectedCalendars.length; ++i) {
					mSelectedCalendars[i] = false;
				}
			}
		}
	}

	private void linkSubviews(View view) {
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);

		mBtnSubmit = (Button) view.findViewById(R.id.button);
		//noinspection ConstantConditions
		mBtnSubmit.setOnClickListener(this);
		mBtnSubmit.setEnabled(false); // This will get enabled once the calendars are displayed

		mInfoTextView = (TextView) view.findViewById(R.id.tvInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If calendars have not loaded yet, mSelectedCalendars is still null and the button stays
		// disabled.
		updateButton();
	}

	@Override
	public void onClick(View v) {
		Vector<CalendarAccessor.CalendarInfo> selectedCals = new Vector<>();

		for (int i = 1; i < mSelectedCalendars.length; ++i) {
			if (mSelectedCalendars[i]) {
				selectedCals.add(mCalendars.get(i)); // calendars start at position 1, not 0
			}
		}

		if (selectedCals.size() == 0) {
			// at least 1 cal selected
			Toast.makeText(getActivity(), R.string.reminders_choose_a_calendar, Toast.LENGTH_LONG).show();
			return;
		}

		// create an entry in every selected calendar
		final List<Uri> newEventUris = new ArrayList<>();
		try {
			mCalEntriesManager.deleteEntries(); // we'll create every time a new event
			final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
			// One createEntries call per reminder timestamp: for example, 2 reminders and 3
			// selected calendars make two calls and up to 6 event URIs. The title and description
			// carry the expiration date in the device's date format; only the event date changes
			// per reminder.
			for (long reminder : mReminders) {
				Date reminderDate = new Date(reminder);
				String sExpDate = dateFormat.format(mExpirationDate);
				String title = getString(R.string.title_calendar_event, sExpDate);
				String description = getString(R.string.label_description_calendar_event, sExpDate);
				newEventUris.addAll(mCalEntriesManager.createEntries(selectedCals, reminderDate, CALENDAR_ENTRY_DURATION, title, description, null));
			}

			// Success needs at least one URI back; only then are the URIs passed to saveEntries
			// and the fragment popped.
			if (newEventUris.size() > 0) {
				showSynchroFinished(true);
				mCalEntriesManager.saveEntries(newEventUris);
				// pop this fragment
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				showSynchroFinished(false);
			}
		} catch (Exception exc) {
			showSynchroFinished(false);
		}
	}

	/**
	 * Only successes are sent to analytics; the snackbar is skipped once the view is gone, because
	 * getView then returns null.
	 */
	private void showSynchroFinished(boolean success) {
		if (success) {
			trackReminderIsAddedToCalendar();
		}

		View view = getView();

		if (view != null) {
			showSnackBar(success, view);
		}
	}

	private void showSnackBar(boolean success, View view) {
		Snackbar snackbar = Snackbar.make(view, success ? R.string.expiration_set_ok : R.string.expiration_set_fail,
				Snackbar.LENGTH_LONG);

		final View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(getResources().getColor(R.color.blue_light));

		// snackbar_text is the design library's message view; on failure the 0 resource leaves it
		// without an icon.
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(getResources().getColor(R.color.primary));
		textView.setCompoundDrawablesWithIntrinsicBounds(success ? R.drawable.check_reminder : 0, 0, 0, 0);
		textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));

		snackbar.show();
	}

	private void trackReminderIsAddedToCalendar() {
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		application.trackCardExpirationAddedToCalendar();
	}

	@Override
	public void onCalendarLoaded(Vector<CalendarAccessor.CalendarInfo> calendars) {
		displayCalendars(calendars);
	}

	@Override
	public void onCalendarPermissionDenied() {
		showNoCalendarsInfo();
	}

	/**
	 * Reached both when permission is refused and when no calendars came back: with permission
	 * held the text says there are none, otherwise it asks for the calendar permission.
	 */
	private void showNoCalendarsInfo() {
		// Check if the user has not given us the rights yet to read calendar
		// If not, update the info text accordingly
		boolean isCalendarVisiblePermission = mCalEntriesManager.hasPermissions();
		int noCalsText = isCalendarVisiblePermission ? R.string.expiration_no_calendars : R.string.runtime_permission_calendar;
		mInfoTextView.setText(noCalsText);
		mBtnSubmit.setEnabled(false);
		mInfoTextView.setVisibility(View.VISIBLE);
	}

	private void displayCalendars(Vector<CalendarAccessor.CalendarInfo> calendars) {
		mCalendars = calendars;
		loadSelectedCalendars(null);

		if (mCalendars != null && !mCalendars.isEmpty()) {
			mInfoTextView.setVisibility(View.GONE);

			// The selection array was sized before this insert and already counts this row; its
			// null account name hides the subtitle in getView.
			mCalendars.add(0, new CalendarAccessor.CalendarInfo(null, getString(R.string.value_all), -1, null));

			mAdapter = new CalendarsArrayAdapter(getActivity(), R.layout.item_calendar, mCalendars);
			mListView.setAdapter(mAdapter);
			// Enabled even when nothing is selected yet; onClick then shows a toast instead of
			// syncing.
			mBtnSubmit.setEnabled(true);
		} else {
            showNoCalendarsInfo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		AdapterItemHolder holder = (AdapterItemHolder) view.getTag();
		// Toggles from the row's current checkbox state, read through the holder that getView
		// stored in the tag.
		selectItemView(view, !holder.checkBox.isChecked()); // this will toggle the checkbox inside holder.
	}

	private void selectItemView(View view, boolean checked) {
		AdapterItemHolder holder = (AdapterItemHolder) view.getTag();
		final int position = holder.position;
		// Row 0 sets every slot, the 'All' slot included, while any other row sets only its own
		// slot. The adapter refresh then recomputes slot 0 from the others in getView.
		if (position == 0) {
			// selecting all
			final int selectedCalNum = mSelectedCalendars.length;
			for (int i = 0; i < selectedCalNum; ++i) {
				mSelectedCalendars[i] = checked;
			}
		} else {
			mSelectedCalendars[position] = checked;
		}

		mAdapter.notifyDataSetChanged();
		updateButton();
	}

	private void updateButton() {
		boolean haveSelectedCalendars = false;

		if (mSelectedCalendars != null) {
			// Starts at 1 so the 'All' slot alone never enables the button.
			for (int i = 1; i < mSelectedCalendars.length; ++i) {
				if (mSelectedCalendars[i]) {
					haveSelectedCalendars = true;
				}
			}
		}
		mBtnSubmit.setEnabled(haveSelectedCalendars);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBooleanArray(SAVED_INSTANCE_CHECKBOXES, mSelectedCalendars);
		// Also written into the arguments, which outlive the view: when displayCalendars later
		// calls loadSelectedCalendars(null), it finds these choices instead of resetting them.
		getArguments().putBooleanArray(SAVED_INSTANCE_CHECKBOXES, mSelectedCalendars);
	}

	protected class CalendarsArrayAdapter extends ArrayAdapter<CalendarAccessor.CalendarInfo> {

		private int layoutXML;
		private LayoutInflater inflater;

		public CalendarsArrayAdapter(Context context, int layoutID, List<CalendarAccessor.CalendarInfo> objects) {
			super(context, layoutID, objects);
			layoutXML = layoutID;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AdapterItemHolder holder;

			if (view == null) {
				view = inflater.inflate(layoutXML, parent, false);
				holder = new AdapterItemHolder();
				holder.colorView = view.findViewById(R.id.color_view);
				holder.textView = (TextView) view.findViewById(R.id.title);
				holder.descriptionView = (TextView) view.findViewById(R.id.description);
				holder.checkBox = (CheckBox) view.findViewById(R.id.multi_checkBox);
				view.setTag(holder);
			} else {
				holder = (AdapterItemHolder) view.getTag();
			}
			// Row views are recycled, so the position is rebound on every call; selectItemView
			// reads it from here.
			holder.position = position;
			holder.colorView.setBackgroundColor(getItem(position).color);
			holder.textView.setText(getItem(position).name);

			// sync the checkBox with the data selected
			if (position == 0) {
				// "All" row
				boolean selectAll = (mSelectedCalendars.length > 1);
				// 'All' shows as checked only when there is at least one calendar and every
				// calendar slot is true, and the result is written back to slot 0. For example,
				// [x, true, false] gives false, so unchecking one calendar after selecting all
				// clears 'All' on the next redraw.
				for (int i = 1; i < mSelectedCalendars.length; ++i) {
					if (!mSelectedCalendars[i]) {
						selectAll = false;
					}
				}
				mSelectedCalendars[0] = selectAll;
				holder.checkBox.setChecked(selectAll);
			} else {
				holder.checkBox.setChecked(mSelectedCalendars[position]);
			}

			// Rows without an account name, such as 'All', hide the subtitle instead of showing
			// empty text.
			if (getItem(position).accountName == null
					|| getItem(position).accountName.isEmpty()) {
				holder.descriptionView.setText("");
				holder.descriptionView.setVisibility(View.GONE);
			} else {
				holder.descriptionView.setText(getItem(position).accountName);
				holder.descriptionView.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	/**
	 * Per-row view cache kept in the row's tag, together with the row's current list position.
	 */
	protected class AdapterItemHolder  {
		public TextView textView;
		public TextView descriptionView;
		public View colorView;
		public CheckBox checkBox;
		public int position;
	}
}
