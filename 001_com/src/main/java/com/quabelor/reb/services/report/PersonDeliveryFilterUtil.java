/*
 * Builds the optional WHERE-clause fragments for the person delivery drill-through report from a
 * PersonDeliveryReportFilter, and binds the named parameters those fragments use on a Hibernate
 * query. buildFilterClause and setFilterParameters walk the same branches (delivery status,
 * response list, fill count), so every placeholder one appends is bound by the other, provided
 * both get the same filter. Each fragment starts with " AND" and refers to the outer alias ae, so
 * it has to follow an existing condition in a query that defines that alias. buildQueryString
 * hands notification stream filtering to NotificationStreamFilterUtil. Each public method swaps a
 * null filter for a default-constructed one.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.dao.hibernate.types.HibernatePostgresArrayLongType;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportFilter;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.Type;

/**
 * Helper class containing commonly used query filter methods
 */
public class PersonDeliveryFilterUtil {

    /**
     * Used for every status except DELIVERED. setFilterParameters binds :personDeliveryStatus to
     * the enum name for exactly those statuses.
     */
    private static final String DELIVERY_STATUS_FILTER =
        " AND ae.PERSON_DELIVERY_STATUS = :personDeliveryStatus";

    /**
     * A DELIVERED filter also matches RESPONDED rows. The status names are written into the SQL
     * here, so no parameter needs binding.
     */
    private static final String DELIVERY_STATUS_DELIVERED_FILTER =
        " AND ((ae.PERSON_DELIVERY_STATUS = '" + PersonDeliveryStatus.DELIVERED.name() +
        "') OR (ae.PERSON_DELIVERY_STATUS = '" + PersonDeliveryStatus.RESPONDED.name() + "'))";

    private static final String DELIVERY_STATUS_DELIVERED_EXCLUDE_RESPONDED_FILTER =
        " AND ae.PERSON_DELIVERY_STATUS = '" + PersonDeliveryStatus.DELIVERED.name() + "'";

    /**
     * Bound values are compared with the lower-cased column, so a value containing upper-case
     * letters never matches.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_RESPONSE_FILTER =
        " AND lower(ae.RESPONSE) IN (:response)";

    /**
     * Selects rows with no recorded response, leaving out rows whose DELIVERY_STATUS_ORDER is 2.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_NO_RESPONSE_FILTER =
        " AND ae.RESPONSE IS NULL AND ae.DELIVERY_STATUS_ORDER <> 2";

    /**
     * Placeholder token that is replaced when the class loads to derive the group variants below.
     * The two templates that contain it are never appended as they are.
     */
    private static final String AND_IN_GROUPS = "$AND_IN_GROUPS$";

