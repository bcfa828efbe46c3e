/*
 * Orders action records by ascending timestamp, returning -1, 0 or 1, so DiskCache.startTrim sorts
 * the pending list oldest first before looking for the last clear-all record.
 */
package common.android.cache;

import common.android.records.ActionRecord;

import java.util.Comparator;

final class TimeComparator implements Comparator
{
  private final DiskCache cache;


  TimeComparator(DiskCache cacheController)
  {
    this.cache = cacheController;
  }

  /**
   * {@inheritDoc}
   */
  public final int compare(Object oneObj, Object twoObj)
  {
    int iVal = 0;

    ActionRecord one = (ActionRecord) oneObj;
    ActionRecord two = (ActionRecord) twoObj;

    if (one.getTimestamp() != two.getTimestamp())
    {
      iVal = (one.getTimestamp() > two.getTimestamp()) ? 1 : -1;
    }

    return iVal;
  }
}
