/*
 * Handles contact URLs: the path names an action, the query gives raw contact fields, and the
 * "contact" screen is opened for a result with request code 11. For "add", name and surname are
 * decoded and the contacts provider is searched, first by given and family name and then by
 * display name. A ProfileData built from the fields is added to the map. A new contact goes
 * straight to insertContact, while an existing one raises a dialog whose two buttons hand the same
 * map to InsertContactListener or EditContactListener.
 */
package common.android.handlers;

import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;

import common.android.StringIds;
import common.android.account.Account;
import common.android.account.AccountType;
import common.android.account.ContactEntry;
import common.android.account.ContactType;
import common.android.account.ProfileData;
import common.android.ui.DialogManager;
import common.android.url.UrlUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class ContactHandler extends UrlActionHandler
{
	private static ProfileData buildContact(Map data)
	{
		ProfileData contact = new ProfileData();
		contact.setName((String)data.get("name"));
		contact.setSurname((String)data.get("surname"));
		
		// Emails
		String emails = (String)data.get("email");
		
		try
		{
			emails = URLDecoder.decode(emails, "UTF-8");
		}
		catch (Exception ex) {}
		
		if (emails != null)
		{
			String[] emailList = emails.split("\\|");
			
			for (String emailData : emailList)
			{
				String[] parts = emailData.split(",");
				
				if (parts.length == 2)
				{
					AccountType type = AccountType.other;
					
					try
					{
						type = AccountType.valueOf(parts[1]);
					}
					catch (Exception ex) {}
					
					contact.getEmails().add(new Account(parts[0], type));
				}
			}
		}
		
		// Phones
		String phones = (String)data.get("tel");
		
		try
		{
			phones = URLDecoder.decode(phones, "UTF-8");
		}
		catch (Exception ex) {}
		
		if (phones != null)
		{
			String[] phoneList = phones.split("\\|");
			
			for (String phoneData : phoneList)
			{
				String[] parts = phoneData.split(",");
				
				if (parts.length == 2)
				{
					ContactType type = ContactType.other;
					
					try
					{
						type = ContactType.valueOf(parts[1]);
					}
					catch (Exception ex) {}
					
					contact.getPhones().add(new ContactEntry(parts[0], type));
				}
			}
		}
		
		return contact;
	}
	
	/**
	 * Returns true only when the first matching row of the Data table has a non-null lookup key. A
	 * failed query or any exception gives false, and the cursor is closed in every case.
	 */
	private boolean contactExists(String select, String[] args)
	{
		boolean exists = false;
		Cursor c = null;
		
		try
		{
			c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, select, args, null);
			if (c.moveToFirst())
			{
				String lookup = c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));
				if (lookup != null) exists = true;
			}
		}
		catch (Exception ex)
		{
			
		}
		finally
		{
			if (c != null) c.close();
		}
		
		return exists;
	}
	
	/**
	 * Shared by the direct path in fetchValue and by InsertContactListener, and it overwrites the
	 * action with "add" before navigating.
	 */
	final void insertContact(Map params)
	{
		params.put("action", "add");
		DialogManager.getInstance().navigateForResult("contact", params, 11, activity);
	}
	
	@Override
	public final Object fetchValue(String url)
	{
		if (url != null)
		{
			// After a ten-character prefix, the remainder must hold both "/" and "?". The action
			// is the text between them, and the query is stored without decoding, except for name
			// and surname below.
			String data = url.substring(10);
			
			String firstPart = data.substring(0, data.indexOf("/"));
			String method = data.substring(data.indexOf("/") + 1, data.indexOf("?"));
			String parameters = data.substring(data.indexOf("?") + 1);
			
			Map params = new HashMap();
			
			if (parameters != null && parameters.length() > 0)
			{
				String[] pairs = parameters.split("&");
				
				for (int i = 0; i < pairs.length; i++)
				{
					String[] splitPairs = UrlUtils.splitParam(pairs[i]);
					
					if (splitPairs != null && splitPairs.length == 2)
					{
						params.put(splitPairs[0], splitPairs[1]);
					}
				}
			}
			
			params.put("displayname", "contact");
			params.put("action", method);
			
			if (method.equals("add"))
			{
				String name = (String)params.get("name");
			
				try
				{
					name = URLDecoder.decode(name, "UTF-8");
					params.put("name", name);
				}
				catch (Exception ex) {}
				
				String surname = (String)params.get("surname");
				
				try
				{
					surname = URLDecoder.decode(surname, "UTF-8");
					params.put("surname", surname);
				}
				catch (Exception ex) {}
				
				// data2 and data3 are the given-name and family-name columns of a structured name
				// row. The surname clause and its argument are added only when a surname was
				// given.
				boolean exists = contactExists("data2 = ?" + (surname != null ? " AND data3 = ?" : ""), 
					   					surname != null ? new String[] { name, surname } : new String[] { name });
				
				if (!exists)
				{
					// Falls back to the display name, built as the given and family name joined by
					// one space, or the given name alone.
					exists = contactExists("display_name = ? " , new String[] { surname != null ? name + " " + surname : name });
				}
				
				// Built before the branch so that both the direct insert and either dialog button
				// find it in the map.
				params.put("contact", buildContact(params));
	            
	            if (!exists)
	            {
	            	insertContact(params);
	            }
	            else
	            {
	            	String[] items = new String[] 
	            	{
	            		activity.getString(StringIds.contactAddLabel),
	            		activity.getString(StringIds.contactEditLabel)
	            	};
	            	
					DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[]
					{
						new InsertContactListener(this, params),
						new EditContactListener(this, params)
					};
					
					DialogManager.getInstance().showButtonDialog("", activity.getString(StringIds.contactExistsMessage), items, listeners, activity);
	            }
			}
			else if (method.equals("get"))
			{
				// For "get" the raw parameters are passed on unchanged; any action other than
				// "add" or "get" opens nothing.
				DialogManager.getInstance().navigateForResult("contact", params, 11, activity);
			}
		}
		
		return null;
	}
}
