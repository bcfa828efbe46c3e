/*
 * Fixed names for six layout resource ids, each holding the matching R.layout value. Renaming a
 * layout file means changing its entry here too.
 */
package common.android;

import com.velsator.mobile.R;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class LayoutIds
{
	public static final int actionItem = R.layout.action_item;
	public static final int dialogItem = R.layout.dialog_item;
	public static final int emailDialog = R.layout.email_dialog;
	public static final int loadingDialog = R.layout.loading_dialog;
	public static final int logHeader = R.layout.log_header;
	public static final int logRow = R.layout.log_row;
}
