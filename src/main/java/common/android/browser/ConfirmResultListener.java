package common.android.browser;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Listener that confirms the JavaScript alert result.
 * 
 *
 */
final class ConfirmResultListener implements DialogInterface.OnClickListener {
	
	final AlertChromeClient owner;
	final JsResult result;
	
	/**
	 * Constructor
	 * 
	 * @param owner
	 * @param result
	 */
	ConfirmResultListener(AlertChromeClient owner, JsResult result) {
		super();
		this.owner = owner;
		this.result = result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming releases the waiting JavaScript alert call; without it the page stays
		// blocked.
		this.result.confirm();
	}
	
}
