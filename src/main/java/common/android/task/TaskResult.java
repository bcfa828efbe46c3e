package common.android.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import common.android.security.SecurityRequest;

/**
 * This class represents data object keeping status, message,
 * data and call id returned as a result of a task execution.
 * 
 *
 */
public final class TaskResult {

	private int status = -1;
	private String message = null;
	private Map data = new HashMap();
	private String callId = null;
	
	public TaskResult() {
	}
	
	/**
	 * @param status
	 * @param message
	 * @param data
	 * @param callId
	 */
	public TaskResult(int status, String message, Map data, String callId) {
		this.status = status;
		this.message = message;
		this.data = data;
		this.callId = callId;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		
		//Define reference to the output
		String output = "";
		
		//1. Build JSON style syntax
		//
		if (this.status != -1 || this.message != null || (this.data != null && !this.data.isEmpty())) {
			// Any field set reaches this point, so the output is always at least "{status:-1}"
			// plus whatever else is set.
			StringBuilder buffer = new StringBuilder();
			buffer.append("{");
			
			//1.1. Append status code
			buffer.append("status:").append(this.status).append(",");
			
			//1.2. Append status message if defined
			if (this.message != null) {
				// Values are wrapped in single quotes, so embedded single quotes are
				// backslash-escaped.
				buffer.append("statusmsg:'").append(this.message.replace("'", "\\'")).append("',");
			}
			
			//1.3. Append data if defined
			if (this.data != null && !this.data.isEmpty()) {
				Iterator names = this.data.keySet().iterator();
				String name = null;
				Object value = null;
				while (names.hasNext()) {
					name = (String)names.next();
					value = this.data.get(name);
					// Only String and List values are written; entries of any other type are left
					// out of the output.
					if (value instanceof String) {
						buffer.append(name).append(":'").append(((String)this.data.get(name)).replace("'", "\\'")).append("',");
					} else if (value instanceof List) {
						List list = (List) value;
						buffer.append(name).append(":[");
						
						Iterator listIterator = list.iterator();
						while (listIterator.hasNext()) {
							Object listEntry = listIterator.next();
							// Non-SecurityRequest list entries are left out, so a list holding
							// none of them gives "name:[]".
							if (listEntry instanceof SecurityRequest) {
								SecurityRequest request = (SecurityRequest) listEntry;

								buffer.append("{");
								buffer.append("name:'").append(request.getKey().replace("'", "\\'")).append("',");
								buffer.append("data:{");

								Iterator parms = request.getData().keySet().iterator();
								String parmName = null;
								while (parms.hasNext()) {
									parmName = (String)parms.next();
									// Each request parameter value is cast to String, so any other
									// type throws ClassCastException.
									buffer.append(parmName).append(":'").append(((String)request.getData().get(parmName)).replace("'", "\\'")).append("',");
								}
								
								//Remove ending comma
								if (buffer.charAt(buffer.length() - 1) == ',') {
									buffer.replace(buffer.length() - 1, buffer.length(), "");
								}

								buffer.append("}");

								buffer.append("},");
							}
						}

						//Remove ending comma
						if (buffer.charAt(buffer.length() - 1) == ',') {
							buffer.replace(buffer.length() - 1, buffer.length(), "");
						}
						buffer.append("],");
					}
				}
			}
			
			//Remove ending comma
			if (buffer.charAt(buffer.length() - 1) == ',') {
				buffer.replace(buffer.length() - 1, buffer.length(), "");
			}
			
			buffer.append("}");

			if (this.callId != null) {
				// The call id follows the closing brace, e.g. status 404 and call id c1 give
				// {status:404,statusmsg:'Task x not found'},'c1'. Backslashes and single quotes
				// in it are backslash-escaped.
				buffer.append(",'").append(this.callId.replace("\\", "\\\\").replace("'", "\\'")).append("'");
			}

			//Assign task response to the output
			output = buffer.toString();
			
		}
		
		//Return final output
		return output;
	}
}
