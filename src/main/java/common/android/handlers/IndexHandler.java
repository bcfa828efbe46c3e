/*
 * Steps the browser back. A trailing "/", the query and the first eight characters are removed,
 * and the rest is read as the step count; anything non-numeric means one step.
 */
package common.android.handlers;

public final class IndexHandler extends UrlActionHandler
{
	@Override
	public final Object fetchValue(String url)
	{
		if (url != null)
		{
			if (url.endsWith("/"))
			{
				url = url.substring(0, url.length() - 1);
			}
			
			url = url.contains("?") ? url.substring(8, url.indexOf("?")) : url.substring(8);
			int jump = 1;
			
			try
			{
				jump = Integer.parseInt(url);
			}
			catch (Exception ex) {}
			
			controller.goBack(jump);
		}
		
		return null;
	}
}
