/*
 * Enumerates five server host choices; HostConfig selects HostProduction as default.
 */
package com.velsator.mobile;

public enum ServerHost 
{
	HostLocalhost8080,
	HostLocalhost90,
	HostPre,
	HostTest,
	HostProduction
}
