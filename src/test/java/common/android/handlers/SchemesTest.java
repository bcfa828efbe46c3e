/*
 * Drives an HtmlBrowserActivity under Robolectric through every link scheme and page task on the
 * schemes-links page that StandInServer serves. Each test reads a link's href from the HTML the
 * WebView last loaded and hands it to the activity's registry, as the WebView client would receive
 * it. It then drains the main looper and checks the started intent, the dialog or the javascript:
 * callback. Results from outside apps are fed back with receiveResult, and the handler answers the
 * page by loading a javascript: URL, which is read back as the last loaded URL. Two nested
 * ContentProvider classes act as the device's contacts and media store, and their static state is
 * shared across tests.
 */
package common.android.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.zxing.client.android.CaptureActivity;
import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.ui.ActivityRouter;
import com.velsator.mobile.ui.AlertHtmlActivity;
import com.velsator.mobile.ui.EventActivity;
import com.velsator.mobile.ui.HtmlBrowserActivity;
import com.velsator.mobile.ui.HtmlBrowserActivityMultiWebview;
import com.velsator.mobile.ui.PreferencesActivity;

import common.android.StringIds;
import common.android.cache.DiskCache;
import common.android.model.CalendarEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import testsupport.App;

/** Every link scheme and page task, tapped in the browser showing the stand-in's schemes-links page. */
@RunWith (RobolectricTestRunner.class)
public class SchemesTest
{
	// Shared server from App.server(); its requests() list only grows, so tests note its size
	// before acting and read the request at that index.
	private StandInServer server;
	private HtmlBrowserActivity browser;

	// Runs before every test. Dialog state and contact rows are static and outlive a test, so they
	// are reset only after the page is up, and dialog() and Contacts see only what the current
	// test produces.
	@Before
	public void openLinksPage () throws Exception
	{
		server = App.server ();
		Map<String, String> extras = new HashMap<String, String> ();
		extras.put ("url", server.baseUrl () + "schemes-links.aspx");
		// The router builds the browser intent from the "browser" key and the "url" extra;
		// App.open starts the activity from it.
		browser = App.open (ActivityRouter.getInstance ().createIntent ("browser", extras));
		// what StartupTask does before any screen opens: register the scheme handlers
		MainActivity.configureServices (browser);
		// Without this wait href() would match against an empty page and fail its assertion.
		waitForPage ("<h1>Schemes</h1>");
		// Clears any dialog left from earlier work, so getLatestAlertDialog returns one raised by
		// the test itself.
		ShadowAlertDialog.reset ();
		Contacts.rows.clear ();
	}

	// ---- helpers ----

	private WebView webView ()
	{
		// The browser's layout holds the WebView under Ids.webView; every helper reads through
		// this same view.
		return (WebView) browser.findViewById (Ids.webView);
	}

	// The page arrives through loadDataWithBaseURL, so its HTML is the data of the last such call.
	// Before any load there is none, and "" is returned so that contains() in waitForPage never
	// meets a null.
	private String page ()
	{
		ShadowWebView.LoadDataWithBaseURL data = shadowOf (webView ()).getLastLoadDataWithBaseURL ();
		return data == null ? "" : data.data;
	}

	private void waitForPage (String marker)
	{
		// Polls the page until the marker appears, giving up after a limit of 10000.
		App.waitFor (() -> page ().contains (marker), 10000);
	}

	/** The address of a link of the shown page, as the WebView hands it to its client. */
	private String href (String id)
	{
		// The pattern needs the id attribute directly followed by href, each double-quoted and
		// separated by one space. The id is spliced in unescaped, so it must be a plain word. For
		// example, <a id="tel" href="tel:+34911234567"> yields tel:+34911234567.
		Matcher m = Pattern.compile ("id=\"" + id + "\" href=\"([^\"]*)\"").matcher (page ());
		assertTrue ("link " + id, m.find ());
		// Attribute values in the HTML escape & as &amp;, while the WebView passes the unescaped
		// address to its client, so a=1&amp;b=2 becomes a=1&b=2 before it is followed.
		return m.group (1).replace ("&amp;", "&");
	}

	private void tap (String id)
	{
		follow (href (id));
	}

	private void follow (String url)
	{
		// Calls the registry directly instead of clicking. Idling the main looper afterwards runs
		// whatever the handler posted, such as dialogs, activity starts and callbacks, before the
		// test asserts.
		browser.getRegistry ().shouldOverrideUrlLoading (webView (), url);
		shadowOf (Looper.getMainLooper ()).idle ();
	}

	private IntentForResult started ()
	{
		// getNextStartedActivityForResult removes the intent it returns, so consecutive calls see
		// successive starts, and a handler that started nothing fails here.
		IntentForResult started = shadowOf (browser).getNextStartedActivityForResult ();
		assertNotNull ("an activity was started", started);
		return started;
	}

