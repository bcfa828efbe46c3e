/*
 * Stand-in for the Urban Airship push SDK (2013): its AirshipConfigOptions. No push service is
 * reached from this build; the options are only held.
 */
package com.urbanairship;

public class AirshipConfigOptions
{
	public String gcmSender;
	public String transport;
	public boolean inProduction;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;

	/** A flag of the SDK, left false by the app; the stand-in does not read it. */
	public boolean l;
}
