package common.android.kml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * A class to parse simple KML files (with the minimum of info).
 *
 */
public final class KmlParser
{
	/**
	 * Never returns null. If parsing fails, it returns whatever placemarks were completed before
	 * the failure.
	 */
	public static KmlDocument parse(InputStream is)
	{
		KmlHandler handler = new KmlHandler();
		
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handler matches on localName, which only a namespace-aware parser fills (Android's is by default)
			factory.setNamespaceAware(true);
			
			// Do not resolve external entities
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
				
			}
			
			factory.newSAXParser().parse(is, handler);
		}
		catch (Exception e)
		{
			
		}
		
		return handler.document;
	}

	/**
	 * Builds a directions query from source to destination, each written as "lat,lon" using
	 * Double.toString, and asks for KML output.
	 */
	public static String buildDirectionsUrl(double saddrLat, double saddrLon, double daddrLat, double daddrLon)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://maps.google.com/maps?f=d&hl=en");
		
		// Source
		sb.append("&saddr=");
		sb.append(Double.toString(saddrLat));
		sb.append(",");
		sb.append(Double.toString(saddrLon));
		
		// Destination
		sb.append("&daddr=");
		sb.append(Double.toString(daddrLat));
		sb.append(",");
		sb.append(Double.toString(daddrLon));
		
		sb.append("&ie=UTF8&0&om=0&output=kml");
		return sb.toString();
	}
}
