package common.android.account;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * This class implements data object representing contact entry
 * with a label and a type.
 * 
 *
 */
public final class ContactEntry {
	
	private String label = null;
	private ContactType type = null;
	
	/**
	 * Constructor
	 * 
	 * Default constructor used to create clean, new contact entry.
	 */
	public ContactEntry() {}
	
	/**
	 * Constructor
	 * 
	 * @param label
	 * @param type
	 */
	public ContactEntry(String label, ContactType type) {
		this.label = label;
		this.type = type;
	}
	
	/**
	 * Convert type to int code.
	 * 
	 * @param type
	 */
	public static int toCode(ContactType type) {
		int code;
		// A null type makes this switch throw NullPointerException. Codes are 1, 2, 3 and 7; 4 to
		// 6 are never produced.
		switch (type) {
			case home:
				code = Phone.TYPE_HOME;
				break;
			case mobile:
				code = Phone.TYPE_MOBILE;
				break;
			case work:
				code = Phone.TYPE_WORK;
				break;
			case other:
				code = Phone.TYPE_OTHER;
				break;
			default:
				code = Phone.TYPE_OTHER;
				break;
		}
		return code;
	}
	
	/**
	 * Convert int code to ContactType.
	 * 
	 * @param code contact type code.
	 */
	public static ContactType fromCode(int code) {
		ContactType type;
		// Unknown codes, including 4 to 6, map to other, so they come back as 7 through toCode.
		switch (code) {
			case Phone.TYPE_HOME:
				type = ContactType.home;
				break;
			case Phone.TYPE_MOBILE:
				type = ContactType.mobile;
				break;
			case Phone.TYPE_WORK:
				type = ContactType.work;
				break;
			case Phone.TYPE_OTHER:
				type = ContactType.other;
				break;
			default:
				type = ContactType.other;
				break;
		}
		return type;
	}
	
	/**
	 * Get label.
	 * 
	 * @return Label.
	 */
	public final String getLabel() {
		return this.label;
	}
	
	/**
	 * Get type.
	 * 
	 * @return Type.
	 */
	public final ContactType getType() {
		return this.type;
	}
	
	/**
	 * Compare objects.
	 * 
	 * @param o
	 * @return Operation result
	 */
	@Override
	public final boolean equals(Object o) {
		// label must be non-null on this object or equals throws; type is compared by identity,
		// which is exact for enum constants.
		if (o != this) {
			if (o instanceof ContactEntry) {

				//Resolve contact to check
				ContactEntry toCheck = (ContactEntry) o;

				//Resolve result
				return this.label.equals(toCheck.label) && this.type == toCheck.type;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
}
