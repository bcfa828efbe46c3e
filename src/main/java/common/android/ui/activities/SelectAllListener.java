package common.android.ui.activities;

import android.view.View;

/**
 *<p>Listens for when user selects the 'Select All' check in the list of logs</p> 
 *
 */
final class SelectAllListener implements View.OnClickListener
{

	final LogActivity activity;
	SelectAllListener(LogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view) 
	{
		// Adds every item of the current level: folders at the top, files inside a folder.
		// Positions index that same array. Earlier single picks are dropped first, so none is
		// listed twice.
		activity.selectedFiles.clear();
		activity.selectedPositions.clear();
		if(!activity.adapter.isSelectMode())
		{
			for(int i = 0; i < activity.files.length; i++)
			{
				activity.selectedFiles.add(activity.files[i]);
				activity.selectedPositions.add(i);
			}
		}
		else
		{
			for(int i = 0; i < activity.subFiles.length; i++)
			{
				activity.selectedFiles.add(activity.subFiles[i]);
				activity.selectedPositions.add(i);
			}			
		}
		// Items are added before the box state is read. Unchecking then clears both lists,
		// dropping individual picks too.
		activity.selectAll = activity.selectAllBox.isChecked();
		if(!activity.selectAll)
		{
			activity.selectedFiles.clear();
			activity.selectedPositions.clear();
		}
		activity.adapter.notifyDataSetChanged();
	}
}
