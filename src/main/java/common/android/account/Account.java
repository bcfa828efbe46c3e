package common.android.account;

import android.provider.ContactsContract.CommonDataKinds.Email;

import java.util.Objects;

/**
 * This class implements data object representing account entity.
 * 
 *
 */
public final class Account {

	private String name = null;
	private AccountType type = null;
	
	/**
	 * Constructor
	 * 
	 * Default constructor used to create clean, new account entity.
	 */
	public Account() {}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 * @param type
	 */
	public Account(String name, AccountType type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Convert account type to int code.
	 * 
	 * @param type
	 */
	public static int toTypeCode(AccountType type) {
		int code;
		// A null type makes this switch throw NullPointerException.
		switch (type) {
			case personal:
				code = Email.TYPE_HOME;
				break;
			case work:
				code = Email.TYPE_WORK;
				break;
			case other:
				code = Email.TYPE_OTHER;
				break;
			default:
				code = Email.TYPE_OTHER;
				break;
		}
		return code;
	}
	
	/**
	 * Convert int code to AccountType.
	 * 
	 * @param code account type code.
	 */
	public static AccountType fromTypeCode(int code) {
		AccountType type;
		// Unknown codes map to other, so fromTypeCode(9) gives other and toTypeCode then gives 3;
		// every type survives a round trip.
		switch (code) {
			case Email.TYPE_HOME:
				type = AccountType.personal;
				break;
			case Email.TYPE_WORK:
				type = AccountType.work;
				break;
			case Email.TYPE_OTHER:
				type = AccountType.other;
				break;
			default:
				type = AccountType.other;
				break;
		}
		return type;
	}
	
	/**
	 * Get account name.
	 * 
	 * @return Account name.
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Get account type.
	 * 
	 * @return Account type.
	 */
	public final AccountType getType() {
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
		// name must be non-null on this object or equals throws; type is compared by identity,
		// which is exact for enum constants.
		if (o != this) {
			if (o instanceof Account) {

				//Resolve account to check
				Account toCheck = (Account) o;

				//Resolve result
				return this.name.equals(toCheck.name) && this.type == toCheck.type;

			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Hash code matching equals.
	 * 
	 * @return Hash of name and type
	 */
	@Override
	public final int hashCode() {
		return Objects.hash(this.name, this.type);
	}
}
