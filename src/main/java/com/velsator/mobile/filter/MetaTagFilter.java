/*
 * Reads the page's meta name/content pairs into a map and acts on the names it knows: cache and
 * history settings go to the BrowserClient, the title and alerts go to the WebViewBridge, keyed
 * texts go to ServiceRegistry, a back step goes to Navigator, and bar contents go to
 * HtmlBrowserActivity. handleRequest does the scanning and then calls attribute, params, items and
 * icon as helpers. The markup it receives is returned unedited.
 */
package com.velsator.mobile.filter;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.velsator.mobile.ui.HtmlBrowserActivity;
import com.velsator.mobile.ui.UrlClickListener;
import com.velsator.mobile.ui.popup.ActionItem;

import common.android.ServiceRegistry;
import common.android.browser.BrowserClient;
import common.android.browser.JsBridgeHandler;
import common.android.browser.WebViewBridge;
import common.android.cache.DiskCache;
import common.android.navigation.Navigator;
import common.android.url.FileUtils;
import common.android.url.UrlUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies the page directives given as <meta name="..." content="...">:
 * title (footer text), range (1/0: range label on/off), cache, historycache (true/false),
 * clearcache (url, or empty for all), clearhistorycache, clearhistory, goback (entry counts),
 * alertwhenleave, alert (message), alert_content, mail_content (name=url-encoded html&...),
 * search_show (true/false), action_items, tabbar_items (keyN=SEARCH|GEOCODING&labelN=&urlN=&iconN=,
 * N from 0, values url-encoded). The page itself is returned unchanged.
 */
public final class MetaTagFilter implements JsBridgeHandler {

	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		// The url argument holds the page markup; when a name occurs twice, the later tag
		// overwrites the earlier one, so the last directive wins.
		Map<String, String> tags = new HashMap<String, String>();
		// Matches only the lowercase "<meta " followed by a space; each search restarts one
		// character past the previous match, so every tag is visited once.
		for (int offset = -1, next = -1; (offset = url.indexOf("<meta ", next + 1)) >= 0; next = offset) { //$NON-NLS-1$
			int endOffset = url.indexOf(">", offset); //$NON-NLS-1$
			// A tag with no closing '>' is skipped, and the loop update still advances past it.
			if (endOffset < 0) {
				continue;
			}
			// The tag text stops before the first '>', so a quoted value containing '>' is cut
			// short and its attribute is not found.
			String tag = url.substring(offset, endOffset);
			String name = attribute(tag, "name"); //$NON-NLS-1$
			String content = attribute(tag, "content"); //$NON-NLS-1$
			if (name != null && content != null) {
				// Undoing the escaped '&' lets list values such as key0=SEARCH&amp;label0=Find
				// split into separate parameters in params.
				tags.put(name, content.replace("&amp;", "&")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// A page without any name/content pair returns here before any client, bridge or registry
		// call.
		if (tags.isEmpty()) {
			return url;
		}

		// a page shown again by back or reload does not repeat its clearing directives
		boolean fromHistory = url.startsWith("<!-- back_reload -->"); //$NON-NLS-1$
		// When the bridge is not an HtmlBrowserActivity, browser stays null and the bar directives
		// below are ignored.
		HtmlBrowserActivity browser = parent instanceof HtmlBrowserActivity ? (HtmlBrowserActivity) parent : null;

		if (tags.containsKey("title")) {
			parent.logMessage(tags.get("title"));
		}
		if (tags.containsKey("cache")) {
			client.setCacheable(isTrue(tags.get("cache")));
		}
		if (tags.containsKey("historycache")) {
			client.setCacheNext(isTrue(tags.get("historycache")));
		}
		if (!fromHistory) {
			String clearCache = tags.get("clearcache");
			if (clearCache != null) {
				if (clearCache.equals("")) {
					DiskCache.getInstance().clearAll();
				} else {
					DiskCache.getInstance().removeFile(clearCache);
				}
			}
			if (tags.containsKey("clearhistorycache")) {
				// A non-numeric value makes parseInt throw; nothing here catches the exception, so
				// none of the directives after it are applied.
				client.removeHistory(Integer.parseInt(tags.get("clearhistorycache").trim()));
			}
			if (tags.containsKey("clearhistory")) {
				client.discardHistory(Integer.parseInt(tags.get("clearhistory").trim()));
			}
		}
		if (tags.containsKey("alertwhenleave")) {
			client.setDialogMessage(tags.get("alertwhenleave"));
			// The bridge is recorded as the current activity only when it is an Activity.
			if (parent instanceof Activity) {
				ServiceRegistry.getInstance().setCurrentActivity((Activity) parent);
			}
		}
		if (tags.containsKey("goback")) {
			// The count is parsed now, but the step back runs only when Navigator handles the
			// queued DeferredAction.
			Navigator.getInstance().enqueueRequest(new DeferredAction(client, Integer.parseInt(tags.get("goback").trim())));
		}
		String alert = tags.get("alert");
		if (alert != null && alert.length() > 0) {
			// shown once the page has loaded
			parent.setPendingAlert(alert);
		}
		// Each parameter becomes a registry entry named by its prefix plus its key: alert_content
		// "intro=%3Cb%3EHi%3C%2Fb%3E" stores "<b>Hi</b>" as CDATA_alert_intro.
		putServices("CDATA_alert_", tags.get("alert_content"));
		putServices("CDATA_mail_", tags.get("mail_content"));

		if (browser != null) {
			if (tags.containsKey("search_show")) {
				browser.setHeaderVisible(isTrue(tags.get("search_show")), true);
			}
			if (tags.containsKey("action_items")) {
				// Toolbar items are built without listeners; setupToolbarItems runs after the new
				// list has been stored.
				browser.setToolbarItems(items(tags.get("action_items"), client, browser, false));
				browser.setupToolbarItems();
			}
			if (tags.containsKey("range")) {
				// "1" or any positive number shows the label, while "0" or a negative number
				// clears it; the change is posted to the UI thread because it touches views.
				browser.runOnUiThread(new RangeLabelRunnable(browser, Integer.parseInt(tags.get("range").trim()) > 0));
			}
			if (tags.containsKey("tabbar_items")) {
				// Bottom bar items get a UrlClickListener, so a tap opens the item's resolved URL.
				browser.showToolbarItems(items(tags.get("tabbar_items"), client, browser, true));
			}
		}

		return url;
	}

	private static String attribute(String tag, String name) {
		int start = tag.indexOf(" " + name + "=\""); //$NON-NLS-1$
		if (start < 0) {
			return null;
		}
		// Skips the space, the '=' and the opening quote: for name "content" in <meta name="title"
		// content="Hi", start lands on 'H' and the next quote ends the value, giving "Hi".
		start += name.length() + 3;
		int end = tag.indexOf("\"", start); //$NON-NLS-1$
		return end < 0 ? null : tag.substring(start, end);
	}

	private static boolean isTrue(String value) {
		// Accepts "true" and "yes" in any case and the exact "1"; "on", "0" and "" all count as
		// false.
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Map<String, String> params(String content) {
		Map<String, String> map = UrlUtils.parseParams(content);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				// Turns %xx escapes and '+' into text, so "a%20b" becomes "a b"; a value that
				// fails to decode keeps its raw form.
				entry.setValue(URLDecoder.decode(entry.getValue(), "UTF-8")); //$NON-NLS-1$
			} catch (Exception e) {
				// kept as given
			}
		}
		return map;
	}

	private static void putServices(String prefix, String content) {
		// Null or empty content registers nothing.
		if (content != null && content.length() > 0) {
			Map<String, String> map = params(content);
			for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				ServiceRegistry.getInstance().putService(prefix + key, map.get(key));
			}
		}
	}

