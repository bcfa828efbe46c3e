/*
 * Keeps one row's checkbox in step with the activity's selection by adding or removing both the
 * File and its row position, so selectedFiles and selectedPositions change together. Any single
 * change also unticks the header select-all box.
 */
package common.android.ui.activities;

import android.view.View;
import android.widget.CheckBox;

import java.io.File;

/**
 *<p>Listens for when individual file or folder is checked for later action
 *such as zipping and emailing</p> 
 *
 */
final class CheckListener implements View.OnClickListener
{
	
	final int position;
	final CheckBox checkBox;
	final FileAdapter adapter;

	CheckListener(FileAdapter adapter, int position, CheckBox checkBox)
	{
		this.adapter  = adapter;
		this.position = position;
		this.checkBox = checkBox;
	}
	@Override
	public final void onClick(View v) 
	{
		this.adapter.activity.selectAllBox.setChecked(false);
		File item = (File) this.adapter.getItem(this.position);
		if(this.checkBox.isChecked())
		{
			this.adapter.activity.selectedFiles.add(item);
			this.adapter.activity.selectedPositions.add(this.position);
		}
		else
		{
			this.adapter.activity.selectedFiles.remove(item);
			// Integer.valueOf makes List.remove drop the matching value. An int would remove by
			// index instead, so position 5 in a two-entry list would fail.
			this.adapter.activity.selectedPositions.remove(Integer.valueOf(this.position));
		}
	}
}
