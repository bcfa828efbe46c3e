/*
 * A checked exception that carries only a message string, so callers must catch or declare it.
 */
package common.android.url;

/**
 * AppException.
 *
 * Application exception.
 *
 */
public final class AppException extends Exception
{
    /**
     * Construct AppException.
     *
     * @param message error message
     */
    public AppException(String message)
    {
        super(message);
    }
}
