package com.quabelor.reb.services.report;

import com.quabelor.reb.client.reporting.NotificationStreamFilter;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportFilter;

import org.hibernate.Query;

/**
 * Builds the SQL fragments that limit report queries to the chosen notification streams: direct
 * notifications, subscription notifications in selected domains, or both.
 */
public class NotificationStreamFilterUtil {
	
	/**
	 * Placeholder inside the subquery templates, replaced by the caller's audit events table alias
	 * so one template serves several aliases.
	 */
	public static final String AUDIT_EVS_TABLE_ALIAS = "$AUDIT_EVS_TABLE_ALIAS$";
	public static final String NOTIFICATION_STREAM_RESPONSE_COUNTS_AE = "$NOTIFICATION_STREAM_RESPONSE_COUNTS_AE$";
	public static final String NOTIFICATION_STREAM_RESPONSE_COUNTS_AE_OTHER = "$NOTIFICATION_STREAM_RESPONSE_COUNTS_AE_OTHER$";
	public static final String NOTIFICATION_STREAM_CTES = "$NOTIFICATION_STREAM_CTES$";
	public static final String NOTIFICATION_STREAM_PERSON_DELIVERY_AEI = "$NOTIFICATION_STREAM_PERSON_DELIVERY_AEI$";
	public static final String NOTIFICATION_STREAM_PERSON_DELIVERY_AE1 = "$NOTIFICATION_STREAM_PERSON_DELIVERY_AE1$";

	/**
	 * Needs both :subscriptionDomainIds and :eventId bound; setFilterParameters binds only the
	 * domain ids, so :eventId must be set by the caller.
	 */
	public static final String SUB_QUERY_SUBSCRIPTION_NTFN_CTE = //
			" get_subdomain_ntfns AS (" + //
			" SELECT nt.ntfn_id" + //
			" FROM NTFN nt" + //
			" JOIN SUBS sb ON nt.SUB_ID = sb.SUB_ID" + //
			" JOIN SUB_DMN sd ON sd.SUB_DMN_ID = sb.SUB_DMN_ID AND sd.SUB_DMN_ID IN (:subscriptionDomainIds)" + //
			" WHERE nt.ev_id = :eventId" + //
			" )";		
	
	
	public static final String SUB_QUERY_SUBSCRIPTION_NTFN = //
			" EXISTS(" + //
			" SELECT 1" + //
			" FROM get_subdomain_ntfns sdn" + //
			" WHERE sdn.NTFN_ID = " + AUDIT_EVS_TABLE_ALIAS + ".ROOT_NTFN_ID" + //
			" )";			
	
	/**
	 * Needs :eventId and :subscriptionTypes bound by the caller; neither is set in this class.
	 */
	public static final String SUB_QUERY_NON_SUBSCRIPTION_NTFN_CTE = //
			" get_subscription_audits AS ( " + //
			" SELECT ae_sub.NTFN_ID " + //
			" FROM AUDIT_EVS_ALL ae_sub " + //
			" WHERE ae_sub.ev_id = :eventId " + //
			" AND   ae_sub.AP_AUDIT_EV_TYPE IN (:subscriptionTypes)" + //
			" )";
	
	/**
	 * Keeps an audit row only when its root notification has no subscription audit for the event,
	 * so direct notifications pass this test.
	 */
	public static final String SUB_QUERY_NON_SUBSCRIPTION_NTFN = //			
			" NOT EXISTS(" + //
			" SELECT 1" + // 
			" FROM get_subscription_audits ae_sub" + //
			" WHERE ae_sub.NTFN_ID = " + AUDIT_EVS_TABLE_ALIAS + ".ROOT_NTFN_ID" + //
			" )";		

	public static boolean hasValidNotificationStreams(PersonDeliveryReportFilter filter) {
		
		// A null filter counts as valid, so the absence of a filter never blocks a report.
		return filter == null || hasValidNotificationStreams(filter.getNotificationStreamFilter());
	}
	
