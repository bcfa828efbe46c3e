/*
 * Performs a non-HTTP request by passing its URL to its ActionHandler, discarding the returned
 * value and swallowing exceptions; finish is inherited and does nothing, so the listener is never
 * called.
 */
package common.android.navigation.request;

import common.android.navigation.ActionHandler;
import common.android.navigation.NavigationCallback;
import common.android.navigation.UrlRequest;

import java.util.Map;

public final class InternalRequest extends UrlRequest {
    /**
     * Constructor for InternalRequest
     */
    public InternalRequest(String url, Map params, ActionHandler handler, NavigationCallback listener) {
        super(url, params, handler, listener);
    }
    
    @Override
    public final void execute() {
        try {
            if (handler != null)
                handler.fetchValue(url);
        }
        catch (Exception ex) {
        }
    }
}
