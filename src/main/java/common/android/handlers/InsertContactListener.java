/*
 * Dialog button that closes the dialog and passes the shared parameter map to the handler's
 * insertContact, which marks it "add" and opens the contact screen.
 */
package common.android.handlers;

import android.content.DialogInterface;

import java.util.Map;

final class InsertContactListener implements DialogInterface.OnClickListener
{
	final ContactHandler handler;
	final Map params;
	
	InsertContactListener(ContactHandler handler, Map params)
	{
		this.handler = handler;
		this.params = params;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		handler.insertContact(params);
	}
}
