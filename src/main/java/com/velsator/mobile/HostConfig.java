/*
 * Fixes HostProduction as the default ServerHost for implementers.
 */
package com.velsator.mobile;

public interface HostConfig
{
	public static final ServerHost defaultHost = ServerHost.HostProduction;
}
