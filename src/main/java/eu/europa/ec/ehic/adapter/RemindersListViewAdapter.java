/*
 * Shows each saved reminder as a row with a spinner that picks its reminder type and a delete
 * icon. Rows come from two parallel arrays read from Reminder: formatted strings set the row
 * count, and Reminder objects are what getView indexes, so both must keep the same length. Spinner
 * changes and delete taps find their reminder through the view tag and write the change through
 * Reminder. Adding or deleting a reminder then reloads both arrays, refreshes the list and
 * notifies the listener.
 */
package eu.europa.ec.ehic.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.util.Reminder;
import eu.europa.ec.ehic.util.SpinnerHelper;

public class RemindersListViewAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Activity activity;
    private LayoutInflater inflater;

    private OnReminderRemovedListener reminderRemovedListener;

    private String[] items;
    private Reminder[] reminders;

	public RemindersListViewAdapter(Activity a, OnReminderRemovedListener reminderRemovedListener) {
        super(a, R.layout.item_language);
        activity = a;
        inflater = LayoutInflater.from(a);
        this.reminderRemovedListener = reminderRemovedListener;
        items = Reminder.getRemindersFormatted();
        reminders = Reminder.getReminders();
	}

	@Override
	public int getCount() {
		// A null array yields zero rows instead of a crash.
		return (items == null) ? 0 : items.length;
	}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_remiders_cell, parent, false);
        }

        // Each call attaches a fresh adapter, listener and tag, because a recycled row may still
        // carry those of another reminder.
        SpinnerHelper spinner = new SpinnerHelper(rowView.findViewById(R.id.remindersSpinner));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.remindersArray, R.layout.item_textview_reminders_adapter_visible_cell);

        adapter.setDropDownViewResource(R.layout.item_dropdown_list_cell);

        Reminder reminder = reminders[position];

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // The tag carries the reminder to onItemSelected, which receives only the spinner.
        spinner.setTag(reminder);
        // Spinner positions follow the resource array and are mapped back through
        // ReminderType.values(), so the resource order must match the enum declaration order.
        spinner.setSelection(reminder.getReminderTypeINT(), false);

        // removing reminder
        FrameLayout deleteRow = (FrameLayout) rowView.findViewById(R.id.deleteRowIcon);
        deleteRow.setOnClickListener(this);
        deleteRow.setTag(reminder);

        return rowView;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 picks the first declared ReminderType, position 1 the second, and so on.
        Reminder reminder = (Reminder) parent.getTag();
        setReminderForChosenView(reminder, position);
    }

    private void setReminderForChosenView(Reminder reminder, int position){

        Reminder.ReminderType type = Reminder.ReminderType.values()[position];
        Reminder.updateReminder(activity, reminder, type);

    }

    public interface OnReminderRemovedListener {
        void listSizeHasChanged();
    }

    public void addReminderItemToList(Reminder.ReminderType reminderType) {

        // Adding stops once the list holds MAXIMUM_REMINDERS_SAVED entries, and an add that
        // Reminder rejects leaves the list unchanged.
        if (items.length < Reminder.MAXIMUM_REMINDERS_SAVED) {

            // reload the list only if we have added a reminder
            Reminder reminder = new Reminder(reminderType);

            reminder.setTag();
            if (Reminder.addReminder(reminder, activity)) {
                reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Reminder reminder = (Reminder) v.getTag();

        Reminder.removeReminder(reminder, activity);
        reload();

    }

    /**
     * Rereads both arrays together so the row count and indexing stay aligned before the list
     * redraws.
     */
    private void reload() {

        items = Reminder.getRemindersFormatted();
        reminders = Reminder.getReminders();
        notifyDataSetChanged();
        reminderRemovedListener.listSizeHasChanged();

    }
}
