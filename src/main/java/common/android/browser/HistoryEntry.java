/*
 * Serializable record of one visited page: its url, its page bytes and any post data, tied to the
 * BrowserClient given at construction. Only owner is fixed; the other three fields can be replaced
 * at any time through their setters.
 */
package common.android.browser;

import java.io.Serializable;

/**
 * This class represents a navigation history entry managed by BrowserClient class: the url,
 * the cached page bytes and the post data of a page.
 * 
 *
 */
public final class HistoryEntry implements Serializable {

	private String url;
	/**
	 * setData and getData pass this array by reference, so any change to it shows through every
	 * holder.
	 */
	private byte[] data;
	private String postData;
	/**
	 * Serializing an entry also serializes this reference, so that succeeds only if the
	 * BrowserClient object is serializable. Because it is final, only the constructor sets it.
	 */
	final BrowserClient owner;
	
	/**
	 * Constructor
	 *  
	 * @param owner
	 */
	public HistoryEntry(BrowserClient owner) {
		// Only owner is set here; url, data and post data stay null until their setters run.
		this.owner = owner;
	}
	
	/**
	 * Returns entry url.
	 * 
	 * @return Entry url.
	 */
	public final String getUrl() {
		return this.url;
	}
	
	/**
	 * Sets entry url.
	 * 
	 * @param url Entry url.
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Set entry data.
	 * 
	 * @param data Entry data.
	 */
	public final void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Set entry post data.
	 * 
	 * @param postData Entry post data.
	 */
	public final void setPostData(String postData) {
		this.postData = postData;
	}
	
	/**
	 * Returns entry data.
	 * 
	 * @return Entry data.
	 */
	public final byte[] getData() {
		return this.data;
	}
	
	/**
	 * Returns entry post data.
	 * 
	 * @return Entry post data.
	 */
	public final String getPostData() {
		return this.postData;
	}

}
