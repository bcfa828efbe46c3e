/*
 * Edits a new calendar event and saves it through the calendar content provider, returning the
 * event to the caller. onCreate fills the form from intent extras, fills in missing times, lists
 * the device calendars in a spinner and builds one reminder row per requested reminder. onClick
 * saves, cancels or removes a reminder row. startTime and endTime are shared with the picker
 * listeners and read on save. reminderRows mirrors the rows shown in the reminders container, and
 * addReminder relies on reminderMinutes and reminderLabels, which onCreate loads first.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.StringArrays;
import com.velsator.mobile.Strings;

import common.android.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class EventActivity extends Activity implements View.OnClickListener {

    Button startDateButton, endDateButton, startTimeButton, endTimeButton;
    private Button saveButton, cancelButton;
    private CheckBox allDayCheckBox;
    private EditText titleField, locationField, notesField;
    Spinner calendarSpinner;
    /**
     * These two Time objects are handed to the date and time picker listeners in onCreate, and
     * save reads their fields to compute dtstart and dtend.
     */
    Time startTime, endTime;

    /**
     * Starts as the device zone; an all-day save replaces it with "UTC" and nothing in this class
     * sets it back.
     */
    private String timezone = Time.getCurrentTimezone();
    /**
     * Written into the event's calendar_id column on save; the code shown here only reads it.
     */
    int calendarId = 1;
    /**
     * Holds each reminder row view currently in the container, in the order added; save reads a
     * value from each, and the minus handler removes entries.
     */
    ArrayList reminderRows = new ArrayList(0);
    /**
     * Parallel lists loaded in onCreate, where the label at index i describes the minute value at
     * index i.
     */
    ArrayList reminderMinutes, reminderLabels;
    /**
     * Minute value used when a reminder entry cannot be parsed as an integer.
     */
    int defaultReminder = 1;

    /**
     * Provider root chosen in onCreate by SDK level; save appends "events" or "reminders" to it.
     */
    private String calendarUriBase;

	/**
	 * Shared by formatDate and formatTime; the Formatter appends into this buffer, so each call
	 * clears it first or the text of earlier calls would stay in front.
	 */
	private static StringBuilder formatBuilder = new StringBuilder(50);
	private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Passing the same instant as start and end makes formatDateRange show a single date, with
     * abbreviated weekday and month plus the year.
     */
    void formatDate(TextView date, long time) {
		formatBuilder.setLength(0);
        date.setText(DateUtils.formatDateRange(this, formatter, time,
                time,DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH).toString());
    }

    /**
     * Builds minute and label lists with one extra value placed in sorted position, then adds a
     * row for them. For example, minutes [0, 5, 15] plus 10 sorts to [0, 5, 10, 15] with index 2,
     * so the new label goes before the third standard label. Labels keep resource order, so they
     * only line up if reminderMinutes is already ascending.
     */
    private void addReminder(String label, int value) {
        Integer[] a = new Integer[reminderMinutes.size()+1];
        for(int i=0; i<a.length; i++) {
            a[i] = i==a.length-1 ? value : (Integer)reminderMinutes.get(i);
        }
        java.util.Arrays.sort(a);
        int index = 0;
        ArrayList list = new ArrayList();
        for(int i=0; i<a.length; i++) {
            if(value == a[i]) {
                index = i;
            }
            list.add(a[i]);
        }
        ArrayList labels = new ArrayList();
        for(int i=0; i<reminderLabels.size(); i++) {
            if(i == index) {
                labels.add(label);
            }
            labels.add(reminderLabels.get(i));
        }
        // A value that sorts after every standard value goes last.
        if(index == reminderLabels.size()) {
            labels.add(label);
        }
        addReminderRow(this, this, reminderRows, list, labels, value);
    }

    /**
     * Inflates one reminder row, appends it to the reminders container and registers it in rows.
     * The spinner shows adapterList, and the minus view's clicks go to listener.
     */
    static void addReminderRow(Activity activity, View.OnClickListener listener,
            ArrayList rows, ArrayList list, ArrayList adapterList, int value) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout =
            (LinearLayout)activity.findViewById(Ids.remindersContainer);
        LinearLayout row = (LinearLayout)inflater.inflate(Layouts.reminderRow, null);
        layout.addView(row);
        Spinner spinner = (Spinner)row.findViewById(Ids.reminderSpinner);
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, adapterList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The tag stores the minute list parallel to the labels, which is how save turns a
        // selected position back into minutes.
        spinner.setTag(list);
        TextView minus = (TextView)row.findViewById(Ids.reminderRemove);
        minus.setOnClickListener(listener);

        // Because list and adapterList are parallel, the position of value in list is also the
        // position of its label.
        spinner.setSelection(list.indexOf(value));

        rows.add(row);
    }

    /**
     * Adds the 24-hour flag only when the device is set to 24-hour time; otherwise the locale's
     * 12-hour form is used.
     */
    final void formatTime(TextView time, long millis) {
		int flags;
        if(DateFormat.is24HourFormat(this)) {
			flags = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME;
		}
		else {
			flags = DateUtils.FORMAT_SHOW_TIME;
		}
		formatBuilder.setLength(0);
		time.setText(DateUtils.formatDateRange(this, formatter, millis, millis, flags).toString());
    }

    @Override
    public void onClick(View v) {
        if(v == saveButton) {
            String title = titleField.getText().toString();
            String location = locationField.getText().toString();
            String notes = notesField.getText().toString();
            boolean allDay = allDayCheckBox.isChecked();
            int intAllDay = allDay ? 1 : 0;
            long start, end;
            // All-day events keep the picked calendar dates but read them as midnight UTC, and the
            // end moves to the next midnight. For example, start and end both on the 5th give
            // 00:00 UTC on the 5th to 00:00 UTC on the 6th. normalize rolls a monthDay past the
            // month's end into the next month.
            if(allDay) {
                timezone = "UTC";
                startTime.hour = 0;
                startTime.minute = 0;
                startTime.second = 0;
                startTime.timezone = timezone;
                start = startTime.normalize(true);
                endTime.hour = 0;
                endTime.minute = 0;
                endTime.second = 0;
                endTime.monthDay++;
                endTime.timezone = timezone;
                end = endTime.normalize(true);
            }
            else {
                // Timed events are read in the zone held by the field, which is the device zone
                // unless an earlier all-day save changed it.
                startTime.timezone = timezone;
                endTime.timezone = timezone;
                start = startTime.toMillis(true);
                end = endTime.toMillis(true);
            }
            ArrayList rows = reminderRows;
            int rowsSize = rows.size();
            ArrayList reminders = new ArrayList(rowsSize);
            // Each row's selected position is mapped back to minutes through the list stored in
            // the spinner's tag.
            for(int i=0; i<rowsSize; i++) {
                LinearLayout row = (LinearLayout)rows.get(i);
                Spinner spinner = (Spinner)row.findViewById(Ids.reminderSpinner);
                ArrayList reminderMinutes = (ArrayList)spinner.getTag();
                int index = spinner.getSelectedItemPosition();
                int minutes = (Integer)reminderMinutes.get(index);
                reminders.add(minutes);
            }
            int rmSize = reminders.size();
            boolean hasAlarm = rmSize > 0;

            // The event row is inserted first because each reminder row needs the new event's id.
            Uri uri = Uri.parse(calendarUriBase + "events");
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("calendar_id", calendarId);
            values.put("title", title);
            values.put("eventTimezone", timezone);
            values.put("eventLocation", location);
            values.put("allDay", intAllDay);
            values.put("dtstart", start);
            values.put("dtend", end);
            values.put("description", notes);
            values.put("hasAlarm", hasAlarm ? 1 : 0); // 0 or 1

            Uri eventUri = cr.insert(uri, values);

            if(hasAlarm) {
                uri = Uri.parse(calendarUriBase + "reminders");
                // The provider returns the new event's URI, whose last path segment is its numeric
                // id.
                long eventId = Long.parseLong(eventUri.getLastPathSegment());
                for(int i=0; i<rmSize; i++) {
                    final int minutes = (Integer)reminders.get(i);
                    values = new ContentValues();
                    values.put("event_id", eventId);
                    // One reminder row is inserted per reminder, each with method 1.
                    values.put("method", 1);
                    values.put("minutes", minutes);
                    cr.insert(uri, values);
                }
            }
            // The result carries the same title, notes, all-day flag and millisecond bounds that
            // were written to the provider.
            CalendarEvent event = new CalendarEvent();
            event.setAllDay(allDay);
            event.setTitle(title);
            event.setNotes(notes);
            event.setStartDate(new Date(start));
            event.setEndDate(new Date(end));
            Toast.makeText(this, Strings.eventSaved, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("event", event);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(v == cancelButton) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        else {
            LinearLayout parent = (LinearLayout)v.getParent();
            LinearLayout grandParent = (LinearLayout)parent.getParent();
            grandParent.removeView(parent);
            reminderRows.remove(parent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.eventEdit);

        // Missing text extras become empty strings so setText always gets a value.
        String title = getIntent().getStringExtra("title");
        if(title == null)
            title = "";
        String location = getIntent().getStringExtra("location");
        if(location == null)
            location = "";
        String notes = getIntent().getStringExtra("notes");
        if(notes == null)
            notes = "";
        boolean allDay = getIntent().getBooleanExtra("allday", false);
        // The current time serves as the default for both extras, so an unchanged value is treated
        // as missing.
        long now = System.currentTimeMillis();
        long start = getIntent().getLongExtra("start", now);
        long end = getIntent().getLongExtra("end", now);
        // With neither time given, the event covers the next whole hour, for example 14:20 gives
        // 15:00 to 16:00.
        if(start == now && end == now) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, 1);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start = c.getTimeInMillis();
            c.add(Calendar.HOUR_OF_DAY, 1);
            end = c.getTimeInMillis();
        }
        else if(start == now) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end);
            c.add(Calendar.HOUR_OF_DAY, -1);
            start = c.getTimeInMillis();
        }
        else if(end == now) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(start);
            c.add(Calendar.HOUR_OF_DAY, 1);
            end = c.getTimeInMillis();
        }

        ArrayList reminders = (ArrayList)getIntent().getSerializableExtra("reminders");

        // Used below to preselect the first calendar whose name contains this text.
        String calendar = getIntent().getStringExtra("calendar");

        startTime = new Time();
        endTime = new Time();
        startTime.set(start);
        endTime.set(end);
        startDateButton = (Button)findViewById(Ids.startDate);
        endDateButton = (Button)findViewById(Ids.endDate);
        startTimeButton = (Button)findViewById(Ids.startTime);
        endTimeButton = (Button)findViewById(Ids.endTime);
        allDayCheckBox = (CheckBox)findViewById(Ids.allDay);
        titleField = (EditText)findViewById(Ids.title);
        titleField.setText(title);

        locationField = (EditText)findViewById(Ids.location);
        locationField.setText(location);
        notesField = (EditText)findViewById(Ids.notes);
        notesField.setText(notes);
        calendarSpinner = (Spinner)findViewById(Ids.calendar);
        startDateButton.setOnClickListener(new DatePickerClickListener(this, startTime));
        endDateButton.setOnClickListener(new DatePickerClickListener(this, endTime));
        startTimeButton.setOnClickListener(new TimePickerClickListener(this, startTime));
        endTimeButton.setOnClickListener(new TimePickerClickListener(this, endTime));
        formatDate(startDateButton, start);
        formatTime(startTimeButton, start);
        formatDate(endDateButton, end);
        formatTime(endTimeButton, end);

        // The listener is attached before setChecked, so checking the box here reaches
        // AllDayCheckListener.
        allDayCheckBox.setOnCheckedChangeListener(new AllDayCheckListener(this));
        if(allDay) {
            allDayCheckBox.setChecked(true);
        }
        else {
            allDayCheckBox.setChecked(false);
        }

        Uri uri;
        String displayName = "displayName";
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            uri = Uri.parse("content://com.android.calendar/calendars");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                displayName = "calendar_displayName";
            calendarUriBase = "content://com.android.calendar/";
        }
        else {
            calendarUriBase = "content://calendar/";
            uri = Uri.parse(calendarUriBase + "calendars");
        }

        String[] cols = {
            "_id",
            displayName,
            "name"
        };
        Cursor cur = null;

        ContentResolver cr = getContentResolver();
        cur = cr.query(uri, cols, null, null, null);

        int index = 0;
        List list = new ArrayList();
        try {
            // Each calendar becomes a SpinnerOption of display name and id, in cursor order. index
            // stays 0 unless a name matches, and any exception ends the walk, keeping the options
            // added so far.
            if (cur.moveToFirst()) {
                final int idCol = cur.getColumnIndexOrThrow("_id");
                final int displayNameCol = cur.getColumnIndexOrThrow(displayName);
                final int nameCol = cur.getColumnIndexOrThrow("name");
                boolean found = false;
                for(int i=0; ; i++) {
                    final String id = cur.getString(idCol);
                    final String display = cur.getString(displayNameCol);
                    final String name = cur.getString(nameCol);
                    if(calendar != null && name.contains(calendar)) {
                        if(!found) {
                            index = i;
                            found = true;
                        }
                    }
                    list.add(new SpinnerOption(display, id));
                    if(!cur.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed whether or not the walk succeeded.
            if(cur != null) {
                cur.close();
            }
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        calendarSpinner.setAdapter(adapter);
        calendarSpinner.setOnItemSelectedListener(new EventSpinnerListener(this));
        calendarSpinner.setSelection(index);

        Resources r = getResources();
        // Minute values are parsed to Integers so contains and indexOf can compare them with
        // parsed reminder values.
        String[] array = r.getStringArray(StringArrays.reminderMinutesValues);
        int size = array.length;
        reminderMinutes = new ArrayList();
        for(int i=0; i<size; i++) {
            reminderMinutes.add(Integer.parseInt(array[i]));
        }
        array = r.getStringArray(StringArrays.reminderMinutesLabels);
        reminderLabels = new ArrayList(java.util.Arrays.asList(array));
        TextView addRow = (TextView)findViewById(Ids.addReminder);
        addRow.setOnClickListener(new EventSaveListener(this));
        // Each entry is a minute count, optionally with its own label. A standard value with no
        // label reuses the standard lists. Any other value gets a label made from the entry and
        // the minutes string, for example "45" with the minutes string appended.
        for(int i=0, n=reminders.size(); i<n; i++) {
            String entry = (String)reminders.get(i);
            String label = null;
            // an entry may carry its own label after a "§§" separator
            int separator = entry.indexOf("\u00a7\u00a7");
            if(separator != -1) {
                label = entry.substring(separator+2);
                entry = entry.substring(0, separator);
            }
            // If parsing fails, value stays at defaultReminder, which is 1.
            int value = defaultReminder;
            try {
                value = Integer.parseInt(entry);
            } catch(Exception e) {
            }

            if(label == null) {
                if(reminderMinutes.contains(value))
                    addReminderRow(this, this, reminderRows, reminderMinutes, reminderLabels, value);
                else
                    addReminder(entry + " " + getString(Strings.minutes), value);
            }
            else
                addReminder(label, value);
        }
        // Save and cancel share this activity as listener; onClick tells them apart by comparing
        // the view against these fields.
        saveButton = (Button)findViewById(Ids.save);
        saveButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(Ids.cancel);
        cancelButton.setOnClickListener(this);
    }
}
