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
	 * Text fields and avatarUri start null and stay null until their setters run.
	 */
	private String name = null;
	private String title = null;
	/**
	 * phones and emails start as empty lists and have no setters; the getters return these same
	 * lists, so callers fill them in place.
	 */
	private List emails = new ArrayList();
	private List phones = new ArrayList();
	private String street = null;
	private String city = null;
	/**
	 * avatarUri may remain null when no avatar is set.
	 */
	private Uri avatarUri = null;
	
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
	 * Set avatar.
	 * 
	 * @param avatarUri
	 */
	public final void setAvatarUri(Uri avatarUri) {
		this.avatarUri = avatarUri;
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
	 * Get title.
	 */
	public final String getTitle() {
		return this.title;
	}

	/**
	 * Set title.
	 * 
	 * @param title
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get emails.
	 */
	public final List getEmails() {
		return this.emails;
	}
	
	/**
	 * Set street.
	 * 
	 * @param street
	 */
	public final void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Get phones.
	 */
	public final List getPhones() {
		return this.phones;
	}
	
	/**
	 * Set city.
	 * 
	 * @param city
	 */
	public final void setCity(String city) {
		this.city = city;
	}

	/**
	 * Get street.
	 */
	public final String getStreet() {
		return this.street;
	}
	
	/**
	 * Get city.
	 */
	public final String getCity() {
		return this.city;
	}
	
	/**
	 * Get avatar.
	 */
	public final Uri getAvatarUri() {
		return this.avatarUri;
	}
	
}
