package com.quabelor.reb.services.deploy;

/**
 * Constants that are used as map entry keys when replacing person properties content.
 */
public interface PersonPropertyConstants{

	String PREFIX = "person.";
	
	/**
	 * Sender keys have no "person." prefix, so the sender first-name key is "sender.firstName".
	 */
	String SENDER_PREFIX = "sender.";
	  
	String LAST_NAME = "lastName";
	
	String FIRST_NAME = "firstName";

	String FULLY_QUALIFIED_LAST_NAME = PREFIX + LAST_NAME;

	String FULLY_QUALIFIED_FIRST_NAME = PREFIX + FIRST_NAME;
	
	String FULLY_QUALIFIED_SENDER_LAST_NAME = SENDER_PREFIX + LAST_NAME;

	String FULLY_QUALIFIED_SENDER_FIRST_NAME = SENDER_PREFIX + FIRST_NAME;

	String WEB_LOGIN = PREFIX + "webLogin";
}