	/**
	 * Builds the items of a bar; the toolbar gets its listeners from the activity, the bottom bar
	 * items open their URL.
	 */
	private static List<ActionItem> items(String content, BrowserClient client, HtmlBrowserActivity browser, boolean withListener) {
		List<ActionItem> items = new ArrayList<ActionItem>();
		Map<String, String> map = params(content);
		// Items are read from index 0 until the first index that has none of key, label or url, so
		// with key0 and key2 only one item is built; an icon alone does not extend the list.
		for (int i = 0; map.containsKey("key" + i) || map.containsKey("label" + i) || map.containsKey("url" + i); i++) {
			ActionItem item = new ActionItem(map.get("key" + i));
			item.setTitle(map.get("label" + i));
			String link = map.get("url" + i);
			// An empty link or "#" is kept as it is; any other link is resolved against the client
			// before it is stored as the subtitle.
			if (link != null && link.length() > 0 && !link.equals("#")) {
				link = client.resolveUrl(link);
			}
			item.setSubtitle(link);
			item.setIcon(icon(map.get("icon" + i), client, browser));
			if (withListener) {
				item.setListener(new UrlClickListener(browser, item));
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * resource://name.png is the drawable "name"; other icons are read from the disk cache, and
	 * downloaded into it first when missing.
	 */
	private static Drawable icon(String icon, BrowserClient client, Activity activity) {
		if (icon == null || icon.length() == 0) {
			return null;
		}
		icon = client.resolveUrl(icon);
		if (icon.startsWith("resource://")) { //$NON-NLS-1$
			String iconName = icon.contains(".") ? icon.substring(11, icon.lastIndexOf(".")) : icon.substring(11);
			int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + iconName, null, null);
			// getIdentifier returns 0 for an unknown name, which yields no icon rather than an
			// exception.
			return resId != 0 ? activity.getResources().getDrawable(resId) : null;
		}
		File file = DiskCache.getInstance().getCachedFile(icon);
		if (file == null) {
			// A download with no content yields no icon and leaves nothing in the cache.
			byte[] data = FileUtils.fetch(icon).getContent();
			if (data == null) {
				return null;
			}
			file = DiskCache.getInstance().cacheResource(icon, data);
			// The cache's configuration is written right after the new entry, so the downloaded
			// icon is recorded on disk.
			DiskCache.getInstance().writeConfig();
		}
		// Drawable.createFromPath returns null for a file it cannot decode, which leaves the item
		// without an icon.
		return Drawable.createFromPath(file.getPath());
	}
}
