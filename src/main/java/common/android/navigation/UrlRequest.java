package common.android.navigation;

import java.util.Map;

/**
 * Represents a simple URL request. The request can be executed calling <i>execute()</i>.<br>
 * <i>finish()</i> can be called to perform any task in order to finish the execution.
 *
 */
public abstract class UrlRequest {
    protected String url = null;
    protected Map params = null;
    protected ActionHandler handler = null;
    protected NavigationCallback listener = null;
    
    /**
     * Default constructor
     */
    public UrlRequest() {
        // This form leaves url, params, handler and listener all null.
        super();
    }
    
    /**
     * Constructor for UrlRequest class.
     */
    public UrlRequest(String url, Map params, ActionHandler handler, NavigationCallback listener) {
        super();
        // A url is required. It is trimmed once here, so subclasses never see leading or trailing
        // whitespace.
        if (url == null)
            throw new NullPointerException("Connection URL cannot be null");
        this.url = url.trim();
        this.params = params;
        this.handler = handler;
        this.listener = listener;
    }
    
    /**
     * Executes the request.
     */
    public abstract void execute();
    
    /**
     * Called at the end of the execution of the request. 
     */
    public void finish() {
        // Do nothing by default
    };
}
