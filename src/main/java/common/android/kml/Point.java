/*
 * Serializable value object for one placemark read from map data: coordinates, name, description,
 * marker snippet and icon URL, all set through plain setters with no checks.
 */
package common.android.kml;

import java.io.Serializable;

/**
 * Latitude and longitude are stored as parsed. The icon href is the same string used as the
 * DiskCache key for the icon.
 */
public final class Point implements Serializable
{
	/**
	 * Both coordinates stay 0 until their setters run, as happens for a Placemark whose
	 * coordinates never arrive.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Name and description default to "" rather than null.
	 */
	private String name = "";
	private String description = "";
	/**
	 * Null means no snippet; MapDataParser sets it only from non-empty text.
	 */
	private String snippet;
	/**
	 * Null means no icon. When MapDataParser sets it, the URL has already been resolved by the
	 * client.
	 */
	private String iconHref;
	
	public final String getName()
	{
		return name;
	}
	
	public final void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	
	public final void setName(String name)
	{
		// A null argument is stored as is and replaces the "" default.
		this.name = name;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
	
	public final void setDescription(String description)
	{
		this.description = description;
	}
	
	public final String getIconHref()
	{
		return iconHref;
	}
	
	public final void setIconHref(String iconHref)
	{
		this.iconHref = iconHref;
	}
	
	public final double getLatitude()
	{
		return latitude;
	}

	public final void setSnippet(String snippet)
	{
		this.snippet = snippet;
	}

	public final double getLongitude()
	{
		return longitude;
	}
	
	public final String getSnippet()
	{
		return snippet;
	}
}
