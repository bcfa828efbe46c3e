package common.android.navigation;

import android.app.Activity;

import common.android.browser.BrowserClient;
import common.android.navigation.request.HttpRequest;
import common.android.navigation.request.InternalRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Navigator is a singleton class. It's implemented this way because it has internal state that it has to keep shared.
 *
 */
public final class Navigator {
    /** The scheme prefixes for each action we can handle outside HTTP */
    public static String [] schemes = {"tel:", "sms:", "mail:", "mailto:", "external:", "map:", "display:", "media:",
        "picture:", "event:", "history:", "social:", "pay:", "contact:", "externalapp:"};
    
    /** Singleton instance */
    private static Navigator instance = null;
    /** The global parameters for this navigator. */
    private Map globalParams = new HashMap();
    /** Map of data providers for URL prefixes. */
    private Map dataProviders = new HashMap();
    /** Map of handlers for schemes */
    private Map handlers = new HashMap();
    /** Pending task list */
    List pending = new ArrayList();
    /** Flag to determine if the navigator is busy */
    private boolean busy = false;
    /** Timer for launching timeout tasks */
    Timer timer = new Timer();
    /** The current running task */
    NavigationTask currentTask = null;
    
    /**
     * Constructor
     */
    private Navigator() { }
    
    /**
     * Returns the navigator instance
     */
    public final static synchronized Navigator getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // instance.
        if (instance == null)
            instance = new Navigator();
        return instance;
    }
    
    /**
     * Joins entries as k=v with '&' in the map's iteration order, and an empty map gives "".
     * Values that already contain '%' are left as they are. Other values are UTF-8 URL-encoded, so
     * {q: "a b"} gives "q=a+b". Keys are never encoded. Any failure, such as a null value, returns
     * null rather than a partial string.
     */
    public final static String buildQuery(Map params) {
        try {
            StringBuffer sb = new StringBuffer();
            Iterator i = params.keySet().iterator();
            while (i.hasNext()) {
                if (sb.length() > 0) sb.append('&');
                String k = (String) i.next();
                String v = params.get(k).toString();
                if (v.indexOf('%') == -1)
                    v = URLEncoder.encode(v, "UTF-8");
                sb.append(k).append('=').append(v);
            }
            return sb.toString();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Enqueue a NavigationTask for execution.
     */
    private synchronized void enqueueTask(NavigationTask task) {
        // Only the task that makes the list size 1 starts at once. Later tasks wait for runNext.
        // The running task stays at the head until it finishes or is cancelled.
        pending.add(task);
        if (pending.size() == 1)
            task.execute((Void[]) null);
    }
    
    /**
     * The match ignores case. A null url throws.
     */
    public final static boolean hasKnownScheme(String url) {
        boolean found = false;
        for (int i = 0; i < Navigator.schemes.length; i++)
            if (url.toLowerCase().startsWith(Navigator.schemes[i])) {
                found = true;
                break;
            }
        return found;
    }
    
    /**
     * Executes the next task in the queue.
     */
    final synchronized void runNext() {
        // The head is the next task to run, because tasks remove themselves before calling this.
        if (!pending.isEmpty())
            ((NavigationTask) pending.get(0)).execute((Void[]) null);
    }
    
    /**
     * Executes an url request on this navigator with a timeout of 30 seconds
     */
    public final void enqueueRequest(UrlRequest request) {
        enqueueTask(new NavigationTask(this, request, 30000L));
    }
    
    /**
     * Registers a scheme handler.
     */
    public final void registerHandler(String scheme, ActionHandler handler) {
        handlers.put(scheme, handler);
    }
    
    /**
     * Registers a data provider
     */
    public final void registerDataProvider(String url, DataProvider dataProvider) {
        // Providers are keyed by the URL without its query, so "a?x=1" and "a" share one list.
        // Providers under a key are kept in registration order.
        if (url.indexOf('?') >= 0)
            url = url.substring(0, url.indexOf('?'));
        List list = (List) dataProviders.get(url);
        if (list != null)
            list.add(dataProvider);
        else {
            List providers = new ArrayList();
            providers.add(dataProvider);
            dataProviders.put(url, providers);
        }
    }
    
    /**
     * Navigates to an URL with the callback listener
     */
    public final void navigate(String url, Map params, ActionHandler handler, NavigationCallback listener, boolean queue) {
        // Check for known protocols
        ActionHandler realHandler = handler;
        if (Navigator.hasKnownScheme(url)) {
            // params must be non-null: it is read here, and it is always read again for the
            // timeout below.
            Activity context = (Activity) params.get("calling_activity");
            BrowserClient browser = (BrowserClient) params.get("browser");
            // No handler unless a scheme matches exactly
            realHandler = null;
            String scheme = "";
            for (int i=0; i<schemes.length; i++) {
                scheme = schemes[i];
                if (url.startsWith(scheme)) {
                    realHandler = (ActionHandler) handlers.get(scheme);
                    realHandler.attach(context);
                    realHandler.attachBrowser(browser);
                    break;
                }
            }
        }
        long timeout = 30000L;
        // A per-request timeout in milliseconds. The value must be a Long, or the cast throws.
        if (params.containsKey("http://timeout"))
            timeout = ((Long) params.get("http://timeout")).longValue();
        if (url == null)
            throw new NullPointerException("Connection URL cannot be null!");
        UrlRequest request;
        // The "http" test ignores case and also covers https. Every other URL, including known
        // schemes, becomes an InternalRequest with the resolved handler.
        if (url.toLowerCase().startsWith("http"))
            request = new HttpRequest(url, params, realHandler, listener);
        else
            request = new InternalRequest(url, params, realHandler, listener);
        // Check if the task has to be executed parallel to other tasks or not
        Boolean concurrentTask = (Boolean) params.get("concurrent_task");
        // concurrent_task only matters when queue is false.
        if (concurrentTask == null)
            concurrentTask = false;
        // There are three modes. Queued runs serialized with a timeout. Not concurrent runs
        // directly on the calling thread with no timeout. Concurrent runs as a separate task with
        // a timeout and never touches pending.
        if (queue)
            enqueueTask(new NavigationTask(this, request, timeout));
        else {
            if (!concurrentTask) {
                request.execute();
                request.finish();
            }
            else
                new NavigationTask(this, request, timeout, (byte) 0).execute((Void[]) null);
        }
    }
    
    /**
     * Returns the global parameters for this navigator.
     */
    public final Map getGlobalParams() {
        return globalParams;
    }
    
    /**
     * Gathers data for a given URL with the registered data providers
     */
    public final Map collectData(String url) {
        // Every registered key that is a prefix of url contributes. When two providers supply the
        // same key, the later one wins, and the order across prefixes follows HashMap iteration.
        // Returns null instead of an empty map.
        Map map = new HashMap();
        Iterator i = dataProviders.keySet().iterator();
        while (i.hasNext()) {
            String k = (String) i.next();
            // Check if the key matches the request URL
            if (url.startsWith(k)) {
                List list = (List) dataProviders.get(k);
                Iterator j = list.iterator();
                while (j.hasNext()) {
                    DataProvider provider = (DataProvider) j.next();
                    Map data = provider.getData();
                    if (data != null && data.size() > 0) {
                        Iterator l = data.keySet().iterator();
                        while (l.hasNext()) {
                            Object key = l.next();
                            map.put(key, data.get(key));
                        }
                    }
                }
            }
        }
        if (map.size() == 0) map = null;
        return map;
    }
    
    /**
     * Expands a template URL with the data containers
     */
    public final String expandTemplates(String url) {
        // Replaces {name.key} with "key=value" from collectData(name), and {name} with the whole
        // query built from that data. For example, {user.id} with id=7 gives "id=7". A placeholder
        // with no data or a null value is removed. Only the first two dot segments are used. An
        // unclosed '{' stops expansion. Scanning resumes at the replaced position, so inserted
        // text is scanned again.
        int pos = 0;
        String expanded = url;
        try {
            while ((pos = expanded.indexOf("{", pos)) >= 0) {
                int ini = pos;
                int end = expanded.indexOf("}", ini);
                if (end < 0) break;
                String expr = expanded.substring(ini+1, end);
                String [] split = expr.split("\\.");
                if (split.length > 1) {
                    String name = split[0];
                    String key = split[1];
                    Map map = collectData(name);
                    if (map == null) // If there's nothing, replace for nothing.
                        expanded = expanded.substring(0, ini) + expanded.substring(end + 1);
                    else {
                        Object value = map.get(key);
                        expanded = expanded.substring(0, ini) + (value != null ? key + "=" + URLEncoder.encode(value.toString(), "UTF-8") : "") + expanded.substring(end + 1);
                    }
                }
                else {
                    Map map = collectData(split[0]);
                    if (map == null)
                        expanded = expanded.substring(0, ini) + expanded.substring(end + 1);
                    else {
                        String qs = buildQuery(map);
                        expanded = expanded.substring(0, ini) + (qs != null ? qs : "") + expanded.substring(end + 1);
                    }
                }
            }
            // Collapse repeated separators
            while (expanded.contains("&&"))
                expanded = expanded.replace("&&", "&");
            return expanded;
        }
        catch (Exception ex) {
            // On failure the partly expanded string is returned.
            return expanded;
        }
    }
    
    public final synchronized void cancelCurrent() {
        if (currentTask != null) {
            // The timer is stopped before cancelling so the timeout dialog is not raised.
            // onCancelled then clears currentTask and, for queued tasks, advances the queue.
            currentTask.getTimeoutTimer().cancel();
            currentTask.cancel(true);
        }
    }
}
