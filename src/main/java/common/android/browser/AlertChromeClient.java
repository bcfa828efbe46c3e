package common.android.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * This class represents custom WebChromeClient implementation
 * showing browser alerts as dialogs and ignoring console messages. 
 *
 */
public final class AlertChromeClient extends WebChromeClient {

	private Context context = null;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AlertChromeClient(Context context) {
		super();
		this.context = context;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onJsAlert(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Returning true tells WebView the alert is handled here. The dialog cannot be cancelled,
		// so the page waits until OK confirms the result.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new ConfirmResultListener(this, result)).setCancelable(false).create().show();
		return true;
	}
	
	/**
	 * Console messages from JavaScript are ignored.
	 */
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceId) {
	}
	
}
