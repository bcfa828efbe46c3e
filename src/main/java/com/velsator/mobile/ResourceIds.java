package com.velsator.mobile;

public final class ResourceIds 
{
	/**
	 * a numeric resource id to be used in Java Code
	 */
	static public final int firstResId;
	
	/**
	 * a second numeric resource to be used in Java Code
	 */
	static public final int secondResId;

	/**
	 * Assigned in a static block, so these are not compile-time constants and are not inlined.
	 */
	static
	{
		firstResId = 2131361793;
		secondResId = 2131361794;
	}
}
