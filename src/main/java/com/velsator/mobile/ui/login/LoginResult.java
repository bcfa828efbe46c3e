/*
 * Gives ResponseParser, the activation reply parser, the names the login flow reads. It also adds
 * a handled flag and a release method that clears the parsed values. setServerTime must run before
 * parse so that cache records get their expiry while parsing.
 */
package com.velsator.mobile.ui.login;

import com.velsator.mobile.ui.activation.ResponseParser;

/**
 * The login reply: the same elements as the activation reply, read by LoginActivity under these
 * names.
 */
public final class LoginResult extends ResponseParser {

    /**
     * Starts false. Only markHandled sets it, and release leaves it unchanged.
     */
    private boolean handled = false;

    /**
     * Server time, used as the expiry of cache records without a valid timestamp. Call before
     * parse.
     */
    public final void setServerTime(long time) {
        setExpiry(time);
    }

    /**
     * 0 means absent.
     */
    public final double getLatitude() {
        return getLat();
    }

    /**
     * 0 means absent.
     */
    public final double getLongitude() {
        return getLon();
    }

    public final String getUserId() {
        return getUid();
    }

    /**
     * The lurl CDATA, possibly relative to the base url.
     */
    public final String getRedirectUrl() {
        return getListUrl();
    }

    /**
     * Marks the result as consumed.
     */
    public final void markHandled() {
        handled = true;
    }

    /**
     * Drops the parsed values.
     */
    public final void release() {
        setStatus(null);
        setMessage(null);
        setCdata(null);
        // Lat and lon go back to 0, which the getters treat as absent.
        setLat(0);
        setLon(0);
        text = null;
        currentTag = null;
        messageText = null;
    }
}
