package common.android.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 *<p>Holds the views of an action item row in the action dialog</p> 
 *
 */
final class ViewHolder
{
	/**
	 * Back-reference to the adapter. icon and label are filled in by ItemAdapter.getView.
	 */
	final ItemAdapter owner;
	ImageView icon;
	TextView  label;
	ViewHolder(ItemAdapter owner)
	{
		this.owner = owner;
	}
}
