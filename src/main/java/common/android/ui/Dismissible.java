package common.android.ui;

/**
 *<p>A class that can dismiss a UI component</p>
 *
 */
public interface Dismissible 
{

	/**
	 *<p>Dismisses the component</p>
	 *
	 */
	public void dismiss();
}
