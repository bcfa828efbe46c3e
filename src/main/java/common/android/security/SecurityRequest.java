package common.android.security;

import java.util.Map;

/**
 * Nothing in this class assigns key or data, so both getters return null.
 */
public final class SecurityRequest
{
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
