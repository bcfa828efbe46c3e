/*
 * Receives a result code; DialogManager holds the registered listeners.
 */
package common.android.ui;

public interface ResultListener {

	void onResult(int resultCode);
}
