/*
 * Message-bus message that carries a single user service provider id. The id-taking constructor
 * also marks the message transient. The no-argument constructor leaves the id at zero and does not
 * touch the transient flag.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

/**
 * Transient message carrying the id of a user service provider.
 */
public class UserServiceProviderNotificationMessage extends
		MessageBusMessageImpl {

	private long userServiceProviderId;
	
	public UserServiceProviderNotificationMessage ()
	{}
	
	public UserServiceProviderNotificationMessage (long userServiceProviderId)
	{
		setTransient (true);
		this.userServiceProviderId = userServiceProviderId;
	}

	public long getUserServiceProviderId() {
		return userServiceProviderId;
	}

	public void setUserServiceProviderId(long userServiceProviderId) {
		this.userServiceProviderId = userServiceProviderId;
	}
	
}
