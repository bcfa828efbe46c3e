package common.android.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.ui.ActivityRouter;
import com.velsator.mobile.ui.HtmlBrowserActivity;

import common.android.ViewIds;
import common.android.url.DateUtils;
import common.android.url.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.App;

/** The log viewer over the day folders FileLogger writes, and FileLogger's own rules. */
@RunWith (RobolectricTestRunner.class)
public class LogViewerTest
{
	private static File logs ()
	{
		// File joins parent and child with a single separator even though the child starts with a
		// slash, so this resolves under the external storage root.
		return new File (Environment.getExternalStorageDirectory (), "/Android/data/" + RuntimeEnvironment.getApplication ().getPackageName () + "/files/logs");
	}

	/** Today's folder, as FileLogger names it. */
	private static File today ()
	{
		// A slash in a file name would be a path separator, so the dashed form is the only name
		// that can match the folder on disk and the row the viewer lists for it.
		return new File (logs (), DateUtils.formatDate (new Date ()).replace ("/", "-"));
	}

	private static View row (LogActivity activity, int position)
	{
		// A null convertView makes the adapter build a fresh row with the listeners bound for that
		// position now; after the list changes, call row again rather than keeping an old view.
		return activity.getListAdapter ().getView (position, null, activity.getListView ());
	}

	private static String name (ListAdapter adapter, int position)
	{
		// Day folders and the log files inside them are both File items, so the cast holds at
		// either level of the viewer.
		return ((File) adapter.getItem (position)).getName ();
	}

	@Test
	public void logLinkListsDayFoldersOpensAndDeletesLogs () throws Exception
	{
		// The app's first start, up to its browser.
		App.server ();
		// Each start queues the next screen; the two nextStarted/open pairs follow the app to its
		// HtmlBrowserActivity, each waiting up to 10 s.
		Robolectric.buildActivity (MainActivity.class).setup ();
		App.open (App.nextStarted (10000));
		HtmlBrowserActivity browser = App.open (App.nextStarted (10000));
		FileLogger.log ("Common", "first entry", null);
		File older = new File (logs (), "01-01-2000");
		older.mkdirs ();
		Files.write (new File (older, "1.log").toPath (), "old entry".getBytes ());

		// A page's display://log link opens the viewer.
		WebView web = (WebView) browser.findViewById (Ids.webView);
		// Calls the page's WebViewClient as if the page had navigated to the link; the app answers
		// by starting LogActivity, which the next lines pick up.
		shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, "display://log");
		Intent started = App.nextStarted (10000);
		assertEquals (LogActivity.class.getName (), started.getComponent ().getClassName ());
		LogActivity viewer = App.open (started);
		ListAdapter list = viewer.getListAdapter ();
		// Two rows: today's folder, made by the log call above, then the planted 01-01-2000
		// folder.
		assertEquals (2, list.getCount ());
		assertEquals (today ().getName (), name (list, 0));
		assertEquals ("01-01-2000", name (list, 1));

		// A folder opens to its files; a file opens as plain text.
		row (viewer, 0).performClick ();
		// The same adapter now lists the folder's files, which is why list is reused instead of
		// fetched again.
		assertEquals (1, list.getCount ());
		assertEquals ("1.log", name (list, 0));
		row (viewer, 0).performClick ();
		Intent view = App.nextStarted (10000);
		assertEquals (Intent.ACTION_VIEW, view.getAction ());
		assertEquals ("text/plain", view.getType ());
		assertEquals (new File (today (), "1.log").getPath (), view.getData ().getPath ());
		// The file is read through the Uri's path, so this checks that the intent names the real
		// file FileLogger wrote.
		assertTrue (new String (Files.readAllBytes (new File (view.getData ().getPath ()).toPath ())).contains ("first entry"));

