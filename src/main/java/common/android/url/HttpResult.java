/*
 * A mutable holder that fetch fills with the response status and the body bytes.
 */
package common.android.url;

/**
 * HttpResult.
 *
 * This is a helper class being used to describe the result of an HTTP response.
 *
 */
public final class HttpResult
{
	/**
	 * Null both for an empty body and when reading the body failed.
	 */
	private byte[] content    = null;
	/**
	 * -1 means no status line was received, for example when the request failed before any
	 * response.
	 */
	private int    statusCode = -1;

	/**
	 * Set HTTP status code.
	 * 
	 * @param statusCode	HTTP status code
	 */
	public final void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	/**
	 * Set HTTP result content.
	 * 
	 * @param content	HTTP content
	 */
	public final void setContent(byte[] content)
	{
		this.content = content;
	}

	/**
	 * Get HTTP result content.
	 * 
	 * @return	HTTP content
	 */
	public final byte[] getContent()
	{
		return content;
	}

	/**
	 * Get HTTP status code.
	 * 
	 * @return	HTTP status code
	 */
	public final int getStatusCode()
	{
		return statusCode;
	}
}
