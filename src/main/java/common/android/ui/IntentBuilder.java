/*
 * Maps action names to numeric codes and builds Android Intents for viewing, calling, texting,
 * mailing, showing pictures, calendar events, picking from the gallery, camera capture, the log
 * screen and contact actions. createIntent compares the action against a chain of fixed strings,
 * and each branch reads only its own keys from the map, casting each value to the type it expects
 * (String, String[], File, Boolean, Long, ProfileData or Uri). An action that matches no branch
 * gives null. The camera branch also inserts a media store row and registers the new Uri in
 * ServiceRegistry under "CAMERA_IMAGE_URI".
 */
package common.android.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Html;

import common.android.Application;
import common.android.ServiceRegistry;
import common.android.account.Account;
import common.android.account.ContactEntry;
import common.android.account.ProfileData;
import common.android.ui.activities.LogActivity;
import common.android.url.AndroidHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 *<p>Base class for building UI intents for standard actions</p>
 *
 */
public abstract class IntentBuilder
{

	/**
	 *<p>Maps a string action to the integer code for it</p>
	 *
	 *@param action the action string to use for conversion
	 *@return the integer code for it, or -1 if the action is unknown
	 */
	public int actionCode(String action)
	{
		// The value stays -1 when no branch matches. Matching is exact and case-sensitive, so
		// "TEL" gives -1, and action must be non-null because equals is called on it.
		int actionCode = -1;
		if(action.equals("tel"))
			actionCode = 1;
		else if(action.equals("sms"))
			actionCode = 2;
		else if(action.equals("mailto"))
			actionCode = 3;
		else if(action.equals("picture"))
			actionCode = 4;
		else if(action.equals("event"))
			actionCode = 5;
		else if(action.equals("gallery"))
			actionCode = 7;
		else if(action.equals("camera"))
			actionCode = 8;
		else if(action.equals("capture"))
			actionCode = 9;
		else if(action.equals("nfc_dispatch"))
			actionCode = 10;
		else if(action.equals("contact"))
			actionCode = 11;
		return actionCode;
	}

