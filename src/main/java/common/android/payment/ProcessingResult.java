/*
 * Outcome passed to onPaymentResult; only PROCESSED_OK removes the transaction from the pending
 * list.
 */
package common.android.payment;

public enum ProcessingResult
{
	PROCESSED_OK, PROCESSED_KO;
}
