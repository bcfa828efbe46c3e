/*
 * Shows HTML or a URL from the launching intent in a WebView, and links the page to native camera,
 * gallery and barcode results. When there is no URL, or the URL starts with
 * ActivityRouter.baseUrl, a BrowserClient with a filter chain loads pages and calls back into this
 * activity through the bridge methods: dispatchEvent, logError, isAllowed and receiveParams.
 * Otherwise a plain WebViewClient is used and webClient stays null. The page's request map arrives
 * through receiveParams before the native screen returns. onActivityResult then fills in image
 * paths or scan results and calls onNavigate, which sends a javascript: callback to the page and
 * clears the per-request state.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.Strings;
import com.velsator.mobile.filter.CssLinkFilter;
import com.velsator.mobile.filter.ImgSrcFilter;
import com.velsator.mobile.filter.MetaTagFilter;
import com.velsator.mobile.filter.PageContentFilter;
import com.velsator.mobile.filter.ScriptPathRewriter;
import com.velsator.mobile.filter.TitleFilter;

import common.android.ServiceRegistry;
import common.android.browser.AlertChromeClient;
import common.android.browser.BrowserClient;
import common.android.browser.WebViewBridge;
import common.android.cache.DiskCache;
import common.android.ui.ActivityCallback;
import common.android.ui.DialogManager;
import common.android.ui.Dismissible;
import common.android.url.Base64;
import common.android.url.ConfigException;
import common.android.url.FileUtils;
import common.android.url.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class AlertHtmlActivity extends Activity implements WebViewBridge, ActivityCallback, Dismissible {

	private WebView webView = null;
	private BrowserClient webClient = null;
	/**
	 * Shown once, after the next page is loaded through dispatchEvent, then cleared.
	 */
	private String pendingAlert = null;
	/**
	 * Both paths are set by createThumbnail and reset to null at the end of every onNavigate.
	 */
	private String imagePath = null;
	private String thumbnailPath = null;
	private boolean busy = false;
	private boolean memoryError = false;
	//contiene i parametri della richiesta dal js
	@SuppressWarnings("rawtypes")
	private Map params = null;
	
	private Map<String, String> uploadUrls = new HashMap<String, String>();
	
	/**
	 * Cleared in onCreate when the decoded URL is outside ActivityRouter.baseUrl; it chooses
	 * bridge or plain WebView behaviour for loading, refresh and the back key.
	 */
	private boolean useBridge = true;
	
	/**
	 * Lets onNavigate tell a canceled action (status 421) from a failed one (status 420).
	 */
	private int lastResultCode = Activity.RESULT_OK;

	@SuppressWarnings("rawtypes")
	@Override
	public final void dispatchEvent(String url, Map headers, String html) {
		// The filtered HTML is loaded with the client's base URL so relative links resolve against
		// it; the progress dialog is then closed before any pending alert appears.
		webView.loadDataWithBaseURL(webClient.getBaseUrl(), html, "text/html", "UTF-8", null);
		DialogManager.getInstance().dismissProgress();
		
		if (pendingAlert != null && pendingAlert.length() > 0) {
			DialogManager.getInstance().showMessage(null, pendingAlert, this);
			pendingAlert = null;
		}
	}

	@Override
	public final void attachView(WebView webView) {
		// non implementato
	}
	
	@Override
	public final void onReady() {
		// non implementato
	}
	
	@Override
	public final void logMessage(String message) {
		// Goes through runOnUiThread so the text update runs on the UI thread, whichever thread
		// the bridge calls from.
		runOnUiThread(new AlertTextUpdater(this, message));
	}
	
	@Override
	public final void logError(String url, Throwable error) {
		DialogManager.getInstance().dismissProgress();
		// A ConfigException registers this activity as current and starts the login flow; every
		// other error shows only the generic notice.
		if (error instanceof ConfigException) {
			ServiceRegistry.getInstance().setCurrentActivity(this);
			LoginActivity.startLogin("current");
		} else {
			// Posso mostrare il messaggio errore
			String genericError = this.getString(Strings.generic_error);
			DialogManager.getInstance().showNotice(genericError, this);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void receiveParams(Map params) {
		// Must be stored before a native result arrives, because onActivityResult and onNavigate
		// read the callback, displayname and dtypes from this map.
		this.params = params;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final boolean shouldHandle(String url, Map pageParams) {
		String nomodal = this.getString(Strings.load_page_notice);
		// Always answers true after posting the notice, so the client treats the request as
		// handled here.
		runOnUiThread(new AlertShowTask(this, nomodal));
		return true;
	}

	@Override
	public final BrowserClient getRegistry() {
		return webClient;
	}
	
	@Override
	public final boolean isAllowed(String queryString) {
		// Field names are looked up in the same query string. Example:
		// "privacyFields=a|b&requiredFields=n&a=yes&b=no&n=x" gives privacyOk false because b is
		// "no", and requiredOk true because n is non-blank. The page then gets
		// privacy_not_accepted and false is returned. A key with no "=value" part is skipped and
		// counts as passing.
		boolean allowed = true;

		String[] queryParams = queryString.split("&");
		String param = null;
		boolean privacyOk = true;
		boolean reqiredFieldOk = true;
		for (int i=0; i<queryParams.length; i++ ) {
			param = queryParams[i];
			if (param.startsWith("privacyFields")) {
				String keyValue[] = UrlUtils.splitParam(param);
				if (keyValue.length == 2) {
					// The pipe is escaped because split takes a regular expression.
					String[] fields = keyValue[1].split("\\|");
					for (int k=0; k<fields.length; k++) {
						String fieldValue = UrlUtils.getParam(queryString, fields[k]);
						// Only "yes" or "true", in any case, counts as accepted; a missing field
						// fails.
						if (fieldValue == null || (!fieldValue.equalsIgnoreCase("yes") && !fieldValue.equalsIgnoreCase("true"))) {
							privacyOk = false;
							break;
						}
					}
				}
			} else if (param.startsWith("requiredFields")) {
				String keyValue[] = UrlUtils.splitParam(param);
				if (keyValue.length == 2) {
					String[] fields = keyValue[1].split("\\|");
					for (int k=0; k<fields.length; k++) {
						String fieldValue = UrlUtils.getParam(queryString, fields[k]);
						if (fieldValue == null || fieldValue.trim().equals("")) {
							reqiredFieldOk = false;
							break;
						}
					}
				}
			}
		}
		String notice = null;
		// When both checks fail, the missing-fields message names the privacy acceptance; when
		// only required fields fail, an empty string fills the same slot.
		if (!privacyOk && !reqiredFieldOk) {
			notice = MessageFormat.format(
					this.getString(Strings.missing_fields_format), 
					this.getString(Strings.privacy_acceptance));
		} else if (!privacyOk) {
			notice = this.getString(Strings.privacy_not_accepted);
		} else if (!reqiredFieldOk) {
			notice = MessageFormat.format(this.getString(Strings.missing_fields_format), "");
		}
		if (notice != null) {
			DialogManager.getInstance().showNotice(notice, this);
		}
		if (!privacyOk || !reqiredFieldOk) {
			allowed = false;			
		}
		return allowed;
	}
	
	/**
	 * Legge il percorso dell'immagine dal cursore e ne ricava la thumbnail,
	 * salvandola su file se non esiste.
	 * @param cursor
	 */
	private void createThumbnail(Cursor cursor) {
		// A null cursor returns at once and leaves both paths unchanged. Otherwise this method
		// closes the caller's cursor, and a lookup failure falls back to id 0.
		if (cursor == null) {
			return;
		}
		long albumID = 0;
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			int columnIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(columnIndex);
				albumID = cursor.getLong(columnIdIndex);
			}
		}catch (Exception Ex) {
			albumID = 0;
		}finally {
			cursor.close();
		}
		// The starting value is always replaced: "micro" selects MICRO_KIND, and any other
		// thumbsize, or none, selects MINI_KIND.
		int kindType = MediaStore.Images.Thumbnails.MICRO_KIND;
		if (this.params != null && params.containsKey("thumbsize")) {
			String thumbsize = (String)params.get("thumbsize");
			if (thumbsize.equalsIgnoreCase("micro")) {
				kindType = MediaStore.Images.Thumbnails.MICRO_KIND;
			} else {
				kindType = MediaStore.Images.Thumbnails.MINI_KIND;
			}
		} else {
			kindType = MediaStore.Images.Thumbnails.MINI_KIND;
		}    
		 
		// The bitmap is kept so it can be written below if the stored thumbnail file is missing.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), albumID, kindType, null);
		try {
			// A null cursor or any exception is swallowed here, which leaves thumbnailPath as it
			// was.
			cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), albumID, kindType, new String [] {MediaStore.Images.Media.DATA});
			if (cursor.moveToFirst()) {
				int columnIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				thumbnailPath = cursor.getString(columnIdIndex);
			}
		}catch (Exception Ex) {
			
		} finally {
			if (cursor != null)
		    {
				cursor.close();
		    }
		}
		
		// When MediaStore records a thumbnail path whose file is missing, the bitmap is written
		// there as JPEG at quality 100, and missing parent folders are created. A null bitmap
		// throws inside the try and takes the catch path.
		if (thumbnailPath != null) {
			File fileThumb = new File(thumbnailPath);
			if (!fileThumb.exists()) {
				FileOutputStream out = null;
		        try {
		            String directoryPath = thumbnailPath.substring(0, thumbnailPath.lastIndexOf("/"));
		            File fileDirectory = new File(directoryPath);
		            if (!fileDirectory.exists()) {
		            	fileDirectory.mkdirs();
		            }
		        	fileThumb.createNewFile();
		            out = new FileOutputStream(fileThumb);
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        } catch (Exception e) {
		        	// no thumbnail: the empty file is dropped and the page is told none was found
		        	fileThumb.delete();
		        	thumbnailPath = null;
		        } finally {
		            try {
		            	if (out != null) {
		            		out.close();
		            	}   
		            } catch (Exception e) {
		            	//out is not opened
		            }
		        }
			}
		}
	}

	@Override
	public final void dismiss() {
		// Reloads the current page through the bridge client.
		webClient.reload();
	}

	@Override
	public final void setPendingAlert(String messageAlert) {
		// Held until dispatchEvent shows it after the next page load.
		this.pendingAlert = messageAlert;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onNavigate(String callbackId) {
		//SCAN dal qrcode non ritorna un URI ma plain text
		String displayname = (String) params.get("displayname");
		// A scan with no callback is sent to updateBarcode(id, code) when the page gave an id, or
		// otherwise to openUrlFromBarcode(code).
		if (callbackId == null && displayname.equals("barcode")) {
			String SCAN_RES_CODE = "";
			if (params.containsKey("SCAN_RES_CODE")) {
				SCAN_RES_CODE = escapeJsString((String)params.get("SCAN_RES_CODE"));	
			}
			String id = (String)params.get("id");
			String url = null;
			if (id != null) {
				url = "javascript:updateBarcode('" + escapeJsString(id) + "','" + SCAN_RES_CODE + "')";
			} else {
				url = "javascript:openUrlFromBarcode('" + SCAN_RES_CODE + "')";
			} 
			webView.loadUrl(url);
		}
		else if (callbackId.equals("upload") && ( ("079".equals("077")) || ("079".equals("087")) )) {
			String url = null;
			String fieldName = "";
			if (imagePath != null && thumbnailPath != null) {
				if (params.containsKey("fieldName")) {
					fieldName = (String)params.get("fieldName");	
				}
				String idctrl = "0";
				if (params.containsKey("idctrl")) {
					idctrl = (String)params.get("idctrl");	
				}
				url = "javascript:ifileUpdatePreview('" + escapeJsString(idctrl) + "','file://" + escapeJsString(thumbnailPath) + "','file://" + escapeJsString(imagePath) + "')";
				webView.loadUrl(url);
				uploadUrls.put("upload://" + fieldName, imagePath);
				this.getRegistry().getPostFiles().put(fieldName, imagePath);
			}
		} else {	
			String callback = (String)params.get("callback");
			String idcall = (String)params.get("idcall");
			int statusResult = 200;
			StringBuffer sb = new StringBuffer();
			if (displayname.equals("camera") || displayname.equals("gallery") || displayname.equals("imagepicker")) {
	            //tipi: base64, fileuri, thumbbase64, thumbfileuri
	            String ltypes = (String)params.get("dtypes");
	            // dtypes is a comma list; base64 needs the full image and thumbbase64 needs the
	            // thumbnail, the same as fileuri and thumbfileuri. Unknown entries are ignored.
	            String[] dtypes = ltypes.split(",");
	            boolean dtypeFileUri = false;
	            boolean dtypeFileThumb = false;
	            for (int i=0; i<dtypes.length; i++) {
	            	if (dtypes[i].equals("fileuri") || dtypes[i].equals("base64")) {
	            		dtypeFileUri = true;
	            	} else if (dtypes[i].equals("thumbfileuri") || dtypes[i].equals("thumbbase64")) {
	            		dtypeFileThumb = true;
	            	}
	            }
	            // Checks run in this order, and the first match sets the status: memory error,
	            // then missing image, then missing thumbnail.
	            if (memoryError) {
	            	if (lastResultCode != Activity.RESULT_CANCELED) {
	            		statusResult = 420;
	            		sb.append("statusmsg:\"Image not found\"");
	            	} else {
	            		statusResult = 422;
	                	sb.append("statusmsg:\"Memory error\"");
	            	}
	            }
	            else if (dtypeFileUri && imagePath == null) {
	            	if (lastResultCode != Activity.RESULT_CANCELED) {
	            		statusResult = 420;
	            		sb.append("statusmsg:\"Image not found\"");
	            	} else {
	            		statusResult = 421;
	                	sb.append("statusmsg:\"Action canceled\"");
	            	}
	            } else if (dtypeFileThumb && thumbnailPath == null) {
	            	if (lastResultCode != Activity.RESULT_CANCELED) {
	            		statusResult = 420;
	            		sb.append("statusmsg:\"Image thumbnail not found\"");
	            	} else {
	                	statusResult = 421;
	                	sb.append("statusmsg:\"Action canceled\"");
	            	}
	            } else {
	            	//Tutti i file necessari sono stati reperiti
	                for (int i=0; i<dtypes.length; i++) {
	                	if (dtypes[i].equals("thumbfileuri")) {
	                		sb.append("thumbfileuri:\"file://" + escapeJsString(thumbnailPath) + "\",");
	                	} else if (dtypes[i].equals("fileuri")) {
	                		sb.append("fileuri:\"file://" + escapeJsString(imagePath) + "\",");
	                    } else if (dtypes[i].equals("thumbbase64")) {
	    					try {
	    						System.gc();
	    						byte[] imageBytes = FileUtils.readFile(new File(thumbnailPath));
	    						// Line breaks are stripped so the encoded data fits in one
	    						// JavaScript string literal.
	    						String imageB64 = new String(Base64.encode(imageBytes)).replaceAll("\\r\\n|\\r|\\n", "");
	                 			sb.append("thumbbase64:\"");
	                 			sb.append(imageB64);
	                 			sb.append("\",");
	    					} catch (Exception e) {		
	    						statusResult = 420;
	    						sb = new StringBuffer();
	    		            	sb.append("statusmsg:\"Action error\"");
	    						break;
	    					}
	                    } else if (dtypes[i].equals("base64")) {
	                    	//Creo la stringa dell'immagine in base 64
	                    	Bitmap bitmap = null;
	                    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                    	String quality = (String)params.get("quality");
	                    	// Stays 80 when quality is absent, because parsing null throws, or
	                    	// when it is not an integer.
	                    	int qualityInt = 80;
	                    	try {
	                    		qualityInt = Integer.parseInt(quality);
	    					} catch (Exception e) {}
	                    	try {
	                    		System.gc();
	                    		bitmap = BitmapFactory.decodeFile(imagePath);
								
		            			// PNG is used unless the path ends in jpg or jpeg in any case.
		            			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		            			String ImagePathLowerCase = imagePath.toLowerCase(); 
		                		if (ImagePathLowerCase.endsWith("jpg") || ImagePathLowerCase.endsWith("jpeg")) {
		                			compressFormat = Bitmap.CompressFormat.JPEG;
		                		}
		                		
		                		bitmap.compress(compressFormat, qualityInt, baos);
								baos.flush();	
								byte[] imageBytes = baos.toByteArray();
								String imageB64 = new String(Base64.encode(imageBytes)).replaceAll("\\r\\n|\\r|\\n", "");
			                 	sb.append("base64:\"");
			                 	sb.append(imageB64);
			                 	sb.append("\",");
							} catch (Exception e) {
								statusResult = 420;
			            		sb = new StringBuffer();
			                	sb.append("statusmsg:\"Action error\"");
								break;
							} finally {
							    try { baos.close(); } catch (Exception e) {}
							}
	                    }
	            	}
	            }
	            // Only a successful result carries a mimetype, taken from the text after the last
	            // dot. Example: "IMG.JPG" gives "jpg", and then "image/jpeg".
	            if (statusResult == 200) {
	            	//Prendo l'estensione del file e metto il mime
	                String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1);
	                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	                sb.append("mimetype:\"");
	                sb.append(mimetype);
	                sb.append("\"");
	            }   
			} else if (displayname.equals("barcode")) {	
				// Formats are mapped in order: any containing EAN becomes ean, UPC becomes upc,
				// exactly QR_CODE becomes qrcode, and any other containing CODE (for example
				// CODE_128) becomes code. Other formats pass through unchanged. The QR_CODE test
				// must come before the CODE catch-all.
				String SCAN_RES_CODE = (String)params.get("SCAN_RES_CODE");
				if (SCAN_RES_CODE != null) {
					String format = (String)params.get("SCAN_RES_FORMAT");
					if (format.contains("EAN")) {
						format = "ean";
					} else if (format.contains("UPC")) {
						format = "upc";
					} else if (format.equals("QR_CODE")) {
						format = "qrcode";
					} else if (format.contains("CODE")) {
						format = "code";
					}
					sb.append("barcode:\"" + escapeJsString(SCAN_RES_CODE) + "\",type:\"" + format + "\"");
					statusResult = 200;
				} else if (lastResultCode != Activity.RESULT_CANCELED) {
					statusResult = 420;
                	sb.append("statusmsg:\"Barcode not read\"");
            	} else {
            		statusResult = 421;
                	sb.append("statusmsg:\"Action canceled\"");
            	}
			} else {
				// Any other displayname gets status 200 with no data.
				statusResult = 200;
			}
            //Dealloco la memoria
            System.gc();
            // The callback name is inserted as given; idcall is escaped and quoted as a second
            // argument, and is left out when null.
            StringBuffer sbUrl = new StringBuffer();
            sbUrl.append("javascript:");
            sbUrl.append(callback);
        	sbUrl.append("({status:");
                sbUrl.append(statusResult);
                if (sb.length() > 0) {
                	sbUrl.append(",");
                	sbUrl.append(sb);
                }
                sbUrl.append("}");
            if (idcall != null) {
            	sbUrl.append(",'");
            	sbUrl.append(escapeJsString(idcall));
            	sbUrl.append("'");
            }
            sbUrl.append(")");
            webView.loadUrl(sbUrl.toString()); 
            //Dealloco la memoria
            System.gc();  
		}
		// Clears the request state so the next native action starts clean; params must be set
		// again by receiveParams.
		params = null;
		imagePath = null;
		busy = false;
		memoryError = false;
		this.thumbnailPath = null;
	}

	//Escape dei caratteri speciali per inserire il testo in una stringa javascript
	private static String escapeJsString(String value) {
		// Backslashes are escaped first so the ones added for quotes and line breaks are not
		// doubled. Example: it's becomes it\'s. Null passes through as null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	@SuppressWarnings("unchecked")
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//salvo il resultCode per sapere se l'utente ha annullato l'operazione
		lastResultCode = resultCode;
		switch(requestCode) {
			case (4) : {
				// Drops the cached file for the URL held under the "image_url" service.
				String imageUrl = (String)ServiceRegistry.getInstance().getService("image_url");
				DiskCache.getInstance().removeFile(imageUrl);
				break;
			} 
			case (7) : {
				// When the picker returns no data, imagePath stays null and the page receives 421
				// on cancel or 420 otherwise.
				if (data != null) {
					String dataString=data.getDataString();
					Uri imageUri = Uri.parse(dataString);
					Cursor cursor = getContentResolver().query(imageUri, new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID }, null, null, null);
					createThumbnail(cursor);
				}
				if (params != null && params.containsKey("callback")) {
					String callback = (String)params.get("callback");
					this.onNavigate(callback);
				}
				break;
			}
			case (8) : { 
				// The camera URI is removed from the registry, so each capture uses it only once.
				Uri uri =(Uri)ServiceRegistry.getInstance().removeService("CAMERA_IMAGE_URI");
				Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID }, null, null, null);
			 
				createThumbnail(cursor);
				 
				if (imagePath != null && imagePath.length() > 0) {
					//Elimino l'immagine se il file è vuoto
					File imageFile = new File(imagePath);
					// A zero-length capture is deleted from MediaStore and both paths are cleared,
					// so the page is told the image was not found.
					if (imageFile.exists() && imageFile.length() == 0) {
						getContentResolver().delete(uri, null, null);
						imagePath = null;
						if (thumbnailPath != null && thumbnailPath.length() > 0) {
							File thumbnailFile = new File(thumbnailPath);
							if (thumbnailFile.exists()) {
								thumbnailFile.delete();
							}
							thumbnailPath = null;
						}
					}
				}
				if (params != null && params.containsKey("callback")) {
					String callback = (String)params.get("callback");
					this.onNavigate(callback);
				}
				break;
			}
			case (9) : {
				if (data != null) {
						//Recupero in intent il contents 
						//che il foramt
						//Ed inseriso nell'oggetto params
						String contents = data.getStringExtra("SCAN_RES_CODE");
						String format = data.getStringExtra("SCAN_RES_FORMAT");
						// The scan values are copied into params so onNavigate can read them;
						// without params, nothing is sent to the page.
						if (params != null) {
							params.put("SCAN_RES_CODE", contents);
							params.put("SCAN_RES_FORMAT", format);
						}
				}
				if (params != null) {
					if (params.containsKey("callback")) {
						String callback = (String)params.get("callback");
						this.onNavigate(callback);
					} else {
						this.onNavigate(null); 
					}
				}
				break;
			} 
			case (101) : {
				// Request codes 101 and 102 both refresh the page.
				refreshPage();
				break;
			} 
			case 102 : {
				refreshPage();
				break;
			}
		}
	}
	 
	private void refreshPage() {
		// Through the bridge, only the profile pages are reloaded; a plain WebView always reloads.
		if (useBridge) {
			final String url = webClient.getCurrentUrl();
			if (url.startsWith(ActivityRouter.profileUrl) || url.startsWith(ActivityRouter.profilesUrl)) {
				webClient.reload();
			}
		} else {
			webView.reload();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layouts.alert_html);

		final Intent intent = getIntent();
		final String title = intent.getStringExtra("html_title");
		final String html = intent.getStringExtra("html_data");
		String url = intent.getStringExtra("html_url");
		
		if (url != null) {
			try {
				// If decoding fails, the raw extra is kept.
				url = URLDecoder.decode(url, "UTF-8");
			} catch(Exception e) {}
			// When there is no URL, useBridge stays true, so inline HTML is still loaded through
			// the bridge client.
			if (!url.startsWith(ActivityRouter.baseUrl) ) {
				useBridge = false;
			}
		}

		webView = (WebView)findViewById(Ids.alert_web_view);
		if (useBridge) {
			webClient = new BrowserClient();
			webClient.setListener(this);
			// Filters are registered in this order on the client's interceptor list.
			webClient.getInterceptors().add(new TitleFilter());
			webClient.getInterceptors().add(new MetaTagFilter());
			webClient.getInterceptors().add(new ImgSrcFilter());
			webClient.getInterceptors().add(new CssLinkFilter());
			webClient.getInterceptors().add(new ScriptPathRewriter());
			webClient.getInterceptors().add(new PageContentFilter());
			
			webView.setWebViewClient(webClient);
			webView.setWebChromeClient(new AlertChromeClient(this));
		} else {
			webView.setWebViewClient(new WebViewClient());
		}
		// Enabled in both modes, because results reach the page as javascript: URLs.
		webView.getSettings().setJavaScriptEnabled(true);
		//Abilito l'uso dello storage
		webView.getSettings().setDomStorageEnabled(true);

		final Button button = (Button)findViewById(Ids.close_button);
		button.setOnClickListener(new AlertCloseListener(this));
		
		final TextView alertTitle = (TextView)findViewById(Ids.alert_title);

		if (title != null && !title.trim().equals("")) {
			alertTitle.setText(title);
		} else {
			alertTitle.setText("");
		}

		// Inline HTML takes precedence over the URL.
		if (html != null) {
			if (useBridge) {
				webView.loadDataWithBaseURL(webClient.getBaseUrl(), html, "text/html", "UTF-8", null);
			} else {
				webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
		} else if (url != null) {
			if (useBridge) {
				// "#" means nothing is loaded.
				if (!url.equals("#")) {
					// Everything after submitMethod= is lowercased and must start with "post".
					// Example: "h/p?a=1&submitMethod=POST" gives postData "a=1&submitMethod=POST"
					// and url "h/p", which is then resolved by the client.
					int post = url.indexOf("submitMethod=");
					String postData = null;
					if (post >= 0) {
						String method = url.substring(post+"submitMethod=".length()).toLowerCase();
						if (method.startsWith("post")) {
							post = url.indexOf('?');
							if (post >= 0) {
								postData = url.substring(post+1);
								url = url.substring(0, post);
							}
						}
					}
					url = webClient.resolveUrl(url);
					webClient.loadPage(url, postData);
				}
			} else {
				webView.loadUrl(url);
			}
		}
	}
	
	/**
     * Gestione evento keyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The back key is always consumed: it steps back through history, or closes the screen
        // when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (useBridge) {
	        	if (webClient.hasHistory()) {
	        		webClient.goBackIfPossible();
	        		handled = true;
	        	} else {
	        		handled = true;
	        		finish();
	        	}
        	} else {
        		if (webView.canGoBack()) {
	        		webView.goBack();
	        		handled = true;
	        	} else {
	        		handled = true;
	        		finish();
	        	}
        	}
        	
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
