/*
 * Background job started by DiskCache.startTrim that replays queued action records whose
 * timestamps lie strictly between the since value and the cache's trimTime. Add records fetch
 * their URL into the temp directory, named by the URL's last path segment. Clear records delete
 * one temp file, or all temp files when the URL is null. The processed flag set on each record
 * tells DiskCache.processPending which downloads to move into the real cache. The running flag
 * makes processPending do nothing until this run ends, and trimTime is reset to zero afterwards.
 */
package common.android.cache;

import common.android.records.ActionRecord;
import common.android.records.ActionType;
import common.android.url.FileUtils;
import common.android.url.HttpResult;

import java.io.File;
import java.util.Iterator;

import org.apache.http.HttpStatus;

final class CacheSyncTask implements Runnable
{
  final long      since; 
  final DiskCache cache;

  
  CacheSyncTask(DiskCache cacheController, long since)
  {
    this.cache = cacheController;
    this.since = since;
  }
  
  /**
   * {@inheritDoc}
   */
  public final void run()
  {
    this.cache.running = true;

    boolean handled = false;
    boolean connectFailed = false;
    for (Iterator it = this.cache.pendingTasks.iterator(); it.hasNext();)
    {
      ActionRecord record = (ActionRecord) it.next();
      if (record.getTimestamp() < this.cache.trimTime &&
          record.getTimestamp() > this.since)
      {
        // Once one fetch has returned no content, later records in the window are marked
        // unprocessed without any more network calls.
        if (connectFailed)
        {
          record.setProcessed(false);
          continue;
        }
        record.setProcessed(true);
        ActionType actionType = record.getType();

        switch (actionType)
        {
        case ADD:
          {
            String key = record.getUrl();
            {
              HttpResult result = FileUtils.fetch(key);
              byte[] data = result.getContent();

              if (data != null)
              {
                int status = result.getStatusCode();
                if (status == HttpStatus.SC_OK)
                {
                  key = key.substring(key.lastIndexOf('/') + 1);

                  if (!this.cache.tempDir.exists())
                  {
                    this.cache.tempDir.mkdirs();
                  }

                  File imageFile = new File(this.cache.tempDir, key);

                  DiskCache.writeResource(data, imageFile);

                  handled = true;
                }
                else
                {
                  // A non-200 reply leaves the record unprocessed, so processPending skips it.
                  record.setProcessed(false);
                  handled = true;
                }
              }
              else
              {
                handled = true;
                connectFailed = true;
              }
              break;
            }
          }
        case CLEAR:
          String pathName = record.getUrl();
          if (pathName == null)
          {
            this.cache.clearTempCache();
            handled = true;
          }
          else
          {
            pathName = pathName.substring(pathName.lastIndexOf('/') + 1);
            File targetFile = new File(this.cache.tempDir, pathName);
            if (targetFile.exists())
            {
              targetFile.delete();
            }
            handled = true;
          }
        default:
          handled = true;
          break;
        }
      }
    }

    // handled stays false only when no record fell inside the window, and then the whole list is
    // dropped.
    if (!handled)
    {
      this.cache.pendingTasks.clear();
    }

    this.cache.running = false;
    this.cache.trimTime = 0;
  }

  
}
