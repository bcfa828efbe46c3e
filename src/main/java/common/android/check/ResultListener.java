package common.android.check;

import java.util.Map;

/**
 * Result listener.
 *
 * Listener receiving a result map.
 *
 */
public interface ResultListener
{
	/**
	 * Get changed ResultMap.
	 *
	 * @param resultMap map of key and result
	 */
	public void onResult(Map resultMap);
}
