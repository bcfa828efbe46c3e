/*
 * Accepts files whose names end in ".zip" (case-sensitive), which lets onCreate delete leftover
 * archives.
 */
package common.android.ui.activities;

import java.io.File;
import java.io.FileFilter;

/**
 *<p>Filter for locating zip files</p>
 * 
 */
final class ZipFileFilter implements FileFilter 
{
	final LogActivity activity;

	ZipFileFilter(LogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean accept(File file) 
	{
		return file.getName().endsWith(".zip");
	}
}
