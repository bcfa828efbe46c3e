/*
 * Holds one entry of the action dialog: label, icon and url are fixed when it is built, while the
 * action starts as null and can be set later, so readers must allow a null action.
 */
package common.android.ui.adapter;

import android.graphics.drawable.Drawable;

/**
 *<p>One entry of the action dialog: label, optional icon, url and optional action</p> 
 *
 */
public final class DialogItem
{
	private final String label;
	private final Drawable icon;
	private final String url;
	private String action = null;

	public DialogItem(String label, Drawable icon, String url)
	{
		this.label = label;
		this.icon = icon;
		this.url = url;
	}

	public final String getLabel()
	{
		return label;
	}

	public final Drawable getIcon()
	{
		return icon;
	}

	public final String getUrl()
	{
		return url;
	}

	public final String getAction()
	{
		return action;
	}

	/**
	 * Replaces any earlier action; passing null clears it again.
	 */
	public final void setAction(String action)
	{
		this.action = action;
	}
}
