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
			String actual_url = url.replace("externalapp", "external");
			actual_url = actual_url.substring(9);
			
			Map params = new HashMap();
			params.put("uri", actual_url);
			
			DialogManager.getInstance().navigate("external_view", params, activity);
		}
		
		return null;
	}
}
