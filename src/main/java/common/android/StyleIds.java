/*
 * Alias for R.style.loadingDialog, which is a different id from the layout named loadingDialog.
 */
package common.android;

import com.velsator.mobile.R;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class StyleIds
{
	public static final int loadingDialog = R.style.loadingDialog;
}
