package common.android.ui.activities;

import java.io.File;
import java.util.Comparator;

/**
 *<p>Compares files by name, ignoring case, in descending order</p>
 *
 */
final class NameComparator implements Comparator
{
	final LogActivity activity;

	NameComparator(LogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final int compare(Object arg0, Object arg1) 
	{
		File f = (File) arg0, g = (File) arg1;
		// Negating the case-insensitive compare gives descending names, e.g. "b" before "A".
		return (f.getName().compareToIgnoreCase(g.getName()) * -1);
	}
}
