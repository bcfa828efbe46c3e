/*
 * Starts the app twice in one process, printing each activity it starts up to the
 * HtmlBrowserActivity, then the HTML that browser's WebView was given. It runs as a JUnit test
 * only so Robolectric can host the app: it asserts nothing and fails only when a wait times out.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.ui.HtmlBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start in its host: launches MainActivity against the stand-in server, follows every
 * screen the app opens and prints it, then prints the page the browser shows. Run it with the
 * README's start command; a second start (already activated) goes through login.
 */
@RunWith (RobolectricTestRunner.class)
public class AppRun
{
	@Test
	public void run () throws Exception
	{
		App.server ();
		// Both passes share the process and its stored state, which is why the second start runs
		// differently.
		for (int start = 1; start <= 2; start++)
		{
			System.out.println ("== start " + start + ": " + MainActivity.class.getName ());
			Robolectric.buildActivity (MainActivity.class).setup ();
			Activity screen = null;
			// Follows a chain of any length; if the browser never comes, nextStarted fails after
			// 20 s.
			while (!(screen instanceof HtmlBrowserActivity))
			{
				Intent next = App.nextStarted (20000);
				System.out.println ("-> " + next.getComponent ().getClassName () + " " + next.getExtras ());
				screen = App.open (next);
			}
			WebView web = (WebView) screen.findViewById (Ids.webView);
			// Only a loadDataWithBaseURL call ends this wait; a page loaded any other way would
			// time out.
			App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != null, 20000);
			ShadowWebView.LoadDataWithBaseURL page = shadowOf (web).getLastLoadDataWithBaseURL ();
			System.out.println ("browser shows " + page.baseUrl + ":\n" + page.data);
		}
	}
}
