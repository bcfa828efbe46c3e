package common.android.task;

import java.util.Map;

/**
 * Receives the task result together with the same args map the caller passed to executeTask.
 */
public interface TaskCallback {

	/**
	 * Method invoked after task execution has been finished.
	 * 
	 * @param result
	 * @param args
	 */
	public void onComplete(TaskResult result, Map args);
	
}
