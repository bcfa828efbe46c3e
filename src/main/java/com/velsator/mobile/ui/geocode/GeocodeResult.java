/*
 * Pull-parses the geocoding reply into coordinates, an address and optional HTML, and stores
 * status and CDATA through ApiResponse's setters. The loop walks tokens with nextToken so that
 * CDATA sections arrive as their own events. The shared text buffer is reset at every tag and is
 * read only when an address element closes. Callers read the results through the getters after
 * parse returns; before that the getters return 0 and null.
 */
package com.velsator.mobile.ui.geocode;

import com.velsator.mobile.xml.ApiResponse;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reply of the geocoding service:
 * <r status="OK"><pos lat="" lon="" alt="" /><address>recognised address</address>
 * <html><![CDATA[optional html]]></html></r>
 */
public class GeocodeResult extends ApiResponse {

    /**
     * These stay 0 when no pos element is read.
     */
    private double latitude = 0;
    private double longitude = 0;
    private double altitude = 0;
    private String address = null;

    /**
     * Any exception ends the parse silently; fields keep what was read before it.
     */
    @Override
    public void parse(InputStream stream) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(stream));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("r")) {
                            setStatus(parser.getAttributeValue(null, "status"));
                        } else if (parser.getName().equals("pos")) {
                            // lat and lon are required. A missing attribute makes parseDouble
                            // throw, which ends the parse and leaves any later address or HTML
                            // unread.
                            latitude = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                            longitude = Double.parseDouble(parser.getAttributeValue(null, "lon"));
                            String alt = parser.getAttributeValue(null, "alt");
                            // alt is optional and stays 0 when absent.
                            if (alt != null) altitude = Double.parseDouble(alt);
                        }
                        // Clearing text at every start tag keeps only the text inside the element
                        // that is currently open.
                        text = null;
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("address") && text != null) {
                            address = text.trim();
                        }
                        text = null;
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.ENTITY_REF:
                        // Text and entity references are joined. For example, "A &amp; B" arrives
                        // as three tokens and ends up as "A & B" in one string.
                        text = (text == null ? "" : text) + parser.getText();
                        break;
                    case XmlPullParser.CDSECT:
                        // CDSECT is reported only by nextToken, not by next, which is why the loop
                        // uses nextToken.
                        setCdata(parser.getText());
                        break;
                }
                eventType = parser.nextToken();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final String getAddress() {
        return address;
    }

    /**
     * The optional HTML, sent as CDATA.
     */
    public final String getHtml() {
        return getCdata();
    }
}
