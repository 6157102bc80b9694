package com.mitebex.apex.model;

/**
 * An image reachable by URL, plus a flag saying whether it may be removed once no longer used.
 */
public interface Image {

	/**
	 * @return The URL that points to this image
	 */
	String getUrl();
	
	/**
	 * @return true if the user is allowed to delete this image
	 */
	boolean isDeletable();

}
