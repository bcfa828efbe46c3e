package common.android.account;

/**
 * This class represents possible account types.
 *  
 */
public enum AccountType {

	/** Personal. **/
	personal, 
	
	/** Work. **/
	work,

	/** Other. **/
	other
}
