/*
 * Collects element text between tags, applies it when each element ends, and clears it after every
 * end tag. Name, description, line color, width and icon href are stored as their elements end.
 * They are copied into the point or line only when the coordinates element ends, so they count
 * only if they come before the coordinates inside a Placemark. Point icons are fetched and written
 * to the disk cache during parsing when they are not already cached.
 */
package common.android.kml;

import android.graphics.Color;

import common.android.cache.DiskCache;
import common.android.url.FileUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns Placemark elements into Placemark objects with a Point or a Polyline.
 * Style, name and icon state is kept per Placemark and reset when each one starts.
 */
final class KmlHandler extends DefaultHandler
{
	private StringBuilder text = new StringBuilder();
	private Placemark currentPlacemark = null;
	private boolean inIcon = false;
	private boolean inLineString = false;
	private boolean inLineStyle = false;
	private int color = -1;
	private int width = -1;
	private String href = null;
	private String name = "";
	private String description = "";
	
	KmlDocument document = new KmlDocument();
	
	public KmlHandler()
	{
	}
	
	@Override
	public final void characters(char[] ch, int start, int length)
	{
		// Each chunk is trimmed before appending, so white space at chunk edges is lost. text
		// holds everything since the last end tag, including parent text that comes before a
		// child.
		text.append(new String(ch, start, length).trim());
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
	{
		if (localName.equals("Placemark"))
		{
			// A Placemark that had no coordinates is still added, with both point and line null.
			document.getPlacemarks().add(currentPlacemark);
		}
		else if (localName.equals("name"))
		{
			name = text.toString();
		}
		else if (localName.equals("description"))
		{
			String value = text.toString();
			// Only the text before the first "<br/>" is kept, then every "&#160;" is removed. For
			// example, "Shop&#160;A<br/>open" becomes "ShopA".
			int index = value.indexOf("<br/>");
			
			if (index != -1)
			{
				value = value.substring(0, index);
			}
			
			index = value.indexOf("&#160;");
			final int nbspLength = "&#160;".length();
			
			while (index != -1)
			{
				value = value.substring(0, index).concat(value.substring(index + nbspLength, value.length()));
				index = value.indexOf("&#160;");
			}
			
			description = value;
		}
		else if (localName.equals("color"))
		{
			// Colors count only inside LineStyle. A value without "#" gets one, and three digits
			// are doubled first, so "f0a" becomes "#ff00aa"; Color.parseColor then reads #RRGGBB
			// or #AARRGGBB.
			if (inLineStyle)
			{
				String value = text.toString();
				if (!value.startsWith("#"))
				{
					if (value.length() == 3)
					{
						char red = value.charAt(0);
						char green = value.charAt(1);
						char blue = value.charAt(2);
						value = new String(new char[] { red, red, green, green, blue, blue });
					}
					
					value = "#" + value;
				}
				
				color = Color.parseColor(value);
			}
		}
		else if (localName.equals("width"))
		{
			if (inLineStyle) width = Integer.parseInt(text.toString());
		}
		else if (localName.equals("href"))
		{
			if (inIcon) href = text.toString();
		}
		else if (localName.equals("Icon"))
		{
			inIcon = false;
		}
		else if (localName.equals("LineStyle"))
		{
			inLineStyle = false;
		}
		else if (localName.equals("LineString"))
		{
			inLineString = false;
		}
		else if (localName.equals("coordinates"))
		{
			// Outside a LineString the coordinates form a single point: the first two comma fields
			// are longitude, then latitude, so "12.5,41.9,0" gives longitude 12.5 and latitude
			// 41.9.
			if (!inLineString)
			{
				String coord = text.toString().replace(",0", ",0 "); // Separates tuples that end in a zero altitude
				String[] points = coord.split(",");
				double lon = Double.parseDouble(points[0]);
				double lat = Double.parseDouble(points[1]);
				
				Point point = new Point();
				point.setLatitude(lat);
				point.setLongitude(lon);
				point.setIconHref(href);
				
				// The icon is downloaded only when the cache has no file for its href, and the
				// cache config is rewritten after each new entry.
				if (DiskCache.getInstance().getCachedFile(href) == null)
				{
					byte[] imgBytes = FileUtils.fetch(href).getContent();
					
					if (imgBytes != null)
					{
						DiskCache.getInstance().cacheResource(href, imgBytes);
						DiskCache.getInstance().writeConfig();
					}
				}

				point.setName(name);
				point.setDescription(description);
				
				currentPlacemark.setPoint(point);
			}
			else
			{
				Polyline line = new Polyline();
				
				// For example, "1,2,03,4,0" becomes "1,2,0 3,4,0 ", which gives rows {1,2} and
				// {3,4}; runs of white space, as in "1,2,0 3,4,0", separate rows too. Missing
				// fields stay 0.0.
				String[] coords = text.toString().replace(",0", ",0 ").trim().split("\\s+");
				line.coordinates = new double[coords.length][2];
				
				for (int i = 0; i < coords.length; i++)
				{
					String coord = coords[i];
					String[] coordData = coord.split(",");
					
					for (int j = 0; j < 2 && j < coordData.length; j++)
					{
						line.coordinates[i][j] = Double.parseDouble(coordData[j]);
					}
				}
				
				// -1 is the "not set" value restored at each Placemark, so without a LineStyle the
				// line keeps its default color and width.
				if (color != -1) line.color = color;
				if (width != -1) line.width = width;
				
				line.name = name;
				line.description = description;
				
				currentPlacemark.setLine(line);
			}
		}
		
		text = new StringBuilder();
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (localName.equals("Placemark"))
		{
			currentPlacemark = new Placemark();
			
			color = -1;
			width = -1;
			inIcon = false;
			inLineString = false;
			inLineStyle = false;
			href = null;
			name = "";
			description = "";
		}
		else if (localName.equals("Icon"))
		{
			inIcon = true;
		}
		else if (localName.equals("LineStyle"))
		{
			inLineStyle = true;
		}
		else if (localName.equals("LineString"))
		{
			inLineString = true;
		}
	}
}
