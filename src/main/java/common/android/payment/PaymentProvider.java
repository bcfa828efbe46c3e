/*
 * Contract for a payment provider: its initialization state, view and status listener.
 */
package common.android.payment;

import android.view.View;

public interface PaymentProvider
{
	public abstract InitializationState getInitState();
	
	public abstract View getView();

	public abstract PaymentStatusListener getStatusListener();
}
