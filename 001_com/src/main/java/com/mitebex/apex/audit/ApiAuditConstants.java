package com.mitebex.apex.audit;

/**
 * List of attributes used to track metrics
 */
public abstract class ApiAuditConstants {
	/**
	 * Message segment number, in the case of a message that is too long to send in a single Resource call/SMS
	 */
	public static final String SEGMENT_NUMBER = "segmentNumber";
	/**
	 * Key names used for the metric attributes recorded with an API call.
	 */
	public static final String STATUS = "status";
	public static final String TICKET_ID = "ticketId";
	public static final String RESPONSE_CODE = "responseCode";
	public static final String RESPONSE_DESC = "responseDesc";
}
