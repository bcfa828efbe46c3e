/*
 * Formats dates as day/month/year text and parses ISO-like date strings, all through one shared
 * SimpleDateFormat. Each method sets its own pattern just before use, so none depends on the
 * pattern an earlier call left behind. parseDate picks a pattern from the shape of the text,
 * parses in the default time zone, then shifts the result by an offset written after a Z.
 */
package common.android.url;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * DateUtils.
 *
 * This is a helper class being used to format and parse dates.
 *
 */
public final class DateUtils
{
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	
	/**
	 * Format date time object to string
	 *
	 * @param	date	date time object
	 * @return	formatted date
	 */
	public static String formatDateTime(Date date)
	{
		formatter.applyPattern("dd/MM/yyyy HH:mm:ss");
		
		return formatter.format(date);
	}

	/**
	 * Format date object to string
	 *
	 * @param	date	date time object
	 * @return	formatted date
	 */
	public static String formatDate(Date date)
	{
		formatter.applyPattern("dd/MM/yyyy");
		
		return formatter.format(date);
	}

	/**
	 * Parse date object from string representation
	 * This helper method covers following date string formats
	 * <ul> 
	 * <li> yyyy-MM-dd
	 * <li> yyyy-MM-dd'T'HH:mm
	 * <li> yyyy-MM-dd'T'HH:mm:ss
	 * </ul> 
	 *
	 * @param	dateText	string date text representation
	 * @return	date object
	 */
	public static Date parseDate(String dateText)
	{
		Date result = null;
		
	    try 
	    {
		    Date now = new Date();
		    
		    int hours = 0;
		    int minutes = 0;
		    String temp = null;
		    String minutesText = null;

		    // Example: for 2012-03-04T10:20Z+02:00 the text after T is 10:20Z+02:00, whose part
		    // before Z has two colon-separated pieces, so the pattern without seconds is chosen.
		    if (dateText.contains("T"))
		    {
		    	// determine seconds for time, counting no colon of an offset after Z
		    	temp = dateText.substring(dateText.indexOf("T") + 1);
		    	if (temp.split("Z")[0].split(":").length == 3)
		    	{
				    formatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
		    	}
		    	else
		    	{
				    formatter.applyPattern("yyyy-MM-dd'T'HH:mm");
		    	}
		    }
		    else
		    {
			    formatter.applyPattern("yyyy-MM-dd");
		    }
		    
		    // DateFormat.parse stops where the pattern ends, so a trailing Z and offset raise no
		    // error; text that does not match throws, and the result stays null.
		    now = formatter.parse(dateText);
		    Calendar calendar = Calendar.getInstance();
	        calendar.setTime(now);
	        
	        // a Z with no offset after it leaves the time as parsed
	        if (dateText.contains("Z") && !dateText.endsWith("Z"))
	        {
		        int pos = dateText.indexOf("Z");
		        
		        String signChar = dateText.substring(pos + 1, pos + 2);
		    
				if (dateText.indexOf(":", pos + 1) != -1)
		    	{
					// With a colon, the hours sit between the sign and the colon and the minutes
					// after it; without one, everything after the sign counts as hours.
					temp = dateText.substring((pos + 1) + 1, dateText.indexOf(":", pos + 1));
					minutesText = dateText.substring(dateText.indexOf(":", pos + 1) + 1);
		    	}
				else
		    	{
					temp = dateText.substring((pos + 1) + 1);
		    	}
				
				try
				{
					// Non-numeric hours leave both hours and minutes at zero; non-numeric minutes
					// leave only the minutes at zero.
					hours = Integer.parseInt(temp);
					
					try
					{
						if (minutesText != null)
						{
							minutes = Integer.parseInt(minutesText);
						}
					}
					catch (Exception e)
					{
					}
				}
				catch (Exception e)
				{
				}		       	
							        		
				// The offset is undone: for +02:00 the time 10:20 moves back to 08:20, while a -
				// sign moves it forward and any other character leaves it as parsed.
				if (signChar.equals("-"))
				{
					calendar.add(Calendar.HOUR_OF_DAY, hours);
					if (minutes != 0)
					{
						calendar.add(Calendar.MINUTE, minutes);
					}
				}
				else if (signChar.equals("+"))
				{
					calendar.add(Calendar.HOUR_OF_DAY, hours * -1);
					if (minutes != 0)
					{
						calendar.add(Calendar.MINUTE, minutes * -1);
					}
				}
	        }
	        
	        result = calendar.getTime();
	        
	    }
		catch (Exception e)
		{
		}
		
	    // null when dateText is null or any step throws.
	    return result;
	}

}
