/*
 * Stand-in for the app's own server, which is not to be had: a small HTTP server on 127.0.0.1 that
 * speaks the same pages and <r status=...> replies the app's code reads. It keeps its state
 * (registered devices, push tokens, sessions) in memory, serves pages from stubs/standin/pages and
 * answers each request from what was posted.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds a free port on loopback; start() builds the server over stubs/standin/pages and starts it.
 * handle records every request and merges query and body form fields, with body values winning on
 * duplicate keys. It then drops the /mobile/ prefix (or the leading slash) and dispatches by name
 * to activation, login, push-token, echo or geocode replies. timeout/ paths get a 504, and
 * private/ paths get a 401 unless they carry a session cookie that login issued; anything else is
 * a file from the pages folder with {{base}} filled in. Activation replaces any earlier account of
 * the same udid with a fresh random ac, user name and password, and login must match all three;
 * both replies append the listed cache items. Any RuntimeException in a handler becomes a 500
 * whose body is the exception text.
 */
public final class StandInServer
{
	/** What an activation issued to one device. */
	public static final class Account
	{
		public final String udid, uid, ac, un, pw;

		Account (String udid, String uid, String ac, String un, String pw)
		{
			this.udid = udid; this.uid = uid; this.ac = ac; this.un = un; this.pw = pw;
		}
	}

	/** One request as the server saw it. */
	public static final class Request
	{
		public final String method, path, query, body;
		public final Map<String, List<String>> headers;

		Request (String method, String path, String query, String body, Map<String, List<String>> headers)
		{
			this.method = method; this.path = path; this.query = query; this.body = body; this.headers = headers;
		}
	}

	private final HttpServer server;
	private final File pages;
	private final Map<String, Account> accountsByAc = new ConcurrentHashMap<String, Account> ();
	private final Set<String> blockedDevices = Collections.synchronizedSet (new HashSet<String> ());
	private final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<String, Map<String, String>> ();
	private final List<String[]> cacheItems = new CopyOnWriteArrayList<String[]> ();
	private final List<Request> requests = new CopyOnWriteArrayList<Request> ();
	private final Set<String> sessions = Collections.synchronizedSet (new HashSet<String> ());
	private int serial = 0;

	public StandInServer (File pages) throws IOException
	{
		this.pages = pages;
		server = HttpServer.create (new InetSocketAddress ("127.0.0.1", 0), 0);
		server.createContext ("/", this::handle);
	}

	public static StandInServer start () throws IOException
	{
		StandInServer s = new StandInServer (new File ("stubs/standin/pages"));
		s.server.start ();
		return s;
	}

	public void stop () { server.stop (0); }

	/** The base every app URL is built on, e.g. http://127.0.0.1:PORT/mobile/ */
	public String baseUrl () { return "http://127.0.0.1:" + server.getAddress ().getPort () + "/mobile/"; }

	public List<Request> requests () { return requests; }

	public Map<String, Map<String, String>> pushTokens () { return pushTokens; }

	public Account account (String udid)
	{
		for (Account a : accountsByAc.values ()) if (a.udid.equals (udid)) return a;
		return null;
	}

	/** Ends every login session: pages under private/ answer 401 until the app logs in again. */
	public void expireSessions () { sessions.clear (); }

	/** A device the server refuses to register. */
	public void blockDevice (String udid) { blockedDevices.add (udid); }

	/** A URL (and its timestamp, yyyy-MM-dd'T'HH:mm:ss) that activation and login replies list for the app's cache. */
	public void listCacheItem (String url, String timestamp) { cacheItems.add (new String[] {url, timestamp}); }

	/** Replies list no cache items again. */
	public void unlistCacheItems () { cacheItems.clear (); }

