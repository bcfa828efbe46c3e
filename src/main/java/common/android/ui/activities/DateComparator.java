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
	public final int compare(Object arg0, Object arg1) 
	{
		// Returns -1 when the first file is newer, 0 for equal times, otherwise 1.
		int flag = 1;
		File f = (File) arg0, g = (File) arg1;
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
