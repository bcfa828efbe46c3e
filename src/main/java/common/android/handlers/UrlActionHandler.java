/*
 * Base for URL handlers: attach and attachBrowser store the activity and the browser client, which
 * stay null until called, and subclasses use both inside fetchValue.
 */
package common.android.handlers;

import android.app.Activity;

import common.android.browser.BrowserClient;
import common.android.navigation.ActionHandler;

public abstract class UrlActionHandler implements ActionHandler
{
	protected Activity activity = null;
	protected BrowserClient controller = null;
	
	@Override
	public final void attach(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void attachBrowser(BrowserClient controller)
	{
		this.controller = controller;		
	}
}
