package common.android.account;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements profile data holder.
 * 
 *
 */
public final class ProfileData {

	/**
	 * Text fields and contactUri start null and stay null until their setters run.
	 */
	private String name = null;
	private String surname = null;
	/**
	 * phones and emails start as empty lists and have no setters; the getters return these same
	 * lists, so callers fill them in place.
	 */
	private List emails = new ArrayList();
	private List phones = new ArrayList();
	private String lookupKey = null;
	private String rawContactId = null;
	/**
	 * contactUri may remain null when no contact uri is set.
	 */
	private Uri contactUri = null;
	
	public ProfileData() {}
	
	/**
	 * Get name.
	 * 
	 * @return Name
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Set contact uri.
	 * 
	 * @param contactUri
	 */
	public final void setContactUri(Uri contactUri) {
		this.contactUri = contactUri;
	}
	
	/**
	 * Set name.
	 * 
	 * @param name
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Get surname.
	 */
	public final String getSurname() {
		return this.surname;
	}

	/**
	 * Set surname.
	 * 
	 * @param surname
	 */
	public final void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Get emails.
	 */
	public final List getEmails() {
		return this.emails;
	}
	
	/**
	 * Set lookup key.
	 * 
	 * @param lookupKey
	 */
	public final void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	/**
	 * Get phones.
	 */
	public final List getPhones() {
		return this.phones;
	}
	
	/**
	 * Set raw contact id.
	 * 
	 * @param rawContactId
	 */
	public final void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}

	/**
	 * Get lookup key.
	 */
	public final String getLookupKey() {
		return this.lookupKey;
	}
	
	/**
	 * Get raw contact id.
	 */
	public final String getRawContactId() {
		return this.rawContactId;
	}
	
	/**
	 * Get contact uri.
	 */
	public final Uri getContactUri() {
		return this.contactUri;
	}
	
}
