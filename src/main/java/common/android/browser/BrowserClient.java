/*
 * Acts as the WebView client for an in-app browser: it turns link clicks into page loads, keeps a
 * bounded back-history of visited pages, and classifies each response as HTML, ajax data, a map
 * render or a file download. Link handling in shouldOverrideUrlLoading feeds loadPage, which
 * records the outgoing page in history and rewrites parameters; navigate then builds the request
 * map and hands it to the Navigator. The Navigator reports back through onSuccess (which reads or
 * stores the body) and then onResult or onError (which update the current URL, caches and
 * history). Fields such as execBack, execReload, pageCache and postFiles carry one-shot state from
 * a request to its response. When dialogMessage is set, navigations pause behind a confirmation
 * dialog.
 */
package common.android.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.android.ServiceRegistry;
import common.android.StringIds;
import common.android.cache.DiskCache;
import common.android.navigation.NavigationCallback;
import common.android.navigation.Navigator;
import common.android.check.CheckRegistry;
import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.security.SecurityController;
import common.android.security.SecurityControllerException;
import common.android.task.TaskCallback;
import common.android.task.TaskRegistry;
import common.android.ui.DialogManager;
import common.android.url.Base64;
import common.android.url.FileUtils;
import common.android.url.UrlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public final class BrowserClient extends WebViewClient implements NavigationCallback, Serializable {

	/** Number of entries kept in navigation history. */
	private int historyLimit = 15;

	/**
	 * Transient, so these three are not part of the serialized form; listener is also cast to
	 * Activity when a request is built.
	 */
	private transient WebViewBridge listener = null;
	private transient List interceptors = new ArrayList();
	/**
	 * URL as requested for the last accepted result; it becomes the referer and the URL of the
	 * next history entry.
	 */
	private String currentUrl = null;
	/**
	 * Resolved page URL reported by the Navigator; relative links and reloads are resolved against
	 * it, and loadPage compares it with the next URL to decide whether to record history.
	 */
	private String parsedUrl = null;
	private String postData = null;
	/**
	 * HistoryEntry objects with the most recent page on top.
	 */
	protected Stack history = new Stack();
	/**
	 * Snapshot of history taken after every result, so restoreHistory can roll the stack back to
	 * it.
	 */
	protected Stack historyBackup = new Stack();
	/**
	 * Text body of the latest response read by readResponse, passed to the listener in onResult.
	 */
	private String content = null;
	private transient DiskCache cache = DiskCache.getInstance();
	/**
	 * URL to content bytes that navigate serves in place of a network fetch; it is cleared after
	 * each lookup and after each HTML or map result.
	 */
	private Map pageCache = new HashMap();
	/**
	 * True when the current request was served from pageCache or the disk cache, so onResult does
	 * not cache it again.
	 */
	private boolean fromCache = false;
	/**
	 * When set, cachedBytes holds the current page's bytes, which loadPage stores in the history
	 * entry for that page.
	 */
	boolean useCachedBytes = true;
	private byte[] cachedBytes = null;
	/**
	 * One-shot request, set by setCacheable, to keep the next result's content in pageCache.
	 */
	private boolean cachePending = false;
	/**
	 * Reset to true after every result; ajax responses turn it off, so their bytes never replace
	 * the page bytes.
	 */
	private boolean cacheNext = false;
	/**
	 * When non-null, navigate puts it in every URL as the kw parameter; when null, navigate strips
	 * any kw parameter.
	 */
	private String keyword = null;
	private String lastFileName = null;
	/**
	 * One-shot flags copied into the next request map, so the response can be marked as a back or
	 * reload.
	 */
	private boolean execBack = false;
	private boolean execReload = false;
	/**
	 * While non-null, goBack and ordinary page loads first show a confirm or cancel dialog with
	 * this text.
	 */
	String dialogMessage = null;
	/**
	 * Field name to file path collected from ajax links; navigate consumes and clears it with the
	 * next request.
	 */
	private Map postFiles = new HashMap();
	private String lastParsedUrl = null;
	/**
	 * Dataset name to the list of parameter names whose values mergeKeywordParams replaces.
	 */
	private Map dataSets = new HashMap();
	/**
	 * URL of the page the datasets belong to; loadPage applies them only while it equals
	 * currentUrl.
	 */
	private String dataSetName = "";
	private Map submitData = null;
	private String lastUrl = null;
	/**
	 * Last URL handled by shouldOverrideUrlLoading and when it was handled; both are reset by
	 * onResult and onError so a repeat is allowed once a request completes.
	 */
	private long lastUrlTime = 0;

	/**
	 * Reads the whole stream into content, using the content.encoding from the result map and
	 * falling back to UTF-8 when it is missing or blank. On a read or decoding failure, content
	 * keeps its previous value.
	 */
	private void readResponse(String url, Map resultMap, InputStream stream) {

		// Ajax calls marked history=0 and known-scheme URLs leave the page URL unchanged, so
		// relative links still resolve against the page that made them.
		if (!(url.contains("ajaxdatatype") && url.contains("history=0")) && !Navigator.hasKnownScheme(url))
			parsedUrl = (String) resultMap.get("parsedurl");

		String encoding = null;
		if (resultMap != null && resultMap.get("content.encoding") != null)
			encoding = (String) resultMap.get("content.encoding");
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";

		StringWriter writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(stream, encoding));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			content = writer.toString();
		} catch (Exception e) {

		}

	}

	/**
	 * Fetches a URL synchronously through FileUtils and decodes the bytes with the platform
	 * default charset; returns null when there is no content.
	 */
	public static String contentOf(String url) {

		byte[] buffer = FileUtils.fetch(url).getContent();

		String content = null;

		if (buffer != null)
			content = new String(buffer);

		return content;

	}

	/**
	 * Builds the request map for a URL and starts it through the Navigator. It sets the kw
	 * parameter, post data, upload files, referer, back or reload flags, any cached copy of the
	 * page, and a timeout. Fields that hold one-shot state (postFiles, execBack, execReload,
	 * pageCache) are cleared here, so each applies to one request only.
	 */
	private void navigate(String url, String data) {

		String encodedKeyword = null;
		if (keyword != null) {
			encodedKeyword = keyword;
			try {
				encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (Exception e) {

			}
			// The kw parameter is replaced wherever it is and moved to the end. For example, with
			// keyword x, "p?a=1&kw=old" becomes "p?a=1&kw=x", "p?kw=old&a=1" becomes "p?a=1&kw=x",
			// and "p?kw=old" becomes "p?kw=x".
			int index = url.indexOf("kw=");
			if (index != -1) {
				if (url.indexOf("&") != -1) {
					if (url.indexOf("&", index + 1) == -1) {
						url = url.substring(0, index - 1) + "&kw="
								+ encodedKeyword;
					} else {
						// The separator before kw is kept and the rest of the query after the next
						// & is joined on, which removes only the old kw pair.
						url = url.substring(0, index - 1) + url.charAt(index - 1)
								+ url.substring(url.indexOf("&", index + 1) + 1)
								+ "&kw=" + encodedKeyword;
					}
				} else {
					url = url.substring(0, index - 1) + "?kw=" + encodedKeyword;
				}
			} else {
				if (url.indexOf("?") != -1)
					url = url + "&kw=" + encodedKeyword;
				else
					url = url + "?kw=" + encodedKeyword;
			}
		} else {
			// With no keyword, the kw pair is removed: "p?a=1&kw=old" becomes "p?a=1", and
			// "p?kw=old&a=1" becomes "p?a=1".
			int index = url.indexOf("kw=");
			if (index != -1) {
				if (url.indexOf("&", index + 1) == -1) {
					url = url.substring(0, index - 1);
				} else {
					url = url.substring(0, index - 1) + url.charAt(index - 1)
							+ url.substring(url.indexOf("&", index + 1) + 1);
				}
			}
		}

		Map requestMap = new HashMap();

		if (data != null) {

			data = UrlUtils.mergeParams(data);

			// Merging can leave empty pairs, so runs of separators are collapsed: "a=1&&&b=2"
			// becomes "a=1&b=2".
			while (data.contains("&&"))
				data = data.replace("&&", "&");

			requestMap.put("http://postdata", data);
		}
		if (!postFiles.isEmpty()) {
			Map filesMap = new HashMap();
			Iterator keys = postFiles.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String filePath = (String) postFiles.get(key);
				// The file scheme is cut off so the rest can be used as a file system path.
				if (filePath.startsWith("file://")) {
					filePath = filePath.substring(7);
				}
				File file = new File(filePath);
				try {
					// Only files on the shared storage, where the pictures are, are uploaded
					if (file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator))
						filesMap.put(key, file);
				} catch (Exception ignored) {

				}
			}
			// Files are sent only once; entries that fail the storage check are dropped as well.
			postFiles.clear();
			if (!filesMap.isEmpty()) {
				requestMap.put("http://postfiledata", filesMap);
			}
		}
		if (currentUrl != null) {
			requestMap.put("http://referer", currentUrl);
		}
		fromCache = false;

		// Request may need to execute back action
		if (execBack) {
			requestMap.put("exec_back", true);
			execBack = false;
		}

		// Request may need to execute reload action
		if (execReload) {
			requestMap.put("exec_reload", true);
			execReload = false;
		}

		// Use a cached copy of the page if there is one
		Object cachedFile = pageCache.get(url == null ? null : UrlUtils.removeQueryParam(url, "back"));
		if (cachedFile == null)
			cachedFile = cache.getCachedFile(UrlUtils.removeQueryParam(url, "back"));
		if (cachedFile != null) {
			fromCache = true;
			requestMap.put("http://content", cachedFile);
			if (listener != null) {
				listener.shouldHandle(url, requestMap);
			}
		}
		// The in-memory copy serves only this request.
		pageCache.clear();

		// Associate parent to request
		requestMap.put("calling_activity", (Activity) listener);

		// Bind browser to request
		requestMap.put("browser", this);

		// Pass timeout as parameter
		if (url.contains("?")) {
			// The timeout query parameter is in seconds: timeout=5 becomes 5000 ms; non-numeric
			// values are ignored.
			String requestData = url.substring(url.indexOf("?") + 1);

			String timeout = UrlUtils.getParam(requestData, "timeout");

			if (timeout != null && timeout.length() > 0) {
				// Convert to milliseconds
				try {
					requestMap.put("http://timeout",
							Long.parseLong(timeout) * 1000);
				} catch (Exception ignored) {

				}
			}
		}

		// The last argument is true only for URLs without a scheme the Navigator knows.
		Navigator.getInstance().navigate(url, requestMap, null, this,
				!Navigator.hasKnownScheme(url));

	}

	public final String getBaseUrl() {
		// null until a page has loaded (an alert given its HTML directly)
		return parsedUrl != null ? getBaseUrl(parsedUrl) : null;
	}

	static void dismissDialog(BrowserClient c) {
		c.dialogMessage = null;
	}

	private static String getBaseUrl(String url) {
		if (url.startsWith("resource://"))
			url = "resource://";
		else if (url.startsWith("http://") || url.startsWith("https://")) {
			int index = url.indexOf("/",
					url.indexOf("//") + 2);
			if (index != -1)
				url = url.substring(0, index);
		}
		return url;
	}

	/**
	 * Rebuilds a query string for the first dataset, in HashMap iteration order, whose name starts
	 * the data, follows an &, or starts with DefaultSubmitDatasetName. Each parameter listed in
	 * that dataset gets the value from SecurityController.getKeyData() (empty when that is null),
	 * and other parameters keep their values. Returns the data unchanged when no dataset matches,
	 * and null for null data.
	 */
	private String mergeKeywordParams(String data) throws SecurityControllerException {

		if (data != null) {

			Iterator it = dataSets.keySet().iterator();
			String newData = "";
			while (it.hasNext()) {
				String currentData = (String) it.next();
				if (data.startsWith(currentData)
						|| data.contains("&" + currentData)
						|| currentData.startsWith("DefaultSubmitDatasetName")) {

					List currentList = (List) dataSets.get(currentData);
					String[] params = data.split("&");
					for (int i = 0; i < params.length; i++) {
						String name = UrlUtils.splitParam(params[i])[0];
						String value = UrlUtils.getParam(data, name);
						if (currentList.contains(name)) {
							// Key data is fetched once for each listed parameter, and a failure
							// there stops the whole merge through SecurityControllerException.
							String keyData = SecurityController.getKeyData();
							newData += (name + "=" + (keyData != null ? keyData : "") + "&");
						} else {
							newData += (name + "=" + value + "&");
						}
					}
					if (newData.endsWith("&")) {
						newData = newData.substring(0, newData.length() - 1);
					}
					return newData;
				}
			}

			return data;

		}

		return null;
	}

	/**
	 * Goes back one or more times in the navigation history stack. The
	 * <code>steps</code> parameter can be used to go several steps back in
	 * history, in which case only last entry is displayed. All entries in
	 * between are discarded.
	 */
	public final void goBack(final int steps) {

		// Clear datasets which should not be sent
		dataSets.clear();

		// Intercept back to ask user
		if (dialogMessage != null) {
			// The dialog listeners carry the step count, so confirming can repeat the back
			// navigation; this call returns without touching history.
			ItemClickListener positiveListener = new ItemClickListener(this, steps);
			DismissListener negativeListener = new DismissListener(this);
			Activity parent = ServiceRegistry.getInstance().getCurrentActivity();
			String positiveName = parent.getString(StringIds.dialogConfirm);
			String negativeName = parent.getString(StringIds.dialogCancel);
			DialogManager.getInstance().showButtonDialog("", this.dialogMessage, new String[]{positiveName, negativeName},
					new DialogInterface.OnClickListener[] { positiveListener, negativeListener }, parent);
			return;
		}
		// Pops up to steps entries and keeps only the last one popped. Asking for more steps than
		// there are entries simply empties the stack.
		HistoryEntry entry = null;
		int remaining = steps;
		while (remaining > 0) {
			if (history.size() > 0) {
				entry = (HistoryEntry) history.pop();
			}
			remaining--;
		}
		// With an empty history, nothing happens.
		if (entry != null) {
			String url = entry.getUrl();
			execBack = true;

			// Bytes saved with the entry go into pageCache, so navigate shows the stored page
			// instead of fetching it again.
			if (entry.getData() != null)
				pageCache.put(entry.getUrl(), entry.getData());

			// Signal back transaction to avoid caching
			if (url.contains("?") && !url.contains("&back=true"))
				url += "&back=true";
			else
				url += "?back=true";

			// The entry's saved post data is sent again with the URL.
			navigate(url, entry.getPostData());
		}

	}

	public final void setListener(WebViewBridge listener) {
		this.listener = listener;
	}

	public final void setCache(DiskCache cache) {
		this.cache = cache;
	}

	public final void loadUrl(String url) {

		loadPage(url, null);

	}

	/**
	 * Called by the Navigator with the response stream, before onResult. It chooses one of four
	 * handlings and records it in resultMap through the html_response, ajax_response and
	 * render_map flags, which onResult reads. Ajax and HTML bodies are read as text into content;
	 * HTML also goes through the interceptors. Other content is written to a download file, or
	 * read as text for map rendering.
	 */
	@Override
	public final void onSuccess(final String url, InputStream stream,
			final Map resultMap) {

		// The mime type may carry parameters such as charset; the download branch cuts these off.
		String mime = (String) resultMap.get("content.type");

		// An ajaxdatatype call takes priority over the mime type and is always read as text.
		if (url.contains("ajaxdatatype")) {

			readResponse(url, resultMap, stream);

			// Pass content as ajax response
			resultMap.put("ajax_response", true);
			resultMap.put("render_map", false);
			resultMap.put("html_response", false);
			resultMap.put("ajax_response_mimetype", mime);

		} else if ((mime == null || mime.equals("") || mime.indexOf("html") != -1)
				&& !url.contains("render=map")) {

			// HTML, or a response with no content type, unless a map render was requested.
			readResponse(url, resultMap, stream);

			// Process if back or reload
			if (resultMap != null
					&& (resultMap.containsKey("exec_back") || resultMap
							.containsKey("exec_reload"))) {
				// These locals shadow the fields; they read the flags that navigate put into the
				// request map.
				boolean execBack = false;
				if (resultMap.containsKey("exec_back")) {
					execBack = ((Boolean) resultMap
							.get("exec_back"))
							.booleanValue();
				}
				boolean execReload = false;
				if (resultMap.containsKey("exec_reload")) {
					execReload = ((Boolean) resultMap
							.get("exec_reload"))
							.booleanValue();

				}
				// The marker line at the top lets the page content show it was reached by back or
				// reload.
				if (execBack || execReload) {
					content = "<!-- back_reload -->" + "\n"
							+ content;
				}
			}

			// Run the content through the interceptors
			content = applyInterceptors(content);

			// Pass content as html response
			resultMap.put("html_response", true);
			resultMap.put("ajax_response", false);
			resultMap.put("render_map", false);

		} else if (mime != null && !mime.contains("xml") || !url.contains("render=map")) {

			// Drop parameters such as the charset from the mime type
			if (mime.indexOf(";") != -1)
				mime = mime.substring(0, mime.indexOf(";"));

			// Defaults for a plain download, in which the stream is copied as it is and the mime
			// type names the file.
			boolean isEncrypted = false;
			String encryptedKey = null;
			String filename = null;
			String rawContent = null;
			String contentType = mime;

			// If the mime is json, process json
			if (mime.equalsIgnoreCase("application/json")) {

				// A JSON response is taken as an envelope: contentType, contentFilename,
				// contentEncrypted and contentEncryptedKey describe a Base64 payload in content. A
				// body that does not parse leaves these as null or false.
				byte[] bytes = new byte[1024];
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				int read = 0;
				try {
					while ((read = stream.read(bytes, 0, 1024)) > 0) {
						os.write(bytes, 0, read);
					}

					JSONObject json = new JSONObject();
					try {
						json = new JSONObject(new String(os.toByteArray()));
						contentType = json.optString("contentType", null);
						filename = json.optString("contentFilename", null);
						isEncrypted = Boolean.parseBoolean((json
								.optString("contentEncrypted", "false")));
						encryptedKey = json.optString("contentEncryptedKey",
								null);
					} catch (Exception e) {

					}
					try {
						// Without a content field, rawContent stays null and the original stream
						// is used, which has already been read to its end here.
						rawContent = json.getString("content");
					} catch (Exception e) {

					}
					if (rawContent != null) {

						// A filename without an extension gets one from the content type, for
						// example "report" with application/pdf becomes "report.pdf".
						if (filename != null) {
							String extension = MimeTypeMap
									.getFileExtensionFromUrl(filename.replace(" ", ""));
							if (extension == null || extension.equals("")) {
								// Try to use mimetype as extension
								MimeTypeMap mtMap = MimeTypeMap.getSingleton();
								String ext = mtMap.getExtensionFromMimeType(contentType);
								filename += "." + ext;
							}
						}
						try {
							stream.close();
						} catch (Exception ignored) {

						}

					}
				} catch (Exception e) {

				}

			}

			boolean contentDownloaded = false;

			// With no filename, the current time in milliseconds plus the extension for the type
			// is used, for example "1700000000000.png".
			if (filename == null) {
				MimeTypeMap map = MimeTypeMap.getSingleton();
				String extension = map.getExtensionFromMimeType(contentType);
				filename = System.currentTimeMillis() + "." + extension;
			}

			// A null stream from the disk cache means nothing is written and the response is not
			// marked as downloaded.
			OutputStream outputStream = DiskCache.getInstance().openDownloadStream(
					filename);

			InputStream inputStream = null;

			// Base64 content from the JSON envelope takes the place of the network stream.
			if (rawContent != null)
				inputStream = new ByteArrayInputStream(Base64.decode(rawContent));
			else
				inputStream = stream;

			// Decryption wraps the stream; if it fails, the undecrypted stream is still written.
			if (isEncrypted) {
				try {
					Map props = new HashMap();
					props.put("encryptedkey", encryptedKey);
					inputStream = SecurityController.getInstance().readStream(inputStream, props);
				} catch (SecurityControllerException e) {

				}
			}

			// Read and write errors are swallowed, and contentDownloaded then stays false, so
			// resultMap gets none of the download keys.
			if (outputStream != null) {

				try {
					byte[] bytes = new byte[1024];

					int read;

					while ((read = inputStream.read(bytes)) > 0) {
						outputStream.write(bytes, 0, read);
					}

					outputStream.flush();
					contentDownloaded = true;

				} catch (Exception ignored) {
				} finally {
					try {
						outputStream.close();
					} catch (Exception ignored) {}
				}

			}

			// The stored filename is reported to the listener and kept for getLastFileName.
			if (contentDownloaded) {
				// Finally, pass content
				resultMap.put("ajax_response_filename", filename);
				resultMap.put("ajax_response_mimetype", contentType);
				resultMap.put("html_response", false);
				resultMap.put("ajax_response", false);
				resultMap.put("render_map", false);

				lastFileName = filename;

			}
		} else {
			// Map render: the body is read as text and marked like HTML for back or reload, but it
			// does not go through the interceptors.
			readResponse(url, resultMap, stream);

			// Render content using map response

			// Process if back or reload

			if (resultMap != null
					&& (resultMap.containsKey("exec_back") || resultMap
							.containsKey("exec_reload"))) {
				boolean execBack = false;
				if (resultMap.containsKey("exec_back")) {
					execBack = ((Boolean) resultMap
							.get("exec_back"))
							.booleanValue();
				}
				boolean execReload = false;
				if (resultMap.containsKey("exec_reload")) {
					execReload = ((Boolean) resultMap
							.get("exec_reload"))
							.booleanValue();

				}
				if (execBack || execReload) {
					content = "<!-- back_reload -->" + "\n"
							+ content;
				}
			}

			// Pass content as map response
			resultMap.put("render_map", true);
			resultMap.put("html_response", false);
			resultMap.put("ajax_response", false);
		}

	}

	/**
	 * Starting point for every page load. It may first ask for confirmation, checks permission for
	 * form submissions, records the current page in history, merges dataset parameters, and then
	 * calls navigate.
	 */
	public final void loadPage(String url, String data) {

		// Ajax calls, known-scheme URLs and form submissions skip the dialog; the confirm listener
		// keeps url and data so the load can be repeated.
		if (dialogMessage != null && !Navigator.hasKnownScheme(url)
                && (data == null || !data.contains("submitMethod"))
                && !url.contains("ajaxdatatype")) {
			ConfirmListener positiveListener = new ConfirmListener(this, url, data);
			CancelListener negativeListener = new CancelListener(this);
			Activity parent = ServiceRegistry.getInstance().getCurrentActivity();
			String positiveName = parent.getString(StringIds.dialogConfirm);
			String negativeName = parent.getString(StringIds.dialogCancel);
			DialogManager.getInstance().showButtonDialog("", this.dialogMessage, new String[]{positiveName, negativeName},
					new DialogInterface.OnClickListener[] { positiveListener, negativeListener }, parent);
			return;
		}

		// A form submission goes ahead only when a listener exists and allows the data.
		if (data != null && data.contains("submitMethod")) {
			if (listener == null || !listener.isAllowed(data)) {
				return;
			}
		}

		// History is recorded only when leaving for a different URL, and not for pages marked
		// history=0, known schemes or ajax calls.
		if (parsedUrl != null && url != null && !url.equals(parsedUrl)
				&& parsedUrl.indexOf("history=0") == -1 && !Navigator.hasKnownScheme(url) && !url.contains("ajaxdatatype")) {
			// The bytes of the page being left are kept only if onResult stored them, so going
			// back can show the page without fetching it.
			byte[] bytes = null;
			if (useCachedBytes && cachedBytes != null) {
				bytes = cachedBytes;
			}
			String savedUrl = currentUrl;
			String savedData = postData;

			// Check if maximum history size reached
			if (history.size() == historyLimit) {
				// Pops the newest limit−1 entries, clears the stack, which drops the oldest, and
				// pushes the entries back in their original order. With a limit of 15 and 15
				// entries, 14 remain and the new entry makes 15.
				Stack temp = new Stack();
				for (int i = 1; i < historyLimit; i++) {
					// Push first entries into stack
					temp.push(history.pop());

				}

				history.clear();

				// Pop all entries back into original history
				while (temp.size() > 0) {
					history.push(temp.pop());
				}

			}

			// The entry records currentUrl, not parsedUrl, along with the post data that produced
			// that page.
			HistoryEntry entry = new HistoryEntry(this);

			entry.setUrl(savedUrl);
			entry.setData(bytes);
			entry.setPostData(savedData);

			history.push(entry);

		}

		// Ensure only keywords from current page are sent
		if (!dataSets.isEmpty() && dataSetName.equals(this.currentUrl)) {
			// Both the query string and the post body are merged; if key data fails, the URL and
			// data are sent as they were.
			try {
				if (url.contains("?")) {
					String currentData = url.substring(url.indexOf("?") + 1);
					String mergedData = mergeKeywordParams(currentData);
					url = url.substring(0, url.indexOf("?") + 1)
							+ mergedData;
				}
				data = mergeKeywordParams(data);
			} catch (SecurityControllerException ignored) {
			}

		} else
			dataSets.clear();

		// Any other dataset state belongs to a previous page and has already been cleared.
		navigate(url, data);

	}

	/**
	 * Called after onSuccess, or in place of it, once a request completes. It takes the new page
	 * as current, updates the page-byte and pageCache caches, removes a history entry that
	 * duplicates the new page, snapshots history, writes HTML and map pages to the disk cache, and
	 * passes the result to the listener.
	 */
	@Override
	public final void onResult(final String url, final Map resultMap) {

		boolean htmlResponse = (resultMap
				.containsKey("html_response") && ((Boolean) resultMap
				.get("html_response")).booleanValue());

		boolean mapResponse = (resultMap
				.containsKey("render_map") && ((Boolean) resultMap
				.get("render_map")).booleanValue());

		boolean ajaxResponse = (resultMap
				.containsKey("ajax_response") && ((Boolean) resultMap
				.get("ajax_response")).booleanValue());

		// An ajax response with history=0, or a known-scheme URL, leaves the current page
		// unchanged.
		if (!(ajaxResponse && url.contains("history=0")) && !Navigator.hasKnownScheme(url)) {
            parsedUrl = (String) resultMap.get("parsedurl");
			postData = (String) resultMap.get("postdata");

			currentUrl = url;
			lastParsedUrl = parsedUrl;
		}
        // Bytes from the previous page are never carried over to the next history entry.
        useCachedBytes = false;
		cachedBytes = null;

		if (resultMap != null) {
			if (resultMap.get("content") != null) {
				// Content is stored in pageCache only when it came from the network and caching
				// was requested by setCacheable or by cachepage=1 in the URL.
				if (!fromCache && (cachePending || url.contains("cachepage=1"))) {
					pageCache.put(url, resultMap.get("content"));
				}
				if (ajaxResponse)
					cacheNext = false;
				// cacheNext is true here unless setCacheNext(false) was called since the last
				// result or this is an ajax response.
				if (cacheNext) {
					this.useCachedBytes = true;
					cachedBytes = (byte[]) resultMap
							.get("content");
				}
			}
		}
		// Both caching requests reset after every result.
		cachePending = false;
		cacheNext = true;

		// Going back to the page on top of the stack, for example after goBack, removes that entry
		// so it is not listed twice.
		if (this.history.size() > 0) {
			HistoryEntry top = (HistoryEntry) this.history.peek();
			if (top.getUrl().equals(parsedUrl)) {
				discardHistory(1);
			}
		}

		// The backup always mirrors history as it stood after the last completed result.
		historyBackup.clear();
		historyBackup.addAll(history);

		// Only full page responses write the stored bytes for currentUrl to the disk cache and
		// then clear pageCache; ajax results leave it untouched.
		if (htmlResponse || mapResponse) {
			if (currentUrl != null && pageCache.get(currentUrl) != null) {
				cache.cacheResource(currentUrl,
						(byte[]) pageCache.get(currentUrl));
				cache.writeConfig();
			}
			pageCache.clear();
		}

		if (listener != null)
			listener.dispatchEvent(url, resultMap, content);


		// Clearing the repeat guard lets the same link be followed again at once.
		lastUrl = null;
		lastUrlTime = 0;
	}

	/**
	 * The list must hold JsBridgeHandler instances; applyInterceptors casts each element to that
	 * type.
	 */
	public final void setInterceptors(final List list) {
		interceptors = list;
	}

	public final void setDataSets(final Map map) {
		dataSets = map;
	}

	/**
	 * Affects only the next result; onResult and onError reset it.
	 */
	public final void setCacheable(final boolean cache) {
		cachePending = cache;
	}

	/**
	 * Goes back one step in the history stack, if there is one.
	 */
	public final boolean goBackIfPossible() {
		// Returns true whenever history had entries, even when goBack only showed the confirm
		// dialog or threw.
		boolean result = true;
		if (history.size() > 0) {
			try {
				goBack(1);
			} catch (Exception ignored) {

			}
		} else
			result = false;
		return result;
	}

	/**
	 * A failed request discards the history entry loadPage pushed for it, except for ajax calls
	 * marked history=0, and resets the caching request and the repeat guard.
	 */
	@Override
	public final void onError(final String url, final Throwable throwable) {

		cachePending = false;
		if (listener != null)
			listener.logError(url, throwable);

		// Ajax calls without history=0 also discard an entry.
		if (!url.contains("ajaxdatatype")
				|| (url.contains("ajaxdatatype") && !url
						.contains("history=0")))
			discardHistory(1);

		lastUrl = null;
		lastUrlTime = 0;

	}

	/**
	 * Rolls history and parsedUrl back to their state after the last completed result, undoing
	 * entries pushed by loadPage since then.
	 */
	public final void restoreHistory() {
		parsedUrl = lastParsedUrl;
		history.clear();
		history.addAll(historyBackup);
	}

	/**
	 * Frees the stored page bytes of the top entries while keeping the entries and their order.
	 * With 2, A then B are popped into the list, and B then A are pushed back.
	 */
	public final void removeHistory(final int entries) {
		int remaining = entries;
		ArrayList list = new ArrayList();
		while (remaining > 0) {
			if (history.size() > 0) {
				HistoryEntry entry = (HistoryEntry) history.pop();
				entry.setData(null);
				list.add(entry);
			}
			remaining--;
		}
		if (list.size() > 0) {
			for (int i = list.size(); i > 0; i--) {
				history.push(list.get(i - 1));
			}
		}

	}

	public final void setSubmitData(final Map data) {
		submitData = data;
	}

	public final void setCacheNext(final boolean cache) {
		cacheNext = cache;
	}

	/**
	 * Lets the Navigator ask the listener to handle a URL itself; without a listener the answer is
	 * false.
	 */
	@Override
	public final boolean shouldOverride(final String url, final Map map) {
		return (listener != null) ? listener.shouldHandle(url, map) : false;
	}

	/**
	 * Resolves a URL with no colon against parsedUrl; other URLs, or any URL before a page has
	 * been parsed, are returned as they are.
	 */
	public final String resolveUrl(final String url) {
		String fullUrl = url;

		// Relative urls stay as given until a page has been parsed
		if (fullUrl.indexOf(":") == -1 && parsedUrl != null) {
			if (fullUrl.startsWith("/")) {
				if (parsedUrl.startsWith("resource://")) {
					fullUrl = getBaseUrl(parsedUrl)+ fullUrl.substring(1);
				} else {
					fullUrl = getBaseUrl(parsedUrl)+ fullUrl;
				}
			} else {
				String address = parsedUrl;
				if (address != null) {
					int param = address.indexOf('?');
					// Without a query, the search for the last slash starts at the final
					// character.
					if (param == -1)
						param = address.length() - 1;
					// Index just after "//", so a slash at or before it is not taken as a path
					// separator.
					int position = address.indexOf("//") + 2;
					int index = address.lastIndexOf('/', param);
					if (address.startsWith("resource://")) {
						if (index != -1 && index > position) {
							address = address.substring(0, index);
						} else {
							address = "resource://";
						}
					} else {
						if (index != -1 && index > position) {
							address = address.substring(0, index);
						}
					}
					if (address.endsWith("/")) {
						fullUrl = address+ fullUrl;
					} else {
						fullUrl = address+ "/" + fullUrl;
					}
				}
			}
		}
		return fullUrl;
	}

	/**
	 * Pops up to the given number of entries and stops quietly once the stack is empty; unlike
	 * goBack, no page is loaded.
	 */
	public final void discardHistory(final int entries) {
		int remaining = entries;
		while (remaining > 0) {
			if (history.size() > 0) {
				history.pop();
			}
			remaining--;
		}
	}

	public final boolean hasHistory() {
		return this.history.size() > 0;
	}

	/**
	 * Passes the page text through each handler in list order, each one getting the output of the
	 * one before. A handler that throws is skipped and the text it received goes on to the next.
	 */
	public final String applyInterceptors(String contents) {

		if (interceptors != null && interceptors.size() > 0) {

			for (Iterator it = interceptors.iterator(); it.hasNext();) {

				JsBridgeHandler handler = (JsBridgeHandler) it.next();

				try {
					contents = handler.handleRequest(contents, this, listener);

				} catch (Exception ignored) {

				}

			}

		}

		return contents;
	}

	/**
	 * Completely clears navigation history.
	 */
	public final void clearHistory() {
		history.clear();
		parsedUrl = null;
		postData = null;
	}

	public final void reload() {
		execReload = true;
		// With no parsed page there is nothing to reload, but execReload stays set for the next
		// request.
		if (parsedUrl != null && postData == null)
			loadPage(resolveUrl(this.parsedUrl), null);
		else if (parsedUrl != null && postData != null)
			loadPage(resolveUrl(this.parsedUrl), this.postData);
	}

	public final void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public final List getInterceptors() {
		return interceptors;
	}

	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public final String getCurrentUrl() {
		return currentUrl;
	}

	public final void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public final String getParsedUrl() {
		return parsedUrl;
	}

	public final String getLastFileName() {
		return lastFileName;
	}

	public final Map getPostFiles() {
		return postFiles;
	}

	/**
	 * Once a page finishes loading, calls the page's init function through a javascript: URL. It
	 * passes login state for each checked social service, the last location fix if it has not been
	 * sent, and the device orientation, then attaches the view to the listener.
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		StringBuilder script = new StringBuilder("javascript:velsator.init({");
		// Each entry becomes an object such as {service: 'x', logged: 'true'}, with the objects
		// separated by commas.
		Map socialMap = CheckRegistry.getInstance().checkAll();

		int size = socialMap.size();

		if (size > 0) {
			script.append("social: [");

			int i = 0;
			Iterator it = socialMap.keySet().iterator();

			while (it.hasNext()) {
				String service = (String) it.next();
				Boolean logged = (Boolean) socialMap.get(service);
				script.append("{");
				script.append("service: '").append(service);
				script.append("', logged: '").append(logged);
				script.append("'}");
				i++;
				if (i < size)
					script.append(",");
			}

			script.append("]");

		}

		// Check location
		LocationFix lastFix = LocationTracker.getInstance().getLastKnownFix();
		// A fix already marked as sent is left out; this method never marks it.
		if (lastFix != null && !lastFix.getSent()) {

			if (size > 0)
				script.append(",");

			script.append("position: {");

			script.append("latitude: '").append(LocationTracker.formatCoordinate(lastFix.getLatitude()));
			script.append("',longitude: '").append(LocationTracker.formatCoordinate(lastFix.getLongitude()));
			script.append("',altitude: '").append(LocationTracker.formatCoordinate(lastFix.getAltitude()));
			script.append("',accuracy: '").append((double) lastFix.getAccuracy());
			script.append("',altitudeAccuracy: '").append("0"); // Altitude accuracy is always sent as 0
			script.append("',heading: '").append(LocationTracker.formatCoordinate(lastFix.getBearing()));
			script.append("',speed: '").append(LocationTracker.formatCoordinate(lastFix.getSpeed()));
			script.append("',timestamp: '").append(lastFix.getTimestamp().getTime());
			script.append("'}");

		}

		// The comma goes before device, which is always present, only when an earlier section was
		// written.
		if (size > 0 || script.indexOf("position:") != -1)
			script.append(",");

		// Check device data
		int orientation = view.getResources().getConfiguration().orientation;

		script.append("device: {orientation: '");
		// Any orientation other than portrait or landscape is passed as an empty string.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			script.append("portrait");
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			script.append("landscape");
		}
		script.append("'}");

		script.append("})");

		view.loadUrl(script.toString());

		if (listener != null) {
			listener.attachView(view);
		}

	}

	/**
	 * Handles every link the WebView tries to open and always returns true, so the WebView never
	 * loads a URL itself. Action URLs start registered tasks; other URLs are split into post data,
	 * ajax parameters and upload files, then sent through loadPage.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		long time = System.currentTimeMillis();

		// Ignore the same url requested again within one second
		if (lastUrl == null || !lastUrl.equals(url) || lastUrlTime == 0 || time - lastUrlTime >= 1000) {
			// A second request for the same URL less than 1000 ms after the first is swallowed,
			// unless a result or error came in between.
			lastUrl = url;
			lastUrlTime = time;
		} else
			return true;

		// A bare "#" link is ignored.
		if (!url.equals("#")) {

			// Strip the webview: prefix
			if (url.startsWith("webview:"))
				url = url.substring(8);

			if (url.startsWith("action://")) {
				Map requestMap = new HashMap();
				String action = null;
				String requestData = null;

				if (url.contains("?")) {
					action = url.substring(9, url.indexOf("?"));
					requestData = url.substring(url.indexOf("?") + 1);
					requestMap = UrlUtils.parseParams(requestData);
				} else {
					action = url.substring(9);
				}

				// Only two path components are accepted; any other shape does nothing.
				String[] components = action.split("/");

				if (components.length == 2) {

					String alias = components[0];
					String event = components[1];
					TaskCallback callback = null;

					if (listener != null && listener instanceof TaskCallback) {
						callback = (TaskCallback) listener;
					}

					// The listener serves as the task callback only if it implements TaskCallback;
					// otherwise null is passed.
					TaskRegistry.getInstance().executeTask(alias, event, requestMap, callback);

				}

			} else {

				String originalUrl = url;

				String data = null;
				String method = null;

				// Check if a post submission is intended
				int index = url.indexOf("submitMethod=");

				// The method is everything after submitMethod=. For a post, the whole query
				// becomes the post body and the URL keeps only the part before "?".
				if (index >= 0) {
					method = url.substring(index
							+ "submitMethod=".length());
					if (method != null && method.toLowerCase().startsWith("post")) {
						index = url.indexOf('?');
						if (index >= 0) {
							url = url.substring(0, index);
							data = originalUrl.substring(index + 1);
						}
					}
				}

				// Check if an ajax call is intended
				if (originalUrl.contains("ajaxtype")) {

					// Ajax links carry their settings as query parameters, so "?" must be present.
					String mainUrl = originalUrl.substring(0, originalUrl.indexOf("?"));
					String postData = originalUrl.substring(originalUrl.indexOf("?") + 1);

					// Read the ajax parameters

					String ajaxType = UrlUtils.getParam(postData,
							"ajaxtype");

					String ajaxDataType = UrlUtils.getParam(postData,
							"ajaxdatatype");

					String ajaxCallback = UrlUtils.getParam(postData,
							"ajaxcallback");

					String idCall = UrlUtils.getParam(postData, "idcall");

					String postBody = null;

					// An empty ajaxdata parameter marks the start of the body: everything after
					// "ajaxdata=&" (10 characters) is sent as the body.
					if (postData.contains("ajaxdata=&")) {
						postBody = postData.substring(postData
								.indexOf("ajaxdata=&") + 10);
					}

					String ajaxFiles = null;

					if (postData.contains("ajaxfiles=")) {
						ajaxFiles = UrlUtils.getParam(postData,
								"ajaxfiles");
					}

					// The URL is cut before the ajaxfiles or ajaxdata parameter, and the -1 also
					// drops the separator in front of it.
					if (postBody != null) {
						if (ajaxFiles == null)
							url = originalUrl.substring(0, originalUrl
									.indexOf("ajaxdata=&") - 1);
						else
							url = originalUrl.substring(0, originalUrl
									.indexOf("ajaxfiles=") - 1);
					} else {
						// POST sends every non-control parameter as the body, and only
						// ajaxdatatype, ajaxcallback and idcall stay in the URL. For GET, the
						// query stays in the URL and the body is any submitMethod post data.
						if (ajaxType.equals("POST")) {
							// POST has special treatment, all other params back to
							// url

							postData = UrlUtils.removeQueryParam(postData,
									"ajaxdatatype");

							postData = UrlUtils.removeQueryParam(postData,
									"ajaxtype");

							postData = UrlUtils.removeQueryParam(postData,
									"ajaxcallback");

							postData = UrlUtils.removeQueryParam(postData,
									"ajaxfiles");

							postData = UrlUtils.removeQueryParam(postData,
									"idcall");

							postBody = postData;

							postData = "ajaxdatatype" + "="
									+ ajaxDataType + "&"
									+ "ajaxcallback" + "="
									+ ajaxCallback + "&" + "idcall"
									+ "=" + idCall;

							url = mainUrl + "?" + postData;
						} else {
							if (ajaxFiles == null) {
								if (postData != null) {
									url = mainUrl + "?" + postData;
								}
							} else {
								url = mainUrl + "?"
										+ UrlUtils.removeQueryParam(postData,
												"ajaxfiles");
							}
							postBody = data;
						}
					}

					// ajaxfiles is a |-separated list of "name,path" pairs. Pairs without exactly
					// one comma are skipped, and each path is URL-decoded before navigate checks
					// where it is stored.
					if (ajaxFiles != null) {
						// Start with cleared data
						postFiles.clear();

						String[] tempFiles = ajaxFiles.split("\\|");

						for (int i = 0; i < tempFiles.length; i++) {
							String[] temp = tempFiles[i].split(",");

							if (temp.length == 2) {

								// Some url parts may be encoded, so decode them
								String temporaryName = temp[1];
								try {
									temporaryName = URLDecoder.decode(temporaryName,
											"UTF-8");
								} catch (Exception ignored) {

								}

								postFiles.put(temp[0], temporaryName);

							}

						}

					}

					// Both routes resolve relative links against the current page before loading.
					loadPage(resolveUrl(url), postBody);
				} else {
					loadPage(resolveUrl(url), data);
				}
			}
		}
		return true;
	}

}
