/*
 * Turns a calendar URL into a map of event fields and opens the "event" screen for a result with
 * request code 5. fetchValue drops a fixed prefix and takes the operation from the path. It then
 * walks the query pairs: text fields are URL-decoded, and start and end go through parseDate and
 * are stored as epoch milliseconds. Numbered reminder times and labels are gathered in two maps
 * and joined by their suffix at the end. Both date formats are instance fields that parseDate
 * reuses on every call.
 */
package common.android.handlers;

import common.android.ui.DialogManager;
import common.android.url.UrlUtils;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CalendarHandler extends UrlActionHandler
{
	private DateFormat timeFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	/**
	 * Picks the format by separator: a value with "/" is read as day/month/year hour:minute, and
	 * one with "-" as day-month-year hour-minute-second. Any other value, or one that fails to
	 * parse, yields the current time instead of an error.
	 */
	private Date parseDate(String value)
	{
		try
		{
			if (value.contains("/"))
			{
				return dateFormat.parse(value);
			}
			else if (value.contains("-"))
			{
				return timeFormat.parse(value);
			}
		}
		catch (Exception e)
		{

		}
		
		return new Date();
	}
	
	@Override
	public final Object fetchValue(String url)
	{
		if (url != null)
		{
			// Drops the first eight characters, and the rest must contain "?", since an indexOf of
			// -1 would make substring throw. The operation is whatever follows the first "/"
			// before the "?", so "x/update?..." gives "update". It stays "add" when there is no
			// "/", and a later "op" pair overrides it.
			String data = url.substring(8);
			String firstPart = data.substring(0, data.indexOf("?"));
			String method = "add";
			if (firstPart.contains("/")) method = firstPart.substring(data.indexOf("/") + 1);
			
			Map params = new HashMap();
			params.put("operation", method);
			
			String parameters = data.substring(data.indexOf("?") + 1); // leva la prima parte dalla query
			String[] pairs = parameters.split("&");
			ArrayList reminders = new ArrayList();
			HashMap remindersTime = new HashMap();
	        HashMap remindersLabels = new HashMap();
	        
			for (int i = 0; i < pairs.length; i++)
			{
				String pair = pairs[i];
				// Pairs that do not split into exactly two parts are skipped, and unknown keys are
				// ignored.
				String[] splitPairs = UrlUtils.splitParam(pair);
				
				if (splitPairs.length == 2)
				{
					String key = splitPairs[0];
					String value = splitPairs[1];
					
					if (key.equals("op"))
					{
						params.put("operation", value);
					}
					else if (key.equals("title"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e) {}
						
						params.put("title", value);
					}
					else if (key.equals("location"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e) {}
						
						params.put("location", value);
					}
					else if (key.equals("notes"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e) {}
						
						params.put("notes", value);
					}
					else if (key.equals("allday"))
					{
						// Only the exact value "1" counts as true.
						params.put("allday", value.equals("1"));
					}
					else if (key.equals("start"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e) {}
						
						Date start = parseDate(value);
						params.put("start", start.getTime());
					}
					else if (key.equals("end"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e) {}
						
						Date end = parseDate(value);
						params.put("end", end.getTime());
					}
					else if (key.startsWith("reminder") && key.endsWith("Label"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e) {}
						
						// A bare "reminderLabel" goes with the bare "reminder", under key "0"
						remindersLabels.put(key.equals("reminderLabel") ? "0" : key.substring(key.indexOf("reminder") + "reminder".length(), key.indexOf("Label")), value);
					}
					else if (key.startsWith("reminder"))
					{
						// The bare key is filed under "0", while "reminder2" is filed under "2" to
						// match the label key "reminder2Label".
						if (key.equals("reminder"))
						{
							remindersTime.put("0", value);
						}
						else
						{
							remindersTime.put(key.substring(key.indexOf("reminder") + "reminder".length()), value);
						}
					}
					else if (key.equals("calendar"))
					{
						try
						{
							value = URLDecoder.decode(value, "UTF-8");
						}
						catch (Exception e)
						{
							
						}
						
						params.put("calendar", value);
					}
					else if (key.equals("callback") || key.equals("idcall"))
					{
						params.put(key, value);

					}
				}
			}
        	
        	// Iteration follows HashMap order, so the reminders list has no defined order. A time
        	// with a label becomes time + "§§" + label, so "15" and "Call" give "15§§Call". Labels
        	// without a matching time are dropped.
        	Set keys = remindersTime.keySet();
        	
        	for (Object key : keys)
        	{
        		String time = (String)remindersTime.get(key);
        		String label = null;
        		
        		if (remindersLabels.containsKey(key))
        		{
        			label = (String)remindersLabels.get(key);
        		}
        		
        		reminders.add(time + (label != null ? "§§" + label : ""));
        	}
	        
	        params.put("reminders", reminders);
	        params.put("displayname", "event");
	        DialogManager.getInstance().navigateForResult("event", params, 5, activity);
		}
		
		return null;
	}
}
