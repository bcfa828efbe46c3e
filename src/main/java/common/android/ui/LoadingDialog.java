/*
 * Progress dialog that showProgress uses when no message is given. onCreate shows the app's
 * loading layout instead of the standard progress view.
 */
package common.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import common.android.LayoutIds;

final class LoadingDialog extends ProgressDialog
{
	final DialogManager dialogManager;

  LoadingDialog(DialogManager dialogManager, Context context, int theme)
  {
    super(context, theme);
    this.dialogManager = dialogManager;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    setContentView(LayoutIds.loadingDialog);
  }
}
