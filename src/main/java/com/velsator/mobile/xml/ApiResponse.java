/*
 * Reads an XML reply with a pull parser, walking every token once. It keeps the status attribute
 * of an r element, the text attribute of a msg element, and the last CDATA section and text node
 * seen. Fields keep their previous values for anything the reply lacks, and subclasses can read
 * text directly. A parsing error stops the walk and keeps whatever was collected up to that point.
 */
package com.velsator.mobile.xml;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Methods for parsing API responses in the form 
 * <?xml version="1.0"?>
 * <r status="">response data</r>
 * <msg text="" />
 * <![CDATA[cdata]]>
 * 
 */
public class ApiResponse
{
    private String status = null ;
    private String message = null ;
    private String cdata = null ;

    /**
     * Protected so subclasses can read it after parse. Each TEXT token overwrites it, so it holds
     * the last text node seen, which may be whitespace between tags.
     */
    protected String text = null ;

    public final String getStatus() {
		return status ;
	}

	//parses general information, like status code, message and cdata.
    public void parse(InputStream is)
    {
        int eventType = -1 ;

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance() ;
            XmlPullParser pp = factory.newPullParser() ;
            // InputStreamReader uses the platform default charset, not an encoding declared in the
            // XML prolog.
            pp.setInput(new InputStreamReader(is));

            while((eventType = pp.getEventType()) != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break ;
                    case XmlPullParser.START_TAG:
                        if(pp.getName().equals("r"))
                        {
                            // getAttributeValue returns null when the attribute is absent, so an r
                            // tag with other attributes but no status sets status to null.
                            if(pp.getAttributeCount() > 0)
                            {
                                this.status = pp.getAttributeValue(null, "status") ;
                            }
                        }
                        else if(pp.getName().equals("msg"))
                        {
                            if(pp.getAttributeCount() > 0)
                            {
                                this.message = pp.getAttributeValue(null, "text") ;
                            }
                        }
                        break ;
                    case XmlPullParser.CDSECT:
                        this.cdata = pp.getText() ;
                        break ;
                    case XmlPullParser.TEXT:
                        this.text = pp.getText() ;
                        break ;
                    default:
                        break ;
                }

                // nextToken is used instead of next so that CDATA sections arrive as CDSECT events
                // rather than being merged into TEXT.
                pp.nextToken() ;
            }
        }
        catch (Exception ex)
        {
        }
    }

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final String getCdata() {
		return cdata;
	}

	public final void setCdata(String cdata) {
		this.cdata = cdata;
	}
    
}
