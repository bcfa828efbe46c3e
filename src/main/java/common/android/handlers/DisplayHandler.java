/*
 * Routes a URL whose host names an action. A trailing "/" is dropped, the text between "://" and
 * "?" becomes the action name, and the query pairs are stored raw in a map that also carries that
 * name under "displayname". With a query, a few action names get special handling (alerts, action
 * sheet, barcode scanning, NFC, image picking). Every other name is opened through DialogManager,
 * for a result when the intent builder gives a request code other than -1. Without a query, only
 * the request code and the "main" case decide what opens.
 */
package common.android.handlers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import common.android.ServiceRegistry;
import common.android.StringIds;
import common.android.browser.WebViewBridge;
import common.android.ui.ActivityCallback;
import common.android.ui.DialogManager;
import common.android.url.StateException;
import common.android.url.UrlUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the screen, dialog or action named by the host part of a URL.
 */
public final class DisplayHandler extends UrlActionHandler
{
	@Override
	public final Object fetchValue(String url)
	{
		if (url != null)
		{
			if (url.endsWith("/"))
			{
				url = url.substring(0, url.length() - 1);
			}
			
			int startIndex = url.indexOf("://") + 3;
			
			int lastIndex = url.indexOf("?", startIndex);
			if (lastIndex == -1) lastIndex = url.length();
			String actionName = url.substring(startIndex, lastIndex);
			
			// A code of -1 means the action is opened without waiting for a result.
			int requestCode = ServiceRegistry.getInstance().getIntentBuilder().actionCode(actionName);
			
			Map params = new HashMap();
			params.put("displayname", actionName);
			
			if (lastIndex != url.length())
			{
				String readParams = url.substring(lastIndex + 1, url.length());
				
				if (readParams != null && readParams.length() > 0)
				{
					String[] pairs = readParams.split("&");
					
					for (int i = 0; i < pairs.length; i++)
					{
						String[] splitPairs = UrlUtils.splitParam(pairs[i]);
						
						if (splitPairs != null && splitPairs.length == 2)
						{
							params.put(splitPairs[0], splitPairs[1]);
						}
					}
				}
				
				// A textalert without "msg" is not shown as a message and falls through to the
				// generic branches at the end.
				if (actionName.equalsIgnoreCase("textalert") && params.get("msg") != null)
				{
					DialogManager.getInstance().showMessage((String)params.get("title"), (String)params.get("msg"), activity);
				}
				else if (actionName.equalsIgnoreCase("htmlalert"))
				{
					String title = (String)params.get("title");
					String doc = (String)params.get("doc");
					String urlMap = (String)params.get("url");
					
					Map alertMap = new HashMap();
					
					if (title != null)
					{
						alertMap.put("html_title", title);
					}
					
					if (doc != null)
					{
						// doc is not markup itself but the suffix of a registry key whose service
						// holds the markup.
						alertMap.put("html_data", (String)ServiceRegistry.getInstance().getService("CDATA_alert_" + doc));
					}
					
					if (urlMap != null)
					{
						try
						{
							urlMap = URLDecoder.decode(urlMap, "UTF-8");
						}
						catch (Exception ex) {}
						
						alertMap.put("html_url", urlMap);
					}
					
					// Records whether navigate returned without throwing, so the caller can learn
					// whether the alert opened.
					boolean open = false;
					
					try
					{
						DialogManager.getInstance().navigate("alert_html", alertMap, activity);
						open = true;
					}
					catch (Exception ex)
					{
						
					}
					
					// The result goes back only when both "idcall" and "callback" were given and
					// the activity implements ActivityCallback. It receives the whole parameter
					// map plus HTML_ALERT_OPEN_OK.
					if (params.containsKey("idcall") && params.containsKey("callback"))
					{
						ActivityCallback receiver = null;
						
						if (activity instanceof ActivityCallback)
						{
							receiver = (ActivityCallback)activity;
						}
					
						if (receiver != null)
						{
							params.put("HTML_ALERT_OPEN_OK", open);
							receiver.receiveParams(params);
							receiver.onNavigate("htmlalert");
						}
					}
					
				}
				else if (actionName.equalsIgnoreCase("actionsheet"))
				{					
					DialogManager.getInstance().showItemDialog(activity.getString(StringIds.actionSheetTitle), activity, controller, params);
				}
				else if (actionName.equals("main"))
				{
					if (activity instanceof WebViewBridge) ((WebViewBridge)activity).onReady();
				}
				else if (actionName.equals("barcode"))
				{
					// Scanning is offered only when the capture activity class can be loaded.
					boolean captureEnabled = false;
					
					try
					{
						Class.forName("com.google.zxing.client.android.CaptureActivity");
						captureEnabled = true;
					}
					catch (ClassNotFoundException ex)
					{
						
					}
					
					if (captureEnabled)
					{
						// The "types" parameter is required here. Each known type expands to
						// scanner format names, so "ean,qrcode" gives "EAN_8,EAN_13,QR_CODE".
						// Unknown types add nothing, and the trailing comma is removed.
						String[] barcodes = ((String)params.get("types")).toUpperCase().split(",");
						String intentExtra = "";
						
						for (int i = 0; i < barcodes.length; i++)
						{
							if (barcodes[i].equals("EAN"))
							{
								intentExtra = intentExtra + "EAN_8,EAN_13,";
							}
							else if (barcodes[i].equals("UPC"))
							{
								intentExtra = intentExtra + "UPC_A,UPC_E,";
							}
							else if (barcodes[i].equals("QRCODE"))
							{
								intentExtra = intentExtra + "QR_CODE,";
							}
							else if (barcodes[i].equals("CODE"))
							{
								intentExtra = intentExtra + "CODE_39,CODE_93,CODE_128,";
							}
						}
						
						if (intentExtra.endsWith(",")) intentExtra = intentExtra.substring(0, intentExtra.length() - 1);
						
						params.put("SCAN_FORMATS", intentExtra);
						params.put("RES_EXT", true);
						DialogManager.getInstance().navigateForResult("capture", params, 9, activity);
					}
					else
					{
						if (activity instanceof WebViewBridge) ((WebViewBridge)activity).logError(url, new StateException("Barcode not enabled"));
					}
				}
				else if (actionName.equals("nfc"))
				{
					// Requires API level 10 or above. The "action" parameter is required: "read"
					// opens the dispatch screen for result code 10, "push" sends only the text,
					// and other values do nothing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
					{
						String type = (String)params.get("action");
						String text = (String)params.get("text");
						
						if (type.equalsIgnoreCase("read"))
						{
							DialogManager.getInstance().openForResult("nfc_dispatch", 10, activity);
						}
						else if (type.equalsIgnoreCase("push"))
						{
							Map urlArgs = new HashMap();
							urlArgs.put("text", text);
							
							DialogManager.getInstance().navigate("nfc_push", urlArgs, activity);
						}
					}
					else
					{
						String message = activity.getString(StringIds.nfcUnsupportedMessage);
						DialogManager.getInstance().showNotice(message, activity);
					}
				}
				else if (actionName.equals("imagepicker"))
				{
					// Without "stype" the user chooses between gallery and camera. The item dialog
					// gets numbered label, icon and url entries, and each url reuses the original
					// query so the chosen screen sees the same parameters. Unknown stype values
					// open nothing.
					String stype = (String)params.get("stype");
					if (stype == null) stype = "user";
					
					if (stype.equals("user"))
					{
						params.put("label0", activity.getString(StringIds.galleryLabel));
						params.put("icon0", "resource://ic_menu_gallery.png");
						params.put("url0", "display://gallery?" + readParams);
						
						params.put("label1", activity.getString(StringIds.cameraLabel));
						params.put("icon1", "resource://ic_menu_camera.png");
						params.put("url1", "display://camera?" + readParams);
						
						DialogManager.getInstance().showItemDialog(activity.getString(StringIds.actionSheetTitle), activity, controller, params);
					}
					else if (stype.equals("onlylibrary"))
					{
						DialogManager.getInstance().navigateForResult("gallery", params, 7, activity);
					}
					else if (stype.equals("onlycamera"))
					{
						// Asks the package manager for any activity that can handle an image
						// capture intent.
						List resolveInfoList = activity.getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);

						// Without a camera app, offer the gallery instead
						if (resolveInfoList.size() == 0)
						{
							params.put("label0", activity.getString(StringIds.galleryLabel));
							params.put("icon0", "resource://ic_menu_gallery.png");
							params.put("url0", "display://gallery?" + readParams);
							DialogManager.getInstance().showItemDialog(activity.getString(StringIds.actionSheetTitle), activity, controller, params);
						}
						else
						{
							DialogManager.getInstance().navigateForResult("camera", params, 8, activity);
						}
					}
				}
				else if (requestCode == -1)
				{
					DialogManager.getInstance().navigate(actionName, params, activity);
				}
				else
				{
					DialogManager.getInstance().navigateForResult(actionName, params, requestCode, activity);
				}
			}
			else
			{
				// Without a query, "main" only signals readiness when its request code is -1.
				// Otherwise the action is opened as a URL, or for a result.
				if (requestCode == -1)
				{
					if (actionName.equals("main"))
					{
						if (activity instanceof WebViewBridge) ((WebViewBridge)activity).onReady();
					}
					else
					{
						DialogManager.getInstance().openUrl(actionName, activity);
					}
				}
				else
				{
					DialogManager.getInstance().openForResult(actionName, requestCode, activity);
				}
			}
		}
		
		return null;
	}
}
