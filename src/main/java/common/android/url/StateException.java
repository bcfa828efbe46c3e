/*
 * A checked exception carrying just a message string, so callers must catch or declare it.
 */
package common.android.url;

/**
 * StateException.
 *
 * State exception.
 *
 */
public final class StateException extends Exception
{
    /**
     * Construct StateException.
     *
     * @param message error message
     */
    public StateException(String message)
    {
        super(message);
    }
}
