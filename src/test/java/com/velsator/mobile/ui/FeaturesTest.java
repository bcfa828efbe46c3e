package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;

import common.android.browser.BrowserClient;
import common.android.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.App;

@RunWith (RobolectricTestRunner.class)
public class FeaturesTest
{
	/** The device's calendar provider, as far as the editor uses it: two calendars, and the rows written to it. */
	public static final class Calendars extends ContentProvider
	{
		/**
		 * These two lists run in parallel: the i-th URI is the table that the i-th values were
		 * inserted into. written() depends on the two lists always growing together.
		 */
		final List<Uri> uris = new ArrayList<Uri> ();
		final List<ContentValues> rows = new ArrayList<ContentValues> ();

		@Override public boolean onCreate () { return true; }
		@Override public String getType (Uri uri) { return null; }
		/**
		 * Deletes and updates are not recorded and report zero affected rows, so the tests can
		 * check inserts only.
		 */
		@Override public int delete (Uri uri, String where, String[] args) { return 0; }
		@Override public int update (Uri uri, ContentValues values, String where, String[] args) { return 0; }

		@Override
		public Cursor query (Uri uri, String[] columns, String where, String[] args, String order)
		{
			// MatrixCursor.addRow throws unless the requested projection has exactly three
			// columns. The values fill those columns in order, so the first column gets "1" or
			// "2"; the first test expects "Work" to be saved with calendar_id 2.
			MatrixCursor calendars = new MatrixCursor (columns);
			calendars.addRow (new Object[] {"1", "Personal", "me@example.com"});
			calendars.addRow (new Object[] {"2", "Work", "work@example.com"});
			return calendars;
		}

		@Override
		public Uri insert (Uri uri, ContentValues values)
		{
			uris.add (uri);
			rows.add (values);
			// The returned id is the number of rows inserted so far. The first insert, the event,
			// therefore gets id 1, which is why the first reminder is expected to carry event_id
			// 1.
			return ContentUris.withAppendedId (uri, rows.size ());
		}

		/** The rows written to content://com.android.calendar/<table>. */
		List<ContentValues> written (String table)
		{
			List<ContentValues> found = new ArrayList<ContentValues> ();
			// Rows are matched on the URI path alone, so the events table gives the path
			// "/events". Matches keep their insertion order, and a table with no inserts gives an
			// empty list.
			for (int i = 0; i < uris.size (); i++) if (uris.get (i).getPath ().equals ("/" + table)) found.add (rows.get (i));
			return found;
		}
	}

	// Returns a time in the JVM's default zone. clear() first drops the current seconds and
	// milliseconds that getInstance() carries, so equal arguments always give equal values. The
	// month is zero-based, as in Calendar.MARCH.
	private static long local (int year, int month, int day, int hour)
	{
		Calendar c = Calendar.getInstance ();
		c.clear ();
		c.set (year, month, day, hour, 0);
		return c.getTimeInMillis ();
	}

