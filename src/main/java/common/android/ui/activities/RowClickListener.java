package common.android.ui.activities;

import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import common.android.ui.DialogManager;

/**
 *<p>Listens for user selection on a row of the file list. Opens the item if it is a file
 *or goes one level down if it is a folder.</p>  
 *
 */
final class RowClickListener implements View.OnClickListener
{
	final int position;
	final FileAdapter adapter;

	RowClickListener(FileAdapter adapter, int position)
	{
		this.adapter  = adapter;	
		this.position = position;
	}

	@Override
	public final void onClick(View view) 
	{
		// Any row tap clears the selection first, since stored positions refer to the current
		// level.
		this.adapter.activity.selectAllBox.setChecked(false);
		this.adapter.activity.selectAll = false;
		this.adapter.activity.selectedFiles.clear();
		this.adapter.activity.selectedPositions.clear();
		if(!this.adapter.activity.adapter.isSelectMode())
		{
			// At the top level, position indexes files in the same order the adapter was filled.
			// Opening a folder lists its contents newest first and switches to select mode.
			File folder = this.adapter.activity.files[this.position];
			this.adapter.activity.subFiles = folder.listFiles();
			Arrays.sort(this.adapter.activity.subFiles, this.adapter.activity.dateSorter);
			this.adapter.activity.adapter.clear();
			for(int i = 0; i < this.adapter.activity.subFiles.length; i++)
			{
				this.adapter.activity.adapter.add(this.adapter.activity.subFiles[i]);
			}
			this.adapter.activity.adapter.setSelectMode(true);
		}
		else
		{
			// Inside a folder, a tap opens the file as plain text in an external viewer.
			// "external_view" with file and mimetype builds a file Uri intent.
			File file = this.adapter.activity.subFiles[this.position];
			Map params = new HashMap();
			params.put("file", file);
			params.put("mimetype", "text/plain");
			DialogManager.getInstance().navigate("external_view", params, this.adapter.activity);
		}
	}
}
