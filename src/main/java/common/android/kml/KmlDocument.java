/*
 * Serializable holder of the Placemark list that KmlHandler fills while parsing.
 */
package common.android.kml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class KmlDocument implements Serializable
{
	private List placemarks = new ArrayList();
	
	public final List getPlacemarks()
	{
		return placemarks;
	}
}
