package common.android.security;

import java.util.Map;

/**
 * A named request and its parameters, as a task result lists them.
 */
public final class SecurityRequest
{
	public SecurityRequest(String key, Map data)
	{
		this.key = key;
		this.data = data;
	}

	public String getKey()
	{
		return key;
	}

	public Map getData()
	{
		return data;
	}

	private String key;
	private Map data;
}
