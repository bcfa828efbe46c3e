/*
 * Logs errors to logcat and to a rotating set of numbered files, and separately keeps an in-memory
 * log that is shown as HTML. The static side needs initLogFile first, which picks a folder named
 * after the current date and the highest-numbered file in it. log then appends to that file, moves
 * to the next number once the file passes one million bytes, and deletes the lowest-numbered file
 * when more than ten exist. The instance side is a Task whose execute appends to, clears or
 * displays its buffer, depending on method.
 */
package common.android.url;

import android.os.Environment;
import android.util.Log;

import common.android.Application;
import common.android.ServiceRegistry;
import common.android.task.Task;
import common.android.task.TaskCallback;
import common.android.task.TaskResult;
import common.android.ui.DialogManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * FileLogger - Logging to file.
 *
 * This is a helper class being used for logging on logfile.
 *
 */
public final class FileLogger implements Task
{
	/**
	 * Both are set by initLogFile and logFile is replaced by log on rotation; all callers share
	 * them.
	 */
	private static File logDirectory = null;
	private static File logFile      = null;
	private static Comparator fileOrder = new LogFileComparator();

	private StringBuffer buffer = new StringBuffer();
	
	
	/**
	 * Log an message to log file.
	 *
	 * @param tag       log tag
	 * @param msg       log message
	 * @param throwable log throwable
	 */
	public static void log(String tag, String msg, Throwable throwable)
	{
			// Nothing is written, to logcat or to the file, unless the tag is loggable at ERROR.
			if (Log.isLoggable(tag, Log.ERROR))
			{
				StackTraceElement element = Thread.currentThread().getStackTrace()[4];

				// initialize message begin
				msg = element.getClassName() + ": " + element.getMethodName() + " (" + element.getLineNumber() + ") - " + msg;

				// create android log error event
				Log.e(tag, msg, throwable);

				// Final line format: [date time] tag - class: method (line) - message.
				msg = tag + " - " + msg;

				// create log message date
				msg = "[" + DateUtils.formatDateTime(new Date()) + "] " + msg;

				// log msg to file
				BufferedWriter output = null;

				try
				{
					// If initLogFile has not run, logFile is null; that exception is swallowed
					// below, so the message reaches logcat only.
					if (!logFile.exists())
					{
						logFile.createNewFile();
					}
					else if (logFile.length() >= 1000000)
					{
						// generate new log file
						String fileName = logFile.getName();
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
						// Example: 3.log at the size limit is followed by 4.log; names must be
						// plain numbers for this parse to succeed.
						int intValue = Integer.parseInt(fileName) + 1;
						fileName = intValue + ".log";

						logFile = new File(logDirectory, fileName);
						logFile.createNewFile();

						// get log files
						File[] files = logDirectory.listFiles();
						// Sorting by number puts the oldest file at index 0; this listing already
						// includes the file just created.
						Arrays.sort(files, fileOrder);

						// delete first log file
						if (files.length > 10)
						{
							files[0].delete();
						}
					}

					output = new BufferedWriter(new FileWriter(logFile, true));
					output.write(msg);
					output.newLine();
					output.flush();
				}
				catch (Exception exception)
				{
					// nothing to do
				}
				finally
				{
					if (output != null)
					{
						try
						{
							output.close();
						}
						catch (Exception exception)
						{
							// nothing to do
						}
					}
				}
			}
	}

	/**
	 * Initialize log directory and log file.
	 */
	public static void initLogFile()
	{
		// retrieve file application folder
		logDirectory = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + Application.getInstance().getPackageName() + "/files/logs/" + DateUtils.formatDate(new Date()).replace("/", "-"));

		if (!logDirectory.exists())
		{
			logDirectory.mkdirs();
		}

		// set initial log file name
		String fileName = "1.log";

		// get log files
		File[] files = logDirectory.listFiles();

		// listFiles returns null when the folder could not be created or read, and in that case
		// 1.log is used.
		if (files != null)
		{
			if (files.length > 0)
			{
				// determine last file name
				Arrays.sort(files, fileOrder);
				// Logging continues in the newest, highest-numbered file rather than starting
				// over.
				fileName = files[files.length - 1].getName();
			}
		}

		// instantiate log file object
		logFile = new File(logDirectory, fileName);
	}

	@Override
	public final void init()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
    public final void execute(String service, String method, Map params, TaskCallback callback)
	{
			if (method.equals("view"))
			{
				// create alert dialog parameter map and show it
				Map paramsMap = new HashMap();

				// Replaces the markers written by log, so each entry becomes a bold bracketed
				// timestamp, the text and a line break.
				paramsMap.put("html_data", "<html><body>" + buffer.toString().replace("{§NL§}", "<br/>").replace("{§TS§}", "<b>[").replace("{§TE§}", "]</b>") + "</body></html>");

				DialogManager.getInstance().navigate("alert_html", paramsMap, ServiceRegistry.getInstance().getCurrentActivity());
			}
			else if (method.equals("clear"))
			{
				buffer = new StringBuffer();
				
				// The callback is informed only when params has a callback key; the value stored
				// under that key is not read.
				if (params.containsKey("callback"))
				{
					// create complete result and inform callback
					TaskResult result = new TaskResult(200, null, null, null);
					// inform callback of finished state
					callback.onComplete(result, params);
				}
			}
			else if (method.equals("log"))
			{
				String text = (String)params.get("msg");
				
				buffer.append("{§TS§}");
				buffer.append(DateUtils.formatDateTime(new Date()));
				buffer.append("{§TE§} ");
				buffer.append(text);
				buffer.append("{§NL§}");
				
				if (params.containsKey("callback"))
				{
					// create complete result and inform callback
					TaskResult result = new TaskResult(200, null, null, null);
					// inform callback of finished state
					callback.onComplete(result, params);
				}
			}
	}	
}
