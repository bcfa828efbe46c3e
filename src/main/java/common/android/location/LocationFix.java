/*
 * Holds one position reading as a serializable value: latitude, longitude, altitude, bearing,
 * accuracy, speed and time are fixed at construction, while descriptive text (name, city, address,
 * source, country) and the sent and geocoded flags can be set later. LocationTracker builds these
 * from provider locations and copies one when a selection is cleared. The sent and geocoded flags
 * only ever go from false to true.
 */
package common.android.location;

import java.io.Serializable;
import java.util.Date;

public final class LocationFix implements Serializable
{
	/**
	 * Every field is filled from the arguments; the valid flag ends up as the last argument.
	 */
	public LocationFix(double latitude, double longitude, double altitude, double bearing, float accuracy, float speed, Date timestamp, boolean valid)
	{
		sent = false;
		source = null;
		address = null;
		zone = null;
		region = null;
		district = null;
		name = null;
		city = null;
		this.valid = true;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.bearing = bearing;
		this.accuracy = accuracy;
		this.speed = speed;
		this.timestamp = timestamp;
		this.valid = valid;
	}

	/**
	 * For a bare position: bearing, accuracy and speed are zero and the fix is marked valid.
	 */
	public LocationFix(double latitude, double longitude, double altitude, Date timestamp)
	{
		sent = false;
		source = null;
		address = null;
		zone = null;
		region = null;
		district = null;
		name = null;
		city = null;
		valid = true;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		bearing = 0.0D;
		accuracy = 0.0F;
		speed = 0.0F;
		this.timestamp = timestamp;
		valid = true;
	}

	public final double getLatitude()
	{
		return latitude;
	}

	public final double getLongitude()
	{
		return longitude;
	}

	public final double getAltitude()
	{
		return altitude;
	}

	public final double getBearing()
	{
		return bearing;
	}

	public final float getAccuracy()
	{
		return accuracy;
	}

	public final float getSpeed()
	{
		return speed;
	}

	public final Date getTimestamp()
	{
		return timestamp;
	}

	public final boolean getSent()
	{
		return sent;
	}

	public final String getSource()
	{
		return source;
	}

	public final String getAddress()
	{
		return address;
	}

	public final String getName()
	{
		return name;
	}

	public final String getCity()
	{
		return city;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setCity(String city)
	{
		this.city = city;
	}

	public final void setAddress(String address)
	{
		this.address = address;
	}

	public final void setSource(String source)
	{
		this.source = source;
	}

	/**
	 * No method resets this flag, so once marked a fix stays sent.
	 */
	public final void markSent()
	{
		sent = true;
	}

	/**
	 * True for fixes built from a geocode result.
	 */
	public final boolean isGeocoded()
	{
		return geocoded;
	}

	public final void setGeocoded()
	{
		geocoded = true;
	}

	public final String getCountry()
	{
		return country;
	}

	public final void setCountry(String country)
	{
		this.country = country;
	}

	/**
	 * The numeric fields have no setters; only the constructors and the instance initializer write
	 * them.
	 */
	private boolean sent;
	private String source;
	private String address;
	private String zone;
	private String region;
	private String district;
	private String name;
	private String city;
	private String country;
	private boolean geocoded;
	private double latitude;
	private double longitude;
	private double altitude;
	private double bearing;
	private float accuracy;
	private float speed;
	/**
	 * The Date passed to the constructor is kept by reference and getTimestamp returns that same
	 * object, so a caller that changes it changes this fix.
	 */
	private Date timestamp;
	private boolean valid;
	{
		// Runs before each constructor body; the constructors repeat the same defaults.
		sent = false;
		source = null;
		address = null;
		zone = null;
		region = null;
		district = null;
		name = null;
		city = null;
		valid = true;
	}
}
