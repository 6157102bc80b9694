package com.quabelor.reb.services.report;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

/**
 * Defines the different states a Live Notification can go through and filter groups for the Live Notification Report. Each state must handle
 * the different audit event types that indicate the current state of the notification. Those events can be either included in the
 * computation of the count, excluded OR excluded-after.
 */
public enum LiveNotificationReportState
{
	
	DELIVERED
	{
		// A read on the device still counts as delivered.
		private final AlarmPointAuditEventType[] INCLUDES =
		{ AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_DELIVERED, AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_DELIVERED,
				AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_READ };
		
		@Override
		public AlarmPointAuditEventType[] getIncluded()
		{
			return INCLUDES;
		}
		
		/**
		 * Can't respond on a non-delivered event, so we exclude any recipient which has responded.
		 */
		@Override
		public AlarmPointAuditEventType[] getExcluded()
		{
			// Shares the RESPONDED array itself, so changing RESPONDED's includes also changes
			// what DELIVERED excludes.
			return RESPONDED.getIncluded();
		}
		
		@Override
		public AlarmPointAuditEventType[] getExcludedAfter()
		{
			// A failure after delivery takes the recipient out of the delivered group.
			return FAILURE.getIncluded();
		}
		
	},
	PENDING
	{
		private final AlarmPointAuditEventType[] INCLUDES =
		{ AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED };
		
		// Any later event, including another creation, means the notification is no longer
		// pending; only the bare creation event keeps it here.
		private final AlarmPointAuditEventType[] EXCLUDES_AFTER =
		{ AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED, AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_DELIVERED,
				AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_DELIVERED, AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_READ,
				AlarmPointAuditEventType.LIVE_NOTIFICATION_PHONE_RESPONDED, AlarmPointAuditEventType.LIVE_NOTIFICATION_REPLY_RECEIVED,
				AlarmPointAuditEventType.RESPONSE, AlarmPointAuditEventType.LIVE_NOTIFICATION_DELIVERY_FAILURE,
				AlarmPointAuditEventType.LIVE_NOTIFICATION_EXCEEDED_MAX_RETRIES, AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_TIMEOUT,
				AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED };
		
		@Override
		public AlarmPointAuditEventType[] getIncluded()
		{
			return INCLUDES;
		}
		
		@Override
		public AlarmPointAuditEventType[] getExcluded()
		{
			// A new empty array is returned on every call, so callers may not use identity to test
			// for "no exclusions".
			return new AlarmPointAuditEventType[0];
		}
		
		@Override
		public AlarmPointAuditEventType[] getExcludedAfter()
		{
			return EXCLUDES_AFTER;
		}
		
	},
	RESPONDED
	{
		// Phone responses, reply received and generic responses all count as responded.
		private final AlarmPointAuditEventType[] INCLUDES =
		{ AlarmPointAuditEventType.LIVE_NOTIFICATION_PHONE_RESPONDED, AlarmPointAuditEventType.LIVE_NOTIFICATION_REPLY_RECEIVED,
				AlarmPointAuditEventType.RESPONSE, };
		
		@Override
		public AlarmPointAuditEventType[] getIncluded()
		{
			return INCLUDES;
		}
		
		@Override
		public AlarmPointAuditEventType[] getExcluded()
		{
			return new AlarmPointAuditEventType[0];
		}
		
		@Override
		public AlarmPointAuditEventType[] getExcludedAfter()
		{
			return new AlarmPointAuditEventType[0];
		}
		
	},
	FAILURE
	{
		private final AlarmPointAuditEventType[] INCLUDES =
		{ AlarmPointAuditEventType.LIVE_NOTIFICATION_DELIVERY_FAILURE, AlarmPointAuditEventType.LIVE_NOTIFICATION_EXCEEDED_MAX_RETRIES,
				AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_TIMEOUT, };
		
		@Override
		public AlarmPointAuditEventType[] getIncluded()
		{
			return INCLUDES;
		}
		
		/**
		 * Can't fail on a responded event, so we exclude any recipient which has responded.
		 */
		@Override
		public AlarmPointAuditEventType[] getExcluded()
		{
			// FAILURE and DELIVERED exclude the same RESPONDED array.
			return RESPONDED.getIncluded();
		}
		
		@Override
		public AlarmPointAuditEventType[] getExcludedAfter()
		{
			// A delivery after the failure event puts the recipient back among the delivered ones,
			// not the failed ones.
			return DELIVERED.getIncluded();
		}
	};
	
	/**
	 * The returned arrays are the enum's own fields, so callers must not modify them.
	 */
	public abstract AlarmPointAuditEventType[] getIncluded();
	
	public abstract AlarmPointAuditEventType[] getExcluded();
	
	public abstract AlarmPointAuditEventType[] getExcludedAfter();
}
