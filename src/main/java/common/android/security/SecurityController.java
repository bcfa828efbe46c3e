/*
 * Acts as a Task handling three actions, getKey, decrypt and markEncrypt, each ending in a
 * TaskResult with code 420 and the message SecurityManager unavailable. execute first URL-decodes
 * every value of the data map in place, then branches on the action; markEncrypt also parses the
 * datafields entry into named datasets and stores them, the page URL and the submitted data on the
 * callback's BrowserClient. The shared instance is created by reflection from the class given to
 * setImplementation, and the static getKeyData and readStream always throw
 * SecurityControllerException.
 */
package common.android.security;

import common.android.browser.BrowserClient;
import common.android.browser.WebViewBridge;
import common.android.task.Task;
import common.android.task.TaskCallback;
import common.android.task.TaskResult;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SecurityController implements Task
{
	public SecurityController()
	{
		callback = null;
		function = null;
		action = null;
	}

	/**
	 * Must be called before the first getInstance, which instantiates this class through its
	 * no-argument constructor.
	 */
	public static void setImplementation(Class class1)
	{
		implementationClass = class1;
	}

	/**
	 * If no class was set or instantiation throws, the error is swallowed and null is returned;
	 * the next call tries again.
	 */
	public static synchronized SecurityController getInstance()
	{
		if(instance == null)
			try
			{
				instance = (SecurityController)implementationClass.newInstance();
			}
			catch(Exception exception) { }
		
		return instance;
	}

	@Override
	public final void init() { }

	@Override
	public final void execute(String function, String action, Map data, TaskCallback taskcallback)
	{
		// Values are decoded as UTF-8 and written back under the same key, so a%20b or a+b becomes
		// a b; a value that fails to decode keeps its text, and a non-String value throws
		// ClassCastException.
		Iterator iterator = data.keySet().iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			String key = (String)iterator.next();
			String value = (String)data.get(key);
			try
			{
				String decodedData = URLDecoder.decode(value, "UTF-8");
				data.put(key, decodedData);
			}
			catch(Exception exception) { }	
		} while(true);

		// Each branch throws and at once catches SecurityControllerException, so every handled
		// action reports code 420 with the idcall value, which is null when absent; any other
		// action reports nothing.
		if(action.equals("getKey"))
			try
			{
				// Only getKey keeps the call's function, action and callback in the protected
				// fields before reporting.
				this.function = function;
				this.action = action;
				this.callback = taskcallback;
				throw new SecurityControllerException("SecurityController custom implementation not defined");
			}
			catch(SecurityControllerException securitycontrollerexception)
			{
				TaskResult taskresult = new TaskResult(420, "SecurityManager unavailable", null, (String)data.get("idcall"));
				taskcallback.onComplete(taskresult, data);
			}
		else
			if(action.equals("decrypt"))
				try
				{
					throw new SecurityControllerException("SecurityController custom implementation not defined");
				}
				catch(SecurityControllerException securitycontrollerexception1)
				{
					TaskResult taskresult1 = new TaskResult(420, "SecurityManager unavailable", null, (String)data.get("idcall"));
					taskcallback.onComplete(taskresult1, data);
				}
			else
				if(action.equals("markEncrypt"))
					try
					{
						HashMap hashmap = new HashMap();
						// datafields is a comma-separated list; an entry with three pipe-separated
						// parts becomes key part0=part1 with part2 as its values, an entry with
						// one part gets a generated key, and any other count gives an empty key
						// holding one empty string.
						String s = (String)data.get("datafields");
						if(s != null && s.length() > 0)
						{
							String as[] = s.split(",");
							for(int i = 0; i < as.length; i++)
							{
								String s1 = "";
								String s2 = "";
								String as3[] = as[i].split("\\|");
								if(as3.length == 3)
								{
									s1 = as3[0] + "=" + as3[1];
									s2 = as3[2];
								} else
									if(as3.length == 1)
									{
										// first default dataset key not yet in use
										int j = 0;
										String s4;
										// For datafields x,y the keys are
										// DefaultSubmitDatasetName0=DefaultSubmitDatasetValue0
										// with [x] and
										// DefaultSubmitDatasetName1=DefaultSubmitDatasetValue1
										// with [y].
										for(s4 = "DefaultSubmitDatasetName" + j + "=DefaultSubmitDatasetValue" + j; hashmap.containsKey(s4); s4 = "DefaultSubmitDatasetName" + j + "=DefaultSubmitDatasetValue" + j)
											j++;

										s1 = s4;
										s2 = as3[0];
									}
								// The value part is split on the separator character in the
								// literal into the dataset's list; a later entry with the same key
								// replaces the earlier one.
								String as1[] = s2.split("\247");
								ArrayList arraylist = new ArrayList();
								for(int k = 0; k < as1.length; k++)
									arraylist.add(as1[k]);

								hashmap.put(s1, arraylist);
							}

						}
						// The callback must be a WebViewBridge; otherwise the cast throws
						// ClassCastException, which the catch below does not handle.
						BrowserClient browserclient = ((WebViewBridge)taskcallback).getRegistry();
						browserclient.setDataSets(hashmap);
						// The dataset name is the browser's current URL, and the decoded data map
						// becomes the submit data.
						browserclient.setDataSetName(browserclient.getCurrentUrl());
						browserclient.setSubmitData(data);
						throw new SecurityControllerException("SecurityController custom implementation not defined");
					}
					catch(SecurityControllerException securitycontrollerexception2)
					{
						TaskResult taskresult2 = new TaskResult(420, "SecurityManager unavailable", null, (String)data.get("idcall"));
						taskcallback.onComplete(taskresult2, data);
					}
	}

	/**
	 * Throws on every call, as readStream below does without touching its stream or props.
	 */
	public static String getKeyData()
		throws SecurityControllerException
	{
		throw new SecurityControllerException("SecurityController custom implementation not defined");
	}

	public static InputStream readStream(InputStream stream, Map props)
		throws SecurityControllerException
	{
		throw new SecurityControllerException("SecurityController custom implementation not defined");
	}

	/**
	 * Written only by the getKey branch of execute.
	 */
	protected TaskCallback callback;
	protected String function;
	protected String action;
	private static SecurityController instance = null;
	private static Class implementationClass = null;
	{
		// Runs before the constructor body, which assigns the same nulls.
		callback = null;
		function = null;
		action = null;
	}


}