		// Back at the folders, the old folder is selected and deleted with its files.
		viewer.onBackPressed ();
		row (viewer, 1).findViewById (ViewIds.fileCheck).performClick ();
		shadowOf (viewer).clickMenuItem (ViewIds.deleteItem);
		ShadowAlertDialog.getLatestAlertDialog ().getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		// The deletion is awaited, not assumed finished after the click: waitFor idles the main
		// looper and checks again every 20 ms for up to 10 s.
		App.waitFor (() -> !older.exists (), 10000);
		// Only today's folder is left, and it still holds 1.log.
		assertEquals (1, list.getCount ());
		row (viewer, 0).performClick ();
		assertEquals ("1.log", name (list, 0));
	}

	@Test
	public void mailsSelectedLogsAsZip () throws Exception
	{
		FileLogger.log ("Common", "mailed entry", null);
		// The router's "log" intent opens the viewer at its folder level without going through the
		// browser.
		LogActivity viewer = App.open (ActivityRouter.getInstance ().createIntent ("log", null));
		// Its menu, as the system builds it: e-mail is offered only inside a folder.
		Menu menu = new RoboMenu (viewer);
		// onCreateOptionsMenu and onPrepareOptionsMenu are called by hand on a RoboMenu, because
		// the visibility checks read items from this menu.
		viewer.onCreateOptionsMenu (menu);
		viewer.onPrepareOptionsMenu (menu);
		assertFalse (menu.findItem (ViewIds.emailItem).isVisible ());

		// Inside the day folder every file is selected and mailed.
		row (viewer, 0).performClick ();
		// Visibility is only worked out in onPrepareOptionsMenu, so it must run again after
		// opening the folder.
		viewer.onPrepareOptionsMenu (menu);
		assertTrue (menu.findItem (ViewIds.emailItem).isVisible ());
		viewer.selectAllBox.performClick ();
		shadowOf (viewer).clickMenuItem (ViewIds.emailItem);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog ();
		((EditText) prompt.findViewById (ViewIds.emailInput)).setText ("ops@example.com");
		prompt.getButton (AlertDialog.BUTTON_POSITIVE).performClick ();

		// A one-slot array lets the lambda hand out the intent it consumed.
		ShadowActivity.IntentForResult[] mail = new ShadowActivity.IntentForResult[1];
		App.waitFor (() -> (mail[0] = shadowOf (viewer).getNextStartedActivityForResult ()) != null, 10000);
		assertEquals (3, mail[0].requestCode);
		Intent send = mail[0].intent;
		assertEquals (Intent.ACTION_SEND_MULTIPLE, send.getAction ());
		assertArrayEquals (new String[] {"ops@example.com"}, send.getStringArrayExtra (Intent.EXTRA_EMAIL));
		ArrayList<Uri> attached = send.getParcelableArrayListExtra (Intent.EXTRA_STREAM);
		// The zip is named after the day folder and sits beside the day folders in logs.
		File zip = new File (logs (), today ().getName () + ".zip");
		assertEquals (zip.getPath (), attached.get (0).getPath ());
		try (ZipFile z = new ZipFile (zip))
		{
			// The entry is named 1.log alone, without the folder in its path.
			assertTrue (new String (z.getInputStream (z.getEntry ("1.log")).readAllBytes ()).contains ("mailed entry"));
		}
	}

	@Test
	public void fileLoggerRollsOverAtOneMegabyteAndKeepsTenFiles () throws Exception
	{
		File day = today ();
		for (int i = 1; i <= 10; i++)
		{
			try (FileOutputStream out = new FileOutputStream (new File (day, i + ".log")))
			{
				// Files 1 to 9 get 10 bytes; 10.log gets exactly 1,000,000 bytes, enough to count
				// as full.
				out.write (new byte[i == 10 ? 1000000 : 10]);
			}
		}
		// At start the logger continues the highest-numbered file.
		FileLogger.initLogFile ();

		FileLogger.log ("Common", "after rollover", null);
		// 10.log is unchanged, so the entry went to a new 11.log instead; 1.log, the lowest, was
		// dropped, leaving 2.log to 11.log, ten files.
		assertEquals (1000000, new File (day, "10.log").length ());
		assertTrue (new String (Files.readAllBytes (new File (day, "11.log").toPath ())).contains ("after rollover"));
		assertFalse (new File (day, "1.log").exists ());
		assertEquals (10, day.listFiles ().length);
	}

	// ---- many logs sharing their times; Select All after single picks ----

	@Test
	public void folderOfSameTimeLogsOpensAndSelectAllMailsEachOnce () throws Exception
	{
		// A kept folder of many logs, written in three batches that share their times.
		File folder = new File (logs (), "00-01-2000");
		folder.mkdirs ();
		for (int i = 1; i <= 100; i++)
		{
			File log = new File (folder, i + ".log");
			Files.write (log.toPath (), ("entry " + i).getBytes ());
			// i % 3 gives 0, 1 or 2 minutes past one base time: 33 files share +0, 34 share
			// +60,000 ms and 33 share +120,000 ms.
			log.setLastModified (946684800000L + i % 3 * 60000L);
		}
		LogActivity viewer = App.open (ActivityRouter.getInstance ().createIntent ("log", null));
		ListAdapter list = viewer.getListAdapter ();
		row (viewer, list.getCount () - 1).performClick ();
		assertEquals (100, list.getCount ());
		for (int i = 1; i < 100; i++)
		{
			// The files must come newest first, with ties allowed, since a third of them share
			// each time.
			assertTrue (((File) list.getItem (i - 1)).lastModified () >= ((File) list.getItem (i)).lastModified ());
		}

		// One log picked, then Select All: the mailed zip holds each log once.
		row (viewer, 0).findViewById (ViewIds.fileCheck).performClick ();
		viewer.selectAllBox.performClick ();
		shadowOf (viewer).clickMenuItem (ViewIds.emailItem);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog ();
		((EditText) prompt.findViewById (ViewIds.emailInput)).setText ("ops@example.com");
		prompt.getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		App.waitFor (() -> shadowOf (viewer).getNextStartedActivityForResult () != null, 10000);
		try (ZipFile z = new ZipFile (new File (logs (), "00-01-2000.zip")))
		{
			assertEquals (100, z.size ());
		}
	}
}
