/*
 * Serializable line with one {longitude, latitude} row per vertex, plus style and text set by
 * KmlHandler.
 */
package common.android.kml;

import java.io.Serializable;

public final class Polyline implements Serializable
{
	public double[][] coordinates = new double[0][];
	public int color;
	public int width;
	public String name, description;
	public Point[] points = new Point[0];
}
