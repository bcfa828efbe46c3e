package common.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.android.LayoutIds;
import common.android.ViewIds;

import java.util.List;

/**
 *<p>Custom adapter for a list of actions on the action dialog</p>
 * 
 */
public final class ItemAdapter extends ArrayAdapter
{
	/**
	 * Fetched once here and reused for every row.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getView call, so between calls it holds only the last bound row's views.
	 */
	private ViewHolder holder;

	/**
	 *<p>Creates an item adapter</p>
	 *
	 */
	public ItemAdapter(Context context, int layoutResId, List items) 
	{
		super(context, layoutResId, items);
		inflater = (LayoutInflater) getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 *<p>Returns a row view for an action item in the action dialog</p>
	 *
	 *@param position the position of the item in the list
	 *@param currentRow the current row at the given position
	 *@param parent root view group of the view
	 *@return the row view at the given position
	 */
	@Override
	public final View getView(final int position, View currentRow, final ViewGroup parent) 
	{
		// A row is inflated and its views cached in a ViewHolder tag only when none is passed in.
		// A recycled row reuses its tag instead of calling findViewById again.
		if(currentRow == null)
		{
			// With a null parent, layout params from the row's root element are not applied.
			currentRow = inflater.inflate(LayoutIds.actionItem, null);
			holder = new ViewHolder(this);
			holder.icon =(ImageView) currentRow.findViewById(ViewIds.actionIcon);
			holder.label =(TextView) currentRow.findViewById(ViewIds.actionLabel);
			currentRow.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) currentRow.getTag();
		}
		// Items must be DialogItem or the cast fails.
		DialogItem info = (DialogItem) getItem(position);
		holder.label.setText(info.getLabel());
		holder.icon.setImageDrawable(info.getIcon());
		return currentRow;
	}
}
