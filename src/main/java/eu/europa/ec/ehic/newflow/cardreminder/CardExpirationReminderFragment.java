/*
 * Lets the user turn card-expiry reminders on or off, pick an expiry date and manage a list of
 * reminders for that date. The switch state and the formatted date string are kept in the
 * activity's private preferences and copied into the fragment's arguments bundle. onViewCreated
 * reads them, loads the stored reminders through the static Reminder class and builds the views.
 * Toggling the switch, picking a date in DatePickerFragment, or changing the list all go through
 * Reminder, whose callbacks come back here to set or cancel alarms with AlarmHelper, delete
 * calendar entries and report counts to analytics. updateRemindersList must run before
 * addReminderToList, because addReminderToList does nothing until the list and adapter exist.
 */
package eu.europa.ec.ehic.newflow.cardreminder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.adapter.RemindersListViewAdapter;
import eu.europa.ec.ehic.application.AnalyticsApplication;
import eu.europa.ec.ehic.newflow.cardreminder.util.AlarmHelper;
import eu.europa.ec.ehic.newflow.common.BaseFragment;
import eu.europa.ec.ehic.newflow.common.PermissionsActivity;
import eu.europa.ec.ehic.util.Reminder;
import eu.europa.ec.ehic.util.calendar.CalendarsEntriesManager;

import java.util.Calendar;
import java.util.Date;

public class CardExpirationReminderFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, RemindersListViewAdapter.OnReminderRemovedListener, Reminder.OnRemindersDidChangeListener
{
	public static final String FRAGMENT_TAG = "CARD_EXPIRATION_REMINDER_FRAGMENT";
	static final String SWITCH_IS_ON = "SWITCH_IS_ON";
	static final String EXPIRATION_DATE_STRING = "EXPIRATION_DATE_STRING";
	/**
	 * Filled from a string resource in onViewCreated and shared by every instance. It is both the
	 * placeholder shown on the picker button and the default read from preferences, so a stored
	 * string equal to it means no date has been chosen.
	 */
	static String EXPIRATION_DATE_STRING_EMPTY_VALUE;
	private FragmentActivity activity;
	private Button pickerButton;
	private View datePickerLayout;
	/**
	 * Stays null until a stored date is parsed or a date is picked. While it is null, the switch
	 * does not build the reminders list and the calendar button does nothing.
	 */
	private Calendar expirationDate;
	private boolean isReminderOn;
	
	
	private ViewGroup contentView;
	private ListView remindersListView;
	private RemindersListViewAdapter adapter;
	private Button addReminderBtn;

	private View mBtnSetCalendar;
	private View mCalendarSectionTitle;

