/*
 * Named constants for three drawable resource ids; each field equals its R.drawable entry.
 */
package common.android;

import com.velsator.mobile.R;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class DrawableIds
{
	public static final int fileIcon = R.drawable.file_icon;
	public static final int folderIcon = R.drawable.folder_icon;
	public static final int actionBadge = R.drawable.action_badge;
}
