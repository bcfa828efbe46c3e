/*
 * Lifecycle states of a payment; each new transaction starts as initialized.
 */
package common.android.payment;

public enum PaymentStatus
{
	initialized, success, failure, canceled;
}
