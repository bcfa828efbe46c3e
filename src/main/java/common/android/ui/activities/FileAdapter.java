package common.android.ui.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.android.DrawableIds;
import common.android.LayoutIds;
import common.android.ViewIds;

import java.io.File;
import java.util.List;

/**
 *<p>Helper class for providing file and folder information in the log view</p> 
 *
 */
final class FileAdapter extends ArrayAdapter 
{
	final LogActivity activity;
	/**
	 * false while top-level folders are listed, true while the files of an opened folder are
	 * listed.
	 */
	private boolean selectMode = false;
	/**
	 * <p>Custom array adapter to set file info on log page</p>
	 * @param textViewResourceId the id to the text view for row content
	 * @param objects the items in the list
	 *
	 **/	
	public FileAdapter(LogActivity activity, Context context, int textViewResourceId, List objects) 
	{
		// Rows are built from LayoutIds.logRow in getView, not from the base layout given here.
		super(context, android.R.layout.simple_list_item_1, textViewResourceId, objects);
		this.activity = activity;
	}

	/**
	 * Indicates the sub level is being presented for details
	 * @param selectMode boolean indicating details
	 *
	 **/
	public final void setSelectMode(boolean selectMode)
	{
		this.selectMode = selectMode;
	}

	/**
	 *<p>Checks if selection mode is enabled</p> 
	 *
	 *@return true if the selection mode is on
	 */
	public final boolean isSelectMode()
	{
		return this.selectMode;
	}

	/**
	 * Gets the row view for the given position
	 * @param position the position of the row
	 * @param convertView the row view
	 * @param parent reference to the parent view group
	 *
	 **/	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null) 
		{
			// Passing the parent with attach false applies its layout params without adding the
			// row to it.
			convertView = activity.getLayoutInflater().inflate(LayoutIds.logRow, parent, false);
		}
		RelativeLayout row = (RelativeLayout) convertView.findViewById(ViewIds.fileRow);
		// Listeners are recreated on every bind, because a recycled row may now show a different
		// position.
		row.setOnClickListener(new RowClickListener(this, position));
		File item = (File) getItem(position);
		//Assign the name label
		TextView nameLabel = (TextView) convertView.findViewById(ViewIds.fileName);
		nameLabel.setText(item.getName());	
		//Assign the icon 
		ImageView icon = (ImageView) convertView.findViewById(ViewIds.fileIcon);
		// File icon for files inside a folder, folder icon for top-level folders.
		if(this.selectMode)
		{
			icon.setImageDrawable(activity.getResources().getDrawable(DrawableIds.fileIcon));
		}
		else
		{
			icon.setImageDrawable(activity.getResources().getDrawable(DrawableIds.folderIcon));
		}
		//Check if the item is selected or part of 'select all' option
		CheckBox selectBox = (CheckBox) convertView.findViewById(ViewIds.fileCheck);	
		// Both branches reduce to whether position is in selectedPositions. Select-all works by
		// filling that list, not through the flag.
		boolean check = (!this.activity.selectAll || this.activity.selectedPositions.contains(position)) && 
				(this.activity.selectAll || this.activity.selectedPositions.contains(position));
		selectBox.setChecked(check);
		// Positions are adapter indexes, matching those in selectedPositions.
		selectBox.setOnClickListener(new CheckListener(this, position, selectBox));
		return convertView;
	}
}
