package common.android.records;

/**
 * Holds an action of a given type on a url, with a timestamp and two flags. A new record starts
 * unprocessed and active.
 */
final public class ActionRecord {
    private String url = null;
    private long timestamp = 0;
    private ActionType type = null;
    private boolean processed = false;
    private boolean active = true;
    
    /**
     * Constructor for ActionRecord
     */
    public ActionRecord(String url, long timestamp, ActionType type) {
        super();
        this.url = url;
        // setTimestamp can replace the initial timestamp later.
        this.timestamp = timestamp;
        this.type = type;
    }
    
    /**
     * Returns the url of this record
     */
    public final String getUrl() {
        return url;
    }
    
    /**
     * Set the timestamp for this record
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * Returns the timestamp of this record
     */
    public final long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Returns the type of the record
     */
    public final ActionType getType() {
        return type;
    }
    
    /**
     * Set whether this record is already processed
     */
    public final void setProcessed(boolean processed) {
        this.processed = processed;
    }
    
    /**
     * Returns true is this record has been already processed
     */
    public final boolean isProcessed() {
        return processed;
    }
    
    /**
     * Returns true unless the record has been deactivated.
     */
    public final boolean isActive() {
        return active;
    }
    
    /**
     * Deactivates the record.
     */
    public final void deactivate() {
        // Deactivation is one-way: nothing in this class sets active back to true.
        active = false;
    }
}
