package com.velsator.mobile.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that cancels the Dialog it was constructed with, whichever view was clicked; the
 * dialog is the only reference it keeps.
 */
final class MapLayersCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	
	MapLayersCancelListener(final MapLayersDialog layersDialog, final Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View v) {
        // Cancelling also dismisses, so the dismiss listener still applies the user's choices.
        dialog.cancel();
	}
}
