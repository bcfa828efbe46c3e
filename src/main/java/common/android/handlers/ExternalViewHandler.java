package common.android.handlers;

import common.android.ui.DialogManager;

import java.util.HashMap;
import java.util.Map;

public final class ExternalViewHandler extends UrlActionHandler
{
	@Override
	public final Object fetchValue(String url)
	{
		if (url != null)
		{
			// Every "externalapp" in the URL is rewritten, including any after the prefix. The
			// fixed 9-character cut then applies to either spelling.
			String actualUrl = url.replace("externalapp", "external");
			actualUrl = actualUrl.substring(9);
			
			Map params = new HashMap();
			params.put("uri", actualUrl);
			
			DialogManager.getInstance().navigate("external_view", params, activity);
		}
		
		return null;
	}
}
