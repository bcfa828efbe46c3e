/*
 * Alias for one menu resource id, R.menu.log_menu.
 */
package common.android;

import com.velsator.mobile.R;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class MenuIds
{
	public static final int logMenu = R.menu.log_menu;
}
