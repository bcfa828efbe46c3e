/*
 * Dialog button that closes the dialog, switches the shared parameter map's action to "get_edit"
 * and opens the contact screen for result code 11 on the handler's activity.
 */
package common.android.handlers;

import android.content.DialogInterface;

import common.android.ui.DialogManager;

import java.util.Map;

final class EditContactListener implements DialogInterface.OnClickListener
{
	final ContactHandler handler;
	final Map params;
	
	EditContactListener(ContactHandler handler, Map params)
	{
		this.handler = handler;
		this.params = params;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		params.put("action", "get_edit");
		DialogManager.getInstance().navigateForResult("contact", params, 11, handler.activity);
	}	
}
