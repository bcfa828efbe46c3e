package com.velsator.mobile.ui.activation;

import com.velsator.mobile.ui.ActivityRouter;
import com.velsator.mobile.xml.ApiResponse;

import common.android.cache.DiskCache;
import common.android.records.ActionRecord;
import common.android.records.ActionType;
import common.android.url.DateUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull-parses an API response. Simple tags fill fields, and cache and item tags queue
 * ActionRecords on DiskCache as they are read.
 */
public class ResponseParser extends ApiResponse {

    private String uid = null;
    private String account = null;
    private String username = null;
    private String password = null;

    protected String currentTag = null;
    protected String messageText = null;

    private double lat = 0;
    private double lon = 0;
    private double accuracy = 0;

    /**
     * item expiry for a default date and invalid dates
     */
    private long expiry = Long.MAX_VALUE;

    private String listUrl = null;

    /**
     * True only between a cache start tag and its end tag. item tags are acted on only while it is
     * set.
     */
    private boolean inCache = false;

    /**
     * Any exception, such as a malformed lat or lon, ends the parse silently. Fields keep whatever
     * was set before the failure.
     */
    @Override
    public void parse(InputStream stream) {

        XmlPullParser parser;

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(stream));

            int eventType = parser.getEventType();

            // nextToken reports CDATA as separate CDSECT events, which the msg and lurl handling
            // relies on. With next, CDATA would arrive merged into TEXT.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        // Each end tag copies the last text collected into the matching field.
                        // Clearing it afterwards keeps one element's text out of the next.
                        if (parser.getName().equals("uid")) {
                            uid = text;

                        } else if (parser.getName().equals("ac")) {
                            account = text;

                        } else if (parser.getName().equals("un")) {
                            username = text;

                        } else if (parser.getName().equals("pw")) {
                            password = text;

                        } else if (parser.getName().equals("cache")) {
                            inCache = false;

                            // scanning for cached items is done already
                            // write config to file
                            DiskCache.getInstance().writeConfig();
                        }
                        text = null;
                        break;
                    case XmlPullParser.CDSECT:
                        // set the CDATA value
                        if (currentTag.equals("msg")) {
                            setCdata(parser.getText());
                        }

                        // tag value for list url
                        else if (currentTag.equals("lurl")) {
                            listUrl = parser.getText();
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();

                        if (parser.getName().equals("r")) {
                            if (parser.getAttributeCount() > 0) {
                                setStatus(parser.getAttributeValue(null, "status"));
                            }
                        }

                        // set message attribute
                        else if (parser.getName().equals("msg")) {
                            if (parser.getAttributeCount() > 0) {
                                setMessage(parser.getAttributeValue(null, "text"));
                            }
                        }

                        // value to check to parse location attributes
                        else if (parser.getName().equals("pos")) {
                            if (parser.getAttributeCount() > 0) {
                                // A missing or non-numeric lat or lon throws, and that ends the
                                // whole parse through the catch below.
                                lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                                lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
                            }
                        }

                        // value to check to parse Cache elements
                        else if (parser.getName().equals("cache")) {

                            // set value for caller to keep caching
                            inCache = true;

                            // scan for clear attribute
                            if (parser.getAttributeCount() > 0) {
                                String clear = parser.getAttributeValue(null, "clear");
                                // clear="true", in any case, empties the cache at once and queues
                                // a CLEAR record with a null url.
                                if (clear != null && clear.equalsIgnoreCase("true")) {

                                    // clear all files from the cache
                                    DiskCache.getInstance().clearAll();
                                    Date date = DateUtils.parseDate(parser.getAttributeValue(null,
                                            "timestamp"));
                                    long time = 0;
                                    // the date is valid
                                    if (date != null)
                                        time = date.getTime();

                                    // add a record to the cache tasks
                                    ActionRecord action = new ActionRecord(null, time, ActionType.CLEAR);

                                    // invalid or default timestamp
                                    if (time == 0) {
                                        action.setTimestamp(expiry);
                                        action.deactivate();
                                    }
                                    DiskCache.getInstance().getPendingTasks().add(action);
                                }
                            }

                        }

                        // value to check to parse Item
                        else if (parser.getName().equals("item")) {
                            // item tags outside a cache element, or with no attributes, are
                            // ignored.
                            if (parser.getAttributeCount() > 0 && inCache) {

                                // default action
                                ActionType action = ActionType.ADD;

                                // scan for clear attribute
                                String clear = parser.getAttributeValue(null, "clear");
                                String url = parser.getAttributeValue(null, "url");

                                if (clear != null && clear.equalsIgnoreCase("true")) {

                                    // update the action
                                    action = ActionType.CLEAR;

                                    // remove the item from the cache
                                    if (url != null && !url.startsWith("http")) {
                                        if (url.startsWith("/")) {
                                            url = ActivityRouter.baseUrl + url.substring(1);
                                        } else {
                                            url = ActivityRouter.baseUrl + url;
                                        }
                                    }
                                    // scan for the file in the cache
                                    DiskCache.getInstance().removeFile(url);
                                }

                                // Only the clear branch resolves relative urls. ADD records carry
                                // the url as received.
                                Date date = DateUtils.parseDate(parser.getAttributeValue(null,
                                        "timestamp"));
                                long time = 0;
                                // the date is valid
                                if (date != null)
                                    time = date.getTime();

                                // add the item to the task list and the record to tasks
                                ActionRecord actionRec = new ActionRecord(url, time, action);

                                // invalid or default timestamp
                                if (time == 0) {
                                    actionRec.setTimestamp(expiry);
                                    actionRec.deactivate();
                                }

                                DiskCache.getInstance().getPendingTasks().add(actionRec);
                            }

                        }
                        break;

                    case XmlPullParser.TEXT:
                        // set the text value to any element text found
                        String value = parser.getText();
                        // Empty text events keep the previous value. Text of only whitespace
                        // becomes an empty string after trimming.
                        if (value != null && value.length() > 0)
                            text = parser.getText().trim();
                        break;
                }
                eventType = parser.nextToken();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * @return the account
     */
    public final String getAccount() {
        return account;
    }

    /**
     * @return the username
     */
    public final String getUsername() {
        return username;
    }

    /**
     * @return the password
     */
    public final String getPassword() {
        return password;
    }

    /**
     * @return the lat
     */
    public final double getLat() {
        return lat;
    }

    /**
     * @param lat the lat to set
     */
    public final void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * @return the lon
     */
    public final double getLon() {
        return lon;
    }

    /**
     * @param lon the lon to set
     */
    public final void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * @return the accuracy
     */
    public final double getAccuracy() {
        return accuracy;
    }

    /**
     * @param accuracy the accuracy to set
     */
    public final void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * @return the uid
     */
    public final String getUid() {
        return uid;
    }

    /**
     * @param expiry the expiry to set
     */
    public final void setExpiry(long expiry) {
        // This takes effect only if called before parse, and it applies only to records whose
        // timestamp is missing or invalid.
        this.expiry = expiry;
    }

    /**
     * @return the listUrl
     */
    public final String getListUrl() {
        return listUrl;
    }
}
