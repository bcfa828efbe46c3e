/*
 * Each accessor reads or writes one field without checks. An end date before the start date, or
 * dates that don't match allDay, are accepted as given. Setters keep the caller's Date object
 * itself, so changing that Date afterwards also changes the event.
 */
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
  private String title      = null;
  private String notes      = null;
  /**
   * Independent of the dates: setting it changes neither startDate nor endDate.
   */
  private boolean allDay    = false;

  /**
   * @return the startDate
   */
  public final Date getStartDate()
  {
    return this.startDate;
  }

  /**
   * @param title
   *            the title to set
   */
  public final void setTitle(String title)
  {
    // Title and notes accept null, which is also their initial value.
    this.title = title;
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
   * @param allDay
   *            the allDay to set
   */
  public final void setAllDay(boolean allDay)
  {
    this.allDay = allDay;
  }

  /**
   * @return the endDate
   */
  public final Date getEndDate()
  {
    return this.endDate;
  }

  /**
   * @param notes
   *            the notes to set
   */
  public final void setNotes(String notes)
  {
    this.notes = notes;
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
   * @return the title
   */
  public final String getTitle()
  {
    return this.title;
  }

  /**
   * @return the notes
   */
  public final String getNotes()
  {
    return this.notes;
  }
}
