/*
 * Tests the two-WebView browser, which shows each new page in the other of two views inside a
 * flipper and slides between them. Pages come from the test server, and Robolectric's WebView
 * never calls its client, so waitForPage waits for a new loadDataWithBaseURL and then reports the
 * page finished by hand. Tests cover link and back navigation, escaping of an AJAX answer passed
 * to page JavaScript, no position updates after destroy, and the slide duration on a tablet.
 */
package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.velsator.mobile.Ids;

import common.android.location.LocationTracker;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import testsupport.App;

@RunWith (RobolectricTestRunner.class)
public class MultiWebviewTest
{
	// The shadow keeps the last load as an object; tests compare these by identity to tell a new
	// load from an old one.
	private static ShadowWebView.LoadDataWithBaseURL shown (WebView view)
	{
		return shadowOf (view).getLastLoadDataWithBaseURL ();
	}

	/** Waits until the view is given a new page with the text, then finishes loading it as the WebView would. */
	private static void waitForPage (WebView view, ShadowWebView.LoadDataWithBaseURL before, String text)
	{
		// Identity, not content, decides "new", so a reload of the same page still counts once its
		// object differs from before.
		App.waitFor (() -> shown (view) != before && shown (view).data.contains (text), 10000);
		// Reports the finish with the base URL the page was given, as a real WebView would after
		// loading.
		shadowOf (view).getWebViewClient ().onPageFinished (view, shown (view).baseUrl);
		App.waitFor (() -> true, 0);
	}

	@Test
	public void showsPageFollowsLinkInOtherViewAndGoesBack () throws Exception
	{
		String base = App.server ().baseUrl ();
		Intent intent = new Intent (RuntimeEnvironment.getApplication (), HtmlBrowserActivityMultiWebview.class).putExtra ("url", base + "multi-first.aspx");
		HtmlBrowserActivityMultiWebview activity = App.open (intent);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById (Ids.web_flipper);
		WebView a = (WebView) activity.findViewById (Ids.web_view_a);
		WebView b = (WebView) activity.findViewById (Ids.web_view_b);

		waitForPage (b, null, "First page");
		// Once the first page is in, the outer flipper shows the web layout.
		assertSame (activity.findViewById (Ids.web_layout), ((ViewFlipper) activity.findViewById (Ids.main_flipper)).getCurrentView ());
		// The first page goes into view b.
		assertSame (b, flipper.getCurrentView ());

		// Tap the page's link: the WebView hands the resolved address to its client.
		ShadowWebView.LoadDataWithBaseURL first = shown (b);
		Matcher href = Pattern.compile ("href=\"([^\"]+)\"").matcher (first.data);
		assertTrue (href.find ());
		// A real WebView gives the client absolute URLs, so the href is resolved against the
		// page's base; true means the app loads it itself.
		assertTrue (shadowOf (b).getWebViewClient ().shouldOverrideUrlLoading (b, URI.create (first.baseUrl).resolve (href.group (1)).toString ()));
		waitForPage (a, null, "Second page");
		assertSame (a, flipper.getCurrentView ());
		// View b keeps its load untouched; the second page goes only into a.
		assertSame (first, shown (b));

		// Back brings the first page again into the other view.
		activity.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back loads the first page into b again, as a new load object, so before is the old one.
		waitForPage (b, first, "First page");
		assertSame (b, flipper.getCurrentView ());
	}

	private static HtmlBrowserActivityMultiWebview firstPage (ActivityController<HtmlBrowserActivityMultiWebview> screen) throws Exception
	{
		waitForPage ((WebView) screen.get ().findViewById (Ids.web_view_b), null, "First page");
		return screen.get ();
	}

	// Built through a controller so tests can drive the lifecycle themselves.
	private static ActivityController<HtmlBrowserActivityMultiWebview> open () throws Exception
	{
		Intent intent = new Intent (RuntimeEnvironment.getApplication (), HtmlBrowserActivityMultiWebview.class).putExtra ("url", App.server ().baseUrl () + "multi-first.aspx");
		return Robolectric.buildActivity (HtmlBrowserActivityMultiWebview.class, intent).setup ();
	}

	@Test
	public void ajaxAnswerWithPercentSignsReachesThePageEscaped () throws Exception
	{
		WebView b = (WebView) firstPage (open ()).findViewById (Ids.web_view_b);
		// %25 is "%", "+" a space, %E2%80%A8 the UTF-8 form of U+2028.
		shadowOf (b).getWebViewClient ().shouldOverrideUrlLoading (b, App.server ().baseUrl ()
				+ "echo.aspx?ajaxtype=GET&ajaxdatatype=json&ajaxcallback=onEcho&idcall=7&history=0&q=50%25+off%E2%80%A8now");
		// String.valueOf turns a missing load into "null" and avoids a null dereference.
		App.waitFor (() -> String.valueOf (shadowOf (b).getLastLoadedUrl ()).startsWith ("javascript:onEcho("), 10000);
		String call = shadowOf (b).getLastLoadedUrl ();
		assertTrue (call, call.contains ("\\\"q\\\":\\\"50\\u0025 off\\u2028now\\\""));
	}

	@Test
	public void closedScreenGetsNoMorePositions () throws Exception
	{
		ActivityController<HtmlBrowserActivityMultiWebview> screen = open ();
		WebView b = (WebView) firstPage (screen).findViewById (Ids.web_view_b);
		// Lifecycle run to destroy before the fix arrives.
		screen.pause ().stop ().destroy ();
		Location fix = new Location (LocationManager.GPS_PROVIDER);
		fix.setLatitude (45.4641);
		fix.setLongitude (9.1916);
		LocationTracker.getInstance ().onLocationChanged (fix);
		// No javascript: call with updateCurrentPosition may reach b after destroy.
		assertFalse (String.valueOf (shadowOf (b).getLastLoadedUrl ()).contains ("updateCurrentPosition"));
	}

	// ---- a tablet whose screen is no whole number of inches ----

	@Test
	@Config (qualifiers = "w720dp-h880dp-mdpi")
	public void tabletOfFractionalInchesSlidesSlower () throws Exception
	{
		// 720 x 880 dp at mdpi (160 dpi) is a diagonal of about 7.1 inches.
		HtmlBrowserActivityMultiWebview activity = firstPage (open ());
		WebView b = (WebView) activity.findViewById (Ids.web_view_b);
		shadowOf (b).getWebViewClient ().shouldOverrideUrlLoading (b, App.server ().baseUrl () + "multi-second.aspx");
		waitForPage ((WebView) activity.findViewById (Ids.web_view_a), null, "Second page");
		// The flip to view a must use an in-animation of 800 ms.
		assertEquals (800, ((ViewFlipper) activity.findViewById (Ids.web_flipper)).getInAnimation ().getDuration ());
	}
}
