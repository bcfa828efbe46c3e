/*
 * Serializable result for one KML Placemark: KmlHandler sets a Point or a Polyline on it, and
 * either may be null.
 */
package common.android.kml;

import java.io.Serializable;

public final class Placemark implements Serializable
{
	private String name = null;
	private String description = null;
	private Point point = null;
	private Polyline line = null;
	
	public final Point getPoint()
	{
		return point;
	}
	
	public final void setPoint(Point point)
	{
		this.point = point;
	}
	
	public final void setLine(Polyline line)
	{
		this.line = line;
	}
	
	public final Polyline getLine()
	{
		return line;
	}
}
