/*
 * When deletion is confirmed, deletes the selected items from disk, removes them from the adapter,
 * and rebuilds the current level's array from the rows that remain. It then clears the selection
 * and the select-all state.
 */
package common.android.ui.activities;

import android.content.DialogInterface;

import common.android.url.FileUtils;

import java.io.File;
import java.util.List;

/**
 *<p>Listens for the user clicking yes in the delete file or folder dialog</p> 
 *
 */
final class DeleteListener implements DialogInterface.OnClickListener
{

	final LogActivity activity;
	DeleteListener(LogActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		// Inside a folder the items are plain files. At the top level they are folders, which
		// File.delete cannot remove while they are non-empty, hence the recursive delete.
		if(activity.adapter.isSelectMode())
		{
			for(File f : (List<File>) activity.selectedFiles)
			{
				f.delete();
			}
		}
		else
		{
			for(File f : (List<File>) activity.selectedFiles)
			{
				FileUtils.deleteRecursively(f);
			}			
		}
		// Deleted items leave the list and the array its rows index.
		for(File f : (List<File>) activity.selectedFiles)
		{
			activity.adapter.remove(f);
		}
		// RowClickListener indexes files or subFiles by row position, so the array must match the
		// shortened list or rows would map to deleted entries.
		File[] left = new File[activity.adapter.getCount()];
		for(int i = 0; i < left.length; i++)
		{
			left[i] = (File) activity.adapter.getItem(i);
		}
		if(activity.adapter.isSelectMode())
		{
			activity.subFiles = left;
		}
		else
		{
			activity.files = left;
		}
		// The old positions would point at rows that have shifted, so the selection is dropped.
		activity.selectedFiles.clear(); 
		activity.selectedPositions.clear();
		activity.selectAllBox.setChecked(false);
		activity.selectAll = false;
		activity.adapter.notifyDataSetChanged();
	}
}
