/*
 * Routes pending payment transactions, kept as the items list of the preferences listener, one at
 * a time to a single PaymentListener. startProcessing turns processing on and sends the head of
 * the list; the result comes back through onPaymentResult, which on success removes that
 * transaction and persists the list, then sends the new head or turns processing off once the list
 * is empty. Providers are looked up by token, and the manager is a lazily created singleton.
 */
package common.android.payment;

import common.android.prefs.PreferencesListener;
import common.android.prefs.PreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaymentManager
{
	/**
	 * True only for a non-null, non-empty pending list.
	 */
	public static boolean hasPending()
	{
		List txs = PreferencesManager.getInstance().getListener().getItems();
		
		return txs != null && !txs.isEmpty();
	}

	private PaymentManager()
	{
		listener = null;
		providers = new HashMap();
		processing = false;
	}

	public final PaymentProvider getProvider(String token)
		throws PaymentException
	{
		if(!providers.containsKey(token))
			throw new PaymentException("PaymentManager " + token + " not available in this build");

		return (PaymentProvider)providers.get(token);
	}

	public final void setListener(PaymentListener paymentlistener)
	{
		listener = paymentlistener;
	}

	/**
	 * setListener must be called before processing starts, since the listener is called without a
	 * null check.
	 */
	public final void notifyListener(PaymentTransaction paymenttransaction)
	{
		listener.onTransaction(paymenttransaction);
	}

	public final void onPaymentResult(PaymentTransaction paymenttransaction, ProcessingResult processingresult)
	{
		// Removal relies on equals, which PaymentTransaction does not override, so only the same
		// object instance is removed.
		if(processingresult == ProcessingResult.PROCESSED_OK)
		{
			PreferencesListener preferenceslistener = PreferencesManager.getInstance().getListener();
			List list2 = preferenceslistener.getItems();
			if(list2 != null)
				list2.remove(paymenttransaction);
			
			// The updated list is written back to the preferences listener before persisting.
			preferenceslistener.onItemsLoaded(list2);
			PreferencesManager.getInstance().persist();
		}

		// After PROCESSED_KO nothing is removed, so the same head transaction is passed to the
		// listener again.
		if(processing)
		{
			List list = PreferencesManager.getInstance().getListener().getItems();
			if(list.isEmpty())
				processing = false;
			else
				notifyListener((PaymentTransaction)list.get(0));
		}
	}

	/**
	 * Needs at least one pending item, because get(0) on an empty list throws; hasPending can
	 * check first.
	 */
	public final void startProcessing()
	{
		processing = true;

		PaymentTransaction transaction = (PaymentTransaction)PreferencesManager.getInstance().getListener().getItems().get(0);

		notifyListener(transaction);
	}

	public final boolean isProcessing()
	{
		return processing;
	}

	/**
	 * The next onPaymentResult then only records the result and sends nothing further.
	 */
	public final void stopProcessing()
	{
		processing = false;
	}

	public static synchronized PaymentManager getInstance()
	{
		if(instance == null)
			instance = new PaymentManager();
		return instance;
	}

	private static PaymentManager instance = null;
	private PaymentListener listener;
	private Map providers;
	private boolean processing;
}
