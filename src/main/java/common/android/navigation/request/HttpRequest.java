/*
 * Performs an HTTP GET or POST through Apache HttpClient, or wraps locally supplied content, and
 * reports the outcome to a NavigationCallback. execute expands URL templates through the Navigator
 * singleton, merges data-provider values into the query string or POST body, adds headers from
 * Navigator's global params, sends the request, writes returned mmid and cookie values back into
 * those global params, and inflates or buffers the body. It calls listener.onSuccess with the
 * stream inside execute and closes that stream afterwards; any Exception is kept in error instead
 * of being thrown. finish reports onError or onResult from that saved state, so it must run after
 * execute.
 */
package common.android.navigation.request;

import common.android.navigation.ActionHandler;
import common.android.navigation.NavigationCallback;
import common.android.navigation.Navigator;
import common.android.navigation.UrlRequest;
import common.android.url.AppException;
import common.android.url.ConfigException;
import common.android.url.FileUtils;
import common.android.url.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Holds per-request state between execute and finish: result and error are set by execute and read
 * by finish, so one instance serves one request.
 */
public final class HttpRequest extends UrlRequest {
    /**
     * Sent as the Charset header on POST requests and skipped when null; it starts as the display
     * name of the platform default charset, while the body bytes themselves are always encoded
     * with the platform default.
     */
    public String charset = Charset.defaultCharset().displayName();
    /**
     * Created only on the network path; finally shuts down its connection manager whenever it is
     * non-null.
     */
    private HttpClient client = null;
    /**
     * Exception caught during execute; finish picks onError when this is non-null and onResult
     * otherwise.
     */
    private Exception error = null;
    /**
     * Local or response stream handed to onSuccess; finally closes it once onSuccess returns, so
     * it cannot be read after that callback.
     */
    private InputStream content = null;
    /**
     * Metadata map built by execute and passed to shouldOverride, onSuccess and onResult.
     */
    private Map result = null;
    /**
     * URL reported to every listener callback, taken from UrlUtils.removeQueryParam(url, "back")
     * at construction, so before any template expansion.
     */
    private String backUrl = null;
    
    /**
     * Constructor for HttpRequest
     */
    public HttpRequest(String url, Map params, ActionHandler handler, NavigationCallback listener) {
        // The superclass rejects a null URL with NullPointerException and trims it, so backUrl is
        // derived from the trimmed value.
        super(url, params, handler, listener);
        // Get back url
        backUrl = UrlUtils.removeQueryParam(this.url, "back");
    }
    
    /**
     * Returns str with the built query appended after an ampersand, or the query alone when str is
     * null; a null or empty query leaves str unchanged. Example: "a=1" with {b: 2} gives
     * "a=1&b=2".
     */
    private static String appendParams(String str, Map params) {
        String qs = Navigator.buildQuery(params);
        if (qs != null && qs.length() > 0) {
            if (str == null)
                str = qs;
            else
                str += "&" + qs;
        }
        return str;
    }
    
