/*
 * Groups audit event types into pending, delivered, failed and response buckets. Static
 * initializers then turn those buckets into two lookups from event type to status, one at person
 * level and one at device level. A further map gives each person status a rank for display
 * sorting. Static initializers run in textual order, so each map is filled from lists already
 * declared above it.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only public static state, and the lists come from Arrays.asList, so they are fixed-size:
 * adding or removing a type throws UnsupportedOperationException.
 */
public class PersonDeliveryStatusConstant {

	/** The audit event types interested. */
	public static final Collection<AlarmPointAuditEventType> AUDIT_EVENT_TYPES_INTERESTED = Arrays
			.asList(new AlarmPointAuditEventType[] {
					AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED,
					AlarmPointAuditEventType.LIVE_NOTIFICATION_REPLY_RECEIVED});

	/** The pending audit event types. */
	public static final Collection<AlarmPointAuditEventType> PENDING_AUDIT_EVENT_TYPES = Arrays
			.asList(new AlarmPointAuditEventType[] {
					AlarmPointAuditEventType.DEVICE_WILL_BE_NOTIFIED,
					AlarmPointAuditEventType.DEVICE_WILL_BE_NOTIFIED_LATER,
					AlarmPointAuditEventType.DEVICE_WILL_BE_NOTIFIED_WITH_DELAY
			});

	/** The delivered audit event types. */
	public static final Collection<AlarmPointAuditEventType> DELIVERED_AUDIT_EVENT_TYPES = Arrays
			.asList(new AlarmPointAuditEventType[] {
					AlarmPointAuditEventType.PHONE_NOTIFICATION_PROVIDER_DELIVERED,
					AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_DELIVERED,
					AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_DELIVERED
					});   

	/** The responded audit event types. */
	public static final Collection<AlarmPointAuditEventType> RESPONDED_AUDIT_EVENT_TYPES = Arrays
			.asList(new AlarmPointAuditEventType[] { 
					AlarmPointAuditEventType.NOTIFICATION_RESPONSE_PROCESSED
					});

	/** The failed audit event types. */
	public static final Collection<AlarmPointAuditEventType> FAILED_AUDIT_EVENT_TYPES = Arrays
			.asList(new AlarmPointAuditEventType[] {
					AlarmPointAuditEventType.DEVICE_NOTIFICATION_PROVIDER_EXHAUSTED,
					AlarmPointAuditEventType.DEVICE_NOTIFICATION_PERMANENT_FAILED,
					AlarmPointAuditEventType.PERSON_NO_NOTIFIABLE_DEVICES,
					AlarmPointAuditEventType.PERSON_NO_DEVICES_AFTER_FILTERING
				});

	/** The abstract person delivery status map. */
	public static final Map<AlarmPointAuditEventType, PersonDeliveryStatus> PERSON_DELIVERY_STATUS_MAP =
		new HashMap<AlarmPointAuditEventType, PersonDeliveryStatus>();

	static {
		// Each loop puts one status per type, and later puts replace earlier ones. A type listed
		// in two buckets would therefore end up with the status of the loop that runs last.
		for( AlarmPointAuditEventType type : PENDING_AUDIT_EVENT_TYPES ) {
			PERSON_DELIVERY_STATUS_MAP.put(
					type, PersonDeliveryStatus.PENDING);
		}

		for( AlarmPointAuditEventType type : DELIVERED_AUDIT_EVENT_TYPES ) {
			PERSON_DELIVERY_STATUS_MAP.put(
					type, PersonDeliveryStatus.DELIVERED);
		}

		for( AlarmPointAuditEventType type : FAILED_AUDIT_EVENT_TYPES ) {
			PERSON_DELIVERY_STATUS_MAP.put(
					type, PersonDeliveryStatus.FAILED);
		}

		// Injected responses and live replies both count as RESPONDED for the person; for example,
		// a LIVE_NOTIFICATION_REPLY_RECEIVED event maps to RESPONDED here.
		for(AlarmPointAuditEventType type: AUDIT_EVENT_TYPES_INTERESTED) {
			PERSON_DELIVERY_STATUS_MAP.put(
					type, PersonDeliveryStatus.RESPONDED);
		}
		
		// DEVICE_INVALID is in none of the lists, so it is added on its own, and at person level
		// it counts as FAILED like the failed bucket.
		PERSON_DELIVERY_STATUS_MAP.put(AlarmPointAuditEventType.DEVICE_INVALID, PersonDeliveryStatus.FAILED);
	}

	/** Map used for display order sorting. */
	public static final Map<PersonDeliveryStatus, Integer> PERSON_DELIVERY_STATUS_DISPLAY_ORDER_MAP =
		new HashMap<PersonDeliveryStatus, Integer>();

	static {
		// Ranks run from 0 to 3, with RESPONDED lowest and FAILED highest, so ascending order by
		// rank puts FAILED (3) after PENDING (2).
		PERSON_DELIVERY_STATUS_DISPLAY_ORDER_MAP.put(PersonDeliveryStatus.RESPONDED,0);
		PERSON_DELIVERY_STATUS_DISPLAY_ORDER_MAP.put(PersonDeliveryStatus.DELIVERED,1);
		PERSON_DELIVERY_STATUS_DISPLAY_ORDER_MAP.put(PersonDeliveryStatus.PENDING,2);
		PERSON_DELIVERY_STATUS_DISPLAY_ORDER_MAP.put(PersonDeliveryStatus.FAILED,3);
	}


	/** The abstract device delivery status map. */
	public static final Map<AlarmPointAuditEventType, DeviceDeliveryStatus> DEVICE_DELIVERY_STATUS_MAP =
		new HashMap<AlarmPointAuditEventType, DeviceDeliveryStatus>();

	static {
		// Unlike the person map, the device map gives invalid devices a separate FAILED_INVALID.
		// It is put first, so a later loop would replace it only if DEVICE_INVALID were added to
		// one of the lists.
		DEVICE_DELIVERY_STATUS_MAP.put( AlarmPointAuditEventType.DEVICE_INVALID , DeviceDeliveryStatus.FAILED_INVALID );

		for( AlarmPointAuditEventType type : PENDING_AUDIT_EVENT_TYPES ) {
			DEVICE_DELIVERY_STATUS_MAP.put(type, DeviceDeliveryStatus.PENDING );
		}

		for( AlarmPointAuditEventType type : DELIVERED_AUDIT_EVENT_TYPES ) {
			DEVICE_DELIVERY_STATUS_MAP.put(type ,DeviceDeliveryStatus.DELIVERED );
		}

		for( AlarmPointAuditEventType type : FAILED_AUDIT_EVENT_TYPES ) {
			DEVICE_DELIVERY_STATUS_MAP.put(type , DeviceDeliveryStatus.FAILED );
		}

		// Same bucket-to-status pattern as the person map, so a type added to any of these four
		// lists gets both a person and a device status.
		for(AlarmPointAuditEventType type: AUDIT_EVENT_TYPES_INTERESTED) {
			DEVICE_DELIVERY_STATUS_MAP.put(type , DeviceDeliveryStatus.RESPONDED );
		}
	}

}