    /**
     * Matches RESPONDED rows that have another audit row for the same person under :eventId whose
     * lower-cased IS_COUNT_RESPONSE equals :countResponse ('y' or 'n'). :eventId is not bound in
     * this class, so the caller must bind it.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_FILTER =
        " AND (ae.PERSON_DELIVERY_STATUS = '" + PersonDeliveryStatus.RESPONDED.name() +
        "' AND (EXISTS (SELECT 1 FROM AUDIT_EVS_ALL aea1 WHERE aea1.EV_ID = :eventId" +
        " AND aea1.PERSON_ID = ae.PERSON_ID" +
        AND_IN_GROUPS +
        " AND lower(aea1.IS_COUNT_RESPONSE) = :countResponse ))" +
        ")" ;

    /**
     * Limits the counted audit rows to the target in :groupId. setFilterParameters binds it only
     * when a target recipient id is present, which is the same condition that selects this
     * variant.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_GROUP_COUNT_FILTER =
        QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_FILTER.replace(AND_IN_GROUPS,
        		" AND aea1.FILL_COUNT_TARGET = :groupId");

    /**
     * Counts only audit rows that have no fill count target, so it needs no group parameter.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_GENERAL_COUNT_FILTER =
        QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_FILTER.replace(AND_IN_GROUPS,
        		" AND aea1.FILL_COUNT_TARGET IS NULL");

    private static final String QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_NO_RESPONSE_FILTER =
        " AND (ae.PERSON_DELIVERY_STATUS != '" + PersonDeliveryStatus.RESPONDED.name() + "'"
            + AND_IN_GROUPS + ")";

    /**
     * Keeps non-responders who are undeleted members of :groupId. That parameter is bound as a
     * one-element list of the PostgreSQL array type for retrieve_members.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_GROUP_COUNT_NO_RESPONSE_FILTER =
        QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_NO_RESPONSE_FILTER.replace(AND_IN_GROUPS,
        		" AND EXISTS(SELECT 1 FROM retrieve_members(:groupId) WHERE RECIPIENT_ID = ae.PERSON_ID AND PERSON_DELETED IS NOT TRUE)");

    /**
     * Keeps non-responders who are not members of any group in :groupIds.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_GENERAL_COUNT_NO_RESPONSE_FILTER =
        QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_NO_RESPONSE_FILTER.replace(AND_IN_GROUPS,
        		" AND NOT EXISTS(SELECT 1 FROM retrieve_members(:groupIds) WHERE RECIPIENT_ID = ae.PERSON_ID AND PERSON_DELETED IS NOT TRUE)");
    
    /**
     * Non-responders with no group condition, used when neither a target nor group ids are given.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_GENERAL_COUNT_ONLY_NO_RESPONSE_FILTER =
        QUERY_PERSON_DELIVERY_AUDIT_FILL_COUNT_NO_RESPONSE_FILTER.replace(AND_IN_GROUPS,
        		"");

    public static String buildQueryString(String query, PersonDeliveryReportFilter filter) {
        filter = createDefaultFilterIfNull(filter);

        return NotificationStreamFilterUtil.buildPersonDeliveryQueryString(query, filter.getNotificationStreamFilter());
    }

    /**
     * Appends fragments in a fixed order: status, response, fill count. Returns an empty builder
     * when nothing is set on the filter.
     */
    public static StringBuilder buildFilterClause(PersonDeliveryReportFilter filter) {
        StringBuilder queryString = new StringBuilder();

        filter = createDefaultFilterIfNull(filter);
        if (filter.getDeliveryStatus() != null) {
            if (filter.getDeliveryStatus() == PersonDeliveryStatus.DELIVERED) {
                //
                // Only use the exclude responded filter when filtering delivered recipients.
                //
                if (filter.isExcludeResponded()) {
                    queryString.append(DELIVERY_STATUS_DELIVERED_EXCLUDE_RESPONDED_FILTER);
                } else {
                    queryString.append(DELIVERY_STATUS_DELIVERED_FILTER);
                }
            } else {
                queryString.append(DELIVERY_STATUS_FILTER);
            }
        }


        if (filter.getResponse() != null && !filter.getResponse().isEmpty()) {
            // Example: ["No Response"] gives the IS NULL fragment. ["yes", "No Response"] gives
            // the IN fragment, where "No Response" is just one more value to match.
            if (filter.getResponse().size() == 1 && TrackingReportService.NO_RESPONSE.equals(filter.getResponse().get(0))) {
                queryString.append(QUERY_PERSON_DELIVERY_AUDIT_NO_RESPONSE_FILTER);
            } else {
                queryString.append(QUERY_PERSON_DELIVERY_AUDIT_RESPONSE_FILTER);
            }
        }

        if (filter.getFillCountFilter() != null) {
        	Long targetRecipientId = filter.getFillCountFilter().getTargetRecipientId();
            // A non-null countResponse wins over responded. responded adds a fragment only when it
            // is FALSE; TRUE or null adds nothing.
            if (filter.getFillCountFilter().getCountResponse() != null) {
                if (targetRecipientId != null ) {
                    queryString.append(QUERY_PERSON_DELIVERY_AUDIT_GROUP_COUNT_FILTER);
                } else {
                    queryString.append(QUERY_PERSON_DELIVERY_AUDIT_GENERAL_COUNT_FILTER);
                }
            } else if (filter.getFillCountFilter().getResponded() != null && !filter.getFillCountFilter().getResponded()) {
                if (targetRecipientId != null) {
                    queryString.append(QUERY_PERSON_DELIVERY_AUDIT_GROUP_COUNT_NO_RESPONSE_FILTER);
                } else {
                	Set<Long> fillCountGroupIds = filter.getFillCountFilter().getFillCountGroupIds();
                	// A null or empty group id set falls through to the fragment with no group
                	// condition, which uses no :groupIds parameter.
                	if(fillCountGroupIds != null && ! fillCountGroupIds.isEmpty()) {
                		queryString.append(QUERY_PERSON_DELIVERY_AUDIT_GENERAL_COUNT_NO_RESPONSE_FILTER);
                	} else {
                		queryString.append(QUERY_PERSON_DELIVERY_AUDIT_GENERAL_COUNT_ONLY_NO_RESPONSE_FILTER);
                	}
                }
            }
        }

        return queryString;
    }

