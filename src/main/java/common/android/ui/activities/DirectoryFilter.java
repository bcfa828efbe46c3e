/*
 * Accepts a file only when it is a directory, so a folder listing filtered by it yields the
 * per-day log folders alone.
 */
package common.android.ui.activities;

import java.io.File;
import java.io.FileFilter;

/**
 *<p>Filter for locating the per-day log folders</p>
 * 
 */
final class DirectoryFilter implements FileFilter 
{
	final LogActivity activity;

	DirectoryFilter(LogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean accept(File file) 
	{
		// Leaves out the zip files that sit next to the folders.
		return file.isDirectory();
	}
}
