/*
 * Looks up the payment provider named in a payment url and reports failures to the activity when
 * it is a PaymentStatusListener. The provider id is the text from index 6 up to the query, and
 * each query parameter with a name and a value goes into the options map. An unknown id is
 * reported with status code 420, and a provider that did not initialise correctly with 424. Both
 * reports carry a PaymentTransaction built from the options and the id.
 */
package common.android.handlers;

import common.android.payment.InitializationState;
import common.android.payment.PaymentException;
import common.android.payment.PaymentManager;
import common.android.payment.PaymentProvider;
import common.android.payment.PaymentStatusListener;
import common.android.payment.PaymentTransaction;
import common.android.url.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles payment scheme requests.
 * 
 * 
 */
public final class PaymentHandler extends UrlActionHandler {

	/**
	 * Handles a url.
	 *  
	 * @param data - The data to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {
		
		if (data != null) {
			
			String aux = null;
			int options = data.indexOf("?");
			String providerId = null;
			Map<String, Object> optionsMap = new HashMap<String, Object>();
			
			if(options != -1){
				
				String[] params = null;
				
				providerId = data.substring(6, options);
				aux = data.substring(options+1);
				params = aux.split("&");
				
				for(int i=0; i<params.length; i++){
					
					String [] splitedParam = UrlUtils.splitParam(params[i]);
					
					// Parameters that give null, or do not split into exactly two parts, are
					// skipped.
					if(splitedParam != null){
						
						//Split the parameter
						if(splitedParam.length == 2) {
							
							// A repeated name keeps its last value.
							optionsMap.put(splitedParam[0], splitedParam[1]);
						}
					}
				}
			}else{
				providerId = data.substring(6);
			}
			
			PaymentProvider provider = null;
			
			try {

				// A PaymentException is treated like a missing provider and leads to the 420
				// branch.
				provider = PaymentManager.getInstance().getProvider(providerId);
			} catch (PaymentException e) {

				//Payment ID not found
				provider = null;
			}
			
			if(provider != null){
			
				if(provider.getInitState() == InitializationState.InitializedCorrectly){
					
					if(activity instanceof PaymentStatusListener){
						
						PaymentStatusListener paymentListener = (PaymentStatusListener)activity;
					}
				}else{
					
					//Return a status code 424 (dependency fail) because Payment is not configured correctly.
					//Notify this error to the listener associated to the payment
					if(activity instanceof PaymentStatusListener){

						PaymentStatusListener paymentListener = (PaymentStatusListener)activity;

						PaymentTransaction trans = new PaymentTransaction(optionsMap, providerId);
						// The status code is added to the same map the transaction was built from,
						// after the transaction is created.
						optionsMap.put("statuscode", "424");
						paymentListener.onPaymentFailed(trans, "Payment library not initialized");
					}
				}

			}else{
				
				//Return a status code 420 (operation not available)
				//Notify this error to the listener associated to the payment
				if(activity instanceof PaymentStatusListener){
					
					PaymentStatusListener paymentListener = (PaymentStatusListener)activity;
					PaymentTransaction trans = new PaymentTransaction(optionsMap, providerId);
					optionsMap.put("statuscode", "420");
					paymentListener.onPaymentFailed(trans, "Operation not available");
				}
			}
		}
		return null;
	}
	
}
