package com.mitebex.foundation.component.communication.jms.source;

/**
 * 
 * Implementors are responsible for creating new instances of the target MessageSource.
 *
 */
public interface MessageSourceFactory<T> {

	/**
	 * Creates a new MessageSource object
	 * 
	 * @return
	 * 		A new MessageSource
	 */
	public MessageSource<T> createSource();
	

}
