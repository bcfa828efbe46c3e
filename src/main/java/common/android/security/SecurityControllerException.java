/*
 * Checked exception with a message, raised by SecurityController operations.
 */
package common.android.security;

public final class SecurityControllerException extends Exception
{
	public SecurityControllerException(String s)
	{
		super(s);
	}
}
