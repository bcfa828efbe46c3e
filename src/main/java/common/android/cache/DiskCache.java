package common.android.cache;

import android.content.ContextWrapper;
import android.os.Environment;

import common.android.records.ActionRecord;
import common.android.records.ActionType;
import common.android.url.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton file cache that maps request keys to files on disk.
 */
public final class DiskCache
{
  /**
   * Maps request key to cached File. The constructor replaces it with a synchronized map, so
   * single get, put and remove calls are atomic.
   */
  private Map                 fileIndex;

  private File                configFile;

  private File                rootDir;

  private File                downloadDir;
  
  private File                resizedDir;
  
  File                        tempDir;

  private boolean             dirty;
  
  /**
   * Holds ActionRecords. CacheSyncTask iterates this list on its own thread, so it is
   * package-private.
   */
  List                  pendingTasks;

  private TimeComparator      timeComparator;

  /**
   * Upper bound, exclusive, on the record timestamps CacheSyncTask handles. The task resets it to
   * 0 when it finishes.
   */
  long                  trimTime;
  
  /**
   * True while CacheSyncTask runs. processPending does nothing while it is set.
   */
  boolean                     running;
  static private String       unzippedDirName  = "unzippedCache";

  private static DiskCache    instance;


  private DiskCache()
  {
    this.fileIndex = null;
    this.configFile = null;
    this.rootDir = null;
    this.downloadDir = null;
    this.resizedDir = null;
    this.tempDir = null;
    this.dirty = false;
    this.pendingTasks = new ArrayList();
    this.timeComparator = new TimeComparator(this);
    this.trimTime = 0;
    this.running = false;
    
    this.fileIndex = Collections.synchronizedMap(new HashMap());
  }
  
  /**
   * Gets the singleton DiskCache instance.
   * @return DiskCache - the instance from the cache system.
   */
  public static synchronized DiskCache getInstance()
  {
    if (DiskCache.instance == null)
    {
      DiskCache.instance = new DiskCache();
    }

    return DiskCache.instance;
  }