	public static CardExpirationReminderFragment newInstance()
	{
		CardExpirationReminderFragment fragment = new CardExpirationReminderFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Writes into the bundle created in newInstance, so the fragment must be created through
		// that method.
		getArguments().putBoolean(SWITCH_IS_ON, isReminderOn);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_card_expiration_reminder, container, false);
		return view;
	}
	
	private CalendarsEntriesManager calEntriesManager;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// The host activity must be a PermissionsActivity, or this cast throws ClassCastException.
		calEntriesManager = new CalendarsEntriesManager((PermissionsActivity) getActivity());
		
		SharedPreferences sharedPrefsReader;
		
		activity = getActivity();
		
		// This must be set before the preferences are read on the lines below, because it is the
		// default value there.
		EXPIRATION_DATE_STRING_EMPTY_VALUE = activity.getResources().getString(R.string.label_expiration_date);
		
		contentView = (ViewGroup) view.findViewById(R.id.linearLayoutSection);

		mCalendarSectionTitle = view.findViewById(R.id.vCalendarSectionTitle);
		
		sharedPrefsReader = activity.getPreferences(Context.MODE_PRIVATE);
		isReminderOn = sharedPrefsReader.getBoolean(SWITCH_IS_ON, false);
		String expirationDateString = sharedPrefsReader.getString(EXPIRATION_DATE_STRING, EXPIRATION_DATE_STRING_EMPTY_VALUE);
		
		Bundle bundle = getArguments();
		bundle.putBoolean(SWITCH_IS_ON, isReminderOn);
		bundle.putString(EXPIRATION_DATE_STRING, expirationDateString);
		
		// load reminders for the stored expiration date
		Reminder.setOnReminderDidSaveListener(this);
		Reminder.loadRemindersForExpirationDateString(activity, expirationDateString);
		
		// The string is parsed only when it is not the placeholder; otherwise expirationDate keeps
		// its previous value.
		if(!expirationDateString.equals(EXPIRATION_DATE_STRING_EMPTY_VALUE))
		{
			Reminder.setExpirationDateUnformmatted(expirationDateString);
		    expirationDate = Reminder.getExpirationDate();
		}
		
		mBtnSetCalendar = view.findViewById(R.id.sectionButton);
		mBtnSetCalendar.setOnClickListener(this);
		
		// This runs after isReminderOn has been read, because it uses that flag to show or hide
		// the date picker row.
		addReminderPickerLayout(expirationDateString);
		
		CompoundButton reminderSwitch = (CompoundButton) view.findViewById(R.id.cbReminderSwitch);
		reminderSwitch.setOnCheckedChangeListener(this);
		// CompoundButton calls the listener only when the checked state actually changes.
		// Restoring "on" to an unchecked switch therefore runs onCheckedChanged and, if a date is
		// set, builds the list, while restoring "off" runs nothing.
		reminderSwitch.setChecked(isReminderOn);
		
		// This does nothing unless onCheckedChanged above has already created the list view.
		listSizeHasChanged();
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.title_reminder);
	}
	
	
	private void addReminderPickerLayout(String date)
	{
		datePickerLayout = contentView.findViewById(R.id.datePickerLayout);
		pickerButton = (Button) contentView.findViewById(R.id.buttonSpinnerStyle);
		pickerButton.setOnClickListener(this);
		pickerButton.setText(date);
		
		ImageButton popupButton = (ImageButton) contentView.findViewById(R.id.expiration_date_info_button);
		popupButton.setOnClickListener(this);
		
		datePickerLayout.setVisibility(isReminderOn ? View.VISIBLE : View.GONE);
		
		Bundle bundle = getArguments();
		// The value from the arguments replaces the text set above. When called from
		// onViewCreated, both hold the same string.
		if(bundle != null && bundle.getString(EXPIRATION_DATE_STRING) != null)
		{
			String dateStr = bundle.getString(EXPIRATION_DATE_STRING);
			pickerButton.setText(dateStr);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		trackRemindersIsSet(isChecked);
		isReminderOn = isChecked;
		
		// Turning the switch off cancels every alarm, deletes the calendar entries and removes all
		// reminders, so nothing is left scheduled.
		if(isReminderOn == false)
		{
			stopPreviousNotificationService();
			
			calEntriesManager.deleteEntries();
			Reminder.removeAllReminders(activity);
		}
		
		// Save isChecked state
		SharedPreferences sharedPrefsReader;
		SharedPreferences.Editor sharedPrefsWriter;
		sharedPrefsReader = activity.getPreferences(Context.MODE_PRIVATE);
		sharedPrefsWriter = sharedPrefsReader.edit();
		sharedPrefsWriter.putBoolean(SWITCH_IS_ON, isReminderOn);
		sharedPrefsWriter.apply();
		
		if(datePickerLayout != null)
	    	datePickerLayout.setVisibility(isReminderOn ? View.VISIBLE : View.GONE);
		
		// The list is rebuilt only when a date exists. If the switch is on and there are no
		// reminders yet, one reminder for the expiry day is added.
		if(expirationDate != null)
		{
			updateRemindersList();
			if(isReminderOn && Reminder.getCount() <= 0)
			{
				addReminderToList();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.buttonSpinnerStyle:
				showDatePickerDialog();
				break;
			
			case R.id.expiration_date_add_reminder_button:
				addReminderToList();
				break;
			
			case R.id.expiration_date_info_button:
				popUpCardZoomView();
				break;
			
			case R.id.sectionButton:
				// The calendar button has no effect until an expiry date is known.
				if(expirationDate != null)
				{
					showSetRemindersFragment(expirationDate.getTime());					
				}
				break;
			
		}
	}
	
	private void popUpCardZoomView()
	{
		
		getNavigator().showExpirationCardZoomView();
	}
	
	private boolean didGetCallBackFromDatePicker = false; // guards against the date set callback being handled twice
	
	public void showDatePickerDialog()
	{
		// Reset before each dialog so that the first onDateSet from this dialog is handled and any
		// repeat is ignored.
		didGetCallBackFromDatePicker = false;
		DatePickerFragment newFragment = DatePickerFragment.instance(this);
	    newFragment.show(activity.getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		if(!didGetCallBackFromDatePicker) // avoid double calls
		{
			didGetCallBackFromDatePicker = true;

			// Midnight today, without clearing milliseconds. The chosen date keeps the current
			// time of day, so picking today (for example at 14:30) is after this and is accepted,
			// while yesterday is rejected.
			Calendar currentDateTime = Calendar.getInstance();
			currentDateTime.set(Calendar.HOUR_OF_DAY, 0);
			currentDateTime.set(Calendar.MINUTE, 0);
			currentDateTime.set(Calendar.SECOND, 0);
			
			Calendar savedDateTime = null;
			if(expirationDate != null)
				savedDateTime = (Calendar) expirationDate.clone();
			
	        Calendar chosenDateTime = Calendar.getInstance();
	        chosenDateTime.set(Calendar.DAY_OF_MONTH, day);
	        chosenDateTime.set(Calendar.MONTH, month);
	        chosenDateTime.set(Calendar.YEAR, year);
			
	        // did user set the same date as he had before? then don't change anything
	        if(savedDateTime != null)
	        {
		        // Only day, month and year are compared, so picking the stored date returns
		        // silently, without a toast and without rebuilding reminders.
		        if(chosenDateTime.get(Calendar.DAY_OF_MONTH) == savedDateTime.get(Calendar.DAY_OF_MONTH) &&
				   chosenDateTime.get(Calendar.MONTH) == savedDateTime.get(Calendar.MONTH) &&
				   chosenDateTime.get(Calendar.YEAR) == savedDateTime.get(Calendar.YEAR))
			    {
			    	return;
			    }
	        }
	        
	        // date cannot be in the past
        	if(chosenDateTime.after(currentDateTime))
			{
				expirationDate = chosenDateTime;
				expirationDate.set(Calendar.HOUR_OF_DAY, 0);
				expirationDate.set(Calendar.MINUTE, 0);
				expirationDate.set(Calendar.SECOND, 0);
				// When a date was stored before, this also removes all existing reminders before
				// the new date is stored.
				saveNewExpirationDate(expirationDate);
				
				// delete calendar entries stored for a previous date
		        calEntriesManager.deleteEntries();
		        
		        
		        // Picker months are zero-based, so day 5 with month 2 is shown as "5 / 3 / "
		        // followed by the year.
		        String chosenDateString = day + " / " + (month + 1) + " / " + year;
		        
		        getArguments().putString(EXPIRATION_DATE_STRING, chosenDateString);
				pickerButton.setText(chosenDateString);
				
				
				// reset/update reminders list
				updateRemindersList();
				// The list is rebuilt first so that the adapter exists; then a default reminder
				// for the expiry day is added.
				addReminderToList();
			}
			else
			{
				// we can't set date in the past
				Toast.makeText(getActivity(), R.string.cannot_set_date_in_the_past, Toast.LENGTH_LONG).show();
			}
		}
	}
	

	private void saveNewExpirationDate(Calendar expirationDate)
	{
		SharedPreferences sharedPrefsReader;
		SharedPreferences.Editor sharedPrefsWriter;
		
		sharedPrefsReader = activity.getPreferences(Context.MODE_PRIVATE);
		sharedPrefsWriter = sharedPrefsReader.edit();
		
		// A null default, not the placeholder, marks that no date was ever stored; only in that
		// case are the old reminders left alone.
		String oldExpirationDateStr = sharedPrefsReader.getString(EXPIRATION_DATE_STRING, null);
		
		if(oldExpirationDateStr != null)
			Reminder.removeAllReminders(activity); // when setting new date remove all previous reminders
		
		Reminder.setExpirationDate(expirationDate);
		
		// The stored value is Reminder's formatted string, which onViewCreated later reads back
		// and passes to setExpirationDateUnformmatted.
		sharedPrefsWriter.putString(EXPIRATION_DATE_STRING, Reminder.getExpirationDateFormatted());
		sharedPrefsWriter.apply();
	}
	
	
	private void updateRemindersList()
	{
		View remindersView = contentView.findViewById(R.id.remindersView);
		remindersListView = (ListView) remindersView.findViewById(R.id.expiration_date_reminders_listView);
		
		// A new adapter is created on each call, and this fragment is passed as its listener for
		// reminder removals.
		adapter = new RemindersListViewAdapter(activity, this);
		remindersListView.setAdapter(adapter);
		
		addReminderBtn = (Button) remindersView.findViewById(R.id.expiration_date_add_reminder_button);
		addReminderBtn.setOnClickListener(this);
		
		setListViewHeightBasedOnChildren(remindersListView);
		
		remindersView.setVisibility(isReminderOn ? View.VISIBLE : View.GONE);
		
		int remindersCount = adapter.getCount();
		// The add button is hidden once the count reaches Reminder.MAXIMUM_REMINDERS_SAVED.
		addReminderBtn.setVisibility(remindersCount == Reminder.MAXIMUM_REMINDERS_SAVED ? View.GONE : View.VISIBLE);
		
		// calendar section visibility
		mCalendarSectionTitle.setVisibility(isReminderOn ? View.VISIBLE : View.GONE);
		mBtnSetCalendar.setVisibility(isReminderOn ? View.VISIBLE : View.GONE);
	}
	
	
	private void addReminderToList()
	{
		// This does nothing before updateRemindersList has created the list view and adapter.
		if(remindersListView == null || adapter == null)
			return;
		
		adapter.addReminderItemToList(Reminder.ReminderType.REMIND_AT_EXPIRATION);
		
		int remindersCount = adapter.getCount();
		addReminderBtn.setVisibility(remindersCount == Reminder.MAXIMUM_REMINDERS_SAVED ? View.GONE : View.VISIBLE);
	}
	
	private void showSetRemindersFragment(Date selectedDate)
	{
		Bundle args = new Bundle();
		// The calendar screen receives the expiry date as epoch milliseconds, and the reminder
		// dates as a long array from Reminder.
		args.putLong(CalendarSynchroFragment.BUNDLE_DATE, selectedDate.getTime());
		args.putLongArray(CalendarSynchroFragment.BUNDLE_REMINDERS, Reminder.getRemindersDatesAsLongs());
		getNavigator().showCalendarSync(args);
	}
	
	private void addNotificationReminderForDate(Calendar selectedDate)
	{
		if(selectedDate != null)
		{
			// The caller's Calendar is changed in place so that it falls at 9:00 AM on its day,
			// with minute and second set to zero.
			selectedDate.set(Calendar.AM_PM, Calendar.AM);
			selectedDate.set(Calendar.HOUR, 9);
			selectedDate.set(Calendar.MINUTE, 0);
			selectedDate.set(Calendar.SECOND, 0);
			
			setAlarmForNotification(selectedDate);
		}
	}
	
	
	// notification services stuff
	private void setAlarmForNotification(Calendar selectedDate)
	{
		AlarmHelper.setAlarm(getActivity(), selectedDate);
	}


	private void stopPreviousNotificationService()
	{

		AlarmHelper.removeAllAlarms(getActivity());
	}
	
	
	/* 
	 * Sets the list view height to the summed measured height of its rows plus dividers,
	 * so the whole list is shown inside the surrounding layout.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		if (listView == null) return;
		ListAdapter listAdapter = listView.getAdapter();
		
		if (listAdapter == null)
		{
			return;
		}
		
		// The list's current width is passed with UNSPECIFIED mode, so rows are measured without a
		// width limit.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// The previous row view is passed back as the convertView, so the adapter can reuse
			// one view to measure every row.
			view = listAdapter.getView(i, view, listView);
			
			if (i == 0)
			{
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus the gaps between them, e.g. three rows of 100 px with a 2 px divider give 304;
		// an empty list gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	// when date reminder item has been changed in the list view we need to adjust the list view size
	@Override
	public void listSizeHasChanged()
	{
		if(remindersListView != null)
		{
			// Runs only after updateRemindersList has set the list view, adapter and add button
			// together.
			addReminderBtn.setVisibility(adapter.getCount() == Reminder.MAXIMUM_REMINDERS_SAVED ? View.GONE : View.VISIBLE);
			setListViewHeightBasedOnChildren(remindersListView);
			// The calendar button can be used only while at least one reminder exists.
			mBtnSetCalendar.setEnabled(adapter.getCount() > 0);
		}
	}

	@Override
	public void onReminderDidSave(Calendar futureReminderDate)
	{
		trackRemindersCount();
		// Each saved reminder gets an alarm at 9:00 AM on its own day.
		addNotificationReminderForDate(futureReminderDate);
	}

	@Override
	public void onReminderDidRemoveAll()
	{
		// After every reminder is cleared, the list is refreshed and its height recalculated so
		// that it shrinks.
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
		if(remindersListView != null)
			setListViewHeightBasedOnChildren(remindersListView);
		trackRemindersCount();
	}
	
	@Override
	public void onReminderDidRemove(Reminder sender)
	{
		Calendar futureReminderDate = sender.getNotificationDate();
		// The calendar entry and the alarm are both found by the reminder's notification date, so
		// they stay while another reminder is due that day.
		if(!Reminder.isDayShared(sender)) {
			calEntriesManager.deleteEntries(futureReminderDate.getTime());
			// AlarmManager stuff
			AlarmHelper.removeAlarmForCalendar(getActivity(), futureReminderDate);
		}
		trackRemindersCount();
	}
	
	private void trackRemindersIsSet(boolean pIsOn){
		if(pIsOn){
	    AnalyticsApplication app = (AnalyticsApplication) getActivity().getApplication();
	    app.trackCardExpirationSet();
		}
	}
	
	private void trackRemindersCount(){
		AnalyticsApplication app = (AnalyticsApplication) getActivity().getApplication();
		// Reports Reminder's current count to analytics after each save or removal.
		app.trackNumberOfCardExpirations(Reminder.getCount());
	}
	
}
