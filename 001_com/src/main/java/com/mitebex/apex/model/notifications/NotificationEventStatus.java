/*
 * Lists the kinds of status change a notification event can report, each marked as an error or
 * not.
 */
package com.mitebex.apex.model.notifications;

public enum NotificationEventStatus {
	PROVIDER_DELIVERED( false ),
	PROVIDER_QUEUED( false ),
	DEVICE_DELIVERED( false ),
	DEVICE_READ( false ),
	CONNECTION_FAILURE( true ),
	PROVIDER_TIMEOUT( true ),
	DEVICE_ATTEMPT_FAILURE( true ),
	DELIVERY_FAILURE( true ),
	QUERY_FAILURE( true ),
	SUCCESSFUL_DELIVERY( false ),
	RECEIVED_RESPONSE( false ),
	DELINKED( false ),
	PUBLISH( false ), // Publishing a live notification
	DELIVERED( false ), // A Source or Live Notification was delivered.
	SUSPEND( false ),
	RESUME( false ),
	ESCALATE( false ),
	CHECK_COVERAGE( false),
	CHECK_CHILDREN_STATUS( false),
	RECIPIENT_DELETED( true),
	PHONE_DELIVERY( false),
	REQUEUE( false),
	REDELIVER( false),
	DISPATCHED( false),
	TIMED_OUT( true ),
	SMS_BOUNCED( false ),
	PROXY_QUEUED( false),
	VOICEMAIL_ATTEMPT_RETRY(true),
	CNS_PROVIDER_DELIVERED(false),

    ;
	/**
	 * Every constant passes a literal, so isErrorStatus never returns null despite the boxed type.
	 */
	private final Boolean error;
	
	private NotificationEventStatus( Boolean error ) {
		this.error = error;
	}
	
	public Boolean isErrorStatus() {
		return error;
	}

	/**
	 * Only RECEIVED_RESPONSE counts as a response.
	 */
	public boolean isResponse() {
		return this == RECEIVED_RESPONSE;
	}
}
