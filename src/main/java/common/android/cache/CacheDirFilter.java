/*
 * Filename filter that rejects the download, resizedImages and tempCache names under a directory
 * parent, so DiskCache.clearAll keeps those directories.
 */
package common.android.cache;

import java.io.File;
import java.io.FilenameFilter;

final class CacheDirFilter implements FilenameFilter
{
  /**
   * {@inheritDoc}
   */
  public final boolean accept(File parent, String name)
  {
    boolean isOk = true;

    if (parent.isDirectory())
    {
      if (name.equals("download") || name.equals("resizedImages")
          || name.equals("tempCache"))
      {
        isOk = false;
      }
    }

    return isOk;
  }
}
