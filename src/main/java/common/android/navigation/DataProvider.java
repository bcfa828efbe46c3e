package common.android.navigation;

import java.util.Map;

/**
 * Interface for data providers
 */
public interface DataProvider {
    /**
     * Returns a map with the attributes of the contained object.
     */
    public Map getData();
}