	/** The outside app returns, as the system delivers its result. */
	private void returns (IntentForResult started, int resultCode, Intent data)
	{
		// receiveResult finds the request code that was recorded for this intent and delivers
		// onActivityResult with it. The idle lets the handler's callback reach the WebView.
		shadowOf (browser).receiveResult (started.intent, resultCode, data);
		shadowOf (Looper.getMainLooper ()).idle ();
	}

	private String lastJs ()
	{
		// Handlers answer the page with loadUrl("javascript:..."), so the last loaded URL is the
		// most recent callback.
		return shadowOf (webView ()).getLastLoadedUrl ();
	}

	private AlertDialog dialog ()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertNotNull ("a dialog is shown", dialog);
		return dialog;
	}

	// ---- tel, sms, mail, external ----

	@Test
	public void telPlacesTheCall ()
	{
		// The request code 1 is pinned, because results come back to the handler matched by that
		// code.
		tap ("tel");
		IntentForResult call = started ();
		assertEquals (Intent.ACTION_CALL, call.intent.getAction ());
		assertEquals ("tel:+34911234567", call.intent.getDataString ());
		assertEquals (1, call.requestCode);
	}

	@Test
	public void withoutTelephonyTelAndSmsShowANotice ()
	{
		TelephonyManager phone = browser.getSystemService (TelephonyManager.class);
		// With no phone type the device counts as unable to call or text, so both links show a
		// notice and start nothing.
		shadowOf (phone).setPhoneType (TelephonyManager.PHONE_TYPE_NONE);
		tap ("tel");
		assertEquals (browser.getString (StringIds.callsNotAvailable), shadowOf (dialog ()).getMessage ().toString ());
		tap ("sms");
		assertEquals (browser.getString (StringIds.smsNotAvailable), shadowOf (dialog ()).getMessage ().toString ());
		assertNull (shadowOf (browser).getNextStartedActivityForResult ());
	}

	@Test
	public void smsOpensTheComposerWithTheBody ()
	{
		tap ("sms");
		IntentForResult sms = started ();
		assertEquals (Intent.ACTION_SENDTO, sms.intent.getAction ());
		assertEquals ("smsto:+34911234567", sms.intent.getDataString ());
		assertEquals ("See you at 8", sms.intent.getStringExtra ("sms_body"));
		// the standard body parameter
		follow ("sms:+34911234567?body=See%20you");
		// The body parameter is percent-decoded, so %20 arrives as a space.
		assertEquals ("See you", started ().intent.getStringExtra ("sms_body"));
	}

	@Test
	public void mailOpensTheComposerAndShowsMsgokOnReturn ()
	{
		tap ("mail");
		IntentForResult mail = started ();
		Intent i = mail.intent;
		// Pinning code 3 ties the later RESULT_OK to the mail handler, which then shows the page's
		// message.
		assertEquals (3, mail.requestCode);
		assertEquals (Intent.ACTION_SEND_MULTIPLE, i.getAction ());
		assertArrayEquals (new String[] {"ana@example.com", "luis@example.com"}, i.getStringArrayExtra (Intent.EXTRA_EMAIL));
		assertArrayEquals (new String[] {"cc@example.com"}, i.getStringArrayExtra (Intent.EXTRA_CC));
		assertArrayEquals (new String[] {"b1@example.com", "b2@example.com"}, i.getStringArrayExtra (Intent.EXTRA_BCC));
		assertEquals ("Order 42", i.getStringExtra (Intent.EXTRA_SUBJECT));
		// the body is the page's mail_content "receipt", sent as styled text
		assertEquals ("Order 42 is paid", i.getCharSequenceExtra (Intent.EXTRA_TEXT).toString ().trim ());
		// Attachments keep the page's order as file URIs in EXTRA_STREAM.
		assertEquals (Arrays.asList (Uri.parse ("file:///sdcard/receipt.pdf"), Uri.parse ("file:///sdcard/terms.pdf")),
				i.getParcelableArrayListExtra (Intent.EXTRA_STREAM));

		// The mail app returns no data; the result code alone triggers the message.
		returns (mail, Activity.RESULT_OK, null);
		assertEquals ("Mail ready", shadowOf (dialog ()).getMessage ().toString ());
	}

	@Test
	public void externalAndExternalappOpenAViewer ()
	{
		tap ("external");
		// external and externalapp use a plain start with no result, so the next started activity
		// is read instead of one started for a result.
		Intent view = shadowOf (browser).getNextStartedActivity ();
		assertEquals (Intent.ACTION_VIEW, view.getAction ());
		assertEquals ("https://www.example.org/offer", view.getDataString ());
		tap ("externalapp");
		view = shadowOf (browser).getNextStartedActivity ();
		assertEquals (Intent.ACTION_VIEW, view.getAction ());
		assertEquals ("geo:40.4168,-3.7038", view.getDataString ());
	}

	// ---- display:// ----

	@Test
	public void textalertShowsTheMessage ()
	{
		tap ("textalert");
		AlertDialog dialog = dialog ();
		assertEquals ("Notice", shadowOf (dialog).getTitle ().toString ());
		assertEquals ("Saved", shadowOf (dialog).getMessage ().toString ());
	}

	@Test
	public void htmlalertOpensTheAlertScreenAndTellsThePage ()
	{
		tap ("htmlalert");
		Intent alert = shadowOf (browser).getNextStartedActivity ();
		assertEquals (AlertHtmlActivity.class.getName (), alert.getComponent ().getClassName ());
		assertEquals ("Terms", alert.getStringExtra ("html_title"));
		assertEquals ("<p>The terms</p>", alert.getStringExtra ("html_data"));
		// htmlalert does not wait for the alert screen. The callback, with idcall 7, is loaded as
		// soon as the screen is started.
		assertEquals ("javascript:alertDone({status:200},'7')", lastJs ());
	}

	@Test
	public void actionsheetRowsLoadTheirUrl ()
	{
		tap ("actionsheet");
		AlertDialog sheet = dialog ();
		assertEquals (2, sheet.getListView ().getAdapter ().getCount ());
		// Clicking the first row loads that row's URL in the same browser, and the new heading
		// proves it.
		shadowOf (sheet).clickOnItem (0);
		waitForPage ("<h1>Next</h1>");
	}

	@Test
	public void mainLoadsTheHomePage ()
	{
		tap ("main");
		waitForPage ("Welcome to the stand-in server");
	}

	@Test
	public void barcodeStartsTheScannerAndSendsTheCodeToThePage () throws Exception
	{
		tap ("barcode");
		// peek leaves the scanner intent in the queue, so the scan result can still be delivered
		// against it. The formats arrive as one comma-joined extra.
		assertEquals ("EAN_8,EAN_13,QR_CODE", shadowOf (browser).peekNextStartedActivityForResult ().intent.getStringExtra ("SCAN_FORMATS"));
		// CaptureActivity.read records the code and its format, and App.answer(browser) is called
		// before the callback is checked. The EAN_13 format is reported to the page as "ean".
		CaptureActivity.read ("4006381333931", "EAN_13");
		App.answer (browser);
		assertEquals ("javascript:scanDone({status:200,barcode:\"4006381333931\",type:\"ean\"},'3')", lastJs ());
	}

	/** The device's pictures: the stand-in's photo and a thumbnail of it. */
	private File[] pictures () throws Exception
	{
		// Copies one PNG to two files under DCIM, so the photo and its thumbnail both exist.
		// REPLACE_EXISTING keeps a second call from failing on files already there. Media is then
		// pointed at the two paths and registered under MediaStore.AUTHORITY.
		File dir = new File (Environment.getExternalStorageDirectory (), "DCIM");
		dir.mkdirs ();
		File photo = new File (dir, "photo.png"), thumb = new File (dir, "thumb.png");
		for (File f : new File[] {photo, thumb})
			Files.copy (new File ("stubs/standin/pages/schemes-photo.png").toPath (), f.toPath (), StandardCopyOption.REPLACE_EXISTING);
		Media.photo = photo.getPath ();
		Media.thumb = thumb.getPath ();
		Robolectric.setupContentProvider (Media.class, MediaStore.AUTHORITY);
		return new File[] {photo, thumb};
	}

	@Test
	public void imagepickerOffersGalleryAndCameraAndSendsThePictureToThePage () throws Exception
	{
		File[] pictures = pictures ();
		tap ("imagepicker");
		AlertDialog picker = dialog ();
		assertEquals (2, picker.getListView ().getAdapter ().getCount ());
		// Row 0 of the two-row picker is the gallery, which starts ACTION_GET_CONTENT with code 7.
		shadowOf (picker).clickOnItem (0);
		IntentForResult gallery = started ();
		assertEquals (Intent.ACTION_GET_CONTENT, gallery.intent.getAction ());
		assertEquals (7, gallery.requestCode);

		returns (gallery, Activity.RESULT_OK, new Intent ().setData (Uri.parse ("content://media/external/images/media/1")));
		assertTrue (lastJs (), lastJs ().startsWith ("javascript:picked({status:200,fileuri:\"file://" + pictures[0].getPath ()
				+ "\",thumbfileuri:\"file://" + pictures[1].getPath () + "\",mimetype:"));
		// Only the start and the end are pinned, because the mimetype value between them is not
		// fixed by this test.
		assertTrue (lastJs (), lastJs ().endsWith ("},'5')"));
	}

	@Test
	public void ajaxUploadSendsThePictureButNoAppFile () throws Exception
	{
		File photo = pictures ()[0];
		// A file in the app's private files dir, named alongside the photo, to show that such
		// files never leave the device.
		File own = new File (browser.getFilesDir (), "own.txt");
		Files.write (own.toPath (), "own data".getBytes ());
		int mark = server.requests ().size ();
		// ajaxfiles lists name,file-uri pairs separated by |. Here photo points into DCIM and own
		// points into the app's files dir.
		follow (server.baseUrl () + "echo.aspx?ajaxtype=POST&ajaxdatatype=json&ajaxcallback=up&idcall=3&history=0&ajaxfiles=photo,file://" + photo.getPath () + "|own,file://" + own.getPath ());
		// The upload runs off the main thread, so the test polls until the up callback arrives.
		// String.valueOf covers the null that lastJs gives before any load.
		App.waitFor (() -> String.valueOf (lastJs ()).startsWith ("javascript:up("), 10000);
		// The request recorded at the noted size is this POST. Its multipart body names photo.png
		// but holds none of own.txt's contents.
		String body = server.requests ().get (mark).body;
		assertTrue (body.contains ("filename=\"photo.png\""));
		assertFalse (body.contains ("own data"));
	}

	@Test
	public void cameraPictureReachesThePageAsBase64 () throws Exception
	{
		pictures ();
		// the device has a camera app
		ResolveInfo camera = new ResolveInfo ();
		camera.activityInfo = new ActivityInfo ();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// Registers an activity for ACTION_IMAGE_CAPTURE so that the intent resolves on the
		// package manager.
		shadowOf (browser.getPackageManager ()).addResolveInfoForIntent (new Intent (MediaStore.ACTION_IMAGE_CAPTURE), camera);

		// stype=onlycamera goes straight to the camera with no picker dialog, and dtypes=base64
		// asks for the picture's bytes inline.
		follow ("display://imagepicker?stype=onlycamera&dtypes=base64&callback=shot&idcall=14");
		IntentForResult shot = started ();
		assertEquals (MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction ());
		assertEquals (8, shot.requestCode);
		assertNotNull (shot.intent.getParcelableExtra (MediaStore.EXTRA_OUTPUT));

		// The camera returns null data, as apps that write to EXTRA_OUTPUT do. The handler reads
		// the picture itself.
		returns (shot, Activity.RESULT_OK, null);
		// The payload must be non-empty base64 between the quotes, and the callback must carry
		// idcall 14.
		assertTrue (lastJs (), lastJs ().matches ("javascript:shot\\(\\{status:200,base64:\"[A-Za-z0-9+/=]+\",mimetype:.*\\},'14'\\)"));
	}

	@Test
	public void otherScreensOpenByName ()
	{
		tap ("screen");
		IntentForResult screen = started ();
		assertEquals (PreferencesActivity.class.getName (), screen.intent.getComponent ().getClassName ());
		// The preferences screen is started by class name, for a result, with code 102.
		assertEquals (102, screen.requestCode);
	}

	// ---- media, picture, event, history ----

	@Test
	public void mediaOpensTheViewerAndTellsThePageOnReturn ()
	{
		tap ("media");
		IntentForResult viewer = started ();
		assertEquals (Intent.ACTION_VIEW, viewer.intent.getAction ());
		assertEquals (server.baseUrl () + "schemes-clip.mp4", viewer.intent.getDataString ());
		assertEquals (6, viewer.requestCode);

		returns (viewer, Activity.RESULT_OK, null);
		// Returning from the player, whatever the data, loads the played callback with idcall 2.
		assertEquals ("javascript:played({status:200},'2')", lastJs ());
	}

	@Test
	public void pictureDropsTheUncachedCopyOnReturnAndKeepsTheCachedOne ()
	{
		String url = server.baseUrl () + "schemes-photo.png";
		tap ("picture");
		IntentForResult viewer = started ();
		assertEquals (4, viewer.requestCode);
		assertEquals ("image/*", viewer.intent.getType ());
		File shown = new File (viewer.intent.getData ().getPath ());
		assertTrue (shown.exists ());
		returns (viewer, Activity.RESULT_OK, null);
		// After the return the uncached copy is deleted, so it lives only while the viewer has it.
		assertFalse (shown.exists ());

		tap ("picturecached");
		Intent kept = shadowOf (browser).getNextStartedActivity ();
		assertEquals ("image/*", kept.getType ());
		// kept under the image's address, fetched without the options
		assertEquals (DiskCache.getInstance ().getCachedFile (url), new File (kept.getData ().getPath ()));
		assertNull (server.requests ().get (server.requests ().size () - 1).query);
	}

	@Test
	public void eventOpensTheEditorAndSendsTheSavedEventToThePage () throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
		tap ("event");
		IntentForResult editor = started ();
		Intent i = editor.intent;
		assertEquals (EventActivity.class.getName (), i.getComponent ().getClassName ());
		assertEquals (5, editor.requestCode);
		assertEquals ("Dentist", i.getStringExtra ("title"));
		assertEquals ("Main Street", i.getStringExtra ("location"));
		assertEquals ("Bring card", i.getStringExtra ("notes"));
		// Both sides are parsed with the same default-zone format, so the milliseconds match
		// wherever the test runs.
		assertEquals (format.parse ("01/03/2013 10:00").getTime (), i.getLongExtra ("start", 0));
		assertEquals (format.parse ("01/03/2013 11:00").getTime (), i.getLongExtra ("end", 0));
		assertEquals (Arrays.asList ("15"), i.getSerializableExtra ("reminders"));

		// what EventActivity returns once saved
		CalendarEvent event = new CalendarEvent ();
		event.setTitle ("Dentist");
		event.setNotes ("Bring card");
		event.setStartDate (format.parse ("01/03/2013 10:30"));
		event.setEndDate (format.parse ("01/03/2013 11:30"));
		// The saved event comes back as the serializable "event" extra, with times moved from
		// those the page sent.
		returns (editor, Activity.RESULT_OK, new Intent ().putExtra ("event", event));
		// Dates go back in dd/MM/yyyy HH:mm form, and the notes are reported as description. The
		// callback carries idcall 4.
		assertEquals ("javascript:eventDone({status:200,startdate:\"01/03/2013 10:30\",enddate:\"01/03/2013 11:30\","
				+ "title:\"Dentist\",description:\"Bring card\"},'4')", lastJs ());
	}

	@Test
	public void historyGoesBackToThePreviousPage ()
	{
		tap ("next");
		waitForPage ("<h1>Next</h1>");
		int before = server.requests ().size ();
		tap ("back");
		waitForPage ("<h1>Schemes</h1>");
		// The first request after the back tap reloads the links page, flagged with back=true in
		// its query.
		StandInServer.Request back = server.requests ().get (before);
		assertEquals ("/mobile/schemes-links.aspx", back.path);
		assertTrue (back.query, back.query.contains ("back=true"));
	}

	// ---- social, pay ----

	@Test
	public void socialWithAnUnregisteredCheckAnswers420 ()
	{
		tap ("social");
		// With no social check registered the handler answers status 420 at once, and no activity
		// starts.
		assertEquals ("javascript:socialDone({status:420,statusmsg:\"Operation not available\"},'6')", lastJs ());
	}

	@Test
	public void payWithAnUnknownProviderAnswers420 ()
	{
		tap ("pay");
		assertEquals ("javascript:payDone({status:420,statusmsg:\"Operation not available\"},'8')", lastJs ());
	}

	// ---- contact:// ----

	@Test
	public void contactAddOpensTheInsertFormWithEmailsAndPhonesInTheirSlots ()
	{
		// No contact rows exist, so no duplicate is found and the insert form opens directly.
		Robolectric.setupContentProvider (Contacts.class, ContactsContract.AUTHORITY);
		tap ("contactadd");
		IntentForResult form = started ();
		Intent i = form.intent;
		assertEquals (Intent.ACTION_INSERT, i.getAction ());
		assertEquals (11, form.requestCode);
		assertEquals ("Ana Diaz", i.getStringExtra (Insert.NAME));
		assertEquals ("ana@example.com", i.getStringExtra (Insert.EMAIL));
		// The first email goes in as home, the second as secondary work, and the phone as mobile.
		assertEquals (Email.TYPE_HOME, i.getIntExtra (Insert.EMAIL_TYPE, -1));
		assertEquals ("ana@work.example", i.getStringExtra (Insert.SECONDARY_EMAIL));
		assertEquals (Email.TYPE_WORK, i.getIntExtra (Insert.SECONDARY_EMAIL_TYPE, -1));
		assertEquals ("+34911234567", i.getStringExtra (Insert.PHONE));
		assertEquals (Phone.TYPE_MOBILE, i.getIntExtra (Insert.PHONE_TYPE, -1));

		// the contacts app saves it and returns the new contact
		Contacts.person (5, "ana5", "Ana", "Diaz", "ana@example.com", "+34911234567");
		returns (form, Activity.RESULT_OK, new Intent ().setData (Uri.withAppendedPath (ContactsContract.Contacts.CONTENT_URI, "5")));
		assertEquals ("javascript:contactDone({status:200},'9')", lastJs ());
	}

	@Test
	public void contactAddOfAnExistingContactOffersEditWhichMergesTheNewData ()
	{
		Robolectric.setupContentProvider (Contacts.class, ContactsContract.AUTHORITY);
		// A stored contact whose display name equals the page's name makes the handler ask before
		// adding.
		Contacts.person (3, "ana3", "Ana", "Diaz", null, "+34600000000");
		tap ("contactadd");
		AlertDialog choice = dialog ();
		assertEquals (browser.getString (StringIds.contactExistsMessage), shadowOf (choice).getMessage ().toString ());
		assertEquals (browser.getString (StringIds.contactAddLabel), choice.getButton (AlertDialog.BUTTON_POSITIVE).getText ().toString ());
		// The positive button adds a new contact; the negative one edits the existing one.
		choice.getButton (AlertDialog.BUTTON_NEGATIVE).performClick ();
		shadowOf (Looper.getMainLooper ()).idle ();

		// edit: pick the existing contact, then the data from the page is added to it
		IntentForResult pick = started ();
		assertEquals (Intent.ACTION_PICK, pick.intent.getAction ());
		Uri ana = Uri.withAppendedPath (ContactsContract.Contacts.CONTENT_URI, "3");
		returns (pick, Activity.RESULT_OK, new Intent ().setData (ana));
		// Choosing the contact inserts the page's two emails and its phone as new data rows on raw
		// contact raw3, in that order. Only then does the edit form open on the same URI.
		assertEquals (Arrays.asList ("ana@example.com", "ana@work.example", "+34911234567"), Contacts.inserted ("raw3"));

		IntentForResult edit = started ();
		assertEquals (Intent.ACTION_EDIT, edit.intent.getAction ());
		assertEquals (ana, edit.intent.getData ());
		returns (edit, Activity.RESULT_OK, new Intent ().setData (ana));
		assertEquals ("javascript:contactDone({status:200},'9')", lastJs ());
	}

	@Test
	public void contactAddWithoutANameOpensTheInsertForm ()
	{
		Robolectric.setupContentProvider (Contacts.class, ContactsContract.AUTHORITY);
		// The link carries an email but no name, so the existing Ana Diaz is not taken for a
		// duplicate.
		Contacts.person (3, "ana3", "Ana", "Diaz", null, null);
		follow ("contact://book/add?email=ana%40example.com,personal&callback=contactDone&idcall=9");
		assertEquals (Intent.ACTION_INSERT, started ().intent.getAction ());
	}

	@Test
	public void contactGetSendsThePickedContactToThePage ()
	{
		Robolectric.setupContentProvider (Contacts.class, ContactsContract.AUTHORITY);
		Contacts.person (4, "luis4", "Luis", "Ruiz", "luis@example.com", "+34600111222");
		tap ("contactget");
		IntentForResult pick = started ();
		assertEquals (Intent.ACTION_PICK, pick.intent.getAction ());
		returns (pick, Activity.RESULT_OK, new Intent ().setData (Uri.withAppendedPath (ContactsContract.Contacts.CONTENT_URI, "4")));
		// Data2 "1" on the email row comes back as type personal, and "2" on the phone row as
		// mobile. Name and surname come from the name row.
		assertEquals ("javascript:contactGot({status:200,name:\"Luis\",surname:\"Ruiz\","
				+ "email:[{value:\"luis@example.com\",type:\"personal\"}],tel:[{value:\"+34600111222\",type:\"mobile\"}]},'10')", lastJs ());
	}

	@Test
	public void multiwebviewMergesThePageContactIntoTheExistingOne () throws Exception
	{
		Robolectric.setupContentProvider (Contacts.class, ContactsContract.AUTHORITY);
		Contacts.person (3, "ana3", "Ana", "Diaz", null, "+34600000000");
		// The link is read from the single-view browser first, because the multi-view activity's
		// page is not inspected.
		String link = href ("contactadd");
		Intent intent = new Intent (browser, HtmlBrowserActivityMultiWebview.class).putExtra ("url", server.baseUrl () + "schemes-links.aspx");
		HtmlBrowserActivityMultiWebview multi = App.open (intent);
		WebView view = (WebView) multi.findViewById (Ids.web_view_b);
		App.waitFor (() -> shadowOf (view).getLastLoadDataWithBaseURL () != null, 10000);
		ShadowAlertDialog.reset ();
		// The multi-view activity's second view gets the link through its own client, which runs
		// the same contact flow against that activity.
		shadowOf (view).getWebViewClient ().shouldOverrideUrlLoading (view, link);
		dialog ().getButton (AlertDialog.BUTTON_NEGATIVE).performClick ();
		shadowOf (Looper.getMainLooper ()).idle ();

		IntentForResult pick = shadowOf (multi).getNextStartedActivityForResult ();
		Uri ana = Uri.withAppendedPath (ContactsContract.Contacts.CONTENT_URI, "3");
		// Results go to the multi-view activity, and its view, not the browser's, receives the
		// callback.
		shadowOf (multi).receiveResult (pick.intent, Activity.RESULT_OK, new Intent ().setData (ana));
		assertEquals (Arrays.asList ("ana@example.com", "ana@work.example", "+34911234567"), Contacts.inserted ("raw3"));
		IntentForResult edit = shadowOf (multi).getNextStartedActivityForResult ();
		assertEquals (Intent.ACTION_EDIT, edit.intent.getAction ());
		assertEquals (ana, edit.intent.getData ());
		shadowOf (multi).receiveResult (edit.intent, Activity.RESULT_OK, new Intent ().setData (ana));
		assertEquals ("javascript:contactDone({status:200},'9')", shadowOf (view).getLastLoadedUrl ());
	}

	// ---- tasks ----

	@Test
	public void loggerLogsViewsAndClears ()
	{
		tap ("log");
		// Logging answers with no idcall argument in the callback.
		assertEquals ("javascript:logDone({status:200})", lastJs ());
		tap ("logview");
		Intent view = shadowOf (browser).getNextStartedActivity ();
		assertEquals (AlertHtmlActivity.class.getName (), view.getComponent ().getClassName ());
		// The log view opens the HTML alert screen, whose HTML includes the logged Checkout entry.
		assertTrue (view.getStringExtra ("html_data"), view.getStringExtra ("html_data").contains ("Checkout"));
		tap ("logclear");
		assertEquals ("javascript:logCleared({status:200})", lastJs ());
		follow ("action://logger/view?again=1");
		// After clearing, the view shows an empty HTML body.
		assertEquals ("<html><body></body></html>", shadowOf (browser).getNextStartedActivity ().getStringExtra ("html_data"));
	}

	@Test
	public void securityTaskAnswers420 ()
	{
		tap ("security");
		// The security task answers 420, quoting its message in single quotes.
		assertEquals ("javascript:secDone({status:420,statusmsg:'SecurityManager unavailable'},'11')", lastJs ());
	}

	// ---- the parsing rules the handlers rest on ----

	@Test
	public void mailtoAndMailCutTheirOwnPrefix ()
	{
		follow ("mailto:ana@example.com");
		// Each scheme strips its own prefix, so neither mailto: nor mail: remains in the address.
		assertArrayEquals (new String[] {"ana@example.com"}, started ().intent.getStringArrayExtra (Intent.EXTRA_EMAIL));
		follow ("mail:luis@example.com");
		assertArrayEquals (new String[] {"luis@example.com"}, started ().intent.getStringArrayExtra (Intent.EXTRA_EMAIL));
	}

	@Test
	public void parametersSplitAtTheFirstEqualsAndRemindersKeepTheirLabels ()
	{
		// Parameters split at their first '=', so msg keeps 1+1=2. '+' stays literal, and the
		// trailing '/' is dropped from the value.
		follow ("display://textalert?title=Sum&msg=1+1=2/");
		assertEquals ("1+1=2", shadowOf (dialog ()).getMessage ().toString ());

		follow ("event://agenda/update?title=Call&reminder1=30&reminder1Label=Ring&callback=c&idcall=1");
		Intent i = started ().intent;
		assertEquals ("update", i.getStringExtra ("operation"));
		// reminder1 joins its reminder1Label with §§, so 30 and Ring become 30§§Ring. The update
		// path of the event link becomes the operation extra.
		assertEquals (Arrays.asList ("30§§Ring"), i.getSerializableExtra ("reminders"));
	}

	@Test
	public void aContactWithTheSameDisplayNameIsADuplicate ()
	{
		Robolectric.setupContentProvider (Contacts.class, ContactsContract.AUTHORITY);
		// stored with the whole name in the given-name column only
		Contacts.person (6, "ana6", "Ana Diaz", null, null, null);
		tap ("contactadd");
		assertEquals (browser.getString (StringIds.contactExistsMessage), shadowOf (dialog ()).getMessage ().toString ());
		// The duplicate dialog is shown and no insert form starts until the user chooses.
		assertNull (shadowOf (browser).getNextStartedActivityForResult ());
	}

	// ---- an action sheet icon the app lacks; a link with a flag parameter ----

	@Test
	public void actionsheetRowWithAnIconTheAppLacksStillShows ()
	{
		// Row 0's icon names a resource that does not exist; the row still shows and loads its
		// URL. url1 decodes to #.
		follow ("display://actionsheet?label0=Next&url0=schemes-next.aspx&icon0=resource://no_such_icon.png&label1=Close&url1=%23&action1=close");
		AlertDialog sheet = dialog ();
		assertEquals (2, sheet.getListView ().getAdapter ().getCount ());
		shadowOf (sheet).clickOnItem (0);
		waitForPage ("<h1>Next</h1>");
	}

	@Test
	public void linkWithAFlagParameterLoadsThePage ()
	{
		// print has no '=', and the link still loads.
		follow (server.baseUrl () + "profile.aspx?pid=home&print");
		waitForPage ("<h1>Home</h1>");
	}

	// ---- the device's providers ----

	/** The device's contacts: data rows matched by "col = ? AND ..." selections. */
	public static final class Contacts extends ContentProvider
	{
		/**
		 * Shared by every test and cleared in openLinksPage. Seeded rows and rows added through
		 * insert both land here.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues> ();
		/**
		 * Column order of the default views. Each row holds these columns by name.
		 */
		private static final String[] COLUMNS = {"_id", "contact_id", "raw_contact_id", "lookup", "display_name", "mimetype", "data1", "data2", "data3"};

		/**
		 * Adds a name row, and an email and a phone row when those are given, all under contact id
		 * and raw id "raw"+id. data2 holds the type code.
		 */
		static void person (long id, String lookup, String given, String family, String email, String phone)
		{
			row (id, lookup, StructuredName.CONTENT_ITEM_TYPE, null, given, family);
			if (email != null) row (id, lookup, Email.CONTENT_ITEM_TYPE, email, "1", null);
			if (phone != null) row (id, lookup, Phone.CONTENT_ITEM_TYPE, phone, "2", null);
		}

		/**
		 * Values are stored as strings, so query can compare selection arguments with equals.
		 */
		private static void row (long id, String lookup, String mime, String data1, String data2, String data3)
		{
			ContentValues v = new ContentValues ();
			v.put ("contact_id", String.valueOf (id));
			v.put ("raw_contact_id", "raw" + id);
			v.put ("lookup", lookup);
			v.put ("display_name", (String) null);
			v.put ("mimetype", mime);
			v.put ("data1", data1);
			v.put ("data2", data2);
			v.put ("data3", data3);
			// Only the name row gets a display name, built from given and family.
			if (mime.equals (StructuredName.CONTENT_ITEM_TYPE)) v.put ("display_name", given (data2, data3));
			rows.add (v);
		}

		private static String given (String given, String family)
		{
			// "Ana" and "Diaz" give "Ana Diaz"; with a null family only the given name is used.
			return family == null ? given : given + " " + family;
		}

		/** data1 of the rows added to a raw contact after it was set up. */
		static List<String> inserted (String rawId)
		{
			List<String> values = new ArrayList<String> ();
			for (ContentValues v : rows)
				if (rawId.equals (v.getAsString ("raw_contact_id")) && v.getAsString ("lookup") == null) values.add (v.getAsString ("data1"));
			return values;
		}

		@Override public boolean onCreate () { return true; }

		@Override
		public Cursor query (Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			String path = uri.getPath ();
			// the views differ in column order, as on a device
			List<String> columns = new ArrayList<String> (Arrays.asList (COLUMNS));
			// The phones view returns its columns in reverse order, so code reading it must look
			// columns up by name and not by position.
			if (path.startsWith ("/data/phones")) Collections.reverse (columns);
			MatrixCursor cursor = new MatrixCursor (columns.toArray (new String[0]));
			// Contact and raw-contact lookups match on contact_id alone. The email and phone views
			// put a mimetype clause in front of the caller's selection.
			if (path.startsWith ("/contacts/"))
				selection = "contact_id = ?";
			else if (path.startsWith ("/raw_contacts"))
				selection = "contact_id = ?";
			else if (path.startsWith ("/data/emails"))
				selection = "mimetype = ? AND " + selection;
			else if (path.startsWith ("/data/phones"))
				selection = "mimetype = ? AND " + selection;
			List<String> values = new ArrayList<String> ();
			// Values line up with the clauses: first the contact id from the URI or the view's
			// mimetype, then the caller's arguments. For /contacts/ the caller's arguments are
			// dropped, because its selection was replaced.
			if (path.startsWith ("/contacts/")) values.add (uri.getLastPathSegment ());
			else if (path.startsWith ("/data/emails")) values.add (Email.CONTENT_ITEM_TYPE);
			else if (path.startsWith ("/data/phones")) values.add (Phone.CONTENT_ITEM_TYPE);
			if (args != null && !path.startsWith ("/contacts/")) values.addAll (Arrays.asList (args));
			// Example: on /data/emails with "contact_id = ?" and args {"4"}, the clauses are
			// mimetype and contact_id, compared against the email type and "4".
			String[] cols = selection.split (" AND ");
			for (ContentValues v : rows)
			{
				boolean match = true;
				for (int i = 0; i < cols.length; i++)
					match &= values.get (i).equals (v.getAsString (cols[i].replace ("= ?", "").trim ()));
				if (!match) continue;
				Object[] row = new Object[columns.size ()];
				for (int c = 0; c < row.length; c++) row[c] = v.getAsString (columns.get (c));
				// a contact row's _id is the contact id, a raw contact row's the raw id
				row[columns.indexOf ("_id")] = v.getAsString (path.startsWith ("/raw_contacts") ? "raw_contact_id" : "contact_id");
				cursor.addRow (row);
				// Contact and raw-contact lookups return only the first matching row.
				if (path.startsWith ("/contacts/") || path.startsWith ("/raw_contacts")) break;
			}
			return cursor;
		}

		@Override
		public Uri insert (Uri uri, ContentValues values)
		{
			// The copy keeps later changes to the caller's values out of the rows.
			rows.add (new ContentValues (values));
			// The new row's id is the list size after adding, appended to the insert URI.
			return Uri.withAppendedPath (uri, String.valueOf (rows.size ()));
		}

		@Override public int update (Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		@Override public int delete (Uri uri, String selection, String[] args) { return 0; }
		@Override public String getType (Uri uri) { return null; }
	}

	/** The device's media store: every picture is the file at photo, every thumbnail the one at thumb. */
	public static final class Media extends ContentProvider
	{
		/**
		 * Set by pictures() before the provider is registered; every query answers with one of
		 * these paths.
		 */
		static String photo, thumb;

		@Override public boolean onCreate () { return true; }

		@Override
		public Cursor query (Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor (new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID});
			// One row per query with _ID 1. A path containing /thumbnails gets the thumbnail, and
			// every other path gets the photo.
			cursor.addRow (new Object[] {uri.getPath ().contains ("/thumbnails") ? thumb : photo, 1L});
			return cursor;
		}

		/**
		 * Every insert is given id 1 under the insert URI, and nothing is stored.
		 */
		@Override public Uri insert (Uri uri, ContentValues values) { return Uri.withAppendedPath (uri, "1"); }
		@Override public int update (Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		@Override public int delete (Uri uri, String selection, String[] args) { return 0; }
		@Override public String getType (Uri uri) { return null; }
	}
}