	public static boolean hasValidNotificationStreams(NotificationStreamFilter filter) {
		
		// Filter must include at least one of Non-Subscription Notifications (IncludeDirectNotification == true) 
		// or Subscription Notifications based on subscription domains.
		boolean hasValidNotificationStreams = true;
		if (filter != null) {
			
			// A filter with direct notifications off and no subscription domains selects no stream
			// and is reported invalid.
			hasValidNotificationStreams = filter.isIncludeDirectNotification() || filter.hasSubscriptionDomains();
		}
		return hasValidNotificationStreams;
	}
	
	/**
	 * Replaces the NOTIFICATION_STREAM_CTES, NOTIFICATION_STREAM_RESPONSE_COUNTS_AE and NOTIFICATION_STREAM_RESPONSE_COUNTS_AE_OTHER
	 * in the given queryString with the CTEs and predicates for the Notification Stream filter 
	 */
	public static String buildPersonResponseCountsQueryString(String queryString, NotificationStreamFilter notificationStreamFilter) {
		
		// A null filter is replaced by a default one so the placeholders below are still replaced
		// and never reach the database as literal text.
		notificationStreamFilter = createDefaultFilterIfNull(notificationStreamFilter);
		
		// Add Notification Stream CTEs
		queryString = queryString.replace(NOTIFICATION_STREAM_CTES, 
				buildNotificationStreamCTEs(notificationStreamFilter.isIncludeDirectNotification(), notificationStreamFilter.hasSubscriptionDomains()));

		// Add Notification Stream filter predicate for the "ae" alias
		queryString = queryString.replace(NOTIFICATION_STREAM_RESPONSE_COUNTS_AE, 
				buildNotificationStream(notificationStreamFilter.isIncludeDirectNotification(), notificationStreamFilter.hasSubscriptionDomains(), "ae"));

		// Add Notification Stream filter predicate for the "ae_other" alias
		queryString = queryString.replace(NOTIFICATION_STREAM_RESPONSE_COUNTS_AE_OTHER, 
				buildNotificationStream(notificationStreamFilter.isIncludeDirectNotification(), notificationStreamFilter.hasSubscriptionDomains(), "ae_other"));

		return queryString;
	}

	/**
	 * Replaces the NOTIFICATION_STREAM_CTES, NOTIFICATION_STREAM_PERSON_DELIVERY_AEI and NOTIFICATION_STREAM_PERSON_DELIVERY_AE1
	 * in the given queryString with the CTEs and predicates for the Notification Stream filter 
	 */
	public static String buildPersonDeliveryQueryString(String queryString, NotificationStreamFilter notificationStreamFilter) {
		
		// Same substitution as the response counts query, for the aei and ae1 aliases.
		notificationStreamFilter = createDefaultFilterIfNull(notificationStreamFilter);
		
		// Add Notification Stream CTEs
		queryString = queryString.replace(NOTIFICATION_STREAM_CTES, 
				buildNotificationStreamCTEs(notificationStreamFilter.isIncludeDirectNotification(), notificationStreamFilter.hasSubscriptionDomains()));

		// Add Notification Stream filter predicate for the "aei" alias
		queryString = queryString.replace(NOTIFICATION_STREAM_PERSON_DELIVERY_AEI, 
				buildNotificationStream(notificationStreamFilter.isIncludeDirectNotification(), notificationStreamFilter.hasSubscriptionDomains(), "aei"));

		// Add Notification Stream filter predicate for the "ae1" alias
		queryString = queryString.replace(NOTIFICATION_STREAM_PERSON_DELIVERY_AE1, 
				buildNotificationStream(notificationStreamFilter.isIncludeDirectNotification(), notificationStreamFilter.hasSubscriptionDomains(), "ae1"));

		return queryString;
	}	

	/**
	 * Sets query parameters for the given notificationStreamFilter on the given query
	 */
	public static Query setFilterParameters(NotificationStreamFilter notificationStreamFilter, Query query) {
		
		notificationStreamFilter = createDefaultFilterIfNull(notificationStreamFilter);
		
		// The domain id list is bound only when the subscription CTE is emitted; binding a
		// parameter that is absent from the query string would fail.
		if (notificationStreamFilter.hasSubscriptionDomains()) {
			
			query.setParameterList("subscriptionDomainIds", notificationStreamFilter.getSubscriptionDomainIds());
		}
		
		return query;
	}
	
