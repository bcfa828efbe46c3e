/*
 * Opens the sms screen for a result with an smsto: uri and an optional decoded body, or shows a
 * notice when the device has no phone. The phone check runs first, so on such a device even a null
 * url produces the notice.
 */
package common.android.handlers;

import android.content.Context;
import android.telephony.TelephonyManager;

import common.android.StringIds;
import common.android.ui.DialogManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles sms scheme urls.
 *
 */
public final class SmsHandler extends UrlActionHandler {

	/**
	 * Handles a url.
	 *  
	 * @param data - The data to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {

		//Check first if the current device is a phone or a tablet
		//In case it is a tablet, the scheme should be disabled and
		//should notify the user about the non availability of the scheme
		TelephonyManager telephonyManager =
				(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

		// TelephonyManager is used before data is checked.
		if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){

			//Not a phone
			String message = activity.getString(StringIds.smsNotAvailable);
			DialogManager.getInstance().showNotice(message, activity);
		}else{

			if (data != null) {
				
				StringBuffer url = new StringBuffer("smsto:");
				int options = -1;
				String body = null;
				
				options = data.indexOf("?");
				
				// Options parameters
				if(options != -1) {
					
					// The recipient is the text between index 4 and the question mark, appended to
					// "smsto:".
					url.append(data.substring(4, data.indexOf("?")));
					// The body is everything after the first equals sign that follows the question
					// mark, whatever the parameter is named: "?body=hi%20there" decodes to "hi
					// there". With no equals sign indexOf gives -1, so the body becomes the whole
					// url.
					body = data.substring(data.indexOf("=", data.indexOf("?")) + 1);
					
					try {
						
						body = URLDecoder.decode(body, "UTF-8");
					} catch(Exception e) {}
				} else {
					
					url.append(data.substring(4));
				}
				
				String uri = url.toString();
				Map optionsMap = new HashMap();
				optionsMap.put("uri",uri);
				// body stays null when the url has no query.
				optionsMap.put("body",body);
				
				DialogManager.getInstance().navigateForResult("sms", optionsMap, 1, this.activity);
			}
		}

		return null;
	}
}
