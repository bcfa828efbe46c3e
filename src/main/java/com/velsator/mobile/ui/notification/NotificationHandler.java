/*
 * Parses the reply to the push token POST by handing the stream straight to ApiResponse.parse.
 */
package com.velsator.mobile.ui.notification;

import com.velsator.mobile.xml.ApiResponse;

import java.io.InputStream;

/**
 * The reply to the push token POST (status, message and cdata).
 */
public final class NotificationHandler extends ApiResponse
{
    public final void load(InputStream is)
    {
        parse(is) ;
    }
}
