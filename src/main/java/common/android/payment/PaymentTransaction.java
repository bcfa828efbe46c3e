/*
 * Serializable record of one payment: the constructor stores the parameter map and id and starts
 * the status at initialized. No method changes a field afterwards, so reference, token and message
 * read as null.
 */
package common.android.payment;

import java.io.Serializable;
import java.util.Map;

public final class PaymentTransaction implements Serializable
{
	/**
	 * The map is kept by reference, so later changes by the caller show through getParameters.
	 */
	public PaymentTransaction(Map parameters, String id)
	{
		reference = null;
		token = null;
		this.parameters = null;
		this.id = null;
		status = null;
		message = null;
		this.parameters = parameters;
		this.id = id;
		status = PaymentStatus.initialized;
	}

	public final String getReference()
	{
		return reference;
	}

	public final String getId()
	{
		return id;
	}

	public final String getToken()
	{
		return token;
	}

	public final Map getParameters()
	{
		return parameters;
	}

	public final PaymentStatus getStatus()
	{
		return status;
	}

	public final String getMessage()
	{
		return message;
	}

	private String reference;
	private String token;
	private Map parameters;
	private String id;
	private PaymentStatus status;
	private String message;
	{
		// Runs before the constructor body, which then sets parameters, id and status.
		reference = null;
		token = null;
		parameters = null;
		id = null;
		status = null;
		message = null;
	}
}
