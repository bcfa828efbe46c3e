package common.android.task;

import java.util.Map;

/**
 * The interface definition to be implemented by all
 * application tasks kept in the task registry. The registry
 * initializes each task when it is registered.
 *
 */
public interface Task {
	
	/**
	 * Initialize
	 */
	public void init();
	
	/**
	 * Execute
	 * 
	 * @param name
	 * @param method
	 * @param args
	 * @param callback
	 */
	public void execute(String name, String method, Map args, TaskCallback callback);
}
