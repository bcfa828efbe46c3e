/*
 * When the email dialog is confirmed, a non-blank address starts a ZipMailTask with the address
 * and the zip path. A blank or whitespace-only address shows a notice instead.
 */
package common.android.ui.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import common.android.StringIds;
import common.android.ui.DialogManager;

import java.io.File;

/**
 *<p>Listens for when the user confirms email send option</p> 
 *
 */
final class SendListener implements DialogInterface.OnClickListener
{
	final LogActivity activity;
	final EditText emailInput;

	SendListener(LogActivity activity, EditText emailInput)
	{
		this.activity   = activity;
		this.emailInput = emailInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		String email = emailInput.getText().toString();
		if(email.trim().length() > 0)
		{
			// onOptionsItemSelected ensures at least one selection. The zip is named after the
			// first file's folder, so <logDir>/run1/a.txt gives <logDir>/run1.zip; ZipMailTask
			// adds a numeric suffix if that name exists.
			String folder = ((File) activity.selectedFiles.get(0)).getParentFile().getName();
			String zipPath = activity.logDir.getPath() + "/" + folder + ".zip";
			new ZipMailTask(activity).execute(new String[]{email, zipPath});
		}
		else
		{
			DialogManager.getInstance().showNotice(activity.getString(StringIds.emailMissing), activity);
		}
	}
}
