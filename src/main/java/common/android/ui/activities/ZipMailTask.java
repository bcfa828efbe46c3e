package common.android.ui.activities;

import android.os.AsyncTask;

import common.android.StringIds;
import common.android.ui.DialogManager;
import common.android.url.FileUtils;

import java.io.File;

/**
 *<p>Prepares zip file and compiles the email URI command in the background</p>
 *
 */
final class ZipMailTask extends AsyncTask
{
	final LogActivity activity;

	ZipMailTask(LogActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 *<p>Executes zip of selected items in background<br/>
	 *Note: This method requires Strings email and path as inputs</p> 
	 *
	 *@param params provides access to email and path within the background thread
	 *@return String Uri of the email command
	 */
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		// params[0] is the email and params[1] the zip path. The path must end in ".zip", since
		// four characters are stripped below.
		String email = ((String[]) params)[0];
		String path = ((String[]) params)[1];
		int i = 1;
		File zipTest = new File(path);
		// An existing zip is never overwritten. Suffixes accumulate: if "a.zip" and "a_1.zip"
		// exist, the result is "a_1_2.zip".
		while(zipTest.exists())
		{
			path = path.substring(0, path.length() - 4) + "_" + i + ".zip";
			zipTest = new File(path);
			i++;
		}
		// Zips whatever selectedFiles holds when this runs.
		FileUtils.zip(this.activity.selectedFiles, path);
		// Subject, body, msgok and the attachment path go as query parameters for MailtoHandler to
		// read.
		return "mailto:" + email + "?subject=Log " + 
				this.activity.getString(StringIds.appName) + 
					"&body=" + this.activity.getString(StringIds.logMailBody) + " " +
						this.activity.getString(StringIds.appName) + 
							"&msgok=" + this.activity.getString(StringIds.mailSent) + 
								"&attachment=" + path;
	}

	@Override
	protected final void onPostExecute(Object emailUri)
	{
		// Runs on the UI thread. The progress shown in onPreExecute is closed before the URI is
		// handed on.
		DialogManager.getInstance().dismissProgress();
		this.activity.mailer.fetchValue((String) emailUri);
	}

	@Override
	protected final void onPreExecute()
	{
		DialogManager.getInstance().showLoading("", 
				this.activity.getString(StringIds.zipProgress), this.activity);
	}
}