  /**
   * Write the passed in object (or stream) to the file.
   * @param resource - what to write.
   * @param file - what path to write it to.
   */
  static void writeResource(Object resource, File file)
  {
    FileOutputStream out = null;
    if (resource instanceof String)
    {
      OutputStreamWriter writer = null;
      try
      {
        writer = new OutputStreamWriter(new FileOutputStream(file));
        writer.write((String) resource);
        writer.flush();
      }
      catch (Exception e)
      {
        // fail
      }
      finally
      {
        if (writer != null)
        {
          try
          {
            writer.close();
          }
          catch (Exception e)
          {
            // fail
          }
        }
      }
    }
    else if (resource instanceof byte[])
    {
      try
      {
        out = new FileOutputStream(file);
        out.write((byte[]) resource);
        out.flush();
      }
      catch (Exception e)
      {
        // fail
      }
      finally
      {
        if (out != null)
        {
          try
          {
            out.close();
          }
          catch (Exception e)
          {
            // fail
          }
        }
      }
    }
    else if (resource instanceof File)
    {
      FileInputStream in = null;
      try
      {
        in = new FileInputStream((File) resource);
        out = new FileOutputStream(file);

        int len = 0;
        byte[] buf = new byte[256];
        // read returns -1 at end of stream, and the loop also stops on 0.
        while ((len = in.read(buf, 0, buf.length)) > 0)
        {
          out.write(buf, 0, len);
        }
        out.flush();
      }
      catch (Exception e)
      {
        // fail
      }
      finally
      {
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (Exception e)
          {
            // fail
          }
        }

        if (out != null)
        {
          try
          {
            out.close();
          }
          catch (Exception e)
          {
            // fail
          }
        }
      }
    }
  }

  /** 
   *  Removes any files that might be in the temp cache.
   */
  final void clearTempCache()
  {
    // Needs init to have set tempDir. listFiles returns null when the directory does not exist.
    File[] fileList = this.tempDir.listFiles();
    if (fileList != null)
    {
      for (int i = 0; i < fileList.length; i++)
      {
        fileList[i].delete();
      }
    }
  }
  
  /**
   * Looks up the key in the cache for the requested file.
   * @param key - the original request URL.
   * @return File - the cached file, or NULL if not present.
   */
  public final File getCachedFile(String key)
  {
    return (File) this.fileIndex.get(key);
  }

  /**
   * Saves the resource as a file to the underlying physical device. 
   * @param key - the original request URL.
   * @param resource - what to cache.
   * @return File - what the contents were saved as.
   */
  public final File cacheResource(String key, Object resource)
  {
    // Null key or resource is rejected before any file is touched.
    if (key == null || resource == null)
    {
      throw new NullPointerException("Key and resource cannot be null");
    }

    // 1. store in memory, 2. save to disk
    this.removeFile(key);
    // Files go under a per-day directory named from unpadded year, month and day, so month 3 and
    // day 5 end in "35".
    Calendar cal = Calendar.getInstance();
    String year = "" + cal.get(Calendar.YEAR);
    String month = "" + (cal.get(Calendar.MONTH) + 1);
    String day = "" + cal.get(Calendar.DAY_OF_MONTH);
    // The extension is taken from the text after the last '/', up to any '?'. For "a/img.png?x=1"
    // it is "png". A name with no dot gets "bin". When the only dot is after '?', the text before
    // '?' is used.
    String suffix = key.substring(key.lastIndexOf('/') + 1);
    String ext = "bin";
    if (suffix.indexOf(".") != -1)
    {
      if (suffix.indexOf("?") == -1)
      {
        ext = suffix.substring(suffix.lastIndexOf('.') + 1);
      }
      else
      {
        ext = suffix.substring(suffix.lastIndexOf('.', suffix.indexOf("?")) + 1,
            suffix.indexOf("?"));
      }
    }
    String dayDir = this.rootDir.getPath() + "/" + year + month + day;
    String filename = dayDir + "/" + System.currentTimeMillis() + "." + ext;

    File dateDir = new File(dayDir);
    if (!dateDir.exists())
    {
      // mkdir, not mkdirs, so this relies on init having created rootDir.
      dateDir.mkdir();
    }

    File resFile = new File(filename);
    // Resources cached within the same millisecond get numbered names of their own
    for (int n = 1; resFile.exists(); n++)
    {
      resFile = new File(dayDir + "/" + System.currentTimeMillis() + "_" + n + "." + ext);
    }
    // The index is updated before the write, so a failed write leaves the key pointing at a
    // missing or partial file.
    this.fileIndex.put(key, resFile);
    DiskCache.writeResource(resource, resFile);
    
    return resFile;
  }
  
  /**
   * Drops the pending tasks before the last clear-all record and processes
   * the remaining ones in the background.
   */
  public final void startTrim(long trimTime)
  {
    if (!this.pendingTasks.isEmpty())
    {
      Collections.sort(this.pendingTasks, this.timeComparator);

      int endTrimming = -1;
      for (int i = this.pendingTasks.size() - 1; i >= 0; --i)
      {
        ActionRecord record = (ActionRecord) this.pendingTasks.get(i);
        if ((record.getType() == ActionType.CLEAR) && (record.getUrl() == null))
        {
          endTrimming = i;
          break;
        }
      }
      
      if (endTrimming != -1)
      {
        for (int i = 0; i < endTrimming; ++i)
        {
          this.pendingTasks.remove(0);
        }
      }
      
      Thread cacheSync = new Thread(new CacheSyncTask(this, trimTime));
      cacheSync.start();
    }
  }

  /**
   * Uses the app's external files directory when storage is mounted, otherwise the internal files
   * directory. Then it loads the index from cache.config and wipes the working directories. Must
   * run before the other methods.
   */
  public final void init(ContextWrapper contextWrapper)
  {
    // Ensure the cache root directory exists
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      this.rootDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/"
          + contextWrapper.getPackageName() + "/files");
      if (!this.rootDir.exists())
      {
        this.rootDir.mkdirs();
      }
    }
    else
    {
      this.rootDir = contextWrapper.getFilesDir();
    }

    // Load up config
    this.configFile = new File(this.rootDir.getPath() + "/cache.config");
    if (this.configFile.exists())
    {
      BufferedReader reader = null;
      try
      {
        reader = new BufferedReader(new FileReader(this.configFile));
        String entry = null;
        while ((entry = reader.readLine()) != null)
        {
          // Each line is "key§§path". A line that does not split into exactly two parts, such as a
          // key containing the separator, is skipped.
          String[] data = entry.split("\u00a7\u00a7");
          if (data.length == 2)
          {
            String key = data[0];
            String file = data[1];

            this.fileIndex.put(key, new File(file));
          }
        }
      }
      catch (Exception e)
      {
        // Fail quietly
      }
      finally
      {
        if (reader != null)
        {
          try
          {
            reader.close();
          }
          catch (Exception e)
          {
            // we tried...
          }
        }
      }
    }
    else
    {
      try
      {
        this.configFile.createNewFile();
      }
      catch (Exception e)
      {
        // ignored
      }
    }

    this.downloadDir = new File(this.rootDir, "download");
    // These directories are emptied on every start, so only indexed entries survive a restart.
    FileUtils.deleteRecursively(this.downloadDir);
    
    this.resizedDir = new File(this.rootDir, "resizedImages");
    FileUtils.deleteRecursively(this.resizedDir);
    
    this.tempDir = new File(this.rootDir, "tempCache");
    FileUtils.deleteRecursively(this.tempDir);
  }

  /** 
   *  Writes the file index to cache.config.
   */
  public final void saveConfig()
  {
    this.writeConfig();
  }
  
  /** 
   * @param trimTime the trimTime to set
   */
  public final void setTrimTime(long trimTime)
  {
    this.trimTime = trimTime;
  }

  /**
   * Removes the physical file resource associated with this URL from the cache.
   * @param key - the original request URL.
   * @return boolean - TRUE for success, or FALSE if the file could not be deleted.
   */
  public final boolean removeFile(String key)
  {
    // Returns true when the key is not indexed at all.
    boolean success = true;

    File resFile = (File) this.fileIndex.get(key);
    if (resFile != null)
    {
      this.fileIndex.remove(key);
      success = resFile.delete();
    }

    return success;
  }

  /**
   * Opens a FileOutputStream to the download directory with the specified name.
   * @param filename - Local name of the file located in cache.
   * @return FileOutputStream - what was opened, or NULL on error.
   */
  public final FileOutputStream openDownloadStream(String filename)
  {
    FileOutputStream out = null;

    try
    {
      if (!this.downloadDir.exists())
      {
        this.downloadDir.mkdir();
      }

      File file = new File(this.downloadDir, filename);
      // An existing file with this name is truncated by the stream.
      file.createNewFile();
      out = new FileOutputStream(file);
    }
    catch (Exception e)
    {
      // ignored
    }

    return out;
  }
  
  /**
   * Clears the file index, deletes the config file and removes everything
   * under the cache root except the download, resized image and temp
   * directories.
   */
  public final void clearAll()
  {
    this.fileIndex.clear();
    if (this.configFile != null)
    {
      this.configFile.delete();
    }

    // Keep the download, resized image and temp directories
    File[] fileList = this.rootDir.listFiles(new CacheDirFilter());
    if (fileList != null)
    {
      for (int i = 0; i < fileList.length; i++)
      {
        File file = fileList[i];
        if (file.isDirectory())
        {
          FileUtils.deleteRecursively(file);
        }
        else
        {
          file.delete();
        }
      }
    }
  }

  /**
   * Writes the now-active file index to the config file on disk.
   */
  public final void writeConfig()
  {
    // Rewrites the file from scratch. Each line is flushed, so a failure part-way keeps the lines
    // already written. Before init configFile is null, and the resulting exception is swallowed.
    if (this.configFile != null && this.configFile.exists())
    {
      this.configFile.delete();
    }

    BufferedWriter writer = null;
    try
    {
      this.configFile.createNewFile();
      writer = new BufferedWriter(new FileWriter(this.configFile));
      Iterator it = this.fileIndex.keySet().iterator();

      while (it.hasNext())
      {
        String key = (String) it.next();
        File resFile = (File) this.fileIndex.get(key);

        writer.write(key + "\u00a7\u00a7" + resFile.getPath());
        writer.newLine();
        writer.flush();
      }
    }
    catch (Exception e)
    {
      // fail
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.close();
        }
        catch (Exception e)
        {
          // fail
        }
      }
    }
  }
  
  /**
   * @param downloadName
   *            name of the downloaded file to delete.
   * @return TRUE if deletion was successful, FALSE on file locks or error.
   */
  public final boolean deleteDownload(String downloadName)
  {
    // Returns true when no such file exists.
    boolean success = true;

    File file = new File(this.downloadDir, downloadName);
    if (file.exists())
    {
      success = file.delete();
    }

    return success;
  }
  
  /**
   * Opens up the files associated with pending actions on the task list and moves them to cache.
   */
  public final long processPending()
  {
    long lastActiveTimestamp = -1;
    if (!this.pendingTasks.isEmpty() && !this.running)
    {
      Iterator it = this.pendingTasks.iterator();
      while (it.hasNext())
      {
        ActionRecord record = (ActionRecord) it.next();
        if (record.isProcessed())
        {
          ActionType type = record.getType();
          String key = record.getUrl();
          if (type == ActionType.ADD)
          { 
            // Must match the last-path-segment name CacheSyncTask used when writing to tempDir.
            String fileName = key.substring(key.lastIndexOf('/') + 1);
            File file = new File(this.tempDir, fileName);
            if (file.exists())
            {
              cacheResource(key, file);
            }
          }
          lastActiveTimestamp = ((record.isActive()) ? record.getTimestamp() : lastActiveTimestamp);
        }
      }
      this.writeConfig();
      this.pendingTasks.clear();
      this.clearTempCache();
    }
    return lastActiveTimestamp;
  }

  public final File getDownloadDir()
  {
    return this.downloadDir;
  }

  /**
   * @return the pending task list
   */
  public final List getPendingTasks()
  {
    return this.pendingTasks;
  }
}