    /**
     * Must get the same filter that was passed to buildFilterClause, or a placeholder is left
     * unbound or a missing one is bound. Returns the query from NotificationStreamFilterUtil when
     * a stream filter is present.
     */
    public static Query setFilterParameters(
            PersonDeliveryReportFilter filter, Query query, Session session) {

        filter = createDefaultFilterIfNull(filter);
        // DELIVERED is skipped because its fragment has the status names written in and no
        // :personDeliveryStatus placeholder.
        if (filter.getDeliveryStatus() != null &&
                filter.getDeliveryStatus() != PersonDeliveryStatus.DELIVERED) {
            query.setParameter("personDeliveryStatus", filter.getDeliveryStatus().name());
        }

        //if response filter has a single element "No Response" do not use setParameterList for response. No parameters will be added.
        if ((filter.getResponse() != null && !filter.getResponse().isEmpty()
                && (filter.getResponse().size() > 1 || !TrackingReportService.NO_RESPONSE.equals(filter.getResponse().get(0))))) {
            query.setParameterList("response", filter.getResponse());
        }

        if (filter.getNotificationStreamFilter() != null) {
            query = NotificationStreamFilterUtil.setFilterParameters(filter.getNotificationStreamFilter(), query);
        }

        if (filter.getFillCountFilter() != null) {
        	Long targetRecipientId = filter.getFillCountFilter().getTargetRecipientId();
            if (filter.getFillCountFilter().getCountResponse() != null) {
            	if(targetRecipientId != null) {
            		query.setParameter("groupId", targetRecipientId);
            	}
            	
            	// Unboxes the Boolean, which was checked for null above. The 'y'/'n' values are
            	// compared with lower(IS_COUNT_RESPONSE).
            	if( filter.getFillCountFilter().getCountResponse()) {
            		query.setParameter("countResponse", "y");
            	} else {
            		query.setParameter("countResponse", "n");
            	}
            } else if (filter.getFillCountFilter().getResponded() != null && !filter.getFillCountFilter().getResponded()) {
                // The custom array type lets a Java list bind as one PostgreSQL array argument to
                // retrieve_members.
                final Type custom = session.getTypeHelper().custom(HibernatePostgresArrayLongType.class);
                if (targetRecipientId != null ) {
                	List<Long> groupId = new ArrayList<Long>();
                	groupId.add(targetRecipientId);
                	query.setParameter("groupId", groupId , custom);
                } else {
                	Set<Long> fillCountGroupIds = filter.getFillCountFilter().getFillCountGroupIds();
                	if(fillCountGroupIds != null && ! fillCountGroupIds.isEmpty()) {
                		query.setParameter("groupIds", new ArrayList<Long>(fillCountGroupIds), custom);
                	}
                }
            }
        }

        return query;
    }

    /**
     * Lets callers pass null: an empty filter walks none of the optional branches except as its
     * defaults allow.
     */
    private static PersonDeliveryReportFilter createDefaultFilterIfNull(PersonDeliveryReportFilter filter) {
        if (filter == null) {
            filter = new PersonDeliveryReportFilter();
        }
        return filter;
    }

}
