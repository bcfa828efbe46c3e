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
	public final int compare(Object o1, Object o2) 
	{
		File f = (File) o1, g = (File) o2;
		// Negating the case-insensitive compare gives descending names, e.g. "b" before "A".
		return (f.getName().compareToIgnoreCase(g.getName()) * -1);
	}
}