	/**
	 *<p>Creates an intent object given an action and a map of 
	 *parameters required for the action</p>
	 *
	 *@param action the action to perform
	 *@param extras parameters required for performing the action
	 *@return the intent to perform the action
	 */
	public Intent createIntent(String action, Map extras)
	{
		// The intent stays null for an action that matches no branch, such as "foo", so callers
		// can receive null.
		Intent intent = null;
		// Which of mimetype and file are present picks the case. For example, a file with
		// "text/plain" (as RowClickListener passes) gives a file: Uri with that type. A mimetype
		// alone parses "uri", and with no mimetype the parsed "uri" is used untyped, so a file
		// given without a mimetype is ignored.
		if(action.equals("external_view"))
		{
			String uriVal = (String) extras.get("uri");
			String mime = (String) extras.get("mimetype");
			File file = (File) extras.get("file");
			if(mime != null && file != null)
			{
				intent = new Intent(Intent.ACTION_VIEW);
				// setDataAndType is needed because setData clears any type already set and setType
				// clears any data.
				intent.setDataAndType(Uri.fromFile(file), mime);
			}
			else if(mime != null)
			{
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(uriVal), mime);
			}
			else
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriVal));
			}
		}
		else if(action.equals("tel"))
		{
			// The "uri" value is parsed as given, so it must already carry its scheme, as in
			// "tel:5551234". ACTION_CALL dials at once and needs the CALL_PHONE permission.
			String number = (String) extras.get("uri");
			intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		}
		else if(action.equals("sms"))
		{
			String number = (String) extras.get("uri");
			String body = (String) extras.get("body");
			// ACTION_SENDTO takes the recipient from the Uri, and the text goes in the "sms_body"
			// extra, which messaging apps read.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(number));
			if(body != null)
			{
				intent.putExtra("sms_body", body);
			}
		}
		else if(action.equals("mailto"))
		{
			String[] tos = (String[]) extras.get("email");
			String[] ccs = (String[]) extras.get("cc");
			String[] bccs = (String[]) extras.get("bcc");
			String subject = (String) extras.get("subject");
			String text = (String) extras.get("body"); CharSequence body = text;
			// A missing flag means plain text. A present value must be a Boolean or the cast
			// fails.
			boolean isHtml = (extras.get("body_is_html") != null) ? (Boolean) extras.get("body_is_html") : false;
			ArrayList attachments = (ArrayList) extras.get("attachments");
			intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to mail apps.
			intent.setType("message/rfc822");
			if(tos != null)
			{
				intent.putExtra(Intent.EXTRA_EMAIL, tos);
			}
			if(ccs != null)
			{
				intent.putExtra(Intent.EXTRA_CC,  ccs);
			}
			if(bccs != null)
			{
				intent.putExtra(Intent.EXTRA_BCC, bccs);
			}
			if(subject != null)
			{
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if(body != null)
			{
				if(isHtml)
				{
					// Converting the HTML to a Spanned lets the formatting travel as styled text,
					// not as raw tags.
					body = Html.fromHtml(text);
				}
				intent.putExtra(Intent.EXTRA_TEXT, body);
			}
			if(attachments != null)
			{
				// The list must hold Parcelable items such as Uris, since it is passed as a
				// parcelable array list, which only the multiple-send action reads.
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			}
		}
		else if(action.equals("picture"))
		{
			intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = null;
			if(extras.containsKey("picture_file"))
			{
				uri = Uri.fromFile((File) extras.get("picture_file"));
			}
			else if(extras.containsKey("picture_uri"))
			{
				String uriVal = (String) extras.get("picture_uri");
				uri = Uri.parse(uriVal);
			}
			intent.setDataAndType(uri, "image/*");
		}
		else if(action.equals("event"))
		{
			intent = new Intent(Intent.ACTION_EDIT);
			// This mime type opens the calendar's single-event editor, prefilled from the extras
			// below.
			intent.setType("vnd.android.cursor.item/event");
			String title = (String)extras.get("title");
			String location = (String) extras.get("location");
			String notes = (String)extras.get("notes");
			boolean allDay = (extras.get("allday") != null) ? (Boolean) extras.get("allday") : false;
			// A missing start or end falls back to the current time, so with both missing the
			// event starts and ends now. Values must be Long milliseconds; an Integer fails the
			// cast.
			long start = (extras.get("start") != null) ? (Long) extras.get("start") : System.currentTimeMillis();
			long end = (extras.get("end") != null) ? (Long) extras.get("end") : System.currentTimeMillis();
			intent.putExtra(Events.TITLE, title);
			intent.putExtra(Events.EVENT_LOCATION, location);
			intent.putExtra(Events.DESCRIPTION, notes);
			intent.putExtra(Events.ALL_DAY, allDay);
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
		}
		else if(action.equals("gallery"))
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		}
		else if(action.equals("camera"))
		{
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo file supplies only a title for the new media store row. The camera writes
			// the image to the row's Uri given in EXTRA_OUTPUT, and the Uri is also kept in
			// ServiceRegistry so it can be found after the capture.
			File picturefile = AndroidHelper.createPhotoFile();
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, picturefile.getName());
			Uri pictureUri = Application.getInstance().getContentResolver().insert(
					Media.EXTERNAL_CONTENT_URI, values);
			ServiceRegistry.getInstance().putService("CAMERA_IMAGE_URI", pictureUri);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		}
		else if(action.equals("log"))
		{
			// This is an explicit intent that starts LogActivity inside this application.
			intent = new Intent(Application.getInstance().getApplicationContext(), 
					LogActivity.class);
		}
		else if(action.equals("contact"))
		{
			// The map's "action" key picks the contact operation and must be non-null. An unknown
			// operation leaves the intent null.
			String operation = (String) extras.get("action");
			if(operation.equals("add"))
			{
				ProfileData cont = (ProfileData) extras.get("contact");
				intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
				// The surname is appended after a space, e.g. name "John" and surname "Smith" give
				// "John Smith". Without a surname the name is used alone.
				String targetName = cont.getName() + ((cont.getSurname() != null) ? " " + cont.getSurname() : "");
				intent.putExtra(Insert.NAME, targetName);
				if(!cont.getEmails().isEmpty())
				{
					// The e-mail Accounts go into the three e-mail slots. Entries past the third
					// are dropped by the break.
					for(int i = 0; i < cont.getEmails().size(); i++)
					{
						Account email = (Account) cont.getEmails().get(i);
						String emailField = null, typeField = null;
						if(i == 0)
						{
							emailField = Insert.EMAIL;
							typeField  = Insert.EMAIL_TYPE;
						}
						else if(i == 1)
						{
							emailField = Insert.SECONDARY_EMAIL;
							typeField  = Insert.SECONDARY_EMAIL_TYPE;
						}
						else if(i == 2)
						{
							emailField = Insert.TERTIARY_EMAIL;
							typeField  = Insert.TERTIARY_EMAIL_TYPE;
						}
						else break;
						// The Account name is used as the address, and its type is converted with
						// Account.toTypeCode.
						intent.putExtra(emailField, email.getName());
						intent.putExtra(typeField,  Account.toTypeCode(email.getType()));
					}
				}
				if(!cont.getPhones().isEmpty())
				{
					// The phone ContactEntries go into the three phone slots, the number taken
					// from getLabel().
					for(int i = 0; i < cont.getPhones().size(); i++)
					{
						ContactEntry phone = (ContactEntry) cont.getPhones().get(i);
						String phoneField = null, typeField = null;
						if(i == 0)
						{
							phoneField = Insert.PHONE;
							typeField  = Insert.PHONE_TYPE;
						}
						else if(i == 1)
						{
							phoneField = Insert.SECONDARY_PHONE;
							typeField  = Insert.SECONDARY_PHONE_TYPE;
						}
						else if(i == 2)
						{
							phoneField = Insert.TERTIARY_PHONE;
							typeField  = Insert.TERTIARY_PHONE_TYPE;
						}
						else break;
						intent.putExtra(phoneField, phone.getLabel());
						// The type is converted to the contacts provider code by
						// ContactEntry.toCode.
						intent.putExtra(typeField,  ContactEntry.toCode(phone.getType()));
					}
				}
			}
			else if(operation.equals("edit"))
			{
				Uri target = (Uri) extras.get("contact_uri");
				// The "contact_uri" value must be a Uri that points at the contact to edit.
				intent = new Intent(Intent.ACTION_EDIT, target);
			}
			else if(operation.equals("get") || operation.equals("get_edit"))
			{
				// "get" and "get_edit" build the same pick intent over all contacts.
				intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
			}
		}
		return intent;
	}

}
