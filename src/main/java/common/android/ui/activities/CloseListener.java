package common.android.ui.activities;

import android.content.DialogInterface;

/**
 *<p>Listens for when user clicks no in the delete files dialog</p> 
 *
 */
final class CloseListener implements DialogInterface.OnClickListener
{
	final LogActivity activity;
	CloseListener(LogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		// Declining deletion only closes the dialog and keeps the selection.
		dialog.cancel();
	}

}
