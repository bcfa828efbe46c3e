/*
 * FileLogger uses this to sort its N.log files, so that rotation finds the lowest and highest
 * numbers.
 */
package common.android.url;

import java.io.File;
import java.util.Comparator;

// orders log files by their numeric file name
final class LogFileComparator implements Comparator
{
	@Override
	public int compare(Object object1, Object object2)
	{
		int result = 0;

		File file1 = (File)object1;
		File file2 = (File)object2;

		String name1 = file1.getPath();
		// Strips the folder and the extension to leave the number; comparing as integers puts
		// 10.log after 9.log, unlike string order.
		name1 = name1.substring(name1.lastIndexOf("/") + 1, name1.lastIndexOf("."));

		String name2 = file2.getPath();
		name2 = name2.substring(name2.lastIndexOf("/") + 1, name2.lastIndexOf("."));

		if (Integer.parseInt(name1) > Integer.parseInt(name2))
		{
			result = 1;
		}
		else if (Integer.parseInt(name1) < Integer.parseInt(name2))
		{
			result = -1;
		}

		return result;
	}
}
