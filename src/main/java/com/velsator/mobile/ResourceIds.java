package com.velsator.mobile;

public final class ResourceIds 
{
	/**
	 * a numeric resource id to be used in Java Code
	 */
	static public final int browserMenu;
	
	/**
	 * a second numeric resource to be used in Java Code
	 */
	static public final int geocoding;

	/**
	 * Assigned in a static block, so these are not compile-time constants and are not inlined.
	 */
	static
	{
		browserMenu = 2131361793;
		geocoding = 2131361794;
	}
}
