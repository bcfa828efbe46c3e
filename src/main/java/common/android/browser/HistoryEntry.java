package common.android.browser;

import java.io.Serializable;

/**
 * This class represents a navigation history entry managed by BrowserClient class: the url,
 * the cached page bytes and the post data of a page.
 * 
 *
 */
public final class HistoryEntry implements Serializable {

	private String name;
	/**
	 * setData and getData pass this array by reference, so any change to it shows through every
	 * holder.
	 */
	private byte[] data;
	private String contentType;
	final BrowserClient owner;
	
	/**
	 * Constructor
	 *  
	 * @param owner
	 */
	public HistoryEntry(BrowserClient owner) {
		// Only owner is set here; name, data and content type stay null until their setters run.
		this.owner = owner;
	}
	
	/**
	 * Returns attachment name.
	 * 
	 * @return Attachment name.
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Sets attachment name.
	 * 
	 * @param name Attachment name.
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set attachment data.
	 * 
	 * @param data Attachment data.
	 */
	public final void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Set attachment content type.
	 * 
	 * @param contentType Attachment content type.
	 */
	public final void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Returns attachment data.
	 * 
	 * @return Attachment data.
	 */
	public final byte[] getData() {
		return this.data;
	}
	
	/**
	 * Returns attachment content type.
	 * 
	 * @return Attachment content type.
	 */
	public final String getContentType() {
		return this.contentType;
	}

}
