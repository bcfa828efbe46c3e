/*
 * Converts a mailto url, or the mail: shortcut, into an options map and opens the mailto screen
 * for a result. The address part before the query becomes the email list. Known query parameters
 * become cc, bcc, subject, body, attachments and a msg_ok service entry. Address lists may be
 * separated by commas or semicolons. An HTML body can be supplied through the service registry
 * under a key built from the decoded body text.
 */
package common.android.handlers;

import android.net.Uri;

import common.android.ServiceRegistry;
import common.android.ui.DialogManager;
import common.android.url.UrlUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles mailto: scheme urls.
 */
public final class MailtoHandler extends UrlActionHandler {

	/**
	 * Commas are turned into semicolons before splitting, so "a,b;c" yields ["a","b","c"], and
	 * String.split drops trailing empties, so "a;" yields ["a"]. A list with no separator is
	 * returned as a one-element array.
	 */
	private static String[] splitAddresses(String addresses) {
		
		String[] aux = null;
		
		if (addresses.indexOf(",") != -1 || addresses.indexOf(";") != -1) {
			
			addresses = addresses.replace(",", ";");
			aux = addresses.split(";");
		} else {
			
			aux = new String[1];
			aux[0] = addresses;
		}
		
		return aux;
	}
	
	/**
	 * Handles a url.
	 *  
	 * @param data - The data to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {

		if (data != null) {
			
            // A url that already starts with mailto: is unchanged, since "mailto:" does not
            // contain "mail:". Every other "mail:" in the text is rewritten as well.
            String aux = data.replace("mail:", "mailto:");
            Map options = new HashMap();
            String address = null;
            String name = null;
            String param = null;
            String value = null;
            String[] params = null;
            String[] splitedParam = null;
            
            if(aux.indexOf("?") == -1) {
                
                // indexOf(7) searches the character with code 7, normally absent (-1),
                // so the address starts right after "mailto:"
                address = aux.substring(aux.indexOf(7)+7+1);
            } else {

                address = aux.substring(aux.indexOf(7)+7+1,aux.indexOf("?"));
                // Everything after the first question mark is split on &. Parameters that
                // splitParam does not break into exactly two parts are ignored.
                params = aux.substring((aux.indexOf("?")+1)).split("&");

                for(int i=0; i<params.length; i++) {

                    param = params[i];
                    splitedParam = UrlUtils.splitParam(param);

                    if (splitedParam.length == 2) {

                        name = splitedParam[0];
                        value = splitedParam[1];

                        if(name.equals("cc")) {
                        	
                            // cc and bcc values are split into lists but not URL-decoded.
                            options.put("cc",splitAddresses(value));
                        } else if (name.equals("bcc")) {
                        	
                            options.put("bcc",splitAddresses(value));
                        } else if (name.equals("subject")) {
                        	
                        	try {
                    			
                    			// If decoding fails, the raw value is kept.
                    			value = URLDecoder.decode(value, "UTF-8");
                    		} catch (Exception e) {}
                        	
                            options.put("subject",value);
                        } else if (name.equals("body")) {

                        	try {
                    			
                    			value = URLDecoder.decode(value, "UTF-8");
                    		} catch (Exception e) {}
                    		
                    		// The decoded body text is used as a lookup key. If a service is
                    		// registered under CDATA_mail_ plus that text, its string replaces the
                    		// body and the body is flagged as HTML.
                    		String htmlBody = (String)ServiceRegistry.getInstance().
                    			getService("CDATA_mail_" + value);
                    		
                    		if (htmlBody != null) {
                    			
                    			options.put("body_is_html",true);
                    			value = htmlBody;
                    		} else {
                    			
                    			options.put("body_is_html",false);
                    		}
                    		
                            options.put("body",value);
                        } else if (name.equals("attachment")) {

                            // Attachments reuse the address splitter, so several paths may be
                            // separated by commas or semicolons. Each path is decoded and turned
                            // into a file Uri.
                            String[] attachs = splitAddresses(value);
                            ArrayList uris = new ArrayList();
                            String file = null;
                            
                            for(int j=0; j<attachs.length; j++) {

                            	file = attachs[j];
                            	
                            	try {
                            		
                            		file = URLDecoder.decode(file, "UTF-8");
                            	} catch (Exception e) {}
                            	
                            	File fd = new File(file);
                                uris.add(Uri.fromFile(fd) );
                            }

                            options.put("attachments", uris);
                        } else if (name.equals("msgok")) {
                        	
                        	try {
                        		
                        		// msg_ok goes into the service registry rather than into the
                        		// options, and only when decoding succeeds.
                        		value = URLDecoder.decode(value, "UTF-8");
                        		ServiceRegistry.getInstance().putService("msg_ok", value);
                        	} catch (Exception e) {}
                        }
                    }
                }
            }

            // email is always set from the address part, whether or not a query was present.
            options.put("email",splitAddresses(address));

			DialogManager.getInstance().navigateForResult("mailto", options, 3, activity);
		}

		return null;
	}
}