	private void handle (HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI ().getPath ();
			String query = ex.getRequestURI ().getRawQuery ();
			String body = new String (readAll (ex.getRequestBody ()), StandardCharsets.UTF_8);
			requests.add (new Request (ex.getRequestMethod (), path, query, body, new LinkedHashMap<String, List<String>> (ex.getRequestHeaders ())));
			Map<String, String> form = parseForm (query);
			form.putAll (parseForm (body));
			String name = path.startsWith ("/mobile/") ? path.substring ("/mobile/".length ()) : path.substring (1);

			if (name.equals ("processregshort.aspx")) activate (ex, form);
			else if (name.equals ("login.aspx")) login (ex, form);
			else if (name.equals ("pushtoken.aspx")) pushToken (ex, form);
			else if (name.equals ("echo.aspx")) echo (ex, form);
			else if (name.equals ("geocode.aspx")) geocode (ex, form);
			else if (name.startsWith ("timeout/")) // an upstream that did not answer in time
				send (ex, 504, "text/html", "<html><body>gateway timeout</body></html>".getBytes (StandardCharsets.UTF_8));
			else if (name.startsWith ("private/") && !sessions.contains (cookie (ex, "session")))
				send (ex, 401, "text/html", "<html><body>login required</body></html>".getBytes (StandardCharsets.UTF_8));
			else page (ex, name);
		}
		catch (RuntimeException e)
		{
			send (ex, 500, "text/plain", String.valueOf (e).getBytes (StandardCharsets.UTF_8));
		}
	}

	private synchronized void activate (HttpExchange ex, Map<String, String> form) throws IOException
	{
		String udid = form.getOrDefault ("udid", "");
		if (udid.isEmpty () || blockedDevices.contains (udid) || !"checked".equals (form.get ("termconditions")))
		{
			reply (ex, "<r status=\"REFUSED\"><msg text=\"registration refused\"/></r>");
			return;
		}
		Account old = account (udid);
		if (old != null) accountsByAc.remove (old.ac);
		serial++;
		Account a = new Account (udid, "U" + serial, token (8), "user" + serial, token (10));
		accountsByAc.put (a.ac, a);
		reply (ex, "<r status=\"OK\"><uid>" + a.uid + "</uid><ac>" + a.ac + "</ac><un>" + a.un + "</un><pw>" + a.pw + "</pw>"
				+ "<lurl><![CDATA[profile.aspx?pid=home]]></lurl>" + cacheXml () + "</r>");
	}

	private void login (HttpExchange ex, Map<String, String> form) throws IOException
	{
		Account a = accountsByAc.get (form.getOrDefault ("ac", ""));
		if (a == null)
			reply (ex, "<r status=\"WRONGAC\"/>");
		else if (!a.un.equals (form.get ("un")) || !a.pw.equals (form.get ("pw")))
			reply (ex, "<r status=\"WRONGPW\"><msg text=\"wrong user name or password\"/></r>");
		else
		{
			String session = token (16);
			sessions.add (session);
			ex.getResponseHeaders ().add ("Set-Cookie", "session=" + session + "; Path=/");
			reply (ex, "<r status=\"OK\"><uid>" + a.uid + "</uid><lurl><![CDATA[profile.aspx?pid=home]]></lurl>" + cacheXml () + "</r>");
		}
	}

	/** Looks the posted ad/city/nat up in gazetteer.csv: every field given must match a row (case ignored). */
	private void geocode (HttpExchange ex, Map<String, String> form) throws IOException
	{
		String[] asked = {form.getOrDefault ("ad", "").trim (), form.getOrDefault ("city", "").trim (), form.getOrDefault ("nat", "").trim ()};
		for (String line : Files.readAllLines (new File (pages.getParentFile (), "gazetteer.csv").toPath (), StandardCharsets.UTF_8))
		{
			String[] row = line.split (";", 7);
			if (line.startsWith ("#") || row.length < 6 || (asked[0] + asked[1] + asked[2]).isEmpty ()) continue;
			boolean match = true;
			for (int i = 0; i < 3; i++) if (!asked[i].isEmpty () && !asked[i].equalsIgnoreCase (row[i].trim ())) match = false;
			if (!match) continue;
			String place = (row[0] + ", " + row[1] + ", " + row[2]).replaceFirst ("^, ", "");
			reply (ex, "<r status=\"OK\"><pos lat=\"" + row[3] + "\" lon=\"" + row[4] + "\" alt=\"" + row[5] + "\"/><address>" + place + "</address>"
					+ (row.length > 6 ? "<html><![CDATA[" + row[6] + "]]></html>" : "") + "</r>");
			return;
		}
		reply (ex, "<r status=\"NOTFOUND\"><msg text=\"address not found\"/></r>");
	}

	/** Answers an ajax call or a form post with what was posted, as JSON. */
	private void echo (HttpExchange ex, Map<String, String> form) throws IOException
	{
		StringBuilder sb = new StringBuilder ("{");
		for (Map.Entry<String, String> e : form.entrySet ())
		{
			if (sb.length () > 1) sb.append (',');
			sb.append ('"').append (json (e.getKey ())).append ("\":\"").append (json (e.getValue ())).append ('"');
		}
		send (ex, 200, "application/json", sb.append ('}').toString ().getBytes (StandardCharsets.UTF_8));
	}

	private static String json (String s) { return s.replace ("\\", "\\\\").replace ("\"", "\\\""); }

	private static String cookie (HttpExchange ex, String name)
	{
		for (String header : ex.getRequestHeaders ().getOrDefault ("Cookie", Collections.<String>emptyList ()))
			for (String part : header.split (";"))
				if (part.trim ().startsWith (name + "=")) return part.trim ().substring (name.length () + 1);
		return "";
	}

	private void pushToken (HttpExchange ex, Map<String, String> form) throws IOException
	{
		String token = form.get ("token");
		if (token == null || token.isEmpty ())
		{
			reply (ex, "<r status=\"NOTOKEN\"/>");
			return;
		}
		pushTokens.put (token, form);
		reply (ex, "<r status=\"OK\"/>");
	}

	private void page (HttpExchange ex, String name) throws IOException
	{
		String file = name.replaceAll ("\\.aspx$", ".html");
		File f = new File (pages, file);
		if (file.contains ("..") || !f.isFile ())
		{
			send (ex, 404, "text/html", "<html><body>not found</body></html>".getBytes (StandardCharsets.UTF_8));
			return;
		}
		String type = file.endsWith (".html") ? "text/html; charset=utf-8" : file.endsWith (".kml") || file.endsWith (".xml") ? "text/xml" : file.endsWith (".png") ? "image/png" : "application/octet-stream";
		byte[] body = Files.readAllBytes (f.toPath ());
		// pages (and KML files, for their icon hrefs) name the server's own absolute URLs as {{base}}, since its port changes every run
		if (file.endsWith (".html") || file.endsWith (".kml")) body = new String (body, StandardCharsets.UTF_8).replace ("{{base}}", baseUrl ()).getBytes (StandardCharsets.UTF_8);
		send (ex, 200, type, body);
	}

	private String cacheXml ()
	{
		if (cacheItems.isEmpty ()) return "";
		StringBuilder sb = new StringBuilder ("<cache clear=\"false\">");
		for (String[] item : cacheItems) sb.append ("<item url=\"").append (item[0]).append ("\" timestamp=\"").append (item[1]).append ("\"/>");
		return sb.append ("</cache>").toString ();
	}

	private static String token (int n) { return UUID.randomUUID ().toString ().replace ("-", "").substring (0, n); }

	private static void reply (HttpExchange ex, String xml) throws IOException
	{
		send (ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\"?>" + xml).getBytes (StandardCharsets.UTF_8));
	}

	static void send (HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		SimpleDateFormat http = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone (TimeZone.getTimeZone ("GMT"));
		ex.getResponseHeaders ().set ("Date", http.format (new Date ()));
		ex.getResponseHeaders ().set ("Content-Type", type);
		ex.sendResponseHeaders (status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody ()) { os.write (body); }
	}

	static Map<String, String> parseForm (String s)
	{
		Map<String, String> map = new LinkedHashMap<String, String> ();
		if (s == null || s.isEmpty ()) return map;
		for (String pair : s.split ("&"))
		{
			int eq = pair.indexOf ('=');
			String k = eq < 0 ? pair : pair.substring (0, eq), v = eq < 0 ? "" : pair.substring (eq + 1);
			try { map.put (URLDecoder.decode (k, "UTF-8"), URLDecoder.decode (v, "UTF-8")); }
			catch (Exception e) { map.put (k, v); }
		}
		return map;
	}

	private static byte[] readAll (InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read (buf)) > 0; ) out.write (buf, 0, n);
		return out.toByteArray ();
	}
}
