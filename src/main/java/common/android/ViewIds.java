/*
 * Names for view ids inside the shared layouts; each constant equals its R.id entry. fileIcon here
 * is a view id and differs from the drawable of the same name in DrawableIds.
 */
package common.android;

import com.velsator.mobile.R;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class ViewIds
{
	public static final int actionIcon = R.id.actionIcon;
	public static final int actionLabel = R.id.actionLabel;
	public static final int deleteItem = R.id.deleteItem;
	public static final int emailInput = R.id.emailInput;
	public static final int emailItem = R.id.emailItem;
	public static final int fileCheck = R.id.fileCheck;
	public static final int fileIcon = R.id.fileIcon;
	public static final int fileName = R.id.fileName;
	public static final int fileRow = R.id.fileRow;
	public static final int selectAllCheck = R.id.selectAllCheck;
}
