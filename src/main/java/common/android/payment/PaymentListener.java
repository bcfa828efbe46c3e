/*
 * Callback that PaymentManager hands each pending transaction to, one at a time.
 */
package common.android.payment;

public interface PaymentListener
{
	public abstract void onTransaction(PaymentTransaction transaction);
}