	/** The editor opened with the extras CalendarHandler gives an event:// link, with the device's calendar behind it. */
	private static EventActivity editor (boolean allDay, long start, String... reminders) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object> ();
		params.put ("title", "Dentist");
		params.put ("location", "Main Street");
		params.put ("notes", "Bring card");
		params.put ("allday", allDay);
		params.put ("start", start);
		// The end is one hour (3600000 ms) after the start, so moving the start must carry the end
		// along: 10:00 to 11:00 on 1 March becomes 10:00 to 11:00 on 4 March.
		params.put ("end", start + 3600000L);
		// Each reminder is a string of minutes, optionally followed by a label, as in the second
		// test.
		params.put ("reminders", new ArrayList<String> (Arrays.asList (reminders)));
		params.put ("calendar", "work");
		params.put ("displayname", "event");
		return App.open (ActivityRouter.getInstance ().createIntent ("event", params));
	}

	private static Calendars calendar ()
	{
		// Each test gets a fresh provider instance, so its recorded inserts start empty.
		return Robolectric.buildContentProvider (Calendars.class).create ("com.android.calendar").get ();
	}

	private static List<Object> labels (LinearLayout row)
	{
		// Reads the spinner adapter's items in order, which gives the reminder choices that row
		// offers.
		Spinner spinner = (Spinner) row.findViewById (Ids.reminderSpinner);
		List<Object> labels = new ArrayList<Object> ();
		for (int i = 0; i < spinner.getAdapter ().getCount (); i++) labels.add (spinner.getAdapter ().getItem (i));
		return labels;
	}

	@Test
	public void eventEditorSavesTheEventAndRemindersInTheCalendar () throws Exception
	{
		Calendars calendar = calendar ();
		EventActivity editor = editor (false, local (2013, Calendar.MARCH, 1, 10), "15");
		App.waitFor (() -> true, 0); // lets the calendar spinner report its selection
		assertEquals ("Dentist", ((TextView) editor.findViewById (Ids.title)).getText ().toString ());
		assertEquals ("Work", ((Spinner) editor.findViewById (Ids.calendar)).getSelectedItem ().toString ());

		// The user moves the start to 4 March (the end follows) and adds a reminder row.
		editor.findViewById (Ids.startDate).performClick ();
		// The start-date click is expected to leave a DatePickerDialog as the latest dialog; the
		// cast fails otherwise.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog ();
		picker.updateDate (2013, Calendar.MARCH, 4);
		// updateDate only moves the picker. Clicking the positive button is what hands the date to
		// the editor.
		picker.getButton (Dialog.BUTTON_POSITIVE).performClick ();
		// Lets posted work run before the add-reminder click, so the new date is in place.
		App.waitFor (() -> true, 0);
		// Adds a second reminder row; together with the one from the extras, it is why two
		// reminder rows are expected.
		editor.findViewById (Ids.addReminder).performClick ();
		editor.findViewById (Ids.save).performClick ();

		ContentValues event = calendar.written ("events").get (0);
		assertEquals ("Dentist", event.getAsString ("title"));
		assertEquals (2, (int) event.getAsInteger ("calendar_id"));
		assertEquals (local (2013, Calendar.MARCH, 4, 10), (long) event.getAsLong ("dtstart"));
		assertEquals (local (2013, Calendar.MARCH, 4, 11), (long) event.getAsLong ("dtend"));
		// hasAlarm is 1 because reminders were given. The all-day test, which passes none, expects
		// 0.
		assertEquals (1, (int) event.getAsInteger ("hasAlarm"));
		List<ContentValues> reminders = calendar.written ("reminders");
		assertEquals (2, reminders.size ());
		assertEquals (15, (int) reminders.get (0).getAsInteger ("minutes"));
		assertEquals (1L, (long) reminders.get (0).getAsLong ("event_id"));

		assertTrue (editor.isFinishing ());
		assertEquals (Activity.RESULT_OK, shadowOf (editor).getResultCode ());
		// The editor returns the saved event as a serializable CalendarEvent under "event", with
		// the moved start date.
		CalendarEvent saved = (CalendarEvent) shadowOf (editor).getResultIntent ().getSerializableExtra ("event");
		assertEquals ("Dentist", saved.getTitle ());
		assertEquals (local (2013, Calendar.MARCH, 4, 10), saved.getStartDate ().getTime ());
	}

	@Test
	public void remindersOutsideTheListSortInWithTheirLabelsEvenWhenLast () throws Exception
	{
		Calendars calendar = calendar ();
		// Neither 45 minutes nor 2880 minutes ("Two days") is among the default choices, so each
		// must be added to its own row's list.
		EventActivity editor = editor (false, local (2013, Calendar.MARCH, 1, 10), "45", "2880\u00a7\u00a7Two days");
		LinearLayout rows = (LinearLayout) editor.findViewById (Ids.remindersContainer);
		LinearLayout middle = (LinearLayout) rows.getChildAt (0), last = (LinearLayout) rows.getChildAt (1);
		// 45 minutes sorts in between 30 minutes and 1 hour. The last row's list lacks it, which
		// shows a row adds only its own value.
		assertEquals (Arrays.asList ("At start", "1 minute", "5 minutes", "15 minutes", "30 minutes", "45 minutes", "1 hour", "1 day"), labels (middle));
		assertEquals ("45 minutes", ((Spinner) middle.findViewById (Ids.reminderSpinner)).getSelectedItem ());
		// 2880 minutes is longer than 1 day (1440), so its label sorts after every default entry.
		assertEquals (Arrays.asList ("At start", "1 minute", "5 minutes", "15 minutes", "30 minutes", "1 hour", "1 day", "Two days"), labels (last));
		assertEquals ("Two days", ((Spinner) last.findViewById (Ids.reminderSpinner)).getSelectedItem ());

		editor.findViewById (Ids.save).performClick ();
		List<ContentValues> reminders = calendar.written ("reminders");
		assertEquals (45, (int) reminders.get (0).getAsInteger ("minutes"));
		// Reminder rows are written in the order the reminders were passed.
		assertEquals (2880, (int) reminders.get (1).getAsInteger ("minutes"));
	}

	@Test
	public void allDayEventRunsFromUtcMidnightToTheNextOne () throws Exception
	{
		Calendars calendar = calendar ();
		// The start is 10:00 local time on 31 January. The end-of-month date also checks that the
		// end rolls over into February.
		EventActivity editor = editor (true, local (2013, Calendar.JANUARY, 31, 10));
		// An all-day event hides the start time field.
		assertEquals (View.GONE, editor.findViewById (Ids.startTime).getVisibility ());
		editor.findViewById (Ids.save).performClick ();

		ContentValues event = calendar.written ("events").get (0);
		assertEquals (1, (int) event.getAsInteger ("allDay"));
		assertEquals ("UTC", event.getAsString ("eventTimezone"));
		Calendar utc = Calendar.getInstance (TimeZone.getTimeZone ("UTC"));
		utc.clear ();
		utc.set (2013, Calendar.JANUARY, 31);
		// The local time of day is dropped: the event runs from UTC midnight of 31 January to UTC
		// midnight of 1 February, whatever the JVM's zone. utc.clear() is called once, and the
		// second set() keeps the time fields at zero.
		assertEquals (utc.getTimeInMillis (), (long) event.getAsLong ("dtstart"));
		utc.set (2013, Calendar.FEBRUARY, 1);
		assertEquals (utc.getTimeInMillis (), (long) event.getAsLong ("dtend"));
		assertEquals (0, (int) event.getAsInteger ("hasAlarm"));
	}

	/** The HTML alert opened on features-alert.html of the app's server, as "alert_html" with a URL. */
	private static AlertHtmlActivity alert (Map<String, Object> params) throws Exception
	{
		// Both entries are put into the caller's map, so a test can later reuse it with only
		// html_url changed.
		params.put ("html_title", "Terms");
		params.put ("html_url", App.server ().baseUrl () + "features-alert.aspx");
		AlertHtmlActivity alert = App.open (ActivityRouter.getInstance ().createIntent ("alert_html", params));
		WebView web = (WebView) alert.findViewById (Ids.alert_web_view);
		// Waits up to 10 s for loadDataWithBaseURL. A server page reaches the WebView as data
		// rather than through loadUrl.
		App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != null, 10000);
		return alert;
	}

	@Test
	public void htmlAlertShowsServerPageThroughItsFiltersElseInPlainView () throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object> ();
		AlertHtmlActivity alert = alert (params);
		WebView web = (WebView) alert.findViewById (Ids.alert_web_view);
		assertTrue (shadowOf (web).getLastLoadDataWithBaseURL ().data.contains ("Read the terms before you go on."));
		assertEquals ("Terms", ((TextView) alert.findViewById (Ids.alert_title)).getText ().toString ());
		// alertText is set some time after the page loads and differs from the html_title "Terms"
		// shown in alert_title, so the test polls for it.
		App.waitFor (() -> ((TextView) alert.findViewById (Ids.alertText)).getText ().toString ().equals ("Terms of use"), 5000);
		alert.findViewById (Ids.close_button).performClick ();
		assertTrue (alert.isFinishing ());

		// The map still holds html_title. The URL is off the app's server, so the page is loaded
		// by URL and its client is not a BrowserClient.
		params.put ("html_url", "https://www.example.org/terms");
		AlertHtmlActivity outside = App.open (ActivityRouter.getInstance ().createIntent ("alert_html", params));
		WebView plain = (WebView) outside.findViewById (Ids.alert_web_view);
		assertEquals ("https://www.example.org/terms", shadowOf (plain).getLastLoadedUrl ());
		assertFalse (shadowOf (plain).getWebViewClient () instanceof BrowserClient);
	}

	@Test
	public void htmlAlertPageGetsTheScannedBarcode () throws Exception
	{
		AlertHtmlActivity alert = alert (new HashMap<String, Object> ());
		// what StartupTask does before any screen opens: register the scheme handlers
		MainActivity.configureServices (alert);
		WebView web = (WebView) alert.findViewById (Ids.alert_web_view);
		shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, "display://barcode?types=ean&callback=scanned&idcall=5");
		// The link must first make the alert start an activity for result before a scan can be
		// answered.
		App.waitFor (() -> shadowOf (alert).peekNextStartedActivityForResult () != null, 10000);
		CaptureActivity.read ("8001234567890", "EAN_13");
		App.answer (alert);
		// The reply calls the page's callback with status 200, the code and the requested type
		// "ean" rather than the scanner's format, and passes idcall '5' as the second argument.
		assertEquals ("javascript:scanned({status:200,barcode:\"8001234567890\",type:\"ean\"},'5')", shadowOf (web).getLastLoadedUrl ());
	}

	@Test
	public void barcodeScreenStartsScannerAndShowsWhatItReturns () throws Exception
	{
		BarcodeActivity screen = App.open (ActivityRouter.getInstance ().createIntent ("barcode", new HashMap<String, Object> ()));
		// Each pair is a tab tag and the label its indicator must show.
		String[][] tabs = {{"tab_camera", "Camera"}, {"tab_insert", "Insert"}, {"tab_history", "History"}};
		for (String[] tab : tabs)
			assertEquals (tab[1], shadowOf (shadowOf (screen.getTabHost ()).getSpecByTag (tab[0])).getIndicatorLabel ());
		assertEquals ("tab_camera", screen.getTabHost ().getCurrentTabTag ());
		// The close button is clicked before the scan result comes back; the screen still handles
		// that result and shows an alert.
		screen.findViewById (Ids.barcode_close_button).performClick ();
		CaptureActivity.read ("8001234567890", "EAN_13");
		App.answer (screen);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog ();
		// The message starts with the code and the format. Only the prefix is compared because a
		// time follows, and it changes from run to run.
		assertTrue (shadowOf (shown).getMessage ().toString ().startsWith ("Codice: 8001234567890\nFormato: EAN_13\nOra: "));
	}
}
