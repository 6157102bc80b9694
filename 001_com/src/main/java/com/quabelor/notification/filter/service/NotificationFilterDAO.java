/*
 * Loads the active filter configurations for one customer with a native SQL query and turns each
 * flood-control row into a NotificationFloodControlFilter. Rows of any other type are logged and
 * left out. Rows arrive in creation order. Each row's JSON config supplies the window, the limit
 * and the device types, while the row's application and integration UUIDs set the filter's scope.
 * A row that cannot be built is logged and dropped, so one bad row does not fail the whole load.
 */
package com.quabelor.notification.filter.service;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.messaging.schema.revisions.v2.NotificationFilterType;
import com.quabelor.notification.filter.filter.NotificationFilter;
import com.quabelor.notification.filter.filter.NotificationFloodControlFilter;
import com.quabelor.notification.filter.filter.NotificationFloodControlFilterConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.SQLQuery;

/**
 * DAO used for retrieve notification filter configurations and creates instances of {@link NotificationFilter}s
 */
public class NotificationFilterDAO extends GenericDAOImpl {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationFilterDAO.class);
    /**
     * Indexes of the columns in each result row; they follow the order of the SELECT list below.
     */
    private static final int FILTER_ID = 0;
    private static final int APPLICATION_ID = 1;
    private static final int INTEGRATION_ID = 2;
    private static final int FILTER_TYPE = 3;
    private static final int FILTER_CONFIG = 4;

    /**
     * The LEFT JOINs allow a null application or integration UUID, while the INNER JOIN on orgs
     * limits rows to the given customer. The IDs are cast to VARCHAR so that they can be parsed
     * with UUID.fromString.
     */
    private static final String NOTIFICATION_FILTERS_QUERY =
            "SELECT " +
                    "    CAST(nfc.notification_filter_config_id AS VARCHAR) AS id, " +
                    "    CAST(a.uuid AS VARCHAR) AS application_uuid, " +
                    "    CAST(i.uuid AS VARCHAR) AS integration_uuid, " +
                    "    nfc.filter_type, " +
                    "    CAST(nfc.config AS VARCHAR) " +
                    "FROM notification_filter_configs nfc " +
                    "LEFT JOIN integrations i ON nfc.integration_id = i.integration_id " +
                    "LEFT JOIN application a ON nfc.application_id = a.application_id " +
                    "INNER JOIN orgs o ON o.org_id = nfc.org_id " +
                    "WHERE CAST(nfc.is_active AS BOOLEAN) IS TRUE " +
                    "  AND CAST(o.customer_id AS VARCHAR) = :customer_id " +
                    "ORDER BY nfc.when_created ";

    /**
     *
     * @param customerId   The customer ID to query against.
     * @return             A list of filters from the database, filtering for only those that apply to the specific
     *                     organization and are active.
     */
    public List<NotificationFilter> getOrganizationFilters(UUID customerId) {
        SQLQuery query = getSession().createSQLQuery(NOTIFICATION_FILTERS_QUERY);
        // customerId must be non-null, since toString is called on it.
        query.setParameter("customer_id", customerId.toString());

        // Execute the query
        List<Object[]> results = HibernateCastUtil.list(query);

        List<NotificationFilter> filters = new ArrayList<>();

        for (Object[] row : results) {
            String filterType = (String) row[FILTER_TYPE];
            // The type is matched by enum name. A null filter type fails the equals check and goes
            // to the error log.
            if (NotificationFilterType.NOTIFICATION_FLOOD_CONTROL.name().equals(filterType)) {
                if (createFloodControlFilter(row) != null) {
                    filters.add(createFloodControlFilter(row));
                }
            } else {
                LOGGER.error("No handler exists to construct a NotificationFilter of type " + filterType);
            }
        }

        return filters;
    }

    /**
     * Returns null instead of throwing when the row cannot be built.
     */
    private NotificationFloodControlFilter createFloodControlFilter(Object[] row) {
        try {
            NotificationFloodControlFilterConfig config = NotificationFloodControlFilterConfig.fromJson
                    ((String) row[FILTER_CONFIG]);
            // Example: windowSizeMs 300000 and numberOfNotifications 1 give a five-minute window
            // with a limit of one. The application UUID is passed as the plan id. If both scope
            // columns are null, the filter is global.
            return new NotificationFloodControlFilter(UUID.fromString((String) row[FILTER_ID]),
                    Duration.ofMillis(config.getWindowSizeMs()),
                    config.getNumberOfNotifications().intValue(),
                    config.getDeviceTypes(),
                    row[APPLICATION_ID] == null ? null : UUID.fromString((String) row[APPLICATION_ID]),
                    row[INTEGRATION_ID] == null ? null : UUID.fromString((String) row[INTEGRATION_ID])
            );
        } catch (Exception e) {
            // This also catches JSON parse errors, a null count or window unboxed, bad UUID text
            // and null deviceTypes, which makes unmodifiableList throw.
            LOGGER.error("Failed to create an instance of NotificationFloodControlFilter", e);
            return null;
        }
    }
}
