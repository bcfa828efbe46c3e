/*
 * Opens a media URI in the "external_view" screen and later reports the stored params back to the
 * caller. init must run first so that onResult is registered. Each open replaces the params and
 * listener fields, so a result reports the latest call's params.
 */
package common.android.mediaplayer;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import common.android.ServiceRegistry;
import common.android.ui.DialogManager;
import common.android.ui.ResultListener;

import java.util.HashMap;
import java.util.Map;

public class DefaultMediaManager implements MediaPlugin, ResultListener {
	
	private MediaPlayerListener listener = null;
	private Map params = null;
	
	@Override
	public final void init() {
		DialogManager.getInstance().addResultListener(this);
	}
	
	@Override
	public final void onResult(int resultCode) {
		if (resultCode == 6 && listener != null) {
			listener.onParams(params);
		}
	}
	
	@Override
	public final void open(String uri, Map params, MediaPlayerListener listener) {
		this.params = params;
		this.listener = listener;
		// Strips one trailing slash so that "v.mp4/" gives the extension "mp4".
		// getMimeTypeFromExtension returns null for an unknown extension.
		if (uri.endsWith("/")) {
			uri = uri.substring(0, uri.length() - 1);
		}
		
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		
		Map view = new HashMap();
		view.put("uri", uri);
		view.put("mimetype", mimetype);
		
		Activity activity = ServiceRegistry.getInstance().getCurrentActivity();
		DialogManager.getInstance().navigateForResult("external_view", view, 6, activity);
	}
}
