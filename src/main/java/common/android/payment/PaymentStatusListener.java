package common.android.payment;

/**
 * Interfaccia per il listener di eventi di processamento pagamento
 */
public interface PaymentStatusListener
{
	public void onPaymentStatus(String paymentResult);

	/**
	 * Receives the failed transaction together with an error text.
	 */
	public void onPaymentFailed(PaymentTransaction transaction, String error);
}
