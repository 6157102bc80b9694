package com.quabelor.reb.client.subscription;

/**
 * Enum type that defines a set of subscription search types that can be performed
 */
public enum SubscriptionSearchType {
	/**
	 * The string passed in is what getType returns, and it differs from the constant name, so
	 * callers must use getType rather than name().
	 */
	OWN("I_OWN"),
	RECEIVE("RECEIVE_SUBSCRIPTION"),
	SHARED("SHARED_WITH_ME"),
	RECEIVE_SHARED("RECEIVE_OR_SHARED"),
	MANAGE("I_MANAGE");

	private final String type;

	SubscriptionSearchType(String type){
		this.type = type;
	}

	public String getType(){
		return this.type; 
	}

}
