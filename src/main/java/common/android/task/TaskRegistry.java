package common.android.task;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements centralized - Singleton - registry of
 * application tasks, looked up by name.
 *
 */
public final class TaskRegistry {

	//Reference to single instance of 'TaskRegistry'
	private static TaskRegistry instance = null;

	/**
	 * Keys are task names; registering a second task under an existing name replaces the first.
	 */
	private Map<String, Task> tasks = null;

	/**
	 * This method return reference to the singleton instance of this class.
	 *
	 * @return A reference to the singleton instance of this class.
	 */
	public static synchronized TaskRegistry getInstance() {
		if(TaskRegistry.instance == null) {
			TaskRegistry.instance = new TaskRegistry();
		}

		return TaskRegistry.instance;
	}
	
	/**
	 * Constructor
	 */
	private TaskRegistry() {
		tasks = new HashMap<String, Task>();
	}
	
	/**
	 * Get task by key from registry. 
	 * 
	 * @param name
	 * @return <code>Task</code> reference 
	 */
	public final Task getTask(String name) {
		return tasks.get(name);
	}

	/**
	 * Initialize the task and register it under the given name.
	 * 
	 * @param name
	 * @param task
	 */
	public final void registerTask(String name, Task task) {
		// init runs before the put, so a task that throws from init is never registered.
		task.init();
		tasks.put(name, task);
	}
	
	/**
	 * Execute the named task, or report a 404 result to the callback
	 * when no such task is registered.
	 * 
	 * @param name
	 * @param method
	 * @param args
	 * @param callback
	 */
	public final void executeTask(String name, String method, Map args, TaskCallback callback) {
		
		//Get task from task registry
		Task task = tasks.get(name);
		if (task != null) {
			task.execute(name, method, args, callback);
		} else {
			// Only this branch reads args, so args must be non-null and "idcall" must map to a
			// String or null.
			TaskResult result = new TaskResult(404, "Task " + name + " not found", null, (String) args.get("idcall"));
			callback.onComplete(result, args);
		}
		
	}
}
