package common.android.ui.activities;

import java.io.File;
import java.util.Comparator;

/**
 *<p>Compares files by last modification date, newest first</p>
 * 
 */
final class DateComparator implements Comparator
{
	final LogActivity activity;

	DateComparator(LogActivity activity)
	{
		this.activity = activity;	
	}

	@Override
	public final int compare(Object o1, Object o2) 
	{
		// Returns -1 when the first file is newer, 0 for equal times, otherwise 1.
		int flag = 1;
		File f = (File) o1, g = (File) o2;
		if(f.lastModified() > g.lastModified())
		{
			flag = -1;
		}
		else if(f.lastModified() == g.lastModified())
		{
			flag = 0;
		}
		return flag;
	}
}
