package common.android.ui.activities;

import android.content.DialogInterface;

/**
 *<p>Listens for user selection of Cancel option in a dialog box</p>
 * 
 */
final class CancelListener implements DialogInterface.OnClickListener
{
	final LogActivity activity;
	CancelListener(LogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		// Only closes the dialog; the current selection is kept.
		dialog.cancel();
	}
}