	/** 
	 * Builds the Notification Stream filter predicate appropriate to the IncludeDirectNotification and 
	 * SubscriptionDomainIds properties
	 */		
	private static String buildNotificationStream(boolean isIncludeDirectNotification, boolean isSubscriptionDomainIds, String auditEventsTableAlias) {

		// Output cases: direct only gives " AND ( NOT EXISTS... ) ", domains only gives " AND (
		// EXISTS... ) ", both give " AND ( NOT EXISTS... OR EXISTS... ) ", neither gives "" and
		// leaves the query unfiltered.
		StringBuilder notificationStreamQueryString = new StringBuilder();
		if (isIncludeDirectNotification) {
			// The fragment begins with AND, so the placeholder must follow an existing WHERE
			// condition.
			notificationStreamQueryString.append(" AND ");

			notificationStreamQueryString.append(" ( ");
			
			// Subquery to select records for Direct Notifications (Notifications that are Not Subscription notifications)
			notificationStreamQueryString.append(SUB_QUERY_NON_SUBSCRIPTION_NTFN.replace(AUDIT_EVS_TABLE_ALIAS, auditEventsTableAlias));
		}
		
		if (isSubscriptionDomainIds) {
			
			// The opening parenthesis is written by whichever branch runs first, keeping it
			// balanced with the single closing one below.
			if (isIncludeDirectNotification) {
				notificationStreamQueryString.append(" OR ");
			} else {				
				notificationStreamQueryString.append(" AND ");
				notificationStreamQueryString.append(" ( ");
			}

			// Subquery to select records for Subscription Notifications on the filtered Subscription domains
			notificationStreamQueryString.append(SUB_QUERY_SUBSCRIPTION_NTFN.replace(AUDIT_EVS_TABLE_ALIAS, auditEventsTableAlias));
		}
		
		if (isIncludeDirectNotification || isSubscriptionDomainIds) {
			notificationStreamQueryString.append(" ) ");
		}

		return notificationStreamQueryString.toString();
	}
	
	/**
	 * The default filter's settings come from the NotificationStreamFilter constructor, which is
	 * not part of this class.
	 */
	private static NotificationStreamFilter createDefaultFilterIfNull(NotificationStreamFilter notificationStreamFilter) {

		if (notificationStreamFilter == null) {
			
			// Set default Notification Stream filter
			notificationStreamFilter = new NotificationStreamFilter();
		}
		
		return notificationStreamFilter;
	}
	
	/** 
	 * Builds the Notification Stream CTE string for the given isIncludeDirectNotification and hasSubscriptionDomains
	 */	
	private static String buildNotificationStreamCTEs(boolean isIncludeDirectNotification, boolean hasSubscriptionDomains) {

		// An empty result drops the WITH keyword as well, which matches buildNotificationStream
		// adding no predicate and so referring to no CTE.
		if (!isIncludeDirectNotification && !hasSubscriptionDomains) {
			// No Notification Stream CTEs necessary
			return "";
		}
		
		// Start the Notification Stream CTEs StringBuilder
		StringBuilder notificationStreamCTEs = new StringBuilder("WITH");
		
		if (isIncludeDirectNotification) {
			
			// Subquery to select records for Direct Notifications (Notifications that are Not Subscription notifications). 
			notificationStreamCTEs.append(SUB_QUERY_NON_SUBSCRIPTION_NTFN_CTE);
		}
		
		if (hasSubscriptionDomains) {
			
			// Subquery to select records for Subscription Notifications on the filtered Subscription domains
			notificationStreamCTEs.append(isIncludeDirectNotification ? " , " : "").append(SUB_QUERY_SUBSCRIPTION_NTFN_CTE);
		}	

		return notificationStreamCTEs.toString();
	}	

}