    /**
     * Runs on a NavigationTask background thread for queued or concurrent navigation, and on the
     * caller's thread for direct navigation.
     */
    @Override
    public final void execute() {
        // Expand template parameters
        url = Navigator.getInstance().expandTemplates(url);
        // parsedUrl is what is actually sent, while url keeps the expanded template used below for
        // the data-provider lookup.
        String parsedUrl = url;
        // Check the request method
        String method = "GET";
        // Defaults to GET; only the value POST changes the request built below, so any other
        // method name still yields an HttpGet.
        if (params.get("http://method") != null)
            method = (String) params.get("http://method");
        // A fresh map on each call; the three action task keys are copied even when their values
        // are null.
        result = new HashMap();
        // Add task params to result
        result.put("actionTaskTaskName", params.get("actionTaskTaskName"));
        result.put("actionTaskActionName", params.get("actionTaskActionName"));
        result.put("actionTaskParameters", params.get("actionTaskParameters"));
        // Look for the referer
        String referer = (String) params.get("http://referer");
        // Look for content
        Object content = params.get("http://content");
        // Any non-null post data, even an empty string, forces POST below.
        String stringData = (String) params.get("http://postdata");
        // Keeps the body as given; parsedpostdata later holds the body after provider data is
        // merged.
        result.put("postdata", stringData);
        // Check for params
        boolean execBack = false;
        // The flag values are cast to Boolean outside the try block, so a value of another type
        // throws ClassCastException straight out of execute.
        if (params.containsKey("exec_back")) {
            execBack = ((Boolean) params.get("exec_back")).booleanValue();
            result.put("exec_back", execBack);
        }
        // Each flag is copied into result only when present, so a listener can tell absent from
        // false.
        boolean execReload = false;
        if (params.containsKey("exec_reload")) {
            execReload = ((Boolean) params.get("exec_reload")).booleanValue();
            result.put("exec_reload", execReload);
        }
        // Get file parameters
        Map fileData = (Map) params.get("http://postfiledata");
        // Check if the method is POST
        if (stringData != null || params.get("http://postfiledata") != null)
            method = "POST";
        // The body is sent as built; provider values rely on buildQuery's own encoding.
        // Collect extra data from the registered data providers
        Map extraParams = Navigator.getInstance().collectData(url);
        // Add extra parameters
        if (extraParams != null && extraParams.size() > 0) {
            // For POST, provider data is appended to the body, duplicates removed, and the URL
            // adjusted against the final body; otherwise the data goes into the query string.
            if (stringData != null || "POST".equals(method)) {
                stringData = appendParams(stringData, extraParams);
                stringData = UrlUtils.removeDuplicateParams(stringData);
                parsedUrl = UrlUtils.removeParams(parsedUrl, stringData);
            }
            else {
                String qs = appendParams(null, extraParams);
                parsedUrl += (parsedUrl.indexOf('?') >= 0 ? "&" : "?") + qs;
                parsedUrl = UrlUtils.removeDuplicateParams(parsedUrl);
            }
        }
        // Add params to result
        result.put("parsedpostdata", stringData);
        // Stored before the network call, so shouldOverride already sees the final URL and body.
        result.put("parsedurl", parsedUrl);
        // Add content to result
        if (content != null) {
            // Local content skips the network: a File is read fully into result and also opened as
            // a stream, a byte array is stored and wrapped, and any other type leaves result
            // without content and the stream null.
            if (content instanceof File) {
                File file = (File) content;
                result.put("content", FileUtils.readFile(file));
            }
            else {
                if (content instanceof byte [])
                    result.put("content", content);
            }
        }
        // Failures from here on are stored in error rather than thrown, and finally always closes
        // the stream and shuts down the client.
        try {
            if (content != null) {
                if (content instanceof File)
                    this.content = new FileInputStream((File) content);
                else if (content instanceof byte[])
                    this.content = new ByteArrayInputStream((byte[]) content);
            }
            else {
                HttpUriRequest request = null;
                // Check if it's a GET or POST and perform the request
                if ((stringData != null && stringData.length() > 0) || method.equals("POST")) {
                    // A non-empty body or a POST method yields HttpPost; the casts to HttpPost
                    // below depend on this choice.
                    request = new HttpPost(parsedUrl);
                }
                else
                    request = new HttpGet(parsedUrl);
                // Check if we have to send referer
                if (referer != null)
                    request.addHeader("Referer", referer);
                // Look for custom User-Agent
                String userAgent = (String) Navigator.getInstance().getGlobalParams().get("http://user-agent");
                if (userAgent != null)
                    request.addHeader("User-Agent", userAgent);
                // Add headers
                Map headers = (Map) Navigator.getInstance().getGlobalParams().get("http://headers");
                if (headers != null && !headers.isEmpty()) {
                    Iterator it = headers.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        request.addHeader(key, (String) headers.get(key));
                    }
                }
                // Check if we have mmid cookie
                String mmid = (String) Navigator.getInstance().getGlobalParams().get("http://mmid-cookie/");
                // Check if we have to send cookie. If we have, send it
                if (mmid != null)
                    request.addHeader("Mmid", mmid);
                // The cookie
                String cookie = (String) Navigator.getInstance().getGlobalParams().get("http://cookie/");
                // This cookie is the value stored from an earlier response further down, so
                // cookies carry from one request to the next through the shared global params.
                if (cookie != null)
                    request.addHeader("Cookie", cookie);
                // The language
                String language = (String) Navigator.getInstance().getGlobalParams().get("Accept-Language");
                if (language != null)
                    request.addHeader("Accept-Language", language);
                // Always send gzip content encoding header
                request.addHeader("Accept-Encoding", "gzip");
                // Raise shouldOverride
                if (listener != null)
                    listener.shouldOverride(backUrl, result);
                // Add parameters and return
                if (fileData != null) { // Check for file uploads
                    // Build the parameters for the entity first
                    MultipartEntity entity = new MultipartEntity();
                    // Check if we have normal data besides the file
                    Map data = null;
                    // Plain form fields are parsed out of the body and sent as multipart string
                    // parts next to the files.
                    if (stringData != null && stringData.length() > 0) {
                        data = UrlUtils.parseParams(stringData);
                    }
                    // Add all normal parameters
                    Iterator it = null;
                    if (data != null) {
                        it = data.keySet().iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = (String) data.get(key);
                            entity.addPart(key, new StringBody(value));
                        }
                    }
                    // Add the file data
                    it = fileData.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // Each file entry is cast to File; any other type throws
                        // ClassCastException, which ends up in error.
                        File value = (File) fileData.get(key);
                        entity.addPart(key, new FileBody(value));
                    }
                    // Add content charset
                    HttpPost post = (HttpPost) request;
                    if (charset != null)
                        post.addHeader("Charset", charset);
                    // The HttpPost cast above holds because non-null file data already forced
                    // method to POST.
                    post.setEntity(entity);
                } else if (stringData != null && stringData.length() > 0) {
                    // Reached only with a non-empty body, which already made request an HttpPost.
                    HttpPost post = (HttpPost) request;
                    post.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    if (charset != null)
                        post.addHeader("Charset", charset);
                    byte []  bytes = stringData.getBytes();
                    ByteArrayEntity entity = new ByteArrayEntity(bytes);
                    post.setEntity(entity);
                }
                // Set the timeout in milliseconds until a connection is established
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30000;
                // Set the default socket timeout (SO_TIMEOUT) 
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30000;
                // Set the parameters to the client with the given timeouts
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Connect and read timeouts are both 30000 ms, separate from the NavigationTask
                // timeout, which only shows a dialog.
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                client = new DefaultHttpClient(httpParameters);
                // Perform the request
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                String statusMessage = response.getStatusLine().getReasonPhrase();
                // Only 401 and 504 become exceptions and thus onError; every other status, other
                // errors included, continues down the success path.
                if (status == HttpStatus.SC_UNAUTHORIZED)
                    throw new ConfigException("The user is not authorized to load the requested page: " + statusMessage);
                else if (status == HttpStatus.SC_GATEWAY_TIMEOUT)
                    throw new AppException("Gateway timeout");
                this.content = response.getEntity().getContent();
                // Get the mmid cookie and store it in the global parameters
                Header [] matchingHeaders = response.getHeaders("Set-mmid");
                // A Set-mmid header replaces the mmid that was sent; without one, the sent value
                // is stored again.
                if (matchingHeaders != null && matchingHeaders.length > 0)
                    mmid = response.getHeaders("Set-mmid")[0].getValue();
                if (mmid != null && mmid.length() > 0)
                    Navigator.getInstance().getGlobalParams().put("http://mmid-cookie/", mmid);
                // Get the cookie and store it in the global parameters
                matchingHeaders = response.getHeaders("Set-Cookie");
                // Each cookie's name=value, without its attributes, joined as a Cookie header
                for (int i = 0; matchingHeaders != null && i < matchingHeaders.length; i++)
                    cookie = (i > 0 ? cookie + "; " : "") + matchingHeaders[i].getValue().split(";")[0].trim();
                // When Set-Cookie headers came back, the rebuilt list replaces the stored cookie
                // entirely; otherwise the sent cookie is kept. Example: "a=1; Path=/" and "b=2;
                // HttpOnly" give "a=1; b=2".
                if (cookie != null && cookie.length() > 0)
                    Navigator.getInstance().getGlobalParams().put("http://cookie/", cookie);
                // Get the date
                matchingHeaders = response.getHeaders("Date");
                if (matchingHeaders != null && matchingHeaders.length > 0)
                    result.put("date", matchingHeaders[0].getValue());
                // Put the type and encoding in the result
                Header header = response.getEntity().getContentEncoding();
                // Encoding comes from the entity's Content-Encoding, then from a Content-Encoding
                // header on the outgoing request, then defaults to UTF-8.
                String encoding = header != null ? header.getValue() : null;
                if (encoding == null || encoding.trim().equals("")) {
                    matchingHeaders = request.getHeaders("Content-Encoding");
                    if (matchingHeaders != null && matchingHeaders.length > 0 && matchingHeaders[0] != null)
                        encoding = matchingHeaders[0].getValue();
                }
                if (encoding == null || encoding.trim().equals(""))
                    encoding = "UTF-8";
                boolean gzipEncoding = false;
                // Only the exact value gzip triggers inflation, after which the reported encoding
                // becomes UTF-8.
                if (encoding.equals("gzip")) {
                    encoding = "UTF-8";
                    gzipEncoding = true;
                }
                Header ctype = response.getEntity().getContentType();
                String type = ctype != null ? ctype.getValue() : null;
                result.put("content.type", type);
                result.put("content.encoding", encoding);
                // Stored as a Long, negative when the entity length is unknown.
                result.put("content.length", response.getEntity().getContentLength());
                // The whole compressed body is inflated into memory in 1024-byte reads, and
                // this.content is replaced by a stream over the result.
                if (gzipEncoding) { // Decompress the stream
                    // Read the entire stream and build the request
                    int len = 1024;
                    byte [] buffer = new byte[len];
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Build compressed stream
                    GZIPInputStream gzipStream = new GZIPInputStream(this.content);
                    // Read the entire stream
                    while ((len = gzipStream.read(buffer, 0, buffer.length)) > 0)
                        out.write(buffer, 0, len);
                    // Flush the stream
                    out.flush();
                    this.content = new ByteArrayInputStream(out.toByteArray());
                }
                // Textual types, meaning any type containing text, xml, json or JSON, are buffered
                // so result.content holds the bytes and the listener gets a fresh stream from the
                // start. Example: "application/json; charset=utf-8" matches json; binary types
                // stay streamed with no content entry.
                if (type != null && (type.indexOf("text") >= 0 || type.indexOf("xml") >= 0 || type.indexOf("json") >= 0 || type.indexOf("JSON") >= 0)) {
                    // Read the entire stream and build the request
                    int len = 1024;
                    byte [] buffer = new byte[len];
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Read the entire stream
                    while ((len = this.content.read(buffer, 0, buffer.length)) > 0)
                        out.write(buffer, 0, len);
                    byte [] array = out.toByteArray();
                    try {
                        // Closes the stream just drained before replacing it with the buffered
                        // copy.
                        if (this.content != null)
                            this.content.close();
                    }
                    catch (Exception ex) {
                    }
                    this.content = new ByteArrayInputStream(array);
                    result.put("content", array);
                }
            }
            // Execute the listener
            if (listener != null) {
                // Also called for local content, where the stream is null for unsupported content
                // types.
                listener.onSuccess(backUrl, this.content, result);
            }
        }
        catch (Exception ex) {
            // Only Exception is kept; an Error still leaves execute after finally runs.
            error = ex;
        }
        finally {
            if (this.content != null) {
                try {
                    this.content.close();
                }
                catch (Exception ex) { }
            }
            if (client != null)
                client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Fires exactly one of onError and onResult, with the same result map. It runs on the UI
     * thread from NavigationTask.onPostExecute, or right after execute for direct navigation; a
     * cancelled task never calls it.
     */
    @Override
    public final void finish() {
        super.finish();
        if (listener != null && error != null) {
            listener.onError(backUrl, error);
        }
        if (listener != null && error == null) {
            listener.onResult(backUrl, result);
        }
    }
}
