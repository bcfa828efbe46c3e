package common.android.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain serializable holder for one calendar event: its title, notes, start and end dates and
 * all-day flag. Every field starts null or false, and the date getters return the stored Date
 * objects themselves.
 */
public final class CalendarEvent implements Serializable
{
  private Date   startDate  = null;
  private Date   endDate    = null;
  private String key        = null;
  private String path       = null;
  private boolean active    = false;

  /**
   * @return the startDate
   */
  public final Date getStartDate()
  {
    return this.startDate;
  }

  /**
   * @param key
   *            the key to set
   */
  public final void setKey(String key)
  {
    this.key = key;
  }

  /**
   * @param startDate
   *            the startDate to set
   */
  public final void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  /**
   * @param active
   *            the active to set
   */
  public final void setActive(boolean active)
  {
    this.active = active;
  }

  /**
   * @return the endDate
   */
  public final Date getEndDate()
  {
    return this.endDate;
  }

  /**
   * @param path
   *            the path to set
   */
  public final void setPath(String path)
  {
    this.path = path;
  }

  /**
   * @param endDate
   *            the endDate to set
   */
  public final void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }

  /**
   * @return the key
   */
  public final String getKey()
  {
    return this.key;
  }

  /**
   * @return the path
   */
  public final String getPath()
  {
    return this.path;
  }
}
