package common.android.account;

/**
 * This class represents possible contact types.
 *  
 */
public enum ContactType {

	/** Home. **/
	home, 
	
	/** Mobile. **/
	mobile,

	/** Work. **/
	work,
	
	/** Other. **/
	other
}
