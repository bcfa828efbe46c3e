/*
 * A checked exception holding only a message string, so callers must catch or declare it.
 */
package common.android.url;

/**
 * ConfigException.
 *
 * Configuration exception.
 *
 */
public final class ConfigException extends Exception
{
    /**
     * Construct ConfigException.
     *
     * @param message error message
     */
    public ConfigException(String message)
    {
        super(message);
    }
}
