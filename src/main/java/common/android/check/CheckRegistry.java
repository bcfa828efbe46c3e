/*
 * Holds named Check objects in one process-wide registry and runs them as a batch. Callers get the
 * single instance from getInstance, then fetch one check by key or call checkAll to evaluate all
 * of them into a map from key to result.
 */
package common.android.check;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Check registry.
 *
 * This is a helper class holding application checks by key and calling them.
 *
 */
public final class CheckRegistry
{
    private static CheckRegistry instance = null;
    /**
     * Keys are String names and values are Check objects, as the casts in getCheck and checkAll
     * assume.
     */
    private Map entries = new HashMap();

    /**
     * Construct CheckRegistry.
     *
     */
    private CheckRegistry()
    {
    }

    /**
     * Get check registry instance.
     *
     * @return check registry instance
     */
    public static synchronized CheckRegistry getInstance()
    {
        // The method is synchronized, so concurrent first calls still create only one registry.
        if (instance == null)
        {
            instance = new CheckRegistry();
        }
        return instance;
    }

    /**
     * Get a check by key.
     *
     * @param key check key
     * @return check object
     */
    public final Check getCheck(String key)
    {
        return (Check)entries.get(key);
    }

    /**
     * Check all checks registered.
     *
     * @return check map (key)
     */
    public final Map checkAll()
    {
        Map resultMap = new HashMap();

        Set checkKeySet = entries.keySet();
        Iterator iterator = checkKeySet.iterator();
        String key = null;
        Check check = null;
        boolean result = false;

        while (iterator.hasNext())
        {
            key = (String)iterator.next();
            check = getCheck(key);
            result = check.check();
            // Each outcome is stored as a Boolean in a map created fresh on every call.
            resultMap.put(key, result);
        }

        return resultMap;
    }
}
