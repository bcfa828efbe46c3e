/*
 * Checked exception with a message; getProvider throws it for unknown tokens.
 */
package common.android.payment;

public final class PaymentException extends Exception
{
	public PaymentException(String message)
	{
		super(message);
	}
}
