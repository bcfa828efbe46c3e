/*
 * Opens the tel screen for a result with the url as its uri, or shows a notice on devices whose
 * phone type is none. The phone check comes first, so a null url still triggers the notice there.
 */
package common.android.handlers;

import android.content.Context;
import android.telephony.TelephonyManager;

import common.android.StringIds;
import common.android.ui.DialogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles tel scheme urls.
 * 
 *
 */
public final class TelHandler extends UrlActionHandler {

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

		if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){

			//Not a phone
			String message = activity.getString(StringIds.callsNotAvailable);
			DialogManager.getInstance().showNotice(message, activity);
		}else{

			if (data != null) {

				Map<String,Object> optionsMap = new HashMap<String, Object>();
				// The url is passed on as it is, without parsing or decoding.
				optionsMap.put("uri", data);

				DialogManager.getInstance().navigateForResult("tel", optionsMap, 1, this.activity);
			}	
		}

		return null;
	}
}
