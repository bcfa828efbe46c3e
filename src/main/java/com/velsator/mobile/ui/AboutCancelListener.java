/*
 * Forwards a click on any view it is attached to into cancel() on the AboutDialog it was built
 * with.
 */
package com.velsator.mobile.ui;

import android.view.View;

/**
 * Click handler that cancels the owning AboutDialog.
 */
final class AboutCancelListener implements View.OnClickListener {
	final AboutDialog dialog;
	
	AboutCancelListener(AboutDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
        dialog.cancel();
    }
}
