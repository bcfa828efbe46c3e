package common.android.navigation;

import java.io.InputStream;
import java.util.Map;

/**
 * Callback with methods for managing the result of a navigation request.
 * 
 */
public interface NavigationCallback {
    /**
     * Called with the response stream and result data once the request has been performed.
     */
    public void onSuccess(String url, InputStream inChannel, Map map);
    
    /**
     * Called when the request finished without error.
     */
    public void onResult(String url, Map map);
    
    /**
     * Called when the request failed.
     */
    public void onError(String url, Throwable ex);
    
    /**
     * Called before the request is sent.
     */
    public boolean shouldOverride(String url, Map params);
}
