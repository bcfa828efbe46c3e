/*
 * Shows a two-level browser over the app's log directory. The top level lists folders in
 * descending name order; clicking one switches the adapter to select mode and lists its files,
 * newest first. The package-private state (files, subFiles, adapter, the selection lists,
 * selectAll and selectAllBox) is shared with and changed by the listener classes, which must keep
 * selectedFiles and selectedPositions in step. onCreate sets logDir, adapter and selectAllBox,
 * which the other methods rely on. The menu deletes the selection at either level and zips and
 * mails files inside a folder.
 */
package common.android.ui.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import common.android.Application;
import common.android.LayoutIds;
import common.android.MenuIds;
import common.android.StringIds;
import common.android.ViewIds;
import common.android.handlers.MailtoHandler;
import common.android.ui.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *<p>Activity class for presenting log folders and the log files inside them</p>
 *
*/
public class LogActivity extends ListActivity
{
	/**
	 * Set in onCreate to the logs folder under the app's external files path.
	 */
	File logDir		 				  = null;
	/**
	 * files holds the top-level folders and subFiles holds the open folder's contents. Row
	 * positions index whichever array matches the adapter's mode.
	 */
	File[] files 	 				  = null;
	File[] subFiles					  = null;
	FileAdapter adapter 			  = null; 
	DateComparator dateSorter 		  = new DateComparator(this);
	private NameComparator nameSorter = new NameComparator(this);
	private DirectoryFilter dirFilter = new DirectoryFilter(this);
	boolean selectAll 				  = false;
	CheckBox selectAllBox 			  = null;
	/**
	 * The lists hold File objects and Integer row positions, one position for each file.
	 */
	List selectedFiles				  = new ArrayList();
	List selectedPositions			  = new ArrayList();
	/**
	 * Attached in onCreate; ZipMailTask later passes it the mailto command.
	 */
	MailtoHandler mailer			  = new MailtoHandler();

	/**
	 *<p>Loads the folders under the log directory</p>
	 * 
	 */
	private void loadFiles()
	{
		// Both arrays start empty, so a missing log directory shows an empty list.
		this.files    = new File[0];
		this.subFiles = new File[0];
		if(this.logDir.exists())
		{
			this.files = this.logDir.listFiles(this.dirFilter);
			// nameSorter orders names case-insensitively and descending, so "b" comes before "A".
			Arrays.sort(this.files, this.nameSorter);
		}
	}

	/**
	 *<p>Catches the Android back button page action. Go back a page and keep
	 *track of current level for subsequent actions</p> 
	 *
	 */
	@Override
	public void onBackPressed() 
	{
		// Inside a folder, Back returns to the top level by reloading the folders from disk and
		// clearing the selection, whose positions referred to the old rows. At the top level it
		// closes the screen.
		if(this.adapter.isSelectMode())
		{
			this.loadFiles();
			this.adapter.setSelectMode(false);
			this.adapter.clear();
			for(int i = 0; i < this.files.length; i++)
			{
				this.adapter.add(this.files[i]);
			}
			selectAllBox.setChecked(false);
			selectAll = false;
			selectedFiles.clear();
			selectedPositions.clear();
		}
		else
		{
			finish();
		}
	}   

	/**
	 * Create the screen from layout stub
	 * @param savedInstanceState saved instance state
	 *
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.mailer.attach(this);
		this.logDir = new File(Environment.getExternalStorageDirectory(), 
				"/Android/data/" + Application.getInstance().getPackageName() + "/files/logs");
		// Remove zip files left over from earlier sends
		File[] zips = this.logDir.listFiles(new ZipFileFilter(this));
		// listFiles returns null when the directory does not exist, hence the null check.
		if(zips != null && zips.length > 0)
		{
			for(int i = 0; i < zips.length; i++)
			{
				zips[i].delete();
			}
		}
		this.loadFiles();
		List data = new ArrayList();
		for(int i = 0; i < this.files.length; i++)
		{
			data.add(this.files[i]);
		}
		// The header with the select-all box takes the list's first row. The adapter's positions
		// do not count it.
		View header = getLayoutInflater().inflate(LayoutIds.logHeader, null);
		this.selectAllBox = (CheckBox) header.findViewById(ViewIds.selectAllCheck);
		this.selectAllBox.setOnClickListener(new SelectAllListener(this));
		getListView().addHeaderView(header);
		// A fresh ArrayList is passed because the adapter's add, remove and clear need a mutable
		// list.
		this.adapter = new FileAdapter(this, this, ViewIds.fileName, data);
		this.setListAdapter(this.adapter);
	} 

	/**
	 * Inflates the options menu
	 * @param menu the collection of menu items
	 * @return boolean
	 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.logMenu, menu);
		return true;
	}   

	/**
	 * Handle button selections for menu items
	 * @param item MenuItem
	 * @return boolean 
	 *
	 **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = true;
		// Both actions need a selection. With none, any item shows the notice and reports the
		// event as handled.
		if(this.selectedFiles.size() > 0)
		{
			if(item.getItemId() == ViewIds.emailItem)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(getString(StringIds.emailPrompt));
				View content = getLayoutInflater().inflate(LayoutIds.emailDialog, null);
				EditText emailText = (EditText) content.findViewById(ViewIds.emailInput);
				alert.setView(content);
				// SendListener reads the address from the EditText only when OK is clicked.
				alert.setPositiveButton(getString(StringIds.ok), new SendListener(this, emailText));
				alert.setNegativeButton(getString(StringIds.cancel), new CancelListener(this));
				alert.show();
			}
			else if(item.getItemId() == ViewIds.deleteItem)
			{
				// Listeners and option labels are given in the same order: OK deletes, Cancel
				// closes.
				DialogInterface.OnClickListener[] listeners = 
				{
					new DeleteListener(this), new CloseListener(this)	
				};
				String msg = adapter.isSelectMode() ? getString(StringIds.deleteFilesPrompt) : getString(StringIds.deleteFoldersPrompt);
				String[] options =
				{
					getString(StringIds.ok), getString(StringIds.cancel)
				};
				DialogManager.getInstance().showButtonDialog("", msg, options, listeners, this);
			}
			else
			{
				retval = super.onOptionsItemSelected(item);
			}
		}
		else
		{
			DialogManager.getInstance().showNotice(getString(StringIds.noSelection), this);
		}
		return retval;
	} 

	/**
	 *<p>Configures visibility of the email button on the menu</p> 
	 *
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem emailItem = menu.findItem(ViewIds.emailItem);
		// Email is offered only inside a folder, where SendListener names the zip after the folder
		// of the selected files.
		emailItem.setVisible(adapter.isSelectMode());
		return true;
	}
}
