package common.android.check;

/**
 * Check.
 *
 * This is a helper class being used to check an application condition.
 *
 */
public interface Check
{
    /**
     * Check method.
     *
     * @return true, if check is valid
     */
    public boolean check();
}
